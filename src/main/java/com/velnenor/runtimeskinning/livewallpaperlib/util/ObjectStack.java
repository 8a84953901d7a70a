package com.velnenor.runtimeskinning.livewallpaperlib.util;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.List;

/**
 * Object stack stored in chunks of 512 values; chunks are taken from and returned to a pool
 * as the stack grows and shrinks.
 */
public final class ObjectStack<T> {
    public final ObjectArrayPool pool = new ObjectArrayPool();
    public final List<Object[]> stack = new ArrayList<>();
    private Object[] current = new Object[512];
    public int top = 0;

    // Returns the top value without lowering top; an empty chunk is replaced by the previous one.
    @SuppressWarnings("unchecked")
    public T pop() {
        // Same chunk logic as FloatStack: an empty chunk is recycled and the previous full chunk
        // is restored with top set to 512.
        if (top == 0) {
            if (stack.isEmpty()) {
                throw new EmptyStackException();
            }
            pool.recycle(current);
            current = stack.remove(stack.size() - 1);
            top = 512;
        }
        return (T)current[top - 1];
    }

    public void push(final T value) {
        // A full chunk is stored and replaced with one from the pool.
        if (top == 512) {
            stack.add(current);
            current = pool.obtainObjectArray();
            top = 0;
        }
        current[top] = value;
        top++;
    }
}
