package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine;

import android.view.MotionEvent;

/**
 * Copies the position and action of a MotionEvent. ACTION_CANCEL is stored as ACTION_UP, so the two
 * are handled alike.
 */
public final class TouchEvent {
    public final int action;
    public final float posX;
    public final float posY;
    public int flags;

    public TouchEvent(MotionEvent motionEvent) {
        this.flags = 0;
        this.posX = motionEvent.getX();
        this.posY = motionEvent.getY();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                this.action = MotionEvent.ACTION_UP;
                return;
            default:
                this.action = motionEvent.getAction();
                return;
        }
    }

    public TouchEvent(TouchEvent touchEvent, int action) {
        this.flags = 0;
        this.posX = touchEvent.posX;
        this.posY = touchEvent.posY;
        // The copy keeps the source flags and replaces only the action.
        this.flags = touchEvent.flags;
        this.action = action;
    }
}
