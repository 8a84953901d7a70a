package com.velnenor.runtimeskinning.livewallpaperlib.frames.format;

/**
 * Kind of a scene action. Stored as an ordinal; keep constant order stable.
 */
public enum ActionType
{
    /**
     * Stored as ordinal 0; putting a constant before it shifts every stored value.
     */
    SOUND,
    URL
}
