package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.core.scene.animation;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.core.scene.animation.point.ControlPoint;

import java.util.List;
import java.util.Objects;

/**
 * This class handles creation of splines. It supports the following number of control points:
 * <ul>
 *     <li>1. ("Constant spline") Always sets the single point's value.</li>
 *     <li>2. ("Two point spline") Interpolates between the two points.</li>
 *     <li>&gt;2. ("Step spline") Used when the points describe steps.</li>
 *     <li>&gt;2. ("Polyline spline") Used in all other cases.</li>
 * </ul>
 */
public final class SplineFactory {
    /**
     * Creates a spline using the found points supplied. Note that there are different ways of
     * creating splines, this method will choose the best approach for the given list of values.
     * @param <T> the object type to interpolate
     * @param controlPoints the control points, at least one is required.
     * @return an implementation of {@link Spline} that is set up using the points passed as argument.
     */
    @SuppressWarnings("unchecked")
    public static <T> Spline<T> create(List<ControlPoint<T>> controlPoints) {
        // Two points always become a TwoPointSpline even when they form a step.
        switch (controlPoints.size()) {
            case 0: {
                throw new IllegalArgumentException("At least one point must be defined");
            }
            case 1: {
                return new ConstantSpline<>(controlPoints.get(0));
            }
            case 2: {
                return new TwoPointSpline<>(controlPoints.get(0), controlPoints.get(1));
            }
            default: {
                Spline<T> spline = StepSpline.tryCreate(controlPoints);
                return spline != null ? spline : new PolylineSpline<>(controlPoints);
            }
        }
    }

    /**
     * Removes redundant points in place: points inside runs of equal values, points inside
     * runs of equal arguments, and a last point repeating the value of the one before it.
     */
    public static <T> void removeRedundantPoints(List<ControlPoint<T>> points) {
        {
            // First pass: a run of equal values keeps only its first and last points. The caller
            // must pass a non-empty, mutable list.
            T val1 = points.get(0).getValue();
            int p = 1;
            int eq = 1;

            while (p<points.size()) {
                T val2 = points.get(p).getValue();
                // Values are compared with Objects.equals, so nulls count as equal to each other.
                if (Objects.equals(val1, val2)) {
                    ++eq;
                    if (eq == 2) {

                        // Remove previous point
                        points.remove(p-1);
                        // The removal shifts later elements left, so the index and the run count
                        // step back to match.
                        --p;
                        --eq;
                    }
                } else {
                    eq = 0;
                }
                val1 = val2;
                ++p;
            }
        }
        {

            // Second pass does the same for runs of equal arguments. Because eq starts at 0, a run
            // at the start keeps its first two points.
            float val1 = points.get(0).argument;
            int p = 1;
            int eq = 0;

            while (p<points.size()) {
                float val2 = points.get(p).argument;
                if (Objects.equals(val1, val2)) {
                    ++eq;
                    if (eq == 2) {
                        // Remove previous point
                        points.remove(p-1);
                        --p;
                        --eq;
                    }
                } else {
                    eq = 0;
                }
                val1 = val2;
                ++p;
            }
        }

        final int size = points.size();
        if (size > 1) {
            // Unlike the passes above, this uses equals directly, so a null value here throws.
            if (points.get(size-2).getValue().equals(points.get(size-1).getValue())) {
                // Remove the last element
                points.remove(size - 1);
            }
        }
    }
}
