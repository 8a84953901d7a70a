/*
 * Batches sprites into instanced draws of one shared quad. drawSprite pops the current matrix and,
 * when present, an alpha, and appends them around the state's own floats as one 27-float instance
 * record. It flushes first when the batch is full or the next renderable can't merge. flushBatch
 * uploads the records, binds the per-instance attributes and issues one glDrawElementsInstanced.
 * WallpaperRenderer.applyRenderData installs the quad, programs and instance buffer, and
 * LayerRenderer.drawScene brackets each frame with the batching flag.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine;

import android.graphics.Rect;
import android.opengl.GLES30;
import android.opengl.Matrix;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.ResourceType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.ShaderProgram;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.TransformState;
import com.velnenor.runtimeskinning.livewallpaperlib.util.FloatStack;
import com.velnenor.runtimeskinning.livewallpaperlib.util.ObjectStack;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A canvas object used to draw scene nodes. Draws nodes in instanced batches.
 */
@SuppressWarnings({"WeakerAccess", "FieldCanBeLocal"})
public final class SpriteRenderer {
    final float[] modelMatrix = new float[16];
    private final float[] viewProjection = new float[16];

    // Resource type whose program last received viewProjection; null forces useProgram and a
    // uniform upload at the next flush.
    ResourceType<?> currentProgram;
    float scale = 1.f;
    final Rect viewport = new Rect(0, 0, 1, 1);
    public final ObjectStack<float[]> matrixStack = new ObjectStack<>();
    final FloatStack alphaStack = new FloatStack();
    TransformState batchState = null;
    // Sprites per instanced draw; -1 until applyRenderData sets it from the scene.
    int maxBatch;
    ShaderProgram[] programs;
    // Slot 0 is the quad index buffer and slot 1 the quad vertex buffer; -1 means not yet
    // generated.
    final int[] buffers = { -1, -1 };
    FloatVertexBuffer vertexBatch;
    boolean batching;
    private int batchCount = 0;
    boolean dirty;

    public SpriteRenderer() {
        this.programs = new ShaderProgram[ResourceType.values().length];
        this.dirty = true;
        this.maxBatch = -1;
    }

    // Blends with GL_ONE and GL_ONE_MINUS_SRC_ALPHA, the premultiplied-alpha equation; culling and
    // depth testing are disabled, so the cull face, depth func and range only matter if they are
    // enabled later.
    static void initGlState() {
        GLES30.glClearColor(0.f, 0.f, 0.f, 0.f);
        GLES30.glEnable(GLES30.GL_BLEND);
        GLES30.glBlendFunc(GLES30.GL_ONE, GLES30.GL_ONE_MINUS_SRC_ALPHA);
        GLES30.glDisable(GLES30.GL_CULL_FACE);
        GLES30.glCullFace(GLES30.GL_BACK);
        GLES30.glDisable(GLES30.GL_DEPTH_TEST);
        GLES30.glDepthFunc(GLES30.GL_LEQUAL);
        GLES30.glDepthRangef(0.1f, 100f);
    }

    static ByteBuffer allocBuffer(int capacity) {
        return ByteBuffer.allocateDirect(capacity)
                         .order(ByteOrder.nativeOrder());
    }

    static void uploadBuffer(int bufferId, int type, Buffer data, int size) {
        GLES30.glBindBuffer(type, bufferId);
        GLES30.glBufferData(type, size, data, GLES30.GL_STATIC_DRAW);
        GLES30.glBindBuffer(type, 0);
    }

    /**
     * Applies the current stack matrix to a source matrix and pushes the result
     *
     * @param source a 4x4 OpenGL transformation matrix
     * @param target storage for the result, or null to push the source unchanged
     * @return the matrix that was pushed
     */
    public final float[] multiplyStack(float[] source, float[] target) {
        // With a matrix on the stack it is popped and replaced by cur × source written into
        // target, so the depth stays the same; with no matrix, or a null target, source itself is
        // pushed.
        if (target != null) {
            float[] cur = peekMatrix();
            if (cur != null) {
                Matrix.multiplyMM(target, 0, cur, 0, source, 0);
                matrixStack.push(target);
                return target;
            }
        }
        matrixStack.push(source);
        return source;
    }

