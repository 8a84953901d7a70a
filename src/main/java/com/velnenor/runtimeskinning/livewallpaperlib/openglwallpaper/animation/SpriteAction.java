package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.ArgumentType;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.Assignment;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.Coordinates;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.Property;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.core.scene.animation.Spline;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.trigger.Trigger;

import java.util.List;

public final class SpriteAction<T> {
    public final Property capability;
    public Spline<T> currentResolver;
    public final int duration;
    public final ArgumentType kind;
    public final Assignment config;
    public final Coordinates mode;
    public final int priority;
    public final Spline<T> resolver;
    public final List<Trigger> targets;

    public SpriteAction(Property property, ArgumentType type, Coordinates coordinates, Assignment assignment, int duration, int priority, List<Trigger> list, Spline<T> spline) {
        // A priority of -1 is allowed; any lower value is rejected.
        if (property == null || type == null || coordinates == null || assignment == null || priority < -1 || list == null || spline == null) {
            throw new IllegalArgumentException("Invalid attributes");
        }
        switch (type) {
            // Only the time-based kinds need a positive duration, while others accept zero or
            // negative.
            case ANIMATION:
            case CLOCK_REPEAT:
                if (duration <= 0) {
                    throw new IllegalArgumentException("Duration must be positive");
                }
                break;
            default:
                break;
        }
        this.capability = property;
        this.kind = type;
        this.mode = coordinates;
        this.config = assignment;
        this.duration = duration;
        this.priority = priority;
        this.targets = list;
        this.resolver = spline;
        this.currentResolver = this.resolver;
    }
}
