/*
 * Makes loaders for one resource type: getType names it, and createLoader turns an asset key plus
 * that type's descriptors into a LoadCallable.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.loader;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.AssetKey;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.ResourceType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.Typed;

import java.util.List;

public interface LoaderFactory<T extends Typed<T>> {
    public abstract LoadCallable createLoader(AssetKey key, List<T> resources);

    public abstract ResourceType<T> getType();
}
