package com.velnenor.runtimeskinning.livewallpaperlib.frames;

import java.util.ArrayList;
import java.util.List;

/**
 * One parsed layer of a scene with its top-level {@link RenderNode}s.
 */
public final class SceneLayer {
    /**
     * Top-level nodes in the order they were parsed.
     */
    public final List<RenderNode> nodes = new ArrayList<>();

    public final float height;
    public final float width;

    /**
     * Width and height are already scaled from dp to pixels by the parser.
     */
    public SceneLayer(final float width, final float height) {
        this.width = width;
        this.height = height;
    }
}
