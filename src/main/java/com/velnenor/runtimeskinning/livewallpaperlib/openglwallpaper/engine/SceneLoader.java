/*
 * Turns loadable frames into a scene. The constructor collects every source image, registers video
 * and sound entries with the wallpaper registry and queues the images for texture loading; after
 * that, buildNode can walk a RenderNode tree into SceneNodes. buildNode builds children first,
 * looks up each source's TransformState from the texture loader, and turns each effect into a
 * modifier chosen by its argument type and timing. Every modifier it creates is also appended to a
 * list the caller supplies, and count grows with each node built.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.TriggeredAction;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.SceneEngine;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.SpriteAction;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.modifiers.BaseModifier;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.modifiers.ClockRepeatModifier;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.modifiers.ElapsedTimeModifier;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.modifiers.Modifier;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.modifiers.OneShotModifier;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.modifiers.TimeOfDayModifier;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.modifiers.ValueModifier;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.playback.WallpaperEntry;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.playback.WallpaperRegistry;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.ResourceType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.SceneNode;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.SkinRenderable;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.TextureLoader;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.TransformState;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.FrameLoader;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.ImageCollector;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.RenderNode;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.SourceImageId;
import com.velnenor.runtimeskinning.livewallpaperlib.skin.layout.LoadableFrame;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.ActionType;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.ArgumentType;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.Property;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class SceneLoader {
    /**
     * Groups a LayerRenderer with the ImageCollector it renders from and a count; its constructor
     * is package-private.
     */
    public static final class Layer {
        public final LayerRenderer renderer;
        public final ImageCollector collector;
        public final int count;

        Layer(LayerRenderer layerRenderer, ImageCollector imageCollector, int count) {
            this.renderer = layerRenderer;
            this.collector = imageCollector;
            this.count = count;
        }
    }

    final TextureLoader textureLoader;
    final Viewport viewport;
    final ImageCollector collector;
    /**
     * Grows by one for each plain SceneNode and by two for each SkinRenderable that buildNode
     * builds; nothing here resets it, so nodes from repeated builds add up.
     */
    int count = 0;
    /**
     * The distinct source images found by the collector; they decide which videos are registered
     * and which textures are requested.
     */
    final Set<SourceImageId> sources;
    Layer layer;

    private final SceneEngine sceneEngine;

    public SceneLoader(Context context, TextureLoader textureLoader, Viewport viewport, List<LoadableFrame> list, SceneEngine sceneEngine, WallpaperRegistry wallpaperRegistry) {
        this.textureLoader = textureLoader;
        this.viewport = viewport;
        this.sceneEngine = sceneEngine;
        // The collector is built once here; sources and all registry and texture requests below
        // derive from it, so it must come first.
        this.collector = FrameLoader.load(context, list);
        this.sources = this.collector.collectImages();
        // Entries are gathered into one set so that the registry receives them in a single update
        // call.
        Set<WallpaperEntry> registrations = new HashSet<>();
        for (SourceImageId sourceImageId : this.sources) {
            // Only sources whose main image is a video get a registry entry; other images go only
            // to the texture loader.
            if (sourceImageId.mainImage.getType() == ResourceType.VIDEO) {
                registrations.add(WallpaperEntry.create(sourceImageId.main, ResourceType.VIDEO.cast(sourceImageId.mainImage)));
            }
        }
        for (TriggeredAction action : this.collector.actions) {
            if (action.action == ActionType.SOUND) {
                if (action.action != ActionType.SOUND) {
                    throw new IllegalArgumentException("Not a sound action: " + action);
                }
                // Each sound action becomes an entry that carries its argument and triggers.
                registrations.add(new WallpaperEntry(action, action.argument, action.triggers, true));
            }
        }
        wallpaperRegistry.update(registrations);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) textureLoader.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        // Resets the texture loader only when the display density differs from the one it last
        // used, then records the new density; an unchanged density leaves the loader as it is.
        if (textureLoader.densityDpi != displayMetrics.densityDpi) {
            textureLoader.densityDpi = displayMetrics.densityDpi;
            textureLoader.reset();
        }
        // pendingLoad becomes true if any source was new to requests, and it never goes from true
        // to false here; addAll is the first operand, so it always runs.
        textureLoader.pendingLoad = textureLoader.requests.addAll(this.sources) | textureLoader.pendingLoad;
        textureLoader.update();
    }

    /**
     * Recursively converts one RenderNode and its subtree, passing width and height down unchanged
     * and appending each node's modifiers to list. Children are built before their parent, so
     * their modifiers come before the parent's in list.
     */
    final SceneNode buildNode(RenderNode renderItem, float width, float height, List<Modifier<?>> list) {
        List<RenderNode> children = renderItem.children;
        SceneNode[] sceneNodeArr = new SceneNode[children.size()];
        Iterator<RenderNode> it = children.iterator();
        int i = 0;
        while (it.hasNext()) {
            sceneNodeArr[i] = buildNode(it.next(), width, height, list);
            i++;
        }
        SourceImageId[] sourceImageIdArr = renderItem.sources;
        SceneNode sceneNode;
        // A node with no sources, or exactly one source and no SRC-blend effect, becomes a plain
        // SceneNode; with a null source array it gets a null transform state. A single source with
        // an SRC effect, or more than one source, needs a SkinRenderable. If sources is an empty
        // array, the plain branch is skipped; null effects have no SRC effect.
        if (sourceImageIdArr == null || (sourceImageIdArr.length == 1 && (renderItem.effects == null || !hasSourceEffect(renderItem.effects)))) {
            // In this branch a non-null sources array holds exactly one entry, which is looked up
            // at the given height.
            TransformState transformState = sourceImageIdArr == null ? null : this.textureLoader.lookup(sourceImageIdArr[0], height);
            sceneNode = new SceneNode(renderItem.id, transformState, renderItem.transform(width, height), renderItem.rotation, renderItem.scale, renderItem.alpha, sceneNodeArr, this.sceneEngine);
            this.count++;
        } else {
            // Each source gets its own TransformState, in the same order as sources.
            TransformState[] transformStateArr = new TransformState[sourceImageIdArr.length];
            for (i = 0; i < sourceImageIdArr.length; i++) {
                transformStateArr[i] = this.textureLoader.lookup(sourceImageIdArr[i], height);
            }
            sceneNode = new SkinRenderable(renderItem.id, transformStateArr, renderItem.transform(width, height), renderItem.rotation, renderItem.scale, renderItem.alpha, sceneNodeArr, this.sceneEngine);
            this.count += 2;
        }
        List effects = renderItem.effects;
        List modifiers;
        if (effects == null) {
            // With no effects the node gets an empty array, and the fixed-size list view over it
            // adds nothing to list below.
            sceneNode.modifiers = new Modifier[0];
            modifiers = Arrays.asList(sceneNode.modifiers);
        } else {
            modifiers = new ArrayList<>(effects.size());
            // One NodeHost is shared by all of this node's modifiers.
            SceneNode.NodeHost nodeHost = sceneNode.new NodeHost();
            for (SpriteAction effect : (List<SpriteAction>) effects) {
                BaseModifier modifier;
                // Untimed effects, and animations repeating for ever, get a static modifier
                if (!effect.currentSpline.hasMultipleSegments() && (effect.argumentType != ArgumentType.ANIMATION || effect.repeat == -1)) {
                    modifier = new OneShotModifier<>(effect, nodeHost);
                } else {
                    // Reached when the spline has several segments or an animation repeats a
                    // finite number of times. For example, an ANIMATION with repeat 3 gets an
                    // ElapsedTimeModifier, while a CLOCK_REPEAT effect with a single segment has
                    // already taken the static branch.
                    switch (effect.argumentType) {
                        case ANIMATION:
                            modifier = new ElapsedTimeModifier<>(effect, nodeHost);
                            break;
                        case CLOCK_REPEAT:
                            modifier = new ClockRepeatModifier<>(effect, nodeHost);
                            break;
                        case TIME_OF_DAY:
                            modifier = new TimeOfDayModifier<>(effect, nodeHost);
                            break;
                        default:
                            // Any other argument type that reaches here gets a ValueModifier.
                            modifier = new ValueModifier<>(effect, nodeHost);
                            break;
                    }
                }
                modifiers.add(modifier);
            }
            // The array keeps the order of the effects.
            sceneNode.modifiers = (Modifier[]) modifiers.toArray(new Modifier[modifiers.size()]);
        }
        // Appends this node's modifiers to the caller's list, after those of all its children.
        for (Modifier entry : (List<Modifier>) modifiers) {
            list.add(entry);
        }
        return sceneNode;
    }

    // True if any effect draws with the SRC blend mode.
    private static boolean hasSourceEffect(List<SpriteAction<?>> effects) {
        for (SpriteAction<?> effect : effects) {
            // Stops at the first SRC effect; an empty list gives false.
            if (effect.property == Property.SRC) {
                return true;
            }
        }
        return false;
    }
}
