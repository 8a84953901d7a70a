/*
 * Reads a progress value each advance, by default the float input named by
 * descriptor.argumentType. It evaluates the curve only when that value changed and otherwise just
 * flushes the bound variable.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.modifiers;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.ArgumentType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.InputValues;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.SpriteAction;

public class ValueModifier<T> extends BaseModifier<T> {
    /**
     * NaN equals nothing, so the first advance after a bind always evaluates the curve.
     */
    private float lastValue = Float.NaN;
    protected final InputValues inputValues;

    public ValueModifier(SpriteAction<T> target, ModifierHost host) {
        super(target, host);
        inputValues = host.getValueSource();
    }

    @Override
    public ArgumentType getProperty(boolean b) {
        return descriptor.argumentType;
    }

    @Override
    protected final void advance() {
        final float value = computeValue();
        if (value == lastValue) {
            // An unchanged value skips re-evaluation and only flushes what the last evaluation
            // produced.
            variable.flush();
        } else {
            lastValue = value;
            curve.evaluateAt(value, variable);
        }
    }

    protected float computeValue() {
        return inputValues.getFloat(descriptor.argumentType);
    }

    @Override
    protected void bindCurve() {
        super.bindCurve();
        lastValue = Float.NaN;
    }
}
