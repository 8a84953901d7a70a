/*
 * Turns one binary scene into runtime objects. parse reads the root size, then the triggered
 * actions, then a table of bitmap and video descriptors keyed by id, and finally the sprite tree,
 * which the recursive parseNode builds. Every value comes through read on the scene reader stored
 * for that call, so the sequence of read calls here is the layout the data must follow. Sprite
 * sources are looked up in imagesById, which is why that table is filled first and cleared at the
 * start of each parse. Results go to the caller's ImageCollector: actions to its action list and
 * one new SceneLayer to its layers.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.frames;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.WindowManager;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.ActionType;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.ArgumentType;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.Assignment;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.Attribute;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.Coordinates;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.Dimension;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.PoolRef;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.Property;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.Reader;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.Schema;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.TriggerEvent;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.TextureDescriptor;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.Typed;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.VideoDescriptor;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.TriggeredAction;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.SpriteAction;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.core.scene.animation.Spline;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.core.scene.animation.SplineFactory;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.core.scene.animation.point.ControlPoint;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.core.scene.animation.point.FloatControlPoint;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.core.scene.animation.point.ObjectControlPoint;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.texture.BlendedTexture;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.trigger.Trigger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a scene from a {@link Reader} into an {@link ImageCollector}.
 *
 * {@link Dimension} values marked as dp are scaled with {@link #density}.
 */
public final class SceneParser {
    /**
     * Caller-supplied map from pool id to asset key, consulted by resolveAsset with each PoolRef's
     * value.
     */
    private final Map<Integer, AssetKey> assetsById;
    /**
     * Maps the current scene's bitmap and video ids to their asset and descriptor; a later entry
     * with the same id, of either kind, replaces the earlier one.
     */
    @SuppressLint("UseSparseArrays")
    private final Map<Integer, Pair<AssetKey, Typed>> imagesById = new HashMap<>();
    /**
     * Display density factor of the default display, captured once in the constructor and used to
     * turn dp dimensions into pixels.
     */
    private final float density;
    /**
     * Reader of the scene being parsed; it is assigned at the start of parse and used by every
     * read call.
     */
    private Reader scene;

    /**
     * Density is sampled only here, so a parser built before a display change keeps the old
     * factor.
     */
    public SceneParser(final Context context, final Map<Integer, AssetKey> assets) {
        this.assetsById = assets;
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        this.density = displayMetrics.density;
    }

    /**
     * Parses a scene and adds its actions and layer to the collector.
     *
     * @param scene to parse and unmarshall.
     * @param collector storage place for the parsed actions and layer.
     * @throws IOException if reading fails or an asset id is missing.
     */
    public void parse(final Reader scene, final ImageCollector collector) throws IOException {
        // This must be set before the first read, since read passes this field to the attribute.
        this.scene = scene;

        // Without clearing, ids from a previously parsed scene would still resolve for this one.
        imagesById.clear();

        // RootSchema
        final Schema.RootSchema sceneSchema = Schema.rootSchema;
        // Root width and height become the SceneLayer size, already converted to pixels when
        // marked dp.
        final float width = this.readDimension(sceneSchema.width);
        final float height = this.readDimension(sceneSchema.height);
        final int actionCount = this.read(sceneSchema.actionCount);
        for (int i = 0; i < actionCount; i++) {
            // ActionSchema
            final Schema.ActionSchema actionSchema = Schema.actionSchema;
            final ActionType actionType = this.read(actionSchema.type);
            // Only the asset name is kept for an action; the density in the key is dropped.
            final String path = this.resolveAsset(actionSchema.value).name;

            final TriggeredAction action = new TriggeredAction(actionType, path);
            // Triggers are appended straight into the action's trigger list.
            this.parseTriggers(actionSchema.triggerCount, action.triggers);
            collector.actions.add(action);
        }

        // Bitmaps and videos must be read before sprites, because sprite sources look them up by
        // id in imagesById.
        final int bitmapCount = this.read(sceneSchema.bitmapCount);
        for (int i = 0; i < bitmapCount; i++) {
            // BitmapSchema
            final Schema.BitmapSchema bitmap = Schema.bitmapSchema;
            final int bitmapId = this.read(bitmap.bitmapId);
            final AssetKey path = this.resolveAsset(bitmap.path);
            // Index 0 holds the display width and index 1 the display height, the layout passed to
            // TextureDescriptor.
            final int[] drawableSize = new int[2];
            drawableSize[0] = this.read(bitmap.displayWidth);
            drawableSize[1] = this.read(bitmap.displayHeight);
            final int textureX = this.read(bitmap.textureX);
            final int textureY = this.read(bitmap.textureY);
            final int textureWidth = this.read(bitmap.textureWidth);
            final int textureHeight = this.read(bitmap.textureHeight);
            final int trimLeft = this.read(bitmap.trimLeft);
            final int trimTop = this.read(bitmap.trimTop);
            final int trimRight = this.read(bitmap.trimRight);
            final int trimBottom = this.read(bitmap.trimBottom);
            final TextureDescriptor descriptor = new TextureDescriptor(drawableSize, textureX, textureY, textureWidth, textureHeight, trimLeft, trimTop, trimRight, trimBottom);
            this.imagesById.put(bitmapId, Pair.create(path, descriptor));
        }
        final int videoCount = this.read(sceneSchema.videoCount);
        for (int i = 0; i < videoCount; i++) {
            // VideoSchema
            final Schema.VideoSchema video = Schema.videoSchema;
            final int videoId = this.read(video.videoId);
            final AssetKey path = this.resolveAsset(video.path);
            final int displayWidth = this.read(video.displayWidth);
            final int displayHeight = this.read(video.displayHeight);
            final int repeats = this.read(video.repeat);
            // Passing null makes parseTriggers allocate a fresh list sized to the trigger count.
            final List<Trigger> triggers = this.parseTriggers(video.triggerCount, null);

            final VideoDescriptor descriptor = new VideoDescriptor(displayWidth, displayHeight, repeats, triggers);
            this.imagesById.put(videoId, Pair.create(path, descriptor));
        }

        // Each parse call produces exactly one layer.
        final SceneLayer sceneLayer = new SceneLayer(width, height);
        final int spriteCount = this.read(sceneSchema.spriteCount);
        for (int i = 0; i < spriteCount; i++) {
            final RenderNode sprite = this.parseNode();
            sceneLayer.nodes.add(sprite);
        }
        collector.layers.add(sceneLayer);
    }

