/*
 * Turns the ANIMATION input, minus the uptime stored at activation, into a progress fraction
 * within the current cycle. It stops itself after the last allowed cycle.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.modifiers;

import android.os.SystemClock;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.ArgumentType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.SpriteAction;

/**
 * Progress is the time since activation divided by the duration, and the repeat field caps the
 * cycle count.
 */
public final class ElapsedTimeModifier<T> extends KeyframedModifier<T> {
    /**
     * Set by activate. computeProgress measures from it.
     */
    private long startTime = 0L;

    public ElapsedTimeModifier(SpriteAction<T> target, ModifierHost host) {
        super(target, host, target.duration);
    }

    @Override
    public final void activate() {
        super.activate();
        startTime = SystemClock.uptimeMillis();
    }

    @Override
    protected final float computeProgress() {
        // For example, duration 1000 and an input 2500 past startTime give argument 2.5, cycle 2
        // and progress 0.5.
        final float argument = (float) (inputValues.getLong(ArgumentType.ANIMATION) - startTime)
            / descriptor.duration;

        final int cycleCounter = (int) argument;
        final float progress;

        // -1 repeats forever
        if (cycleCounter > descriptor.repeat && descriptor.repeat != -1) {
            // With repeat 2, cycles 0, 1 and 2 play, and at cycle 3 the modifier deactivates and
            // pins progress to 1.0.
            deactivate();
            progress = 1.0f;
        } else {
            progress = argument - cycleCounter;
        }
        return progress;
    }
}
