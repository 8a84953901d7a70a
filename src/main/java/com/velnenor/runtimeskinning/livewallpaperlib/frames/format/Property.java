/*
 * Modifier target properties; index copies each constant's ordinal, X being 0.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.frames.format;

public enum Property
{
    X, Y, ROTATION, SCALE, ALPHA, SRC;

    public final int index;

    Property()
    {
        index = ordinal();
    }
}
