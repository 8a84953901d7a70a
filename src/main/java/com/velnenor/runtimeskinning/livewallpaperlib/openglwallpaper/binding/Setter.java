package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.binding;

/**
 * Interface for setting scalar or object values
 */
public interface Setter<T> {
    /**
     * Set a scalar floating point value
     */
    void setFloat(float value);

    /**
     * Set a value
     */
    void setValue(T value);
}
