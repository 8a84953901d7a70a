/*
 * A control point holding a BlendedTexture. It cannot be scaled, so scale returns the same
 * instance and any spline built from these points returns itself when scaled. Interpolation either
 * passes a texture through unchanged or builds a two-texture blend whose weights follow where the
 * argument lies between the two points.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.core.scene.animation.point;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.binding.Flushable;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.binding.GenericCache;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.binding.Setter;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.texture.BlendedTexture;

public final class ObjectControlPoint extends ControlPoint<BlendedTexture> {
    private final BlendedTexture value;

    public ObjectControlPoint(float argument, BlendedTexture value) {
        super(argument);
        this.value = value;
    }

    @Override
    public final Flushable<BlendedTexture> bind(Setter<BlendedTexture> setter) {
        return new GenericCache<>(setter);
    }

    @Override
    float floatValue() {
        throw new UnsupportedOperationException(
                "We don't contain a float");
    }

    @Override
    public final void applyTo(Setter<BlendedTexture> receiver) {
        receiver.setValue(value);
    }

    @Override
    public final void interpolate(
            ControlPoint<BlendedTexture> after, float argumentOfThis,
            Setter<BlendedTexture> receiver) {
        BlendedTexture thisT = value;
        BlendedTexture thatT = after.getValue();
        // Only the first texture index is compared. When the two match, this point's texture is
        // applied as it is, without blending, whatever its other fields hold.
        if (thisT.textureIndex0 == thatT.textureIndex0) {
            // Texture didn't change
            receiver.setValue(thisT);
        } else {
            // Texture did change
            float thisW = after.argument - argument;

            if (thisW == 0) {
                receiver.setValue(thisT);
            } else {
                // Turns the argument into a 0-1 weight. With points at 0 and 1, argument 0.25
                // gives weights of 0.75 for this texture and 0.25 for the next.
                thisW = (argumentOfThis - argument) / thisW;

                // Weights outside the open range clamp to one of the two original textures instead
                // of building a blend.
                if (thisW <= 0) {
                    receiver.setValue(thisT);
                } else if (thisW >= 1) {
                    receiver.setValue(thatT);
                } else {
                    // FIXME This produces a collected object, each evaluation! Not good!
                    receiver.setValue(new BlendedTexture(
                            thisT.textureIndex0, thatT.textureIndex0,
                            1f - thisW, thisW
                    ));
                }
            }
        }
    }

    @Override
    public final ControlPoint<BlendedTexture> scale(float factor) {
        return this;
    }

    @Override
    public final BlendedTexture getValue() {
        return value;
    }
}
