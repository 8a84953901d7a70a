/*
 * Scales a layer authored at a fixed reference size to fit its parent Viewport. When the size
 * watcher reports a change, updateScale passes each modifier a horizontal shift and a
 * 1/referenceHeight factor, then sets scale, which LayerRenderer reads before drawing the group's
 * nodes.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.modifiers.Modifier;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.SceneNode;

import java.util.List;

/**
 * A collection of drawable entities belonging to a single layer. Manages notification of all
 * contained entities about layout changes.
 */
@SuppressWarnings("WeakerAccess")
public final class LayerGroup {
    private final float referenceWidth;
    private final float referenceHeight;
    final Viewport parent;
    final SceneNode[] drawables;
    final List<Modifier<?>> modifiers;
    private final Viewport.ChangeWatcher sizeWatcher;
    /**
     * Stays 1 until updateScale finds the reference aspect narrower than the parent's.
     */
    float scale = 1.f;

    public LayerGroup(float width, float height, Viewport parent, SceneNode[] drawables, List<Modifier<?>> modifiers) {
        this.parent = parent;
        this.referenceWidth = width;
        this.referenceHeight = height;
        this.drawables = drawables;
        this.modifiers = modifiers;
        this.sizeWatcher = this.parent.new ChangeWatcher();

        this.updateScale();
    }

    final void updateScale() {
        // If parent's size changes, refresh all child nodes
        if (sizeWatcher.changed()) {
            // Fraction by which the reference width, scaled to the parent's height, exceeds the
            // parent width, floored at 0; e.g. a 1000x500 reference in a 1080x1920 parent gives
            // 1920/500*1000/1080 - 1 ≈ 2.56.
            float shift = Math.max(this.parent.size[1] / this.referenceHeight * this.referenceWidth / this.parent.size[0] - 1.f,
                    0.f);
            float[] layoutShift = { -this.parent.bounds.width() * shift, 1f / this.referenceHeight };
            for (Modifier<?> modifier : modifiers) {
                modifier.setParameters(layoutShift[0], layoutShift[1]);
            }

            float v;
            // A narrower reference is scaled up so its width fills the parent, e.g. 1000x2000 in
            // 1080x1920 gives 1080/960 = 1.125.
            if ((this.referenceWidth / this.referenceHeight) < (float) this.parent.size[0] / this.parent.size[1]) {
                v = this.parent.size[0] / (this.parent.size[1] / this.referenceHeight * this.referenceWidth);
            } else {
                v = 1.f;
            }
            this.scale = v;
        }
    }
}
