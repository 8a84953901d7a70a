package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.callback;

import com.velnenor.runtimeskinning.livewallpaperlib.skin.layout.LoadableFrame;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.TouchEvent;

import java.util.List;

/**
 * Receiver for wallpaper events; handleTouchThen must run its Runnable once the touch is handled,
 * since composite chains advance on it.
 */
public interface WallpaperCallback {
    void setProgress(float progress);

    void handleSpriteTouch(TouchEvent touch);

    void handleTouchThen(TouchEvent touch, Runnable callback);

    void setVisible(boolean visible);

    void updateEntries(boolean currentSkin, List<LoadableFrame> entries);
}
