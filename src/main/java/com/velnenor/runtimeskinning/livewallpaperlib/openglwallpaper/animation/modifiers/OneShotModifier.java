/*
 * Writes the spline's value at argument 0 on the first advance after each bind. Later advances
 * only flush the bound variable, and the modifier asks for no input argument.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.modifiers;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.ArgumentType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.SpriteAction;

public final class OneShotModifier<T> extends BaseModifier<T> {
    private boolean started;

    public OneShotModifier(SpriteAction<T> target, ModifierHost host) {
        super(target, host);
    }

    @Override
    protected final void advance() {
        if (!started) {
            curve.evaluateAt(0.0f, variable);
            started = true;
        } else {
            variable.flush();
        }
    }

    @Override
    public final ArgumentType getProperty(boolean b) {
        return null;
    }

    @Override
    protected final void bindCurve() {
        super.bindCurve();
        // Clears started so the new curve is evaluated again on the next advance.
        started = false;
    }
}
