/*
 * Writes a two-part version as {"major": m, "minor": n}. DTOUserEvent uses it for both the app
 * version and the SDK version, and both parts are JSON integers.
 */
package io.belriza;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/*package*/ class DTOUserEventVersion implements JSONEncodable {

	private final int major;

	private final int minor;

	/*package*/ DTOUserEventVersion(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}

	@Override
	@NonNull
	public JSONObject toJSON(@NonNull Formatter formatter) throws JSONException {
		return new JSONObject().put("major", major).put("minor", minor);
	}
}
