/*
 * Converts numbers with one display-metrics factor. fromRaw multiplies by the factor and toRaw
 * divides by it, and each rounds to a whole int with Math.round, so a round trip need not give
 * back the input.
 */
package com.apptimize;

import android.content.res.Resources;

public class DensityConverter implements TypeConverter<Number, Number> {
    private float scale;

    public DensityConverter(final float scale) {
        super();
        this.scale = scale;
    }

    /**
     * Uses the display density, with no font-size scaling.
     */
    public static DensityConverter forDensity(final Resources resources) {
        return new DensityConverter(resources.getDisplayMetrics().density);
    }

    /**
     * Uses scaledDensity, which also carries the user's font-size scaling.
     */
    public static DensityConverter forScaledDensity(final Resources resources) {
        return new DensityConverter(resources.getDisplayMetrics().scaledDensity);
    }

    @Override
    public Number toRaw(final Number n) {
        // With scale 2.0, toRaw(15) gives 7.5, which rounds to 8. fromRaw(8) then gives 16, not
        // the starting 15.
        return Math.round(n.floatValue() / this.scale);
    }

    @Override
    public Number fromRaw(final Number n) {
        return Math.round(n.floatValue() * this.scale);
    }

    @Override
    public Class<Number> targetType() {
        return Number.class;
    }

    @Override
    public Class<Number> rawType() {
        return Number.class;
    }
}
