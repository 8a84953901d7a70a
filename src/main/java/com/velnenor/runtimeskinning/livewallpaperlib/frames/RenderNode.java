package com.velnenor.runtimeskinning.livewallpaperlib.frames;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.SpriteAction;

import java.util.List;
import java.util.Set;

/**
 * A parsed scene node with its sources, actions and children.
 */
public final class RenderNode {
    public final List<SpriteAction<?>> effects;
    public final List<RenderNode> children;
    public final int id;

    /**
     * Images that can be displayed for this node; null when the node has none.
     */
    public SourceImageId[] sources;
    private final float[] position;

    public final float scale, rotation;

    public final float alpha;

    /**
     * @param id of the node that was parsed.
     */
    public RenderNode(final int id, final SourceImageId[] sources, final float x, final float y, final float scale, final float rotation, final float alpha, final List<SpriteAction<?>> effects, final List<RenderNode> children) {
        this.id = id;
        this.sources = sources;
        // Holds the node position, which transform scales.
        this.position = new float[] { x, y };
        this.scale = scale;
        this.rotation = rotation;
        this.alpha = alpha;
        this.effects = effects;
        this.children = children;
    }

    /**
     * @param target to receive the sources of this node and all of its children.
     */
    public void collectSources(final Set<SourceImageId> target) {
        // A null sources array is skipped; children are always walked.
        if (this.sources != null) {
            for (final SourceImageId id : this.sources) {
                target.add(id);
            }
        }
        for (final RenderNode child : this.children) {
            child.collectSources(target);
        }
    }

    /**
     * Scales the node's position by the size of the drawing area.
     *
     * @param width of the drawing area.
     * @param height of the drawing area.
     */
    public float[] transform(final float width, final float height) {
        // Example: with x 100, y 50, width 200 and height 100, the result is {1.0, 0.5}; x is
        // scaled by the height.
        return new float[] { this.position[0] / width * (width / height), this.position[1] / height };
    }
}
