/*
 * Shared base for the spline types: it keeps the control point list it is given and memoizes one
 * scaled spline per scale factor, so repeated getSplineAt calls with the same factor return the
 * same object. Subclasses do the actual scaling in createSpline.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.core.scene.animation;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.core.scene.animation.point.ControlPoint;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractSpline<T>  implements Spline<T> {

    private final List<ControlPoint<T>> points;
    /**
     * Keys are boxed floats compared with Float.equals, so 0.0f and -0.0f are separate entries.
     * Entries are never removed.
     */
    private final Map<Float, Spline<T>> cache = new HashMap<>();

    protected AbstractSpline(List<ControlPoint<T>> points) {
        this.points = points;
    }

    @Override
    public List<ControlPoint<T>> getPoints() {
        return points;
    }

    @Override
    public final Spline<T> getSplineAt(float argument) {
        Spline<T> spline = cache.get(argument);
        if (spline == null) {
            spline = createSpline(argument);
            cache.put(argument, spline);
        }
        return spline;
    }

    protected abstract Spline<T> createSpline(float argument);

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [" + getPoints() + ']';
    }
}
