package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation;

/**
 * Holds an index with two float values, stored under the names weight and offset.
 */
public final class IndexedPoint {
    public final int index;
    public final float weight;
    public final float offset;

    public IndexedPoint(int point, float distance, float absoluteDistance) {
        index = point;
        weight = distance;
        offset = absoluteDistance;
    }
}
