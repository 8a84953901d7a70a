/*
 * Holds the settings of one sprite property animation, namely property, input type, coordinates,
 * assignment, duration, repeat count, triggers and spline, and checks them in the constructor.
 * Every field is final except currentSpline, which starts as spline and may be replaced later.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.ArgumentType;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.Assignment;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.Coordinates;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.Property;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.core.scene.animation.Spline;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.trigger.Trigger;

import java.util.List;

public final class SpriteAction<T> {
    public final Property property;
    public Spline<T> currentSpline;
    public final int duration;
    public final ArgumentType argumentType;
    public final Assignment assignment;
    public final Coordinates coordinates;
    public final int repeat;
    public final Spline<T> spline;
    public final List<Trigger> triggers;

    /**
     * Null arguments or a repeat below -1 are rejected. Duration must be positive only for
     * ANIMATION and CLOCK_REPEAT; other types accept zero or negative durations.
     */
    public SpriteAction(Property property, ArgumentType argumentType, Coordinates coordinates, Assignment assignment, int duration, int repeat, List<Trigger> triggers, Spline<T> spline) {
        // A repeat of -1 is allowed; any lower value is rejected.
        if (property == null || argumentType == null || coordinates == null || assignment == null || repeat < -1 || triggers == null || spline == null) {
            throw new IllegalArgumentException("Invalid attributes");
        }
        switch (argumentType) {
            case ANIMATION:
            case CLOCK_REPEAT:
                if (duration <= 0) {
                    throw new IllegalArgumentException("Duration must be positive");
                }
                break;
            default:
                break;
        }
        this.property = property;
        this.argumentType = argumentType;
        this.coordinates = coordinates;
        this.assignment = assignment;
        this.duration = duration;
        this.repeat = repeat;
        // The list is stored by reference, so later changes made through the caller's list show up
        // here.
        this.triggers = triggers;
        this.spline = spline;
        // Starts as the configured spline; because it is public and mutable, it can be swapped
        // without touching spline.
        this.currentSpline = this.spline;
    }
}
