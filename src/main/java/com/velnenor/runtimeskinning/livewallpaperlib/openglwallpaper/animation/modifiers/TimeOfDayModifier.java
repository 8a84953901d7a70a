/*
 * Progress is the TIME_OF_DAY float input. The hold curve is scaled by 24 * 60 * 60 * 1000 =
 * 86,400,000, one day in milliseconds.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.modifiers;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.ArgumentType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.SpriteAction;

public final class TimeOfDayModifier<T> extends KeyframedModifier<T> {
    public TimeOfDayModifier(SpriteAction<T> target, ModifierHost host) {
        super(target, host, 24 * 60 * 60 * 1000);
    }

    @Override
    protected final float computeProgress() {
        return inputValues.getFloat(ArgumentType.TIME_OF_DAY);
    }
}
