package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.binding;

/**
 * Wraps a setter into one that can be flushed
 */
public interface ValueBinder<T> {

    /**
     * @param valueSetter the setter to wrap
     * @return a setter which can be flushed
     */
    Flushable<T> bind(Setter<T> valueSetter);
}
