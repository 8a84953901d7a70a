/*
 * Adds hold scheduling to a progress-driven modifier. From the value spline it derives a time
 * curve that gives, at each progress, the time left in the current run of equal keyframe values,
 * and zero where values change. While live progress falls in a run with at least 200 ms left,
 * progress is frozen and the host is asked to call reset after that time. During a hold,
 * background queries for the input property get null. Subclasses supply only computeProgress.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.modifiers;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.ArgumentType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.SpriteAction;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.core.scene.animation.Spline;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.core.scene.animation.SplineFactory;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.core.scene.animation.point.ControlPoint;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.core.scene.animation.point.FloatControlPoint;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.binding.Setter;

import java.util.ArrayList;
import java.util.List;

abstract class KeyframedModifier<T> extends ValueModifier<T> {
    /**
     * Scratch Setter that receives the time curve's value at the current progress.
     */
    private final ValueHolder remainingTime = new ValueHolder();
    /**
     * Null when the value spline has fewer than two points, every point is equal, or no hold
     * reaches 200. In that case progress is always computed live.
     */
    private Spline<Float> timeCurve;
    private boolean holding;
    private float heldProgress = Float.NaN;
    /**
     * Scale passed to getSplineAt for the time curve. Its results are used as schedule delays in
     * milliseconds.
     */
    private final int period;

    public KeyframedModifier(SpriteAction<T> target, ModifierHost host, int period) {
        super(target, host);
        this.period = period;
        // Builds here because period was still 0 when BaseModifier's constructor called bindCurve.
        buildCurve();
    }

    @Override
    protected final void bindCurve() {
        super.bindCurve();
        // The check is false during the super constructor, when period is not yet assigned. On
        // later rebinds, for example from setParameters, the time curve is rebuilt for the new
        // spline.
        if (period > 0) {
            buildCurve();
        }
    }

    private void buildCurve() {
        final List<ControlPoint<T>> points = descriptor.currentSpline.getPoints();
        Spline<Float> spline = null;

        if (points.size() <= 1) {
            spline = null;
        } else {
            final List<ControlPoint<Float>> controlPoints = new ArrayList<ControlPoint<Float>>();

            final List<Integer> keyFrameIndices = new ArrayList<Integer>();

            boolean same = true;
            boolean previousSame = true;
            // Records each index where equality with the previous point flips. For example, values
            // A A B C C give indices 1 and 3. The run A ends at index 1 and the run C starts at
            // index 3. The virtual step past the end counts as equal, so a trailing change run
            // also closes.
            for (int i = 1; i <= points.size(); ++i) {

                if (i < points.size()) {
                    same = points.get(i).getValue().equals(points.get(i - 1).getValue());
                } else {
                    same = true;
                }

                if (same != previousSame) {
                    keyFrameIndices.add(i - 1);
                }
                previousSame = same;
            }

            // The list is empty only when every point has the same value. Otherwise it holds an
            // even number of indices, alternating between the end of an equal run and the end of a
            // change run.
            if (keyFrameIndices.isEmpty()) {
                spline = null;
            } else {
                float lastArgument = 0.0f;

                same = true;
                for (int i : keyFrameIndices) {
                    final float argument = points.get(i).argument;

                    // At the end of an equal run it adds a ramp from the run's start, whose value
                    // equals the run's length, down to 0 at its end. In the example with arguments
                    // 0, 0.2, 0.4, 0.6 and 1, it adds (0, 0.2) and (0.2, 0).
                    if (same) {
                        if (lastArgument != argument) {
                            controlPoints.add(new FloatControlPoint(lastArgument,
                                    argument - lastArgument));
                        }

                        controlPoints.add(new FloatControlPoint(argument, 0.0f));
                    } else {
                        // At the end of a change run the remaining time is 0, and that point
                        // becomes the start of the next ramp.
                        controlPoints.add(new FloatControlPoint(argument, 0.0f));
                    }

                    same = !same;
                    lastArgument = argument;
                }

                // The final equal run after the last index, for example 1 - 0.6 = 0.4. When the
                // first and last values match, the run continues into the next cycle, so the first
                // point's argument is added on top.
                final float tail = 1.0f - lastArgument;
                if (tail > 0.0f) {
                    final float base;

                    if (points.get(0).getValue().equals(points.get(points.size() - 1).getValue())) {
                        base = points.get(0).argument;
                    } else {
                        base = 0.0f;
                    }
                    controlPoints.add(new FloatControlPoint(lastArgument, tail + base));
                    controlPoints.add(new FloatControlPoint(1.0f, base));
                }

                SplineFactory.removeRedundantPoints(controlPoints);

                // After pruning, at least two points are needed to form a spline.
                if (controlPoints.size() > 1) {
                    spline = SplineFactory.create(controlPoints);
                }
            }
        }
        timeCurve = spline;
        if (timeCurve != null) {
            timeCurve = timeCurve.getSplineAt(period);

            // Only holds of at least 200 ms are worth scheduling
            boolean found = false;
            for (ControlPoint<Float> point : timeCurve.getPoints()) {
                if (point.getValue() >= 200.0f) {
                    found = true;
                    break;
                }
            }

            // With no point reaching the threshold, the modifier never holds.
            if (!found) {
                timeCurve = null;
            }
        }
        // Any earlier hold is dropped because it belonged to the old curve.
        setHolding(false);
    }

    @Override
    public void activate() {
        super.activate();
        setHolding(false);
    }

    @Override
    public final void deactivate() {
        super.deactivate();
        setHolding(false);
    }

    private void setHolding(boolean value) {
        // The host hears only real changes, and only while the modifier is active.
        if (holding != value) {
            holding = value;

            if (isActive()) {
                host.notifyChange(ModifierHost.ChangeType.UPDATE);
            }
        }
    }

    @Override
    protected final float computeValue() {
        final float progress;
        if (timeCurve == null) {
            progress = computeProgress();
        } else if (holding) {
            // Returns the progress frozen at the start of the hold until reset runs.
            progress = heldProgress;
        } else {
            progress = computeProgress();

            timeCurve.evaluateAt(progress, remainingTime);

            // No hold starts while a stop is pending, so the next update can complete the
            // deactivation.
            if (remainingTime.value >= 200.0f
                    && state != 1) {
                heldProgress = progress;
                setHolding(true);
                // Progress is frozen at heldProgress until the executor calls reset.
                host.schedule((long) remainingTime.value, this);
            }
        }
        return progress;
    }

    protected abstract float computeProgress();

    @Override
    public final ArgumentType getProperty(boolean background) {
        // During a hold, background queries for the input argument get null.
        if (holding && background) {
            return null;
        } else {
            return super.getProperty(background);
        }
    }

    @Override
    public final void reset() {
        // Ends the hold so the next computeValue reads live progress again.
        setHolding(false);
    }

    private final class ValueHolder implements Setter {
        public float value;

        @Override
        public final void setValue(Object newValue) {
            value = (Float) newValue;
        }

        @Override
        public final void setFloat(float newValue) {
            value = newValue;
        }
    }
}
