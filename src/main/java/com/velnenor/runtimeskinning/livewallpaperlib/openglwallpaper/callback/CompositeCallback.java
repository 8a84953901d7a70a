/*
 * Fans each wallpaper event out to an array of callbacks, in array order. Plain events are
 * forwarded in one loop. Touches go through a ChainRunner, which hands the touch to one callback
 * at a time and moves on only when that callback runs the runner back, so a callback that never
 * calls back stops the chain.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.callback;

import com.velnenor.runtimeskinning.livewallpaperlib.skin.layout.LoadableFrame;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.TouchEvent;

import java.util.List;

public final class CompositeCallback implements WallpaperCallback {
    /**
     * Stored as passed, not copied, so later writes to the caller's array change who receives
     * events.
     */
    final WallpaperCallback[] callbacks;

    public CompositeCallback(WallpaperCallback[] allCallbacks) {
        this.callbacks = allCallbacks;
    }

    @Override
    public final void setProgress(float progress) {
        for (WallpaperCallback delegate : this.callbacks) {
            delegate.setProgress(progress);
        }
    }

    @Override
    public final void handleTouchThen(TouchEvent touch, Runnable callback) {
        // A fresh runner per touch gives each touch its own index, starting at 0.
        new ChainRunner(touch, callback).run();
    }

    @Override
    public final void handleSpriteTouch(TouchEvent touch) {
        for (WallpaperCallback delegate : this.callbacks) {
            delegate.handleSpriteTouch(touch);
        }
    }

    @Override
    public final void setVisible(boolean visible) {
        for (WallpaperCallback delegate : this.callbacks) {
            delegate.setVisible(visible);
        }
    }

    @Override
    public final void updateEntries(boolean currentSkin, List<LoadableFrame> entries) {
        for (WallpaperCallback delegate : this.callbacks) {
            delegate.updateEntries(currentSkin, entries);
        }
    }

    // Passes the touch to each callback in turn, moving on when the previous one calls back
    private final class ChainRunner implements Runnable {
        private final TouchEvent touch;
        private final Runnable onDone;
        private int index;

        public ChainRunner(TouchEvent touch, Runnable onComplete) {
            this.touch = touch;
            this.onDone = onComplete;
        }

        @Override
        public final void run() {
            // Once the touch's flags become nonzero, the remaining callbacks are skipped and
            // onDone runs at once; with an empty array, onDone runs on the first call.
            if (this.touch.flags == 0 && this.index < CompositeCallback.this.callbacks.length) {
                // The runner passes itself as the callback, so callbacks that call back
                // synchronously nest one run per callback on the stack.
                CompositeCallback.this.callbacks[this.index++].handleTouchThen(this.touch, this);
            } else if (this.onDone != null) {
                this.onDone.run();
            }
        }
    }
}
