package com.velnenor.runtimeskinning.livewallpaperlib.frames;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.TriggeredAction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the actions and layers collected from a parsed scene.
 */
public final class ImageCollector {
    public int fadeDuration;
    /**
     * Actions read from the scene.
     */
    public final List<TriggeredAction> actions = new ArrayList<>();

    /**
     * Layers read from the scene.
     */
    public final List<SceneLayer> layers = new ArrayList<>();

    /**
     * Returns the distinct sources of every node in all layers; duplicates collapse through
     * SourceImageId equality.
     */
    public Set<SourceImageId> collectImages() {
        final HashSet<SourceImageId> target = new HashSet<>();
        // The result is a new set on each call, so callers may change it freely.
        for (final SceneLayer sceneLayer : this.layers) {
            for (final RenderNode sprite : sceneLayer.nodes) {
                sprite.collectSources(target);
            }
        }
        return target;
    }
}
