/*
 * Keeps a two-level map from source image id, then layer height, to TransformState. getOrLoad
 * fills it on demand through the abstract createRenderable and scaleOf, and retainKeys drops ids
 * no longer wanted. updateRenderables swaps a newly loaded full image into entries built earlier.
 * Subclasses decide how a renderable is made and what scale an asset gets.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.AssetKey;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.SourceImageId;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.timing.Renderable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Caches one TransformState per source image and layer height, falling back to the thumbnail when
 * the main image yields no renderable.
 */
abstract class RenderableCache {
    private final Map<SourceImageId, Map<Float, TransformState>> entries = new HashMap();

    protected abstract Renderable createRenderable(AssetKey assetKey, Typed<?> descriptor);

    protected abstract float scaleOf(AssetKey assetKey);

    public final void retainKeys(Set<SourceImageId> visible) {
        // Removing through the key-set iterator deletes whole entries, with every height under
        // them, without a concurrent modification error.
        Iterator<SourceImageId> iter = this.entries.keySet().iterator();
        while (iter.hasNext()) {
            SourceImageId s = iter.next();
            if (!visible.contains(s)) {
                iter.remove();
            }
        }
    }

    public final TransformState getOrLoad(SourceImageId t, float layerHeight) {
        TransformState r;
        Map<Float, TransformState> submap = this.entries.get(t);
        // A sub-map is created on the first request for an id even if both loads then fail, so
        // retainKeys and updateRenderables still see that id.
        if (submap == null) {
            submap = new HashMap();
            this.entries.put(t, submap);
        } else {
            // Heights are keyed by exact Float value, so 0.5f and a nearby computed value are
            // separate entries.
            TransformState cached = submap.get(Float.valueOf(layerHeight));
            if (cached != null) {
                return cached;
            }
        }
        // Failures are not cached, so a later call with the same id and height tries both loads
        // again. A thumbnail stored here stays under that height until updateRenderables upgrades
        // it.
        TransformState main = loadFor(t.main, t.mainImage, layerHeight);
        if (main != null) {
            submap.put(Float.valueOf(layerHeight), main);
            r = main;
        } else {
            TransformState thumb = loadFor(t.thumb, t.thumbImage, layerHeight);
            if (thumb != null) {
                submap.put(Float.valueOf(layerHeight), thumb);
                r = thumb;
            } else {
                r = null;
            }
        }
        return r;
    }

    private TransformState loadFor(AssetKey assetKey, Typed<?> descriptor, float layerHeight) {
        Renderable r = createRenderable(assetKey, descriptor);
        if (r == null) {
            return null;
        }
        // Each load builds a new TransformState, so each cached height has its own transform
        // object.
        return new TransformState(layerHeight, scaleOf(assetKey), r);
    }

    public final void updateRenderables(AssetKey assetKey, Map<Typed, Renderable> images) {
        for (Map.Entry<SourceImageId, Map<Float, TransformState>> entry : this.entries.entrySet()) {
            SourceImageId item = entry.getKey();
            // Only entries whose thumbnail is a different asset are upgraded, updating every
            // cached transform in place and marking it dirty.
            if (item.main.equals(assetKey) && !item.main.equals(item.thumb)) {
                Renderable r = images.get(item.mainImage);
                // Without a renderable for the main image, every cached transform for that id is
                // left as it was.
                if (r == null) {
                    new StringBuilder("Loaded full version of ").append(item).append(" but got no renderable for it");
                } else {
                    float scale = scaleOf(item.main);
                    for (TransformState cachedTransform : entry.getValue().values()) {
                        cachedTransform.scale = scale;
                        cachedTransform.renderable = r;
                        cachedTransform.dirty = true;
                    }
                }
            }
        }
    }
}
