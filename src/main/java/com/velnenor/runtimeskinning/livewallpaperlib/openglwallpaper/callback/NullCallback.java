/*
 * Empty WallpaperCallback for places that need a receiver that does nothing; it keeps no state, so
 * one object can serve every caller.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.callback;

import com.velnenor.runtimeskinning.livewallpaperlib.skin.layout.LoadableFrame;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.TouchEvent;

import java.util.List;

/**
 * Does nothing, except that handleTouchThen still runs its callback so a chain through it never
 * stalls.
 */
public final class NullCallback implements WallpaperCallback {
    public static NullCallback INSTANCE;

    @Override
    public final void setProgress(float progress) {
    }

    @Override
    public final void handleTouchThen(TouchEvent touch, Runnable callback) {
        // A null callback is allowed and simply skipped.
        if (callback != null) {
            callback.run();
        }
    }

    @Override
    public final void handleSpriteTouch(TouchEvent touch) {
    }

    @Override
    public final void setVisible(boolean visible) {
    }

    @Override
    public final void updateEntries(boolean currentSkin, List<LoadableFrame> entries) {
    }
}
