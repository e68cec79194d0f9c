/*
 * Serializes the connection type and a nested OS object, for example
 * {"connectionType":"wifi","os":{"version":"13","level":33}}; both parts are required.
 */
package io.belriza;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/*package*/ class DTOUserEventDevice implements JSONEncodable {

	@NonNull
	private final String connectionType;

	@NonNull
	private final DTOUserEventDeviceOS os;

	/*package*/ DTOUserEventDevice(@NonNull String connectionType, @NonNull DTOUserEventDeviceOS os) {
		this.connectionType = connectionType;
		this.os = os;
	}

	@Override
	@NonNull
	public JSONObject toJSON(@NonNull Formatter formatter) throws JSONException {
		return new JSONObject().put("connectionType", connectionType).put("os", os.toJSON(formatter));
	}
}
