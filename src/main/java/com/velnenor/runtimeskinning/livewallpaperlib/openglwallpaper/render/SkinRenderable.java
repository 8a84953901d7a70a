/*
 * Scene node that draws and hit-tests through a blend of two layer transforms. Its SRC property is
 * a BlendedTextureValue it owns, whose value names two indices into the layers array, each with
 * its own alpha. Every other property falls through to SceneNode.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.Property;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.SpriteRenderer;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.SceneEngine;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.texture.BlendedTexture;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.texture.BlendedTextureValue;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.texture.ValueProvider;

public final class SkinRenderable extends SceneNode {
    private final BlendedTextureValue srcTexture = new BlendedTextureValue(new BlendedTexture(0));
    private final TransformState[] layers;

    public SkinRenderable(int nameId, TransformState[] layers, float[] position, float rotation, float scale, float alpha, SceneNode[] childNodes, SceneEngine engine) {
        super(nameId, null, position, rotation, scale, alpha, childNodes, engine);
        this.layers = layers;
    }

    @Override
    public final ValueProvider getProperty(Property type) {
        return type == Property.SRC ? this.srcTexture : super.getProperty(type);
    }

    @Override
    protected final boolean containsPoint(float x, float y) {
        BlendedTexture blend = this.srcTexture.value;
        // Only layers with alpha above zero are tested, the same ones applyTransform draws, and
        // index 0 is tried first.
        if (blend.alpha0 > 0.0f && hitLayer(x, y, blend.textureIndex0)) {
            return true;
        }
        return blend.alpha1 > 0.0f && hitLayer(x, y, blend.textureIndex1);
    }

    @Override
    protected final void applyTransform(SpriteRenderer renderer) {
        BlendedTexture blend = this.srcTexture.value;
        if (blend.alpha0 > 0.0f) {
            drawLayer(blend.textureIndex0, blend.alpha0, renderer);
        }
        // When both alphas are above zero, both layers are drawn, index 0 first.
        if (blend.alpha1 > 0.0f) {
            drawLayer(blend.textureIndex1, blend.alpha1, renderer);
        }
    }

    private void drawLayer(int textureIndex, float alpha, SpriteRenderer renderer) {
        // An alpha of 1 or more draws without touching the renderer's alpha; below that,
        // scaleAlpha and popAlpha must stay paired so later draws see the alpha from before.
        if (alpha >= 1.0f) {
            renderer.drawSprite(this.layers[textureIndex]);
            return;
        }
        renderer.scaleAlpha(alpha);
        renderer.drawSprite(this.layers[textureIndex]);
        renderer.popAlpha();
    }

    private boolean hitLayer(float x, float y, int textureIndex) {
        // A null layer counts as a miss.
        if (this.layers[textureIndex] == null) {
            return false;
        }
        float[] matrix = this.layers[textureIndex].getMatrix();
        // The point is divided by entries 8 and 9 of the layer's matrix before isInside tests it.
        return isInside(x / matrix[8], y / matrix[9]);
    }
}