    final void flushBatch() {
        if (this.batchCount != 0) {
            // All sprites in a batch share the texture source of batchState, because drawSprite
            // flushes whenever it changes.
            ResourceType<?> resourceType = this.batchState.renderable.type;
            ShaderProgram program = this.programs[resourceType.id];
            if (currentProgram != resourceType) {
                currentProgram = resourceType;
                program.useProgram();
                program.setMatrix(ShaderProgram.ShaderVariable.UNIFORM_VP_MATRIX, viewProjection);
            }

            final FloatVertexBuffer buffer = vertexBatch;
            if (buffer.position != 0) {
                // Bytes to upload, e.g. 3 sprites of 27 floats give 81 floats, 324 bytes.
                final int size = buffer.position * 4;
                // The copy moves the direct buffer's position, so it is rewound before
                // glBufferData, which reads from that position.
                buffer.buffer.put(buffer.data, 0, buffer.position);
                ((Buffer) buffer.buffer).position(0);
                GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, buffer.bufferId);
                GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, size, buffer.buffer, GLES30.GL_DYNAMIC_DRAW);
                ((Buffer) buffer.buffer).position(0);
                buffer.position = 0;
            }

            // Setup buffers
            GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
            this.batchState.renderable.render(program);

            // Model Matrix
            ShaderProgram.Slot worldMatrixAttribute = program.attributeSlot(ShaderProgram.ShaderVariable.ATTRIBUTE_WORLD_MATRIX);
            int handle = worldMatrixAttribute.handle;
            // A mat4 attribute spans four consecutive locations, one vec4 column each at 16-byte
            // steps in the 108-byte record; divisor 1 advances them per instance, not per vertex.
            for (int i = 0; i < 4; i++) {
                GLES30.glEnableVertexAttribArray(handle + i);
                GLES30.glVertexAttribPointer(handle + i, 4, GLES30.GL_FLOAT, false, 108, ((4 * 4) * i));
                GLES30.glVertexAttribDivisor(handle + i, 1);
            }
            // Texture uv
            program.setAttribute(ShaderProgram.ShaderVariable.ATTRIBUTE_TEXTURE_UV, 4, 108, 64, 1);
            // Texture region uv
            program.setAttribute(ShaderProgram.ShaderVariable.ATTRIBUTE_TEXTURE_REGION, 4, 108, 80, 1);
            // Texture scale
            program.setAttribute(ShaderProgram.ShaderVariable.ATTRIBUTE_TEXTURE_SCALE, 2, 108, 96, 1);
            // Alpha
            program.setAttribute(ShaderProgram.ShaderVariable.ATTRIBUTE_ALPHA, 1, 108, 104, 1);
            // Six unsigned-short indices draw the quad's two triangles once per queued sprite.
            GLES30.glDrawElementsInstanced(GLES30.GL_TRIANGLES, 6, GLES30.GL_UNSIGNED_SHORT, 0, batchCount);
            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);
            batchCount = 0;
        }
    }

    public final void drawSprite(TransformState state) {
        if (!this.batching) {
            return;
        }

        // Flushes first when the batch already holds maxBatch sprites or the new renderable can't
        // merge with the previous one, e.g. with maxBatch 2 the third sprite starts a new draw.
        if (this.batchCount >= this.maxBatch
                || (this.batchCount != 0 && !this.batchState.renderable.canMerge(state.renderable))) {
            flushBatch();
        }
        this.batchState = state;
        this.batchCount++;
        final FloatVertexBuffer buffer = this.vertexBatch;
        // Pops the current matrix; this array plus getMatrix() must total 26 floats so alpha lands
        // at byte 104 of the 108-byte record.
        buffer.append(peekMatrix());
        buffer.append(state.getMatrix());
        // Pops the alpha, so each pushed alpha feeds one sprite; 1 when the stack is empty.
        buffer.data[buffer.position] = this.alphaStack.isEmpty() ? 1.f : this.alphaStack.pop();
        buffer.position++;
    }

    public final void setScale(float scale) {
        // Queued sprites are flushed before viewProjection changes, or they would be drawn with
        // the new scale; nulling currentProgram makes the next flush upload the new matrix.
        if (this.scale != scale) {
            this.scale = scale;
            if (this.batching) {
                flushBatch();
            }
            Matrix.scaleM(this.viewProjection, 0, this.modelMatrix, 0, this.scale, this.scale,
                    this.scale);
            this.currentProgram = null;
        }
    }

    private float[] peekMatrix() {
        final ObjectStack<float[]> stack = this.matrixStack;
        // Pops rather than peeks; returns null only when top is 0 and no chunks are held.
        return stack.top == 0 && stack.stack.isEmpty() ? null : stack.pop();
    }

    public final void scaleAlpha(float multiplier) {
        if (this.alphaStack.isEmpty()) {
            this.alphaStack.push(multiplier);
        } else {
            // Replaces the top entry with its product instead of adding a level, e.g. 0.5 then 0.5
            // leaves a single 0.25.
            this.alphaStack.push(this.alphaStack.pop() * multiplier);
        }
    }

    public final void popAlpha() {
        final FloatStack stack = this.alphaStack;
        if (stack.top > 0) {
            stack.top--;
        } else {
            stack.pop();
            stack.top--;
        }
    }
}
