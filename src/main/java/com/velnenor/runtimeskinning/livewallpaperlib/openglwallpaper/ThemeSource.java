package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper;

/**
 * The skin that provides the wallpaper's frames; the engine hands it on to the foreground overlay.
 */
public interface ThemeSource {
}
