/*
 * Holds the wallpaper's GL view and passes lifecycle calls to it while it is attached. After
 * detachGlView, those calls do nothing and event handling falls back to a shared NullCallback.
 * lastTouch lives here so that TouchUpdateRunnable can compare successive touches.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper;

import android.content.Context;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.callback.NullCallback;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.callback.WallpaperCallback;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.TouchEvent;
import com.velnenor.runtimeskinning.livewallpaperlib.skin.layout.LayoutLoader;

public class BaseWallpaperEngine {
    protected final Context context;
    boolean visible;
    protected WallpaperGlView glView;
    TouchEvent lastTouch;

    public BaseWallpaperEngine(Context context, boolean visible, WallpaperGlView view) {
        this.context = context;
        this.visible = visible;
        glView = view;
        // The view must be non-null here; its event handler receives the initial visible value.
        glView.getEventHandler().setVisible(this.visible);
    }

    public WallpaperCallback getEventHandler() {
        WallpaperGlView view = glView;
        if (view != null) {
            return view.getEventHandler();
        }
        // The one shared NullCallback is created lazily the first time the view is gone.
        if (NullCallback.INSTANCE == null) {
            NullCallback.INSTANCE = new NullCallback();
        }
        return NullCallback.INSTANCE;
    }

    public void resume() {
        if (glView != null) {
            glView.onResume();
        }
    }

    public void pause(boolean isCompletelyHiddenNow) {
        if (glView != null) {
            glView.onPause();
        }
    }

    public synchronized WallpaperGlView detachGlView() {
        glView.onPause();
        WallpaperGlView view = glView;
        glView = null;
        return view;
    }

    public synchronized void destroy() {
        // Calls the overridable pause, so a subclass also sees the engine pause before the view is
        // released.
        pause(true);
        if (glView != null) {
            glView.release();
        }
    }

    public void setSelection(boolean currentSkin, LayoutLoader.LoadableFrames currentConfig) {
        if (glView != null) {
            // Only background frames go to the view; foreground frames are left to subclasses.
            glView.getEventHandler().updateEntries(currentSkin, currentConfig.backgroundFrames);
        }
    }
}
