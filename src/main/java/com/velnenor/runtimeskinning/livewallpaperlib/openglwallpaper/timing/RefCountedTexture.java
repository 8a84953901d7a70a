/*
 * Shares one GL texture id among holders: an acquire from a count of zero takes an id off the end
 * of the pool's ids list, later acquires return that id, and the release that brings the count
 * back to zero queues it on pendingDeletes.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.timing;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.TextureIdPool;

import java.util.concurrent.atomic.AtomicInteger;

public final class RefCountedTexture {

    private int textureId;
    private final AtomicInteger refCount = new AtomicInteger();
    private final TextureIdPool pool;

    public RefCountedTexture(TextureIdPool idPool) {
        pool = idPool;
    }

    public final int acquire() {
        if (refCount.getAndIncrement() == 0) {
            TextureIdPool pool = this.pool;
            if (pool.ids.isEmpty()) {
                // Refills an empty pool with 3 ids before taking one.
                pool.ensureCapacity(3);
            }
            textureId = pool.ids.remove(pool.ids.size() - 1);
        }

        return textureId;
    }

    public final void release() {
        if (refCount.decrementAndGet() == 0) {
            TextureIdPool idPool = this.pool;
            int idToAdd = this.textureId;

            synchronized (idPool.pendingDeletes) {
                idPool.pendingDeletes.add(idToAdd);
            }
        }
    }
}
