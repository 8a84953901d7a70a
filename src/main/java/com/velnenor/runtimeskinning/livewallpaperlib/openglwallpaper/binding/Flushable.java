package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.binding;

/**
 * Value setter which can cache a value and apply on flush
 */
public interface Flushable<T> extends Setter<T> {
    /**
     * Apply any cached values
     */
    void flush();
}
