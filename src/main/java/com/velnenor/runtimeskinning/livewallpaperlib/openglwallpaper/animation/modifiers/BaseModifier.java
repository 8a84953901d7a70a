/*
 * Drives one sprite property from a spline, writing through a Flushable that binds the spline to
 * the host's evaluator setter. The constructor gets the evaluator from the host and binds the
 * descriptor's current spline at once. The state field drives update: 0 is idle, 2 is running and
 * calls advance each update, and 1 is a pending stop that the next update turns into 0 with a
 * RESET notice. setParameters rescales X and Y curves and rebinds when the curve object changes.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.modifiers;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.Coordinates;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.Property;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.RendererException;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.SpriteAction;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.core.scene.animation.Spline;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.binding.Flushable;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.texture.BlendModeSource;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.trigger.Trigger;

import java.util.List;

public abstract class BaseModifier<T> implements Modifier<T> {
    protected Spline<T> curve;
    protected Flushable<T> variable;
    /**
     * 0 is idle, 1 means deactivated but not yet settled by update, and 2 is running.
     */
    int state = 0;
    protected final SpriteAction<T> descriptor;
    protected final ModifierHost host;

    private final BlendModeSource<T> evaluator;

    public BaseModifier(SpriteAction<T> target, ModifierHost host) {
        descriptor = target;
        this.host = host;

        // The host must supply an evaluator for the modified property. A null one aborts
        // construction.
        final BlendModeSource<T> blendModeSource = (BlendModeSource<T>) host.createEvaluator(target.property);
        if (blendModeSource == null) {
            throw new RendererException("Modifier is badly formatted.");
        }
        evaluator = blendModeSource;
        bindCurve();
    }

    /**
     * This runs from the constructor, so subclass overrides run before the subclass's own field
     * initializers and constructor body. Overrides reset per-curve caches after calling this.
     */
    protected void bindCurve() {
        curve = descriptor.currentSpline;
        variable = curve.bind(evaluator.getSetter(descriptor.assignment));
    }

    @Override
    public final BlendModeSource<T> getEvaluator() {
        return evaluator;
    }

    @Override
    public final List<Trigger> getTriggers() {
        return descriptor.triggers;
    }

    @Override
    public final boolean isActive() {
        return state != 0;
    }

    @Override
    public final void update() {
        switch (state) {
        case 1:
            synchronized (this) {
                // Rechecked under the lock because activate, which is synchronized, may have set
                // state to 2 after the outer switch read 1. Without the recheck a fresh activation
                // would be undone.
                if (state == 1) {
                    state = 0;
                    host.notifyChange(ModifierHost.ChangeType.RESET);
                }
            }
        // Case 1 falls through to this break, so a settling update does not call advance.
        case 0:
            break;
        default:
            advance();
            break;
        }
    }

    protected abstract void advance();

    @Override
    public synchronized void activate() {
        // Running from any state, including the pending stop of state 1.
        state = 2;
        host.notifyChange(ModifierHost.ChangeType.RESET);
    }

    @Override
    public void deactivate() {
        // Only a running modifier can stop. Moving to 1 lets the next update finish the stop and
        // send RESET.
        if (state == 2) {
            state = 1;
            host.notifyChange(ModifierHost.ChangeType.UPDATE);
        }
    }

    @Override
    public final void setParameters(float relativeFactor, float absoluteFactor) {
        boolean dirty = false;

        // Only X and Y curves are rescaled. RELATIVE coordinates use relativeFactor and the others
        // absoluteFactor.
        if (descriptor.property == Property.X || descriptor.property == Property.Y) {

            final float factor;
            if (descriptor.coordinates == Coordinates.RELATIVE) {
                factor = relativeFactor;
            } else {
                factor = absoluteFactor;
            }

            final Spline<T> newCurve;
            if (factor != 1.0f) {
                newCurve = descriptor.spline.getSplineAt(factor);
            } else {
                newCurve = descriptor.spline;
            }
            // Compares references, so a rebind happens only when a different curve object is
            // chosen.
            dirty = descriptor.currentSpline != newCurve;
            descriptor.currentSpline = newCurve;
        } else {
            // Other properties fall back to the unscaled spline without rebinding or notifying the
            // host.
            descriptor.currentSpline = descriptor.spline;
        }

        if (dirty) {
            bindCurve();
            host.notifyChange(ModifierHost.ChangeType.UPDATE);
        }
    }

    @Override
    public void reset() {
        // NOP
    }
}
