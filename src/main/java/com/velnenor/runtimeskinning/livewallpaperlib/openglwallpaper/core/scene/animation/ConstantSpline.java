/*
 * A spline over a single control point. Every evaluation applies that point's value whatever the
 * argument, and scaling builds a new constant spline only when the point's scale method returns a
 * different object.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.core.scene.animation;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.core.scene.animation.point.ControlPoint;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.binding.Flushable;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.binding.Setter;

import java.util.Collections;

/* package */ final class ConstantSpline<T> extends AbstractSpline<T> {
    private final ControlPoint<T> point;

    public ConstantSpline(ControlPoint<T> point) {
        super(Collections.singletonList(point));
        this.point = point;
    }

    @Override
    public final Flushable<T> bind(Setter<T> setter) {
        return point.bind(setter);
    }

    @Override
    public final boolean hasMultipleSegments() {
        return false;
    }

    @Override
    public final void evaluateAt(float argument, Setter<T> receiver) {
        point.applyTo(receiver);
    }

    @Override
    protected final Spline<T> createSpline(float argument) {
        // ObjectControlPoint.scale returns the same instance, so such a spline returns itself.
        // FloatControlPoint.scale always builds a new point, so a float spline gets a new object
        // even for factor 1.
        ControlPoint<T> scaledPoint = point.scale(argument);
        if (scaledPoint != point) {
            return new ConstantSpline<>(scaledPoint);
        }
        return this;
    }
}
