package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.core.scene.animation;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.core.scene.animation.point.ControlPoint;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.binding.Setter;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.binding.ValueBinder;

import java.util.List;

/**
 * This spline interface must be implemented by all splines.
 * @param <T> the spline type
 */
public interface Spline<T> extends ValueBinder<T> {
    /**
     * Returns a spline whose control point values are scaled by the given factor.
     * @param argument the scale factor to use.
     */
    Spline<T> getSplineAt(float argument);

    /**
     * @return a list of control points that make up the shape of this spline.
     */
    List<ControlPoint<T>> getPoints();
    /**
     * Sets the value of the connected property at a time point.
     * @param time the time point
     */
    void evaluateAt(float time, Setter<T> receiver);

    /**
     * @return true if the spline is made of more than one control point.
     */
    boolean hasMultipleSegments();
}
