package com.velnenor.runtimeskinning.livewallpaperlib.frames;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.Reader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes scene frames for tests, value by value in the order of frames.format.Schema.
 */
public final class SceneBytes {
    /**
     * DataOutputStream writes big-endian, as the DataInputStream in reader() reads it.
     */
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    public SceneBytes i(int... values) throws IOException {
        for (int value : values) {
            out.writeInt(value);
        }
        return this;
    }

    public SceneBytes f(float value) throws IOException {
        out.writeFloat(value);
        return this;
    }

    /**
     * A dimension is its float then one byte for the dp flag; a dp value is scaled by the screen
     * density when read.
     */
    public SceneBytes dim(float value, boolean dp) throws IOException {
        out.writeFloat(value);
        out.writeBoolean(dp);
        return this;
    }

    /** One trigger: event ordinal, start flag, sprite ids. */
    public SceneBytes trigger(int event, boolean start, int... ids) throws IOException {
        i(event);
        out.writeBoolean(start);
        // The id count goes before the ids, so an empty list writes just a zero.
        return i(ids.length).i(ids);
    }

    /** A bitmap covering its whole image, untrimmed. */
    public SceneBytes bitmap(int id, int pool, int width, int height) throws IOException {
        return i(id, pool, width, height, 0, 0, -1, -1, 0, 0, 0, 0);
    }

    /** Sprite fields after its sources: id, x, y (px), scale, rotation, alpha. */
    public SceneBytes sprite(int id, float x, float y, float scale, float rotation, float alpha) throws IOException {
        return i(id).dim(x, false).dim(y, false).f(scale).f(rotation).f(alpha);
    }

    /** Modifier fields before its triggers: property, argument, coordinates, mode, duration, repeat. */
    public SceneBytes modifier(int property, int argument, int mode, int duration, int repeat) throws IOException {
        // The coordinates value is always written as 0.
        return i(property, argument, 0, mode, duration, repeat);
    }

    public SceneBytes point(float argument, float value) throws IOException {
        return f(argument).dim(value, false);
    }

    public Reader reader() {
        // toByteArray copies, so values written after this call do not reach the returned reader.
        return new Reader(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }
}
