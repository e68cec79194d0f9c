/*
 * Serializes the user's identifiers, country and locale; the UUID is written in its standard
 * 36-character string form.
 */
package io.belriza;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/*package*/ class DTOUserEventUser implements JSONEncodable {

	@Nullable
	private final String androidId;

	@NonNull
	private final String advertiserId;

	@NonNull
	private final String countryIso;

	@NonNull
	private final String locale;

	@NonNull
	private final UUID uuid;

	/*package*/ DTOUserEventUser(@Nullable String androidId, @NonNull String advertiserId, @NonNull String countryIso,
			@NonNull String locale, @NonNull UUID uuid) {
		this.androidId = androidId;
		this.advertiserId = advertiserId;
		this.countryIso = countryIso;
		this.locale = locale;
		this.uuid = uuid;
	}

	@Override
	@NonNull
	public JSONObject toJSON(@NonNull Formatter formatter) throws JSONException {
		// When androidId is null, put removes the key, so the payload has no androidId field
		// rather than a JSON null.
		return new JSONObject()
				.put("androidId", androidId)
				.put("advertiserId", advertiserId)
				.put("countryIso", countryIso)
				.put("locale", locale)
				.put("uuid", uuid.toString());
	}
}
