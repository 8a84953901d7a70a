/*
 * A spline for paired control points that describe instant jumps. Each pair shares an argument,
 * and evaluation applies a single point's value without interpolating. tryCreate checks the
 * pairing and hands the first point of each pair, plus the final point, to the polyline search
 * table. getPoints and scaling still use the full list.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.core.scene.animation;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.core.scene.animation.point.ControlPoint;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.binding.Setter;

import java.util.ArrayList;
import java.util.List;

public final class StepSpline<T> extends PolylineSpline<T> {

    private final List<ControlPoint<T>> keyPoints;

    private StepSpline(List<ControlPoint<T>> allPoints, List<ControlPoint<T>> effectivePoints) {
        super(effectivePoints);
        keyPoints = allPoints;
    }

    @Override
    public final List<ControlPoint<T>> getPoints() {
        return keyPoints;
    }

    @Override
    protected final Spline<T> createSpline(float argument) {
        Spline<T> newSpline = this;
        List<ControlPoint<T>> scaledPoints = pointsAt(keyPoints, argument);
        if (scaledPoints != null) {
            // The scaled points are checked for the step pattern again. If they no longer match,
            // SplineFactory picks another shape.
            newSpline = tryCreate(scaledPoints);
            if (newSpline == null) {
                newSpline = SplineFactory.create(scaledPoints);
            }
        }
        return newSpline;
    }

    @Override
    public final void evaluateAt(float argument, Setter<T> receiver) {
        for (int i = indexFor(argument); i < pointArray.length - 1; i++) {
            // Applies the first point whose argument is at or after the value. With effective
            // points at 0, 0.5, 1 and 1 holding a, b, c and d: 0.3 yields b, exactly 1 yields c,
            // and anything past 1 falls through to d.
            if (argument <= pointArray[i].argument) {
                pointArray[i].applyTo(receiver);
                return;
            }
        }
        pointArray[pointArray.length - 1].applyTo(receiver);
    }

    /**
     * Creates a step spline if the points come in pairs sharing one argument, where each
     * pair's second value equals the next pair's first value.
     * @return the step spline, or null if the points don't describe steps.
     */
    public static <T> StepSpline<T> tryCreate(List<ControlPoint<T>> allPoints) {
        int numValues = allPoints.size();
        if (numValues < 4 || numValues % 2 == 1) {
            return null;
        }
        for (int i = 0; i < numValues - 1; i += 2) {
            if (allPoints.get(i).argument != allPoints.get(i + 1).argument) {
                return null;
            }
        }
        for (int i = 1; i < numValues - 1; i += 2) {
            if (!allPoints.get(i).getValue().equals(allPoints.get(i + 1).getValue())) {
                return null;
            }
        }
        List<ControlPoint<T>> effectivePoints = new ArrayList<>();
        for (int i = 0; i < numValues; i += 2) {
            effectivePoints.add(allPoints.get(i));
        }
        // The last point of the final pair is added so that the value after the final jump is
        // kept.
        effectivePoints.add(allPoints.get(numValues - 1));

        return new StepSpline<>(allPoints, effectivePoints);
    }

}
