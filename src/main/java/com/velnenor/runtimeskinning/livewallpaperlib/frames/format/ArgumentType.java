package com.velnenor.runtimeskinning.livewallpaperlib.frames.format;

/**
 * The input that drives a modifier. Stored as an ordinal, so the order of constants is part of the
 * format.
 */
public enum ArgumentType
{
    WALLPAPER_OFFSET,
    TILT_X,
    TILT_Y,
    TOUCH_LOCATION_X,
    TOUCH_LOCATION_Y,
    TIME_OF_DAY,
    CLOCK_REPEAT,
    ANIMATION,
    BATTERY_LEVEL;

    /**
     * Slot of this argument in value arrays.
     */
    public final int index;

    /**
     * The single bit of this argument in change and input flags.
     */
    public final int flag;

    ArgumentType()
    {
        index = ordinal();
        // One bit per ordinal, so TIME_OF_DAY (ordinal 5) gets flag 32; an ordinal above 30 would
        // reach the int sign bit.
        flag = 1 << ordinal();
    }
}
