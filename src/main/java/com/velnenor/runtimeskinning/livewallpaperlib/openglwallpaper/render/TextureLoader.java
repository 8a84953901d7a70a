package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render;

import android.content.Context;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.AssetKey;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.SourceImageId;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.loader.LoadCallable;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.loader.LoadResult;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.loader.LoadTask;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.loader.LoaderFactory;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.RenderRequester;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.timing.Renderable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Manages loading and retention of GL textures.
 */
public final class TextureLoader {

    /** Data structure for resource loaders. */
    private final LoaderFactory[] creators = new LoaderFactory[ResourceType.values().length];

    /** Gets and open-GL resource ids that can be used for textures. */
    public TextureIdPool textureIds = new TextureIdPool();

    /** Android context. */
    public final Context context;

    /** Asks the host of the GL surface for another frame. */
    private final RenderRequester renderRequester;

    /** Images currently requested by the engine. */
    public final Set<SourceImageId> requests = new HashSet<>();

    /** Indexed cache of loaded images.  */
    final RenderableIndex cache = new RenderableIndex();

    private final RenderableCache renderableCache = new RenderableCache() {
        @Override
        protected float scaleOf(AssetKey key) {
            return densityDpi / (float) key.density;
        }
        @Override
        protected Renderable createRenderable(AssetKey key, Typed<?> spec) {
            return cache.find(key, spec);
        }
    };

    /** Asynchronous texture loads.  */
    public final AsyncLoader queue = new AsyncLoader();

    /** The display density that loaded textures are scaled for. */
    public int densityDpi = -1;

    /** {@code true} if the cache must be {@link #applyPendingChanges updated} before its next use. */
    private boolean dirty = false;

    /** {@code true} if the engine is waiting for a texture load to complete. */
    public boolean pendingLoad = false;

    /**
     * Loaders must be added through registerCreator before the first update() that needs them.
     */
    public TextureLoader(Context context, RenderRequester renderRequester) {
        this.context = context;
        this.renderRequester = renderRequester;
    }

    /** Registers handling of a {@link ResourceType}. */
    @SuppressWarnings("unchecked")
    public final void registerCreator(LoaderFactory<?> creator) {
        // Each ResourceType id is an index into creators, so at most one factory per type is
        // accepted.
        int id = creator.getType().id;
        if (creators[id] != null) {
            throw new IllegalStateException("Already have a creator for " + creator.getType());
        }
        creators[id] = creator;
    }

