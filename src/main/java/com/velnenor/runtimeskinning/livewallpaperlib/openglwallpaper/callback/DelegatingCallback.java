package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.callback;

import com.velnenor.runtimeskinning.livewallpaperlib.skin.layout.LoadableFrame;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.ProgressController;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.TouchEvent;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.WallpaperRenderer2;

import java.util.List;

public final class DelegatingCallback implements WallpaperCallback {
    private final WallpaperRenderer2 delegate;

    public DelegatingCallback(WallpaperRenderer2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void setProgress(float progress) {
        // Progress below 0.5 cancels a running transition unless it is locked; at or above 0.5 it
        // is dropped while one runs.
        ProgressController controller = this.delegate.progressController;
        // While a transition is running, progress is only forwarded once it drops below the midpoint
        if (controller.runningTransition != null) {
            if (!(progress < 0.5f) || controller.transitionLocked) {
                return;
            }
            controller.cancel();
        }
        // With the controller enabled, falling below the midpoint cancels, and landing exactly on
        // 0.5 restarts when restartAtMidpoint is set.
        if (controller.enabled) {
            if (progress < 0.5f) {
                controller.cancel();
            } else if (controller.restartAtMidpoint && progress == 0.5f) {
                controller.restart();
            }
        }
        controller.listener.onProgress(progress);
    }

    @Override
    public final void applyConfigThen(TouchEvent flags, Runnable callback) {
        // The touch is handled before the callback runs, so a chained composite moves on only
        // after this renderer has seen it.
        this.delegate.handleTouch(flags);
        if (callback != null) {
            callback.run();
        }
    }

    @Override
    public final void applyConfig(TouchEvent flags) {
        this.delegate.handleSpriteTouch(flags);
    }

    @Override
    public final void setVisible(boolean visible) {
        this.delegate.setDeviceLocked(visible);
    }

    @Override
    public final void updateEntries(boolean async, List<LoadableFrame> entries) {
        // The async flag is ignored here; layers are always set at once on the caller's thread.
        this.delegate.setLayers(entries);
    }
}
