package com.velnenor.runtimeskinning.livewallpaperlib.util;

/**
 * Pool of reusable {@code Object[]}. Arrays that are put in pool have a fixed length of
 * {@link #size}.
 */
public final class ObjectArrayPool extends ObjectPool<Object[]> {
    private final int size;
    public ObjectArrayPool() {
        size = 512;
    }

    public Object[] obtainObjectArray() {
        final Object[] array = super.obtain();
        return array == null ? new Object[size] : array;
    }

    @Override
    public void recycle(Object[] object) {
        // Only 512-length arrays are pooled; the message built for others is discarded.
        if (object.length != size) {
            new StringBuilder("Tried to recycle an array of length ").append(object.length).append(", we only accept ").append(size);
        } else {
            super.recycle(object);
        }
    }
}
