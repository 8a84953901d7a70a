package com.velnenor.runtimeskinning.livewallpaperlib.frames.format;

import java.io.DataInputStream;

/**
 * Handles data reading, optionally checking the attribute order with an
 * attribute tracker.
 */
public final class Reader
{
    final DataInputStream input;

    final AttributeTracker tracker;

    /**
     * Creates a reader without a tracker, so attribute order goes unchecked.
     */
    public Reader(DataInputStream input)
    {
        this.input = input;
        this.tracker = null;
    }
}
