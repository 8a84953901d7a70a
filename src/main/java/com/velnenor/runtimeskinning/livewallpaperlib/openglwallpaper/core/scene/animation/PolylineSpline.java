/*
 * A piecewise spline over three or more control points. Evaluation finds the first point whose
 * argument reaches the requested value and has the point before it interpolate toward that point.
 * To avoid scanning from the start, the constructor builds a 32-entry table that maps evenly
 * spaced arguments in [0, 1] to a starting point index. indexFor reads that table, and both
 * evaluateAt and StepSpline use it. The table and the scan are correct only when the points are in
 * ascending order of argument.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.core.scene.animation;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.core.scene.animation.point.ControlPoint;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.binding.Flushable;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.binding.Setter;

import java.util.ArrayList;
import java.util.List;

/**
 * Polyline spline path through at least three control points, interpolating between
 * neighbouring points. An example of a polyline spline path looks like this:
 * <pre>
 * /\
 *  \   /\ ____
 *   \_/
 * </pre>
 */
class PolylineSpline<T> extends AbstractSpline<T> {
    /**
     * Entry k holds the index of the last point whose argument is below k/31, or 0 if there is no
     * such point.
     */
    private final int[] segmentIndices;
    protected final ControlPoint[] pointArray;

    private final List<ControlPoint<T>> pointList;

    @SuppressWarnings("unchecked")
    public PolylineSpline(List<ControlPoint<T>> points) {
        super(points);
        if (points.size() < 3) {
            throw new IllegalArgumentException("This path implementation is meant to be used with " +
                    "at least 3 points.");
        }
        this.pointList = points;
        this.pointArray = new ControlPoint[points.size()];
        for(int i=0; i<pointArray.length; ++i) {
            pointArray[i] = points.get(i);
        }

        // Precalculate, for 32 evenly spaced arguments in [0, 1], the index of the point
        // from which a lookup should start searching.
        int numSegments = 32;
        segmentIndices = new int[numSegments];
        int index = 0;
        for(int k=0; k<numSegments; ++k) {
            // A normalized 0-1 value, treat this as the key-argument
            float normalizedArg = (float) k / ((float) numSegments - 1f);
            while (index<pointArray.length && !(pointArray[index].argument >= normalizedArg)) {
                ++index;
            }
            // Stepping back one leaves the last point strictly before normalizedArg, so a search
            // that starts there cannot skip the segment containing it. For example, with arguments
            // 0, 0.5 and 1, k=15 (about 0.484) gives 0, while k=16 (about 0.516) and k=31 both
            // give 1.
            --index;
            if (index <0) {
                index = 0;
            }
            segmentIndices[k] = index;
        }
    }

    public Flushable<T> bind(Setter<T> setter) {
        return pointArray[0].bind(setter);
    }

    /**
     * @return the segment index using the cache
     */
    protected final int indexFor(float value) {
        // The cast truncates toward zero, so 0.7 gives floor(21.7)=21. Negative values map to the
        // first table entry, and values at or above 1 map to the last.
        int cIndex = (int)(value*(float)(segmentIndices.length-1));
        // Cache lookup
        if (cIndex > 0 && cIndex < segmentIndices.length-1) {
            return segmentIndices[cIndex];
        }
        if (cIndex <= 0) {
            return segmentIndices[0];
        } else if (cIndex >= segmentIndices.length-1) {
            return segmentIndices[segmentIndices.length-1];
        }
        return 0;
    }

    @Override
    public boolean hasMultipleSegments() {
        return true;
    }

    public void evaluateAt(float value, Setter<T> receiver) {
        ControlPoint<T> prev = null;
        for(int i = indexFor(value); i<pointArray.length; ++i) {
            ControlPoint<T> point = pointArray[i];
            // If the first point examined is already at or past the value, that point is applied
            // directly. With arguments 0, 0.5, 1 and value 0.7, the scan starts at index 1 and
            // interpolates from 0.5 toward 1.
            if (point.argument >= value) {
                if (prev == null) {
                    point.applyTo(receiver);
                } else {
                    prev.interpolate(point, value, receiver);
                }
                return;
            }
            prev = point;
        }
        // This is reached only when every point from the start index lies below the value, so the
        // last point's value holds beyond the end.
        prev.applyTo(receiver);
    }

    @Override
    protected Spline<T> createSpline(float scaleFactor) {
        List<ControlPoint<T>> scaledPoints = pointsAt(pointList, scaleFactor);
        return scaledPoints == null ? this : new PolylineSpline<>(scaledPoints);
    }
    
    /**
     * Returns null when every scaled point is the same object as its original, which tells
     * createSpline to reuse this spline.
     */
    protected static <T> List<ControlPoint<T>> pointsAt(List<ControlPoint<T>> pointList,
                                                        float scaleFactor) {
        List<ControlPoint<T>> scaledPoints = new ArrayList<>(pointList.size());
        boolean differ = false;
        for (ControlPoint<T> cp: pointList) {
            ControlPoint<T> scaledPoint = cp.scale(scaleFactor);
            differ |= scaledPoint != cp;
            scaledPoints.add(scaledPoint);
        }

        return differ ? scaledPoints : null;
    }
}
