package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.texture;

/**
 * Wrapper to delay blend mode value updates
 */
public interface ValueProvider<T> {

    /**
     * Get the source that changes values depending on the assignment
     * mode being used.
     */
    BlendModeSource<T> getSource();
}
