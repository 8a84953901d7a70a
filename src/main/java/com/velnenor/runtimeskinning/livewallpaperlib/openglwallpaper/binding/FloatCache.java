package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.binding;

/**
 * Caches the floating point value of an underlying setter, intended to be used
 * like a GenericCache but for scalar values to avoid a lot of boxing.
 */
public final class FloatCache implements Flushable {
    /**
     * Underlying setter that receives every value immediately and again on each flush.
     */
    private final Setter<Float> setter;
    /**
     * Last value passed to setFloat; 0 until the first set, so a flush before any set writes 0.
     */
    private float value;

    public FloatCache(Setter<Float> setter) {
        this.setter = setter;
    }

    @Override
    public final void flush() {
        this.setter.setFloat(this.value);
    }

    @Override
    public final void setFloat(float v) {
        this.value = v;
        this.setter.setFloat(v);
    }

    /**
     * Unboxes the value and forwards it to {@link #setFloat(float)}.
     */
    @Override
    public final void setValue(Object value) {
        // Throws ClassCastException for non-Float input and NullPointerException for null.
        setFloat(((Float)value).floatValue());
    }
}
