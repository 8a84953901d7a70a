package com.velnenor.runtimeskinning.livewallpaperlib.util;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.List;

/**
 * Float stack stored in chunks of 512 values; chunks are taken from and returned to a pool
 * as the stack grows and shrinks.
 */
public final class FloatStack {
    public final FloatArrayPool pool = new FloatArrayPool();
    public final List<float[]> stack = new ArrayList<>();
    /**
     * The first chunk comes from the pool, which is empty at this point, so it is freshly
     * allocated.
     */
    private float[] current = pool.obtainFloatArray();
    /**
     * Number of filled slots in current, from 0 to 512.
     */
    public int top = 0;

    // Returns the top value without lowering top; an empty chunk is replaced by the previous one.
    public float pop() {
        // An empty current chunk goes back to the pool, and the last full chunk becomes current
        // again with all 512 slots filled.
        if (top == 0) {
            if (stack.isEmpty()) {
                throw new EmptyStackException();
            }
            pool.recycle(current);
            current = stack.remove(stack.size() - 1);
            top = 512;
        }
        return current[top - 1];
    }

    public boolean isEmpty() {
        return top == 0 && stack.isEmpty();
    }

    public void push(final float value) {
        // A full chunk is moved onto the list and a new one is started; a value never overflows
        // the 512 slots.
        if (top == 512) {
            stack.add(current);
            current = pool.obtainFloatArray();
            top = 0;
        }
        current[top] = value;
        top++;
    }
}
