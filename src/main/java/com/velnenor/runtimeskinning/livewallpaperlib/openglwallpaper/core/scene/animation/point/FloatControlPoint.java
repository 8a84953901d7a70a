/*
 * A control point holding a float value. It writes the value straight to a setter, interpolates
 * linearly toward the next point, and scales by multiplying the value while keeping the argument.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.core.scene.animation.point;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.binding.Flushable;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.binding.FloatCache;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.binding.Setter;

public final class FloatControlPoint extends ControlPoint<Float> {

    private final float value;

    public FloatControlPoint(float argument, float value) {
        super(argument);
        this.value = value;
    }

    @Override
    public final Flushable<Float> bind(Setter<Float> setter) {
        return new FloatCache(setter);
    }

    @Override
    float floatValue() {
        return value;
    }

    @Override
    public final void applyTo(Setter<Float> receiver) {
        receiver.setFloat(value);
    }

    @Override
    public final void interpolate(ControlPoint<Float> after, float value, Setter<Float> receiver) {
        float scale = after.argument - argument;
        // Two points at the same argument would divide by zero, so the earlier point's value is
        // used instead.
        if (scale == 0) {
            receiver.setFloat(this.value);
        } else {
            scale = (value - argument) / scale;
            // Going from argument 0.5, value 10, to argument 1, value 20, an input of 0.7 gives a
            // weight of 0.4 and a result of 0.6·10 + 0.4·20 = 14.
            receiver.setFloat((1f - scale) * this.value + scale * after.floatValue());
        }
   }

    @Override
    public final ControlPoint<Float> scale(float factor) {
        return new FloatControlPoint(
                argument,
                value * factor
        );
    }

    @Override
    public final Float getValue() {
        return value;
    }
}
