/*
 * Two-level lookup of renderables, first by asset key and then by descriptor; find returns null
 * when either level lacks an entry, so a caller cannot tell which key was missing.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.AssetKey;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.timing.Renderable;

import java.util.HashMap;
import java.util.Map;

final class RenderableIndex {
    final Map<AssetKey, Map<Typed, Renderable>> byKey = new HashMap();

    public final Renderable find(AssetKey entry, Typed descriptor) {
        Map<Typed, Renderable> subIndex = this.byKey.get(entry);
        if (subIndex == null) {
            return null;
        }
        return subIndex.get(descriptor);
    }
}