    /**
     * Reads one node in the order sources, id, position, scale, rotation, alpha, modifiers,
     * children; children recurse before the node is built, so nesting depth equals call depth.
     */
    private RenderNode parseNode() throws IOException {
        SourceImageId[] sources;
        final Schema.ImageSchema image = Schema.imageSchema;

        final int sourceCount = this.read(image.imageCount);
        // Zero sources stores null, the value RenderNode uses for a node without images.
        if (sourceCount == 0) {
            sources = null;
        } else {
            sources = new SourceImageId[sourceCount];
            for (int si = 0; si < sourceCount; si++) {
                // SourceSchema
                final int fullId = this.read(Schema.sourceSchema.fullId);
                final int thumbId = this.read(Schema.sourceSchema.thumbnailId);

                final Pair<AssetKey, Typed> fullPair = this.imagesById.get(fullId);
                // When the full image and the thumbnail share an id, the two-argument
                // SourceImageId is used, which repeats the main asset and descriptor as the
                // thumbnail.
                if (fullId == thumbId) {
                    sources[si] = new SourceImageId(fullPair.first, fullPair.second);
                } else {
                    final Pair<AssetKey, Typed> thumbPair = this.imagesById.get(thumbId);
                    sources[si] = new SourceImageId(fullPair.first, fullPair.second, thumbPair.first, thumbPair.second);
                }
            }
        }
        final int imageId = this.read(image.imageId);
        // Position is converted from dp here, before RenderNode.transform later divides it by the
        // drawing-area size.
        final float x = this.readDimension(image.positionX);
        final float y = this.readDimension(image.positionY);
        final float scale = this.read(image.scale);
        final float rotation = this.read(image.rotation);
        final float alpha = this.read(image.alpha);

        // ModifierSchema
        final int modifierCount = this.read(image.modifierCount);
        final List<SpriteAction<?>> modifiers = new ArrayList<>(modifierCount);
        for (int mi = 0; mi < modifierCount; mi++) {
            final Schema.ModifierSchema modifier = Schema.modifierSchema;
            final Property property = this.read(modifier.propertyType);
            final ArgumentType arg = this.read(modifier.argumentType);
            final Coordinates value = this.read(modifier.valueType);
            final Assignment mode = this.read(modifier.mode);
            final int duration = this.read(modifier.duration);
            final int repeats = this.read(modifier.repeat);
            // Each modifier's trigger list is read before its spline points, so the point count
            // follows the triggers.
            final List<Trigger> triggers = this.parseTriggers(modifier.triggerCount, null);

            // The property selects how spline point values are converted in parseSpline.
            final Spline<?> spline = this.parseSpline(property);
            modifiers.add(new SpriteAction<>(property, arg, value, mode,
                    duration, repeats, triggers, spline));
        }
        final int childCount = this.read(image.childCount);
        final List<RenderNode> children = new ArrayList<>(childCount);
        // Children are read depth first: each child's whole subtree is consumed before the next
        // sibling.
        for (int i = 0; i < childCount; i++) {
            children.add(this.parseNode());
        }
        return new RenderNode(imageId, sources, x, y, scale, rotation, alpha, modifiers, children);
    }

