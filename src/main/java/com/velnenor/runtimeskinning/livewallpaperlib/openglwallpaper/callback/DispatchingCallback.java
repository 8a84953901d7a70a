/*
 * Turns each WallpaperCallback call into a Runnable handed to the subclass's post, which calls the
 * same method on the wrapped delegate with the captured arguments. When and on which thread the
 * delegate sees a call is decided by post alone. Arguments are captured as references, so a touch
 * or list changed before the runnable runs reaches the delegate already changed.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.callback;

import com.velnenor.runtimeskinning.livewallpaperlib.skin.layout.LoadableFrame;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.TouchEvent;

import java.util.List;

public abstract class DispatchingCallback implements WallpaperCallback {
    final WallpaperCallback delegate;

    /**
     * Must run the Runnable eventually; handleTouchThen callbacks wait on it.
     */
    public abstract void post(Runnable runnable);

    public DispatchingCallback(WallpaperCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void setProgress(final float progress) {
        post(new Runnable() {
            @Override
            public final void run() {
                DispatchingCallback.this.delegate.setProgress(progress);
            }
        });
    }

    @Override
    public final void handleTouchThen(final TouchEvent touch, final Runnable callback) {
        post(new Runnable() {
            @Override
            public final void run() {
                // The caller's callback is passed on unchanged, so a chain waiting on it advances
                // only after post has run this runnable and the delegate has called back.
                DispatchingCallback.this.delegate.handleTouchThen(touch, callback);
            }
        });
    }

    @Override
    public void setVisible(final boolean visible) {
        post(new Runnable() {
            @Override
            public final void run() {
                DispatchingCallback.this.delegate.setVisible(visible);
            }
        });
    }

    @Override
    public void updateEntries(final boolean currentSkin, final List<LoadableFrame> entries) {
        post(new Runnable() {
            @Override
            public final void run() {
                DispatchingCallback.this.delegate.updateEntries(currentSkin, entries);
            }
        });
    }

    @Override
    public final void handleSpriteTouch(final TouchEvent touch) {
        post(new Runnable() {
            @Override
            public final void run() {
                DispatchingCallback.this.delegate.handleSpriteTouch(touch);
            }
        });
    }
}
