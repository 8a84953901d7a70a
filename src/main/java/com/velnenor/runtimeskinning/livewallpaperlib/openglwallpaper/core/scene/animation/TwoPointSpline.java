/*
 * A spline between exactly two control points. Arguments before the start or after the end clamp
 * to that point's value, and arguments strictly between are interpolated by the start point.
 * Scaling creates a new spline only when either scaled point is a new object.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.core.scene.animation;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.core.scene.animation.point.ControlPoint;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.binding.Flushable;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.binding.Setter;

import java.util.Arrays;

/* package */ final class TwoPointSpline<T> extends AbstractSpline<T> {
    private final ControlPoint<T> start;
    private final ControlPoint<T> end;

    public TwoPointSpline(ControlPoint<T> start, ControlPoint<T> end) {
        super(Arrays.asList(start, end));
        this.start = start;
        this.end = end;
    }

    @Override
    public final Flushable<T> bind(Setter<T> setter) {
        return start.bind(setter);
    }

    @Override
    public final boolean hasMultipleSegments() {
        return true;
    }

    @Override
    public final void evaluateAt(float argument, Setter<T> receiver) {
        // This check comes first, so if both points share an argument, anything at or before it
        // takes the start value.
        if (argument <= start.argument) {
            start.applyTo(receiver);
        } else if (argument >= end.argument) {
            end.applyTo(receiver);
        } else {
            // With float points (0, 10) and (2, 30), argument 0.5 gives 10 + 0.25·20 = 15.
            start.interpolate(end, argument, receiver);
        }
    }

    @Override
    protected final Spline<T> createSpline(float argument) {
        ControlPoint<T> scaledStart = start.scale(argument);
        ControlPoint<T> scaledEnd = end.scale(argument);
        if (scaledStart != start || scaledEnd != end) {
            return new TwoPointSpline<>(scaledStart, scaledEnd);
        }
        return this;
    }
}
