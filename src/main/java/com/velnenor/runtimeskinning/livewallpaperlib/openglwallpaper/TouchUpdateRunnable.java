/*
 * Turns a change in touch flags into sprite end and start events on a callback. The engine's
 * lastTouch holds the previous touch across runs.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper;

import android.view.MotionEvent;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.callback.WallpaperCallback;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.TouchEvent;

final class TouchUpdateRunnable implements Runnable {
    final BaseWallpaperEngine engine;
    final TouchEvent event;
    final WallpaperCallback callback;

    TouchUpdateRunnable(BaseWallpaperEngine engine, TouchEvent event, WallpaperCallback callback) {
        this.engine = engine;
        this.event = event;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Emit an end event for the previous touch and a start event for the new one when the flags change
        if (engine.lastTouch == null || event.flags != engine.lastTouch.flags) {
            // For example, flags going from 2 to 0 send only an UP for the old touch, a first
            // touch with flags 1 sends only a DOWN, and 1 followed by 1 sends nothing.
            if (engine.lastTouch != null && engine.lastTouch.flags != 0) {
                callback.handleSpriteTouch(new TouchEvent(engine.lastTouch, MotionEvent.ACTION_UP));
            }

            if (event.flags != 0) {
                callback.handleSpriteTouch(new TouchEvent(event, MotionEvent.ACTION_DOWN));
            }
        }
        // The touch is stored even when nothing was sent, so the next run compares against it.
        engine.lastTouch = event;
    }
}
