/*
 * Serializes one event's name, three dimensions, value and unit. The dimension fields are
 * non-null, and PublishableUserEventBuilder defaults them to empty strings, so all three keys are
 * written.
 */
package io.belriza;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event itself; one without a unit is written with Unit.DEFAULT_UNIT.
 */
/*package*/ class DTOUserEventEvent implements JSONEncodable {

	@NonNull
	private final String name;

	@NonNull
	private final String dimension1;

	@NonNull
	private final String dimension2;

	@NonNull
	private final String dimension3;

	/**
	 * Written as a JSON number. org.json's put(double) throws JSONException for NaN or infinite
	 * values, so such a value makes encoding the whole event fail.
	 */
	private final double value;

	@Nullable
	private final Unit unit;

	/*package*/ DTOUserEventEvent(@NonNull String name, @NonNull String dimension1, @NonNull String dimension2,
			@NonNull String dimension3, double value, @Nullable Unit unit) {
		this.name = name;
		this.dimension1 = dimension1;
		this.dimension2 = dimension2;
		this.dimension3 = dimension3;
		this.value = value;
		this.unit = unit;
	}

	@Override
	@NonNull
	public JSONObject toJSON(@NonNull Formatter formatter) throws JSONException {
		return new JSONObject()
				.put("name", name)
				.put("dimension1", dimension1)
				.put("dimension2", dimension2)
				.put("dimension3", dimension3)
				.put("value", value)
				.put("unit", unit == null ? Unit.DEFAULT_UNIT : unit.toString());
	}
}
