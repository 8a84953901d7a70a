/*
 * Modifier modes decoded by ordinal: stored 0 means SET, 1 means ADD.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.frames.format;

public enum Assignment
{
    SET,
    ADD
}
