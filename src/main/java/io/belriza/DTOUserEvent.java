/*
 * Top of the event JSON tree: toJSON asks each nested DTO for its own object and places it under a
 * fixed key, passing the same Formatter down. None of the nested toJSON methods shown here reads
 * the Formatter; it is only passed along.
 */
package io.belriza;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payload of one published event; the bundle version is left out when none is known.
 */
/*package*/ class DTOUserEvent implements JSONEncodable {

	@NonNull
	private final DTOUserEventVersion appVersion;

	@NonNull
	private final DTOUserEventVersion sdkVersion;

	@Nullable
	private final String bundleVersion;

	@NonNull
	private final DTOUserEventUser user;

	@NonNull
	private final DTOUserEventDevice device;

	@NonNull
	private final DTOUserEventEvent event;

	/*package*/ DTOUserEvent(@NonNull DTOUserEventVersion appVersion, @NonNull DTOUserEventVersion sdkVersion,
			@Nullable String bundleVersion, @NonNull DTOUserEventUser user, @NonNull DTOUserEventDevice device,
			@NonNull DTOUserEventEvent event) {
		this.appVersion = appVersion;
		this.sdkVersion = sdkVersion;
		this.bundleVersion = bundleVersion;
		this.user = user;
		this.device = device;
		this.event = event;
	}

	@Override
	@NonNull
	public JSONObject toJSON(@NonNull Formatter formatter) throws JSONException {
		// org.json's put with a null value removes the key instead of writing null, which is how a
		// missing bundleVersion drops out of the payload.
		return new JSONObject()
				.put("appVersion", appVersion.toJSON(formatter))
				.put("sdkVersion", sdkVersion.toJSON(formatter))
				.put("bundleVersion", bundleVersion)
				.put("user", user.toJSON(formatter))
				.put("device", device.toJSON(formatter))
				.put("event", event.toJSON(formatter));
	}
}
