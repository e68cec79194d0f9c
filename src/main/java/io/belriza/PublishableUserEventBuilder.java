/*
 * Mutable and unsynchronized: each setter changes the builder in place and returns it for
 * chaining. build copies the current values into a new PublishableUserEvent, so later setter calls
 * do not change an event that has already been built.
 */
package io.belriza;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Collects an event for BelriZaSdk.publishEvent. Defaults are empty dimensions, value 1 and no
 * unit, a plain count.
 */
public class PublishableUserEventBuilder {

	@NonNull
	private final String name;

	@NonNull
	private String dimension1;

	@NonNull
	private String dimension2;

	@NonNull
	private String dimension3;

	private double value;

	@Nullable
	private Unit unit;

	public PublishableUserEventBuilder(@NonNull String name) {
		this.name = name;
		this.dimension1 = "";
		this.dimension2 = "";
		this.dimension3 = "";
		this.value = 1;
		this.unit = null;
	}

	@NonNull
	public PublishableUserEventBuilder setDimension1(@NonNull String dimension1) {
		this.dimension1 = dimension1;
		return this;
	}

	@NonNull
	public PublishableUserEventBuilder setDimension2(@NonNull String dimension2) {
		this.dimension2 = dimension2;
		return this;
	}

	@NonNull
	public PublishableUserEventBuilder setDimension3(@NonNull String dimension3) {
		this.dimension3 = dimension3;
		return this;
	}

	/**
	 * Value and unit are set together, and a null unit makes the event encode with
	 * Unit.DEFAULT_UNIT.
	 */
	@NonNull
	public PublishableUserEventBuilder setValue(double value, @Nullable Unit unit) {
		this.value = value;
		this.unit = unit;
		return this;
	}

	@NonNull
	public PublishableUserEvent build() {
		return new PublishableUserEvent(name, dimension1, dimension2, dimension3, value, unit);
	}
}
