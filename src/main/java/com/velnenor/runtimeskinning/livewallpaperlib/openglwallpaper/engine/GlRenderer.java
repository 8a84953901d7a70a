/*
 * Implements GLSurfaceView.Renderer by combining a scene engine, texture loader, viewport, video
 * registry, launcher receiver and sprite renderer, and by running each frame in drawFrame. A frame
 * first runs runnables queued from other threads without holding a lock. Then, while holding this
 * object's monitor, it updates the engine, swaps in a newly set frame list as a scene loader,
 * rebuilds the projection after a viewport change, builds layers once textures are loaded,
 * switches layouts, and draws. resume, pause and destroy hold the same monitor, so they never
 * interleave with a frame. Touch input drives zoom dragging, normalized touch location, screen and
 * sprite touch events.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.RenderNode;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.SceneLayer;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.TriggerEvent;
import com.velnenor.runtimeskinning.livewallpaperlib.skin.layout.LoadableFrame;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.IndexedPoint;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.SceneEngine;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.playback.WallpaperRegistry;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.SceneNode;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.TextureIdPool;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.TextureLoader;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.loader.ImageLoaderFactory;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.loader.VideoLoaderFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlRenderer implements GLSurfaceView.Renderer {
    /**
     * Tells whether the renderer is resumed; onSetup pauses the engine again when it is false.
     */
    private boolean active;
    private final WallpaperRenderer sceneRenderer;
    private final Context context;
    public final LauncherReceiver launcherReceiver;
    private final RenderRequester defaultRenderRequester;
    /**
     * Checked inside drawFrame's lock, so after destroy no frame touches the scene.
     */
    private boolean destroyed;
    /**
     * Kept so that onSetup can resend ON_DEVICE_LOCKED to a newly set up scene.
     */
    private boolean deviceLocked;
    private final WallpaperRegistry registry;
    private final SceneEngine engine;
    private final SpriteRenderer spriteRenderer;
    private final TextureLoader textureLoader;
    private final TaskQueues runnables;
    private final Viewport viewport;

    public GlRenderer(Context context, RenderRequester renderRequester, SkinLoader skinLoader, boolean layoutAnimationEnabled) {
        this.active = false;
        this.destroyed = false;
        this.deviceLocked = false;
        this.context = context;
        this.defaultRenderRequester = renderRequester;
        // Created before the factories, which share its texture id pool.
        this.textureLoader = new TextureLoader(context, renderRequester);
        this.registry = new WallpaperRegistry(context);
        this.engine = new SceneEngine(context, renderRequester);
        this.viewport = new Viewport(this.engine);
        this.spriteRenderer = new SpriteRenderer();
        this.launcherReceiver = new LauncherReceiver(context, this.viewport, layoutAnimationEnabled);
        this.runnables = new TaskQueues();
        TextureIdPool pool = this.textureLoader.textureIds;
        this.textureLoader.registerCreator(new ImageLoaderFactory(context, pool));
        this.textureLoader.registerCreator(new VideoLoaderFactory(context, pool, this.registry, renderRequester));
        this.sceneRenderer = new WallpaperRenderer(context, this.textureLoader, this.engine, this.registry, renderRequester, this.viewport, this.spriteRenderer, skinLoader != null ? skinLoader : new SkinLoader(context)) {
            @Override
            protected final void onSetup() {
                GlRenderer.this.engine.resume();
                GlRenderer.this.engine.setScrollOffset(GlRenderer.this.viewport.scale);
                GlRenderer.this.engine.dispatchEvent(TriggerEvent.ON_LAYOUT_TRANSITION_IN);
                if (GlRenderer.this.deviceLocked) {
                    GlRenderer.this.engine.dispatchEvent(TriggerEvent.ON_DEVICE_LOCKED);
                }
                if (!GlRenderer.this.active) {
                    GlRenderer.this.engine.pause();
                }
            }
        };
    }

    public GlRenderer(Context context, RenderRequester renderRequester) {
        this(context, renderRequester, null, false);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new surface comes with a new GL context, so the sprite renderer is flagged dirty.
        this.spriteRenderer.dirty = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // drawFrame notices the new size through viewportWatcher and rebuilds the projection.
        this.viewport.setSize(width, height);
    }

    public final void setLayers(List<LoadableFrame> list) {
        // Restarts inputs, then hands the list to drawFrame through pendingFrames; the next frame
        // compares it with loadedFrames.
        this.engine.inputs.restart();
        WallpaperRenderer renderer = this.sceneRenderer;
        renderer.pendingFrames = list;
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) renderer.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        // A density change invalidates the loaded scene so it is rebuilt.
        if (renderer.densityDpi != metrics.densityDpi) {
            // Clearing loadedFrames makes the next drawFrame treat even an identical list as new,
            // because equals against null fails.
            renderer.densityDpi = metrics.densityDpi;
            renderer.loadedFrames = null;
        }
    }

    /**
     * Queues under the queue's lock and requests a render so that the next drawFrame runs the
     * runnable on the render thread.
     */
    public final void queueRunnable(Runnable runnable) {
        TaskQueues queue = this.runnables;
        synchronized (queue) {
            queue.pendingRunnables.add(runnable);
        }
        this.defaultRenderRequester.requestRender();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        drawFrame(true);
    }

    /**
     * Returns true only when a layout was drawn; clear set to false skips glClear so the scene is
     * drawn over what the buffer holds.
     */
    public boolean drawFrame(boolean clear) {
        TaskQueues queue = this.runnables;
        List<Runnable> list;
        // The pending and deferred lists are swapped under the lock so runnables execute without
        // holding it, and new ones queue into the other list.
        synchronized (queue) {
            list = queue.pendingRunnables;
            queue.pendingRunnables = queue.deferredRunnables;
            queue.deferredRunnables = list;
        }
        if (!list.isEmpty()) {
            for (Runnable runnable : list) {
                try {
                    runnable.run();
                } catch (RuntimeException e) {
                }
            }
            // Emptied because this list becomes the pending list at the next swap.
            list.clear();
        }
        synchronized (this) {
            if (this.destroyed) {
                return false;
            }
            WallpaperRenderer renderer = this.sceneRenderer;
            // The engine is updated before any scene switch, so this frame's input changes and due
            // tasks are handled first.
            renderer.sceneEngine.update();
            List<LoadableFrame> frames = renderer.pendingFrames;
            if (frames != null) {
                renderer.pendingFrames = null;
                // A list equal to the loaded one is ignored, so setting the same frames again does
                // not reload the scene.
                if (!frames.equals(renderer.loadedFrames)) {
                    if (renderer.layout != null) {
                        // The old layout's timer is reset and the layout dropped, so nothing is
                        // drawn until the new layer is applied.
                        renderer.layout.resetTimer();
                        renderer.layout = null;
                    }
                    renderer.sceneLoader = new SceneLoader(renderer.context, renderer.textureLoader, renderer.viewport, frames, renderer.sceneEngine, renderer.registry);
                    renderer.loadedFrames = frames;
                }
            }
            if (renderer.viewportWatcher.changed()) {
                int[] size = renderer.viewport.size;
                SpriteRenderer sprites = renderer.spriteRenderer;
                int width = size[0];
                int height = size[1];
                sprites.viewport.set(0, 0, width, height);
                GLES30.glViewport(0, 0, width, height);
                RectF bounds = renderer.viewport.bounds;
                float[] projection = new float[16];
                // Orthographic projection over the viewport bounds with near 0.1 and far 100; the
                // result times the look-at matrix goes into modelMatrix.
                Matrix.orthoM(projection, 0, bounds.left, bounds.right, bounds.bottom, bounds.top, 0.1f, 100.0f);
                float[] lookAt = new float[16];
                Matrix.setLookAtM(lookAt, 0, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f, 0.0f);
                Matrix.multiplyMM(sprites.modelMatrix, 0, projection, 0, lookAt, 0);
                float previousScale = sprites.scale;
                // The stored scale is first moved off its value, so setScale always gets a value
                // different from the stored one; for example 1.0 becomes 2.0 and then
                // setScale(1.0) is called.
                sprites.scale += 1.0f;
                sprites.setScale(previousScale);
            }
            if (renderer.sceneLoader != null) {
                SceneLoader loader = renderer.sceneLoader;
                // The layer is built only once; until every source texture reports loaded, it
                // stays null and the check runs again next frame.
                if (loader.layer == null) {
                    loader.textureLoader.update();
                    // isLoaded may return false until every entry is loaded, so building is retried
                    // on later frames.
                    if (loader.textureLoader.isLoaded(loader.sources)) {
                        List<SceneLayer> layers = loader.collector.layers;
                        // One LayerGroup per SceneLayer, in the collector's order.
                        LayerGroup[] layerGroups = new LayerGroup[layers.size()];
                        int groupIndex = 0;
                        for (SceneLayer sceneLayer : layers) {
                            // A zero dimension means the layer fills the viewport.
                            float width = sceneLayer.width == 0.0f ? loader.viewport.size[0] : sceneLayer.width;
                            float height = sceneLayer.height == 0.0f ? loader.viewport.size[1] : sceneLayer.height;
                            List<RenderNode> renderNodes = sceneLayer.nodes;
                            SceneNode[] sceneNodes = new SceneNode[renderNodes.size()];
                            // buildNode fills this list as each node is built; it is then handed
                            // to the LayerGroup.
                            ArrayList extras = new ArrayList<>();
                            Iterator<RenderNode> it = renderNodes.iterator();
                            int nodeIndex = 0;
                            while (it.hasNext()) {
                                sceneNodes[nodeIndex] = loader.buildNode(it.next(), width, height, extras);
                                nodeIndex++;
                            }
                            layerGroups[groupIndex] = new LayerGroup(width, height, loader.viewport, sceneNodes, extras);
                            groupIndex++;
                        }
                        loader.layer = new SceneLoader.Layer(new LayerRenderer(loader.collector.fadeDuration, layerGroups), loader.collector, loader.count);
                    }
                }
                SceneLoader.Layer layer = loader.layer;
                if (layer != null) {
                    // With no layout the layer is applied at once. A layout whose startTime is -1
                    // gets ON_LAYOUT_TRANSITION_OUT and an isExpired call whose result is not
                    // used. On a later frame, once it has expired, the layer is applied.
                    if (renderer.layout == null) {
                        renderer.applyRenderData(layer);
                    } else if (renderer.layout.startTime == -1L) {
                        renderer.sceneEngine.dispatchEvent(TriggerEvent.ON_LAYOUT_TRANSITION_OUT);
                        renderer.layout.isExpired();
                    } else if (renderer.layout.isExpired()) {
                        renderer.applyRenderData(layer);
                    }
                }
                // While a scene loader is set, every frame requests another, so loading and
                // transitions keep progressing.
                renderer.renderRequester.requestRender();
            } else {
                // With no scene loader, textures are still updated each frame.
                renderer.textureLoader.update();
            }
            if (renderer.layout != null) {
                if (clear) {
                    GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
                }
                renderer.layout.drawScene(renderer.spriteRenderer);
                return true;
            }
            return false;
        }
    }

    public final synchronized void resume() {
        // Calls are ignored while already active, so registry and engine are resumed once per
        // pause.
        if (!this.active) {
            this.launcherReceiver.refresh();
            this.registry.setPaused(false);
            this.engine.resume();
            this.active = true;
        }
    }

    public final synchronized void pause() {
        if (this.active) {
            this.registry.setPaused(true);
            this.engine.pause();
            this.active = false;
        }
    }

    public final synchronized void destroy() {
        // Set first, while holding the lock, so any later drawFrame returns false before touching
        // the scene.
        this.destroyed = true;
        pause();
        this.textureLoader.queue.cancel();
        this.registry.shutdown();
        this.engine.reset();
        LauncherReceiver receiver = this.launcherReceiver;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, hence the flag check.
        if (receiver.registered) {
            receiver.registered = false;
            receiver.context.unregisterReceiver(receiver);
        }
        receiver.stop();
    }

    public final void handleTouch(TouchEvent touchEvent) {
        LauncherReceiver receiver = this.launcherReceiver;
        // When a zoom animator exists, horizontal drags change its target scale; otherwise an
        // active receiver only tracks rightward moves.
        if (receiver.animator != null) {
            ZoomAnimator animator = receiver.animator;
            if (animator.viewport.size != null) {
                // A move turns horizontal drag into a scale change relative to the viewport width,
                // clamped to 0..1.
                switch (touchEvent.action) {
                    case MotionEvent.ACTION_DOWN:
                        animator.target = animator.viewport.scale;
                        animator.lastTouchX = touchEvent.posX;
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        float posX = touchEvent.posX;
                        // For example, width 1000 and a drag from x 400 to 600 give delta 0.2, so
                        // a target of 0.5 becomes 0.3; dragging right lowers the target.
                        float delta = (posX - animator.lastTouchX) / animator.viewport.size[0];
                        animator.target = Math.max(Math.min(animator.target - delta, 1.0f), 0.0f);
                        animator.task.update(null);
                        animator.lastTouchX = posX;
                        break;
                    }
                    default:
                        break;
                }
            }
        } else if (receiver.active) {
            if (touchEvent.action == MotionEvent.ACTION_DOWN) {
                receiver.pending = false;
                receiver.lastTouchX = touchEvent.posX;
            } else if (touchEvent.action == MotionEvent.ACTION_MOVE) {
                if (touchEvent.posX - receiver.lastTouchX > 0.0f) {
                    // pending becomes true for a rightward move only when scale is exactly 0.5;
                    // leftward or zero moves leave it unchanged.
                    receiver.pending = receiver.viewport.scale == 0.5f;
                }
                receiver.lastTouchX = touchEvent.posX;
            }
        }
        float posX = touchEvent.posX;
        float posY = touchEvent.posY;
        float[] normalized;
        // Until onSurfaceChanged has set a size, touches are not normalized and no touch event is
        // dispatched.
        if (this.viewport.size == null) {
            normalized = null;
        } else {
            // For example, (540, 960) on a 1080 by 1920 viewport becomes (0.5, 0.5).
            normalized = new float[]{posX / this.viewport.size[0], posY / this.viewport.size[1]};
        }
        if (normalized != null) {
            IndexedPoint point = new IndexedPoint(touchEvent.action, normalized[0], normalized[1]);
            this.engine.inputs.setTouchLocation(point);
            switch (point.action) {
                case MotionEvent.ACTION_DOWN:
                    this.engine.dispatchEvent(TriggerEvent.ON_SCREEN_TOUCH_DOWN);
                    break;
                case MotionEvent.ACTION_UP:
                    this.engine.dispatchEvent(TriggerEvent.ON_SCREEN_TOUCH_UP);
                    break;
                default:
                    break;
            }
            WallpaperRenderer renderer = this.sceneRenderer;
            // Hit testing runs only when a layout exists, no sprite is already set in flags, and
            // the action is not UP; the result is the sprite id that handleSpriteTouch dispatches
            // with.
            if (renderer.layout != null && touchEvent.flags == 0 && touchEvent.action != MotionEvent.ACTION_UP) {
                touchEvent.flags = renderer.layout.hitTest(touchEvent.posX, touchEvent.posY);
            }
        }
    }

    /**
     * Uses flags, as set by handleTouch's hit test, as the sprite id, and dispatches off before
     * on, like dispatchEvent.
     */
    public final void handleSpriteTouch(TouchEvent touchEvent) {
        switch (touchEvent.action) {
            case MotionEvent.ACTION_DOWN:
                this.engine.dispatchOff(TriggerEvent.ON_SPRITE_TOUCH_DOWN, touchEvent.flags);
                this.engine.dispatchOn(TriggerEvent.ON_SPRITE_TOUCH_DOWN, touchEvent.flags);
                return;
            case MotionEvent.ACTION_UP:
                this.engine.dispatchOff(TriggerEvent.ON_SPRITE_TOUCH_UP, touchEvent.flags);
                this.engine.dispatchOn(TriggerEvent.ON_SPRITE_TOUCH_UP, touchEvent.flags);
                return;
            default:
                return;
        }
    }

    public final void setDeviceLocked(boolean isLocked) {
        // Stored for onSetup to replay, and dispatched now, which also updates the engine's own
        // lock flag.
        this.deviceLocked = isLocked;
        this.engine.dispatchEvent(isLocked ? TriggerEvent.ON_DEVICE_LOCKED : TriggerEvent.ON_DEVICE_UNLOCKED);
    }
}
