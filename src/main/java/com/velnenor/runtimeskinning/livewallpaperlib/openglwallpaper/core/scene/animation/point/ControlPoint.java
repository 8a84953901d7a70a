package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.core.scene.animation.point;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.binding.Setter;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.binding.ValueBinder;

/**
 * Abstract representation of a spline control point. There are different implementations of this
 * class, depending on the type of value.
 */
public abstract class ControlPoint<T> implements ValueBinder<T> {
    /**
     * Position of the point along the spline; splines compare it against the evaluation argument.
     */
    public final float argument;

    public ControlPoint(float argument) {
        this.argument = argument;
    }



    abstract float floatValue();

    public abstract void applyTo(Setter<T> receiver);

    public abstract void interpolate(ControlPoint<T> nextPoint, float value, Setter<T> receiver);

    /**
     * Implementations may return this to signal that scaling has no effect; splines rely on that
     * identity to skip creating copies.
     */
    public abstract ControlPoint<T> scale(float factor);

    public abstract T getValue();

    @Override
    public String toString() {
        return "Point{argument=" + argument + ", value=" + getValue() + '}';
    }

}
