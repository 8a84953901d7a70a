package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation;

/**
 * A touch: its MotionEvent action and its position as a share of the surface size.
 */
public final class IndexedPoint {
    public final int action;
    public final float x;
    public final float y;

    public IndexedPoint(int action, float x, float y) {
        this.action = action;
        this.x = x;
        this.y = y;
    }
}
