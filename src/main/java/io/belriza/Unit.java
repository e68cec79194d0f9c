/*
 * Measurement units whose toString() gives the string passed to the constructor rather than the
 * constant name; DEFAULT_UNIT holds a separate "event" value no constant carries.
 */
package io.belriza;

import androidx.annotation.NonNull;

public enum Unit {
    COUNT("count"),
    COUNT_AVERAGE("countAverage"),
    MILLISECONDS("milliseconds"),
    SECONDS("seconds"),
    LEVEL("level"),
    CURRENCY("currency");

    static final String DEFAULT_UNIT = "event";

    @NonNull
    private final String unit;

    Unit(String unit) {
        this.unit = unit;
    }

    @NonNull
    @Override
    public String toString() {
        return unit;
    }
}
