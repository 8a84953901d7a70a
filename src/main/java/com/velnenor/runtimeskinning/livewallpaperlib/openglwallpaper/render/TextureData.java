package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render;

import android.graphics.Bitmap;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.AssetKey;

import java.util.Map;

/**
 * Stores information about a texture atlas: its source, its bitmap and the
 * texture regions within that bitmap.
 */
public final class TextureData {
    /**
     * Maps each requested region to its entry in this atlas.
     */
    public final AssetKey source;

    public final Bitmap bitmap;

    public final Map<TextureDescriptor, TextureDescriptor> regionMap;

    public TextureData(AssetKey source, Map<TextureDescriptor, TextureDescriptor> regionMap, Bitmap bitmap) {
        this.source = source;
        this.regionMap = regionMap;
        this.bitmap = bitmap;
    }
}
