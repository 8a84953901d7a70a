package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.modifiers;

/**
 * Takes modifier wake-ups: the modifier is reset once the delay in milliseconds has passed.
 */
public interface EventSink {
    void schedule(long delay, Modifier modifier);
}
