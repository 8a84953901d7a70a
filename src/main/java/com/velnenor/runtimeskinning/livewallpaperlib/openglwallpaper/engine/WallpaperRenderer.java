/*
 * Makes a loaded scene layer the active one. It rebuilds the SpriteRenderer's shared quad, index
 * buffer, shader programs and instance buffer when these are stale, then resets core GL and
 * texture state. It then refills the SceneEngine with trigger sources for the registry's
 * playables, sources for the scene's URL actions and each layer group's modifiers as animations.
 * Subclasses hook in through onSetup, which runs after every registration. applyRenderData makes
 * GL calls, so it needs a current GL context on the calling thread.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine;

import android.content.Context;
import android.net.Uri;
import android.opengl.GLES30;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.TriggeredAction;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.SceneEngine;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.modifiers.Modifier;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.sources.UriSource;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.trigger.Trigger;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.trigger.TriggerSource;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.playback.Playable;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.playback.WallpaperEntry;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.playback.WallpaperRegistry;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.ResourceType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.ShaderProgram;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.SpriteShaderProgram;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.TextureLoader;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.VideoShaderProgram;
import com.velnenor.runtimeskinning.livewallpaperlib.skin.layout.LoadableFrame;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.List;
import java.util.Map;

/**
 * Prepares GL state, live sources and triggers for a loaded scene
 */
@SuppressWarnings("unused")
public abstract class WallpaperRenderer {
    final WallpaperRegistry registry;
    final Context context;
    final TextureLoader textureLoader;
    final Viewport viewport;
    final SceneEngine sceneEngine;

    final SpriteRenderer spriteRenderer;

    final RenderRequester renderRequester;
    LayerRenderer layout;
    int densityDpi;
    Viewport.ChangeWatcher viewportWatcher;

    List<LoadableFrame> loadedFrames;
    List<LoadableFrame> pendingFrames;
    SceneLoader sceneLoader;

    public WallpaperRenderer(final Context context, TextureLoader textureLoader,
            SceneEngine sceneEngine, WallpaperRegistry registry, RenderRequester renderRequester,
            Viewport viewport, SpriteRenderer spriteRenderer, final SkinLoader urlLoader) {
        this.context = context;
        this.textureLoader = textureLoader;
        this.sceneEngine = sceneEngine;
        this.registry = registry;
        this.renderRequester = renderRequester;
        this.viewport = viewport;
        this.spriteRenderer = spriteRenderer;
        this.urlLoader = urlLoader;
        this.viewportWatcher = this.viewport.new ChangeWatcher();
    }

    /**
     * Passed to each UriSource created for a URL action.
     */
    private final SkinLoader urlLoader;

    final void applyRenderData(SceneLoader.Layer transition) {
        // The layout is replaced first; its groups supply the modifiers registered further down.
        this.layout = transition.renderer;
        final int bufferSize = transition.count;
        final SpriteRenderer spriteRenderer = this.spriteRenderer;
        // GL objects shared by every scene (quad, indices, programs) are rebuilt only while dirty
        // is set; dirty is cleared below.
        if (spriteRenderer.dirty) {
            // Delete the previous buffers
            if (spriteRenderer.buffers[0] != -1) {
                // buffers[0] still at -1 means nothing was generated yet; glGenBuffers fills both
                // slots together.
                GLES30.glDeleteBuffers(spriteRenderer.buffers.length, spriteRenderer.buffers, 0);
            }

            // Create unique opengl buffer identifiers
            GLES30.glGenBuffers(spriteRenderer.buffers.length, spriteRenderer.buffers, 0);
            // Quad
            final int vb = spriteRenderer.buffers[1];
            // Four vertices of five floats (x, y, z, u, v) at 4 bytes each, 80 bytes, matching the
            // 20-byte stride and 12-byte UV offset set in LayerRenderer.drawScene.
            final FloatBuffer quadBuffer = SpriteRenderer.allocBuffer(4 * 5 * 4).asFloatBuffer();
            // A 1x1 square centred on the origin with UVs running from (0,0) to (1,1).
            float[] quadVertices = {
                    // Position (x, y, z), UV (u, v)
                    -0.5f, -0.5f, 0.f, 0.f, 0.f,
                    0.5f, -0.5f, 0.f, 1.f, 0.f,
                    0.5f, 0.5f, 0.f, 1.f, 1.f,
                    -0.5f, 0.5f, 0.f, 0.f, 1.f
            };
            ((Buffer) quadBuffer.put(quadVertices)).position(0);
            // Upload to the opengl buffer
            SpriteRenderer.uploadBuffer(vb, GLES30.GL_ARRAY_BUFFER, quadBuffer, 4 * 5 * 4);

            // Indices
            final int ib = spriteRenderer.buffers[0];
            final ShortBuffer indexBuffer = SpriteRenderer.allocBuffer(6 * 2).asShortBuffer();
            // Two triangles covering the quad; the 6 shorts (12 bytes) match the 6
            // GL_UNSIGNED_SHORT indices drawn per instance in flushBatch.
            short[] indices = {0, 1, 2, 0, 2, 3};
            ((Buffer) indexBuffer.put(indices)).position(0);
            SpriteRenderer.uploadBuffer(ib, GLES30.GL_ELEMENT_ARRAY_BUFFER, indexBuffer, 6 * 2);

            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);
            GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, 0);

