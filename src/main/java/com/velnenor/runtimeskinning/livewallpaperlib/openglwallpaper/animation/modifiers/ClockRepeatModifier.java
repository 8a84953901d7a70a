/*
 * Progress is the CLOCK_REPEAT value modulo duration over duration, so it cycles from 0 to 1 each
 * duration. For example, duration 1000 and a clock of 2500 give 0.5.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.modifiers;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.ArgumentType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.SpriteAction;

public final class ClockRepeatModifier<T> extends KeyframedModifier<T> {
    public ClockRepeatModifier(SpriteAction<T> target, ModifierHost host) {
        // The duration is also the period used to scale the hold curve.
        super(target, host, target.duration);
    }

    @Override
    protected final float computeProgress() {
        return (float) (inputValues.getLong(ArgumentType.CLOCK_REPEAT) % descriptor.duration)
            / descriptor.duration;
    }
}
