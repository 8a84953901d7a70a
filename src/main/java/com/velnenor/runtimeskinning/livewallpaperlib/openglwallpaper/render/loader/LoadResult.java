/*
 * Holds an asset key together with the renderables built for it, each keyed by the descriptor it
 * came from.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.loader;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.AssetKey;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.Typed;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.timing.Renderable;

import java.util.Map;

public final class LoadResult {
    public final AssetKey key;
    public final Map<Typed, Renderable> renderables;

    /**
     * Stores the map as passed, without copying.
     */
    public LoadResult(AssetKey key, Map<Typed, Renderable> renderables) {
        this.key = key;
        this.renderables = renderables;
    }

}
