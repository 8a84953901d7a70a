package com.velnenor.runtimeskinning.livewallpaperlib.util;

/**
 * Basic object pooling.
 */
public abstract class ObjectPool<T> {
    /**
     * At most four objects are kept; any recycled beyond that are dropped.
     */
    private final Object[] pool = new Object[4];

    private int count = 0;

    protected ObjectPool() {
    }

    /**
     * @return the object that was obtained or {@code null} to indicate there is no object ready.
     */
    @SuppressWarnings("unchecked")
    protected final T obtain() {
        // An empty pool returns null so subclasses can allocate a fresh object instead.
        if (count == 0) {
            return null;
        }
        count--;
        return (T) pool[count];
    }

    /**
     * Recycle an object into the pool; it is dropped when the pool is full.
     *
     * @param object to recycle.
     */
    public void recycle(final T object) {
        // When the pool is full the object is not kept and is left to garbage collection.
        if (count < pool.length) {
            pool[count] = object;
            count++;
        }
    }
}
