package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.callback;

import com.velnenor.runtimeskinning.livewallpaperlib.skin.layout.LoadableFrame;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.LauncherReceiver;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.TouchEvent;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.GlRenderer;

import java.util.List;

public final class DelegatingCallback implements WallpaperCallback {
    private final GlRenderer delegate;

    public DelegatingCallback(GlRenderer delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void setProgress(float progress) {
        // Progress below 0.5 cancels a running transition unless it is locked; at or above 0.5 it
        // is dropped while one runs.
        LauncherReceiver controller = this.delegate.launcherReceiver;
        // While the zoom animator runs, progress is only forwarded once it drops below the midpoint
        if (controller.animator != null) {
            if (!(progress < 0.5f) || controller.stopped) {
                return;
            }
            controller.reset();
        }
        // With the receiver active, falling below the midpoint resets it, and landing exactly on
        // 0.5 starts the animator when a drag left it pending.
        if (controller.active) {
            if (progress < 0.5f) {
                controller.reset();
            } else if (controller.pending && progress == 0.5f) {
                controller.start();
            }
        }
        controller.viewport.setScale(progress);
    }

    @Override
    public final void handleTouchThen(TouchEvent touch, Runnable callback) {
        // The touch is handled before the callback runs, so a chained composite moves on only
        // after this renderer has seen it.
        this.delegate.handleTouch(touch);
        if (callback != null) {
            callback.run();
        }
    }

    @Override
    public final void handleSpriteTouch(TouchEvent touch) {
        this.delegate.handleSpriteTouch(touch);
    }

    @Override
    public final void setVisible(boolean visible) {
        this.delegate.setDeviceLocked(visible);
    }

    @Override
    public final void updateEntries(boolean currentSkin, List<LoadableFrame> entries) {
        // currentSkin is not needed here; layers are always set at once on the caller's thread.
        this.delegate.setLayers(entries);
    }
}
