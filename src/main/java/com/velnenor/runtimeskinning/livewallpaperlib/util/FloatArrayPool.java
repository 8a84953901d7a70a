package com.velnenor.runtimeskinning.livewallpaperlib.util;

/**
 * Pool of reusable {@code float[]}. Arrays that are put in pool have a fixed length of
 * {@link #size}.
 */
public final class FloatArrayPool extends ObjectPool<float[]> {
    /**
     * Fixed array length; only arrays of exactly this length are pooled or handed out.
     */
    private final int size;

    public FloatArrayPool() {
        size = 512;
    }

    public float[] obtainFloatArray() {
        final float[] array = super.obtain();
        return array == null ? new float[size] : array;
    }

    @Override
    public void recycle(float[] object) {
        // Arrays of any other length are not pooled, so obtain never returns a wrong-sized array.
        // The built message is discarded.
        if (object.length != size) {
            new StringBuilder("Tried to recycle an array of length ").append(object.length).append(", we only accept ").append(size);
        } else {
            super.recycle(object);
        }
    }
}
