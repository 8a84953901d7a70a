package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine;

import android.opengl.GLES30;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * An array of floats staged for upload to a GL buffer
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class FloatVertexBuffer {
    /**
     * The size of the buffer in bytes
     */
    private final int capacityBytes;
    final float[] data;
    final FloatBuffer buffer;
    int position = 0;
    /**
     * The GL buffer name
     */
    final int bufferId;

    public FloatVertexBuffer(int capacity) {
        // Four bytes per float; capacity counts floats, not bytes.
        capacityBytes = capacity * 4;
        this.data = new float[capacity];
        this.buffer = ByteBuffer.allocateDirect(capacityBytes)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        int[] ids = new int[1];
        // Requires a current GL context on the calling thread.
        GLES30.glGenBuffers(1, ids, 0);
        this.bufferId = ids[0];
    }

    // No bounds check: the caller must keep position plus length within capacity.
    public final void append(float[] data) {
        System.arraycopy(data, 0, this.data, position, data.length);
        position += data.length;
    }
}