    /** Delete invalid cache entries, release pending retired and uninitialized textures. */
    private void applyPendingChanges() {
        // Does nothing until update, retainRequests or reset has marked the cache dirty, so
        // callers can invoke it on every lookup cheaply.
        if (dirty) {
            dirty = false;
            RenderableIndex cache = this.cache;
            Set<SourceImageId> requested = requests;

            Iterator<Map.Entry<AssetKey, Map<Typed, Renderable>>> it = cache.byKey.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<AssetKey, Map<Typed, Renderable>> entry = it.next();
                AssetKey key = entry.getKey();
                Map<Typed, Renderable> assets = entry.getValue();

                // Figure out which of the assets for this collection are still needed.
                Set<Typed> thisKeyFilter = new HashSet<>();
                for (SourceImageId img : requested) {
                    // A main image is kept whenever it is requested; a thumbnail is kept only
                    // while its main image is absent, so loading the main evicts the thumbnail on
                    // the next pass.
                    if (img.main.equals(key)) {
                        thisKeyFilter.add(img.mainImage);
                    } else if (img.thumb.equals(key)
                            && cache.find(img.main, img.mainImage) == null) {
                        // no main loaded for this mote. Remember the thumbnail image.
                        thisKeyFilter.add(img.thumbImage);
                    }
                }

                // Free and remove assets that are no longer needed.
                Iterator<Map.Entry<Typed, Renderable>> assetIt = assets.entrySet().iterator();
                while (assetIt.hasNext()) {
                    Map.Entry<Typed, Renderable> thisEntry = assetIt.next();
                    if (!thisKeyFilter.contains(thisEntry.getKey())) {
                        // Removed from the map before release so the entry is never reachable once
                        // its texture is freed.
                        assetIt.remove();
                        thisEntry.getValue().release();
                    }
                }

                // The whole list item may become useless after pruning - remove the entry.
                if (assets.isEmpty()) {
                    it.remove();
                }
            }
            renderableCache.retainKeys(requests);

            // Runs last, after renderables are released, so the texture ids they returned are
            // deleted in the same pass.
            textureIds.releasePending();
        }
    }

    /**
     * Relinquish memory used by unreferenced textures and load any new textures.
     */
    public final void update() {
        // Extract any new textures from the pipe.
        LoadTask task = queue.takeResult();
        // At most one finished load is consumed per call, so each frame merges one batch of
        // textures.
        if (task != null) {
            LoadResult result = task.getResult();
            AssetKey key = result.key;
            Map<Typed, Renderable> renderables = result.renderables;

            renderableCache.updateRenderables(key, renderables);
            for (Map.Entry<Typed, Renderable> entry : renderables.entrySet()) {
                Map<Typed, Renderable> assets = cache.byKey.get(key);
                if (assets == null) {
                    assets = new HashMap<>();
                    cache.byKey.put(key, assets);
                }
                assets.put(entry.getKey(), entry.getValue());
            }
            // Newly cached assets may replace thumbnails, so the next prune pass must run.
            dirty = true;
        } else if (!queue.isIdle()) {
            // Otherwise return, unless the pipeline is shut down.
            renderRequester.requestRender();
            return;
        }
        applyPendingChanges();

        // Chooses the next load: the first missing thumbnail wins over any main image, so
        // placeholders appear before full images.
        if (pendingLoad) {
            // Check what loads we need and what type they have.
            Set<SourceImageId> needed = new HashSet<>();
            AssetKey filter = null;
            Typed type = null;
            for (SourceImageId key : requests) {
                if (cache.find(key.main, key.mainImage) != null) {
                    continue;
                }
                needed.add(key);
                if (filter == null && cache.find(key.thumb, key.thumbImage) == null) {
                    // There's no main file loaded, but a thumbnail is missing from the cache as well.
                    // Record the thumbnail for loading.
                    filter = key.thumb;
                    type = key.thumbImage;
                }
            }
            // Make sure that there is something to load.
            if (needed.isEmpty()) {
                // Everything requested has its main image, so no more frames are requested for
                // loading.
                pendingLoad = false;
            } else {
                // Load one item from the local filter, or if none, load one main image.
                if (filter != null) {
                    loadTextures(needed, filter, type.getType());
                } else {
                    // Set iteration order decides which main image loads first.
                    SourceImageId entry = needed.iterator().next();
                    loadTextures(needed, entry.main, entry.mainImage.getType());
                }
                renderRequester.requestRender();
            }
        }
    }

    /**
     * Loads all textures of one type needed for a collection.
     */
    private <T extends Typed<T>> void loadTextures(Set<SourceImageId> needed, AssetKey filter, ResourceType<T> type) {
        //noinspection unchecked
        LoaderFactory<T> creator = creators[type.id];
        // An unregistered type is a programming error; the load is refused rather than silently
        // skipped.
        if (creator == null) {
            new StringBuilder("Got no creator for ").append(type);
            throw new RuntimeException("Missing creator for " + type + ". Please register one.");
        }

        List<T> specs = new ArrayList<>();
        for (SourceImageId key : needed) {
            // Only images whose main or thumbnail key equals filter join this batch; the rest wait
            // for a later update.
            boolean isMain = key.main.equals(filter);
            if (!isMain && !key.thumb.equals(filter)) {
                continue;
            }
            Typed spec = isMain ? key.mainImage : key.thumbImage;
            // A spec of another type under the same key is skipped, so one batch always holds a
            // single type.
            if (spec.getType() != type) {
                new StringBuilder("Asked to load  ").append(filter).append(" for ").append(type)
                        .append(", but it also exists in ").append(spec.getType())
                        .append(". This is probably not intentional.");
                continue;
            }
            specs.add(type.cast(spec));
        }

        // Textures are reserved before the loader starts so it can take ids from the pool.
        if (type == ResourceType.VIDEO) {
            // One texture per requested video part.
            textureIds.ensureCapacity(specs.size());
        } else {
            // Other types use a single texture.
            textureIds.ensureCapacity(1);
        }

        LoadCallable loader = creator.createLoader(filter, specs);
        queue.startLoad(loader);
    }

    /** Limit cached resources to a specific set. */
    public final synchronized void retainRequests(final Set<SourceImageId> request) {
        // Keeps the intersection: ids in requests that are not in request are dropped, and none
        // are added.
        Iterator<SourceImageId> e = requests.iterator();
        while (e.hasNext()) {
            if (!request.contains(e.next())) {
                e.remove();
            }
        }
        dirty = true;
        // Pruning runs immediately so released renderables and their textures go in this call.
        applyPendingChanges();
    }

    /** Immediately delete all raw data + all pending textures. */
    public final synchronized void reset() {
        // Cancels first so a running load cannot deliver into the cache after it is cleared.
        queue.cancel();
        requests.clear();
        TextureIdPool textures = textureIds;
        synchronized (textures.pendingDeletes) {
            // Every generated id is queued for deletion; the GL delete happens in
            // applyPendingChanges, which needs a current context.
            textures.pendingDeletes.addAll(textures.ids);
        }
        textures.ids.clear();
        dirty = true;
        applyPendingChanges();
    }

    /** Checks if a list of images are all loaded. */
    public final synchronized boolean isLoaded(Set<SourceImageId> collection) {
        applyPendingChanges();
        for (SourceImageId id : collection) {
            // A thumbnail alone counts as loaded. An empty collection returns true.
            if (cache.find(id.main, id.mainImage) == null && cache.find(id.thumb, id.thumbImage) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Obtain a renderable spec.
     */
    public final TransformState lookup(SourceImageId key, float layerHeight) {
        // Prunes first so a renderable released by retainRequests or reset is not returned.
        applyPendingChanges();
        return renderableCache.getOrLoad(key, layerHeight);
    }
}
