package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.texture;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.Assignment;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.binding.Setter;

/**
 * Interface to allow changing a field per texture layer, depending on what layer is used.
 */
public interface BlendModeSource<T> {
    /**
     * Get the setter that applies changes based on the given assignment mode.
     */
    Setter<T> getSetter(Assignment assignment);

    /**
     * Complete usage of the source.
     */
    void release();
}
