package com.apptimize;

import android.content.res.Resources;

public class DensityConverter implements TypeConverter<Number, Number> {
    private float scale;

    public DensityConverter(final float scale) {
        super();
        this.scale = scale;
    }

    public static DensityConverter forDensity(final Resources resources) {
        return new DensityConverter(resources.getDisplayMetrics().density);
    }

    public static DensityConverter forScaledDensity(final Resources resources) {
        return new DensityConverter(resources.getDisplayMetrics().scaledDensity);
    }

    @Override
    public Number convertBack(final Number n) {
        return (int)(n.intValue() / this.scale + 0.5f);
    }

    @Override
    public Number convert(final Number n) {
        return (int)(n.intValue() * this.scale + 0.5f);
    }

    @Override
    public Class<Number> getTargetType() {
        return Number.class;
    }

    @Override
    public Class<Number> getSourceType() {
        return Number.class;
    }
}
