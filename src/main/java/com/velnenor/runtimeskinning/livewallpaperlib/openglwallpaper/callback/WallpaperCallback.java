package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.callback;

import com.velnenor.runtimeskinning.livewallpaperlib.skin.layout.LoadableFrame;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.TouchEvent;

import java.util.List;

/**
 * Receiver for wallpaper events; applyConfigThen must run its Runnable once the config is handled,
 * since composite chains advance on it.
 */
public interface WallpaperCallback {
    void setProgress(float f);

    void applyConfig(TouchEvent touchEvent);

    void applyConfigThen(TouchEvent touchEvent, Runnable runnable);

    void setVisible(boolean z);

    void updateEntries(boolean z, List<LoadableFrame> list);
}