    /**
     * Reads the event type, the start flag, then the identifier list.
     */
    private Trigger parseTrigger() throws IOException {
        final Schema.TriggerSchema trigger = Schema.triggerSchema;
        final TriggerEvent type = this.read(trigger.triggerType);
        final boolean onOff = this.read(trigger.isStart);

        final int[] ids;
        final int idCount = this.read(trigger.identifierCount);
        // A trigger listed with no identifiers still gets one identifier, 0, so ids is never
        // empty.
        if (idCount == 0) {
            ids = new int[] { 0 };
        } else {
            ids = new int[idCount];
            for (int i = 0; i < idCount; i++) {
                ids[i] = this.read(Schema.idSchema.identifier);
            }
        }
        return new Trigger(type, onOff, ids);
    }

    /**
     * Resolves a pool reference to an asset key, turning an unknown id into an IOException that
     * names the reference.
     */
    private AssetKey resolveAsset(final Attribute<PoolRef> schemaField) throws IOException {
        final PoolRef ref = this.read(schemaField);
        final AssetKey path = this.assetsById.get(ref.value);
        if (path == null) {
            throw new IOException("Missing asset for id " + ref);
        }
        return path;
    }

    /**
     * With a target, the triggers are appended to it and the same list is returned; without one, a
     * new list is returned. A count of zero returns the target unchanged or an empty list.
     */
    private List<Trigger> parseTriggers(final Attribute<Integer> triggerCount, final List<Trigger> target) throws IOException {
        final int triggerSize = this.read(triggerCount);
        final List<Trigger> triggers = target == null ? new ArrayList<Trigger>(triggerSize) : target;
        for (int i = 0; i < triggerSize; i++) {
            triggers.add(this.parseTrigger());
        }
        return triggers;
    }

    /**
     * Reads the control points of the Spline for a modifier.
     *
     * @param property which is currently being read.
     * @return parsed Spline.
     * @throws IOException if reading fails.
     */
    @SuppressWarnings("unchecked")
    private <T> Spline<T> parseSpline(final Property property) throws IOException {
        // The point count is read through the modifier schema's attribute, right after the
        // triggers read by parseNode.
        final int pointCount = this.read(Schema.modifierSchema.pointCount);
        final List<ControlPoint<T>> points = new ArrayList<>(pointCount);
        for (int i = 0; i < pointCount; i++) {
            // PointSchema
            final float arg = this.read(Schema.pointSchema.arg);
            final Dimension value = this.read(Schema.pointSchema.value);
            final ControlPoint<T> controlPoint;
            // T is unchecked: the double cast through ControlPoint<?> lets any point type be
            // returned, and the caller only keeps the result as Spline<?>.
            switch (property) {
                case SRC:
                    // The raw bits of the value are handed to the texture.
                    controlPoint = (ControlPoint<T>) (ControlPoint<?>) new ObjectControlPoint(arg, new BlendedTexture(Float.floatToIntBits(value.value)));
                    break;
                // Only X and Y points honour the dp flag; every other property keeps the raw
                // value.
                case X:
                case Y:
                    if (!value.isDp) {
                        controlPoint = (ControlPoint<T>) (ControlPoint<?>) new FloatControlPoint(arg, value.value);
                        break;
                    }
                    // Example: value 12 marked dp with density 2.0 yields a point value of 24.
                    controlPoint = (ControlPoint<T>) (ControlPoint<?>) new FloatControlPoint(arg, value.value * this.density);
                    break;
                default:
                    controlPoint = (ControlPoint<T>) (ControlPoint<?>) new FloatControlPoint(arg, value.value);
            }
            points.add(controlPoint);
        }
        return SplineFactory.create(points);
    }

    /**
     * Example: 100 marked dp on a density 1.5 display returns 150; 100 not marked dp returns 100.
     */
    private float readDimension(final Attribute<Dimension> schemaType) throws IOException {
        final Dimension value = this.read(schemaType);
        if (value.isDp) {
            return value.value * this.density;
        }
        return value.value;
    }

    /**
     * The result type comes from the attribute, so each call site receives the attribute's own
     * type without a cast.
     */
    private <T> T read(final Attribute<T> schemaField) throws IOException {
        return schemaField.read(this.scene);
    }
}