            // Load the default set of programs
            for (ShaderProgram program : spriteRenderer.programs) {
                if (program != null) {
                    // Frees the previous GL programs before new ones take their slots.
                    GLES30.glDeleteProgram(program.program);
                }
            }
            // Only the BITMAP and VIDEO slots are assigned here.
            spriteRenderer.programs[ResourceType.BITMAP.id] = new SpriteShaderProgram();
            spriteRenderer.programs[ResourceType.VIDEO.id] = new VideoShaderProgram();
        }

        // The instance buffer also depends on the scene's sprite count, so a count change rebuilds
        // it even when nothing else is dirty.
        if (spriteRenderer.dirty || spriteRenderer.maxBatch != bufferSize) {
            // Clean up any existing buffer
            if (spriteRenderer.vertexBatch != null) {
                GLES30.glDeleteBuffers(1, new int[]{spriteRenderer.vertexBatch.bufferId}, 0);
            }
            // 27 floats (108 bytes) per sprite, the instance stride used by flushBatch; e.g. a
            // count of 64 gives 1728 floats.
            spriteRenderer.vertexBatch = new FloatVertexBuffer(bufferSize * 27);
        }
        // maxBatch matches the buffer's capacity in sprites, since drawSprite flushes once
        // batchCount reaches it.
        spriteRenderer.maxBatch = bufferSize;
        spriteRenderer.dirty = false;

        SpriteRenderer.initGlState();

        // Bind the global shared quad
        GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, spriteRenderer.buffers[0]);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, spriteRenderer.buffers[1]);

        // Setup texturing
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        // These parameters apply to whichever texture object is bound to GL_TEXTURE_2D on unit 0
        // at this point.
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_R, GLES30.GL_CLAMP_TO_EDGE);

        // The engine is reset before any of this scene's sources and animations are registered
        // below.
        this.sceneEngine.reset();
        {
            for (Map.Entry<WallpaperEntry, ? extends Playable> entry : this.registry.getEntries()) {
                final List<Trigger> triggers = entry.getKey().triggers;
                final Playable playable = entry.getValue();
                // Each playable begins stopped; its trigger source starts and stops it as the
                // engine activates and deactivates that source.
                playable.stop();
                this.sceneEngine.register(new TriggerSource() {
                    @Override
                    public final void activate() {
                        playable.start();
                    }

                    @Override
                    public final void deactivate() {
                        playable.stop();
                    }

                    @Override
                    public final List<Trigger> getTriggers() {
                        return triggers;
                    }
                });
            }

            for (TriggeredAction action : transition.collector.actions) {
                UriSource source;
                // Only URL actions get a source; sound and any other kind register nothing here.
                switch (action.action) {
                    case SOUND:
                        source = null;
                        break;
                    case URL:
                        source = new UriSource(Uri.parse(action.argument), this.urlLoader);
                        break;
                    default:
                        source = null;
                        break;
                }

                if (source != null) {
                    // The action's triggers are copied into the source before it is registered.
                    for (Trigger trigger : action.triggers) {
                        //noinspection unchecked
                        source.items.add(trigger);
                    }
                    sceneEngine.register(source);
                }
            }

            // Modifiers of the new layout are registered as animations; LayerGroup.updateScale
            // feeds them their layout parameters.
            for (LayerGroup layerGroup : this.layout.groups) {
                for (Modifier<?> modifier : layerGroup.modifiers) {
                    this.sceneEngine.registerAnimation(modifier);
                }
            }

            // onSetup runs once every source and animation is registered; sceneLoader is cleared
            // afterwards.
            this.onSetup();
            this.sceneLoader = null;
            // Passes the images this scene collected to the texture loader's retainRequests.
            this.textureLoader.retainRequests(transition.collector.collectImages());
        }
    }

    protected abstract void onSetup();
}
