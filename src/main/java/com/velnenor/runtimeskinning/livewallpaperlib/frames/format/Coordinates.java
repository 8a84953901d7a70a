/*
 * Modifier value types decoded by ordinal: 0 is ABSOLUTE, 1 RELATIVE.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.frames.format;

public enum Coordinates
{
    ABSOLUTE,
    RELATIVE
}
