/*
 * An input source that, each time it is applied, writes the current uptime in milliseconds into
 * both the ANIMATION and CLOCK_REPEAT values and then notifies its listener.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation2;

import android.os.SystemClock;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.ArgumentType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.InputValues;

/**
 * Source that will start the animation with the current time.
 */
public final class AnimationStarter extends InputSource {
    protected AnimationStarter(UpdateListener listener) {
        super(listener);
    }

    @Override
    public final void applyTo(InputValues values) {
        // One reading feeds both entries, so they hold exactly the same start time.
        long now = SystemClock.uptimeMillis();
        values.setLong(ArgumentType.ANIMATION, now);
        values.setLong(ArgumentType.CLOCK_REPEAT, now);
        notifyChanged();
    }
}
