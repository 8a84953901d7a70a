/*
 * Draws an ordered array of LayerGroups through a SpriteRenderer and maps touch points back to the
 * nodes under them. drawScene resets the renderer's batch and stack state and binds the shared
 * quad. For each group it then refreshes the group's scale, hands it to the renderer and lets each
 * node queue sprites, with a final flush at the end. drawScene, hitTest and resetTimer share the
 * object's monitor; isExpired does not.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine;

import android.opengl.GLES30;
import android.os.SystemClock;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.SceneNode;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.ShaderProgram;
import com.velnenor.runtimeskinning.livewallpaperlib.util.FloatStack;
import com.velnenor.runtimeskinning.livewallpaperlib.util.ObjectStack;

/**
 * A set of layer groups drawn together. Also keeps a timer that expires a fixed duration after
 * it was first checked.
 */
@SuppressWarnings("WeakerAccess")
public final class LayerRenderer {
    private final int fadeDuration;
    final LayerGroup[] groups;
    long startTime = -1L;

    public LayerRenderer(int fadeDuration, LayerGroup[] groups) {
        this.fadeDuration = fadeDuration;
        this.groups = groups;
    }

    public final synchronized void resetTimer() {
        this.startTime = -1;
    }

    public final synchronized void drawScene(SpriteRenderer renderer) {
        // Initialize target canvas
        renderer.currentProgram = null;
        // Reset the batch
        renderer.batchState = null;
        renderer.batching = true;

        // Recycle the stack chunks
        ObjectStack matrixStack = renderer.matrixStack;
        // Each stack is emptied by zeroing top and returning its chunks to the pool, so matrices
        // or alphas left from an earlier frame don't carry into this one.
        matrixStack.top = 0;
        if (!matrixStack.stack.isEmpty()) {
            for (Object objects : matrixStack.stack) {
                matrixStack.pool.recycle((Object[]) objects);
            }
            matrixStack.stack.clear();
        }
        FloatStack alphaStack = renderer.alphaStack;
        alphaStack.top = 0;
        if (!alphaStack.stack.isEmpty()) {
            for (float[] chunk : alphaStack.stack) {
                alphaStack.pool.recycle(chunk);
            }
            alphaStack.stack.clear();
        }
        // Initialize view
        SpriteRenderer.initGlState();
        // Bind source quad
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, renderer.buffers[1]);
        GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, renderer.buffers[0]);
        // Every program gets the quad's vertex layout: 3 position floats then 2 UV floats per
        // 20-byte vertex, matching the quad built in WallpaperRenderer.applyRenderData.
        for (ShaderProgram program : renderer.programs) {
            // Bind data
            program.useProgram();
            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, renderer.buffers[1]);
            // Coords
            program.setAttribute(ShaderProgram.ShaderVariable.ATTRIBUTE_COORDS, 3, 5 * 4, 0, 0);
            // Texture coords
            program.setAttribute(ShaderProgram.ShaderVariable.ATTRIBUTE_TEX_COORDS, 2, 5 * 4, 3 * 4, 0);
        }

        // View port
        GLES30.glViewport(renderer.viewport.left, renderer.viewport.top, renderer.viewport.right,
                renderer.viewport.bottom);

        renderer.flushBatch();
        for (LayerGroup group : this.groups) {
            // A scale change makes setScale flush the queued sprites, so sprites of groups with
            // different scales never share one instanced draw.
            group.updateScale();
            renderer.setScale(group.scale);
            for (SceneNode draw : group.drawables) {
                draw.draw(renderer, false);
            }
        }

        renderer.flushBatch();
        GLES30.glBindVertexArray(0);
        GLES30.glUseProgram(0);
        renderer.batching = false;
    }

    public final synchronized int hitTest(float x, float y) {
        SceneNode node;
        // Groups and their nodes are walked last to first, so the node drawn on top is tested
        // first; the first non-null node result is returned, and 0 means nothing was hit.
        for (int i = this.groups.length - 1; i >= 0; i--) {
            LayerGroup group = this.groups[i];
            // Maps screen pixels to a centred space with y up, e.g. x=540, y=0 on a 1080x1920
            // surface gives (0, 0.5), then to layout units divided by the group's scale.
            float nx = x / group.parent.size[0] - 0.5f,
                    ny = -y / group.parent.size[1] + 0.5f;
            float[] b = new float[] {
                    nx * (group.parent.bounds.width()) / group.scale,
                    ny * (group.parent.bounds.height()) / group.scale
            };
            Integer hit = null;
            for (int j = group.drawables.length - 1; j >= 0; j--) {
                node = group.drawables[j];
                hit = node.hitTest(b[0], b[1]);
                if (hit != null) {
                    break;
                }
            }
            if (hit != null) {
                return hit;
            }
        }
        return 0;
    }

    public final boolean isExpired() {
        if (this.startTime == -1) {
            // startTime holds a deadline, not a start: the first call sets it fadeDuration ms
            // ahead and returns false; later calls return true once uptime passes it, e.g. set at
            // 1000 with 500 gives true from 1501.
            this.startTime = SystemClock.uptimeMillis() + this.fadeDuration;
        } else if (this.startTime < SystemClock.uptimeMillis()) return true;
        return false;
    }
}
