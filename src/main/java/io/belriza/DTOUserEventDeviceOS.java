/*
 * Writes the OS release string and the API level as {"version": ..., "level": ...}; the level
 * stays a JSON number, not a string.
 */
package io.belriza;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/*package*/ class DTOUserEventDeviceOS implements JSONEncodable {

	@NonNull
	private final String version;

	private final int level;

	/*package*/ DTOUserEventDeviceOS(@NonNull String version, int level) {
		this.version = version;
		this.level = level;
	}

	@Override
	@NonNull
	public JSONObject toJSON(@NonNull Formatter formatter) throws JSONException {
		return new JSONObject().put("version", version).put("level", level);
	}
}
