package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine;

/**
 * Asks whoever hosts a renderer for one more frame.
 */
public interface RenderRequester {
    /**
     * Each call asks for one more frame; the caller need not know what hosts the renderer.
     */
    void requestRender();
}
