package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.binding;

/**
 * Stores the last value so it can be applied again when {@link #flush()} is called.
 */
public final class GenericCache<T> implements Flushable<T> {

    private Setter<T> setter;
    /**
     * Null until the first setValue, so a flush before that passes null to the setter.
     */
    private T value = null;

    public GenericCache(Setter<T> setter) {

        this.setter = setter;
    }

    @Override
    public final void flush() {

        // Re-applies the last value, for example after the target state was reset.
        this.setter.setValue(this.value);
    }

    @Override
    public final void setValue(T v) {

        this.value = v;

        this.setter.setValue(this.value);
    }

    /*
     * Floats are not supported.
     */
    @Override
    public final void setFloat(float value) {

        // Only object values are cached here; FloatCache covers scalars without boxing.
        throw new UnsupportedOperationException("We don't apply floats");
    }
}
