/*
 * Builds a GL program at construction from vertex and fragment sources supplied by subclasses,
 * after picking a float precision those sources can embed, then caches uniform and attribute
 * locations in slots indexed by ShaderVariable. setMatrix keeps the last matrix sent for each
 * uniform and skips repeated uploads, while useProgram advances a frame counter that ages
 * attribute slots. Every call needs a current GLES 3.0 context.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render;

import android.opengl.GLES30;

/**
 * Base class for shader programs used to implement different rendering modes.
 * Keeps track of uniform and attribute handles and defines the source
 * shader code to be used for implementing different rendering modes.
 */
public abstract class ShaderProgram {
    int frame = 0;

    public enum Precision {
        HIGH("highp"),
        MEDIUM("mediump"),
        LOW("lowp");

        public final String glsl;
        Precision(String glsl){
            this.glsl = glsl;
        }
    }

    final Precision precision;

    public final int program;

    public ShaderProgram() {
        final int[] precisionRange = new int[2];
        final int[] maxFidelity = new int[1];
        GLES30.glGetShaderPrecisionFormat(GLES30.GL_VERTEX_SHADER, GLES30.GL_MEDIUM_FLOAT,
                precisionRange, 0,
                maxFidelity, 0);
        // The last output is the bit precision of vertex mediump floats; 10 bits or fewer picks
        // highp, so 10 gives HIGH and 23 gives MEDIUM.
        if (maxFidelity[0] <= 10) {
            precision = Precision.HIGH;
        } else {
            precision = Precision.MEDIUM;
        }

        // Runs from the base constructor, before subclass fields are set, so vertexSource and
        // fragmentSource may rely only on precision, which is already assigned.
        final int v = compileShader(GLES30.GL_VERTEX_SHADER, vertexSource());
        final int f = compileShader(GLES30.GL_FRAGMENT_SHADER, fragmentSource());

        program = checkHandle(GLES30.glCreateProgram());
        GLES30.glAttachShader(program, v);
        GLES30.glAttachShader(program, f);

        GLES30.glLinkProgram(program);

        // After linking, the shaders can be detached and deleted; the linked program keeps
        // working.
        GLES30.glDetachShader(program, v);
        GLES30.glDetachShader(program, f);

        GLES30.glDeleteShader(v);
        GLES30.glDeleteShader(f);
    }

    private static int compileShader(final int type, final String source) {
        final int shader = checkHandle(GLES30.glCreateShader(type));
        GLES30.glShaderSource(shader, source);
        GLES30.glCompileShader(shader);
        return shader;
    }

    public final void useProgram() {
        frame++;
        GLES30.glUseProgram(program);
    }

    /**
     * The first call stores a copy; later calls compare all 16 entries and upload only when one
     * differs, updating the copy in place.
     */
    public final void setMatrix(final ShaderVariable name, final float[] matrix) {
        Slot slot = slot(name, true);
        if (slot.handle == null) {
            slot.handle = checkHandle(GLES30.glGetUniformLocation(program, name.glName));
        }
        float[] lastMatrix = (float[]) slot.value;
        if(lastMatrix == null){
            lastMatrix = matrix.clone();
            slot.value = lastMatrix;
        } else {
            boolean differ = false;
            for(int i=0; i<16; i++){
                if(lastMatrix[i] != matrix[i]) {
                    differ = true;
                    break;
                }
            }
            if(differ){
                System.arraycopy(matrix, 0, lastMatrix, 0, 16);
            } else {
                return;
            }
        }
        GLES30.glUniformMatrix4fv(slot.handle, 1, false, matrix, 0);
    }

    public final void setAttribute(ShaderVariable name,
                                   int size, int stride, int offset, int divisor) {
        Slot slot = attributeSlot(name);
        GLES30.glEnableVertexAttribArray(slot.handle);
        GLES30.glVertexAttribPointer(slot.handle,
                size, GLES30.GL_FLOAT, false, stride, offset);
        // A divisor of 0 advances the attribute per vertex, and n advances it once per n
        // instances.
        GLES30.glVertexAttribDivisor(slot.handle, divisor);
    }

    public final Slot attributeSlot(ShaderVariable name) {
        Slot slot = slot(name, false);
        if (slot.handle == null) {
            slot.handle = checkHandle(GLES30.glGetAttribLocation(program, name.glName));
        }
        return slot;
    }

    /**
     * With clear true, as setMatrix passes, the cached value survives useProgram calls; with
     * false, as attributeSlot passes, a slot last touched in an earlier frame has its value reset
     * and its version brought up to date.
     */
    private Slot slot(ShaderVariable key, boolean clear) {
        int id = key.ordinal();
        Slot slot = slots[id];
        if(slot == null){
            slots[id] = new Slot();
            slot = slots[id];
        } else if(!clear && slot.version != frame){
            slot.value = null;
            slot.version = frame;
        }
        return slot;
    }

    private final Slot[] slots = new Slot[ShaderVariable.values().length];

    private static int checkHandle(int handleGL) {
        // Location lookups return -1 for a name that is not an active variable, which fails here.
        if (handleGL < 0) throw new AssertionError("Handle for GPU data invalid");
        return handleGL;
    }

    protected abstract String vertexSource();

    protected abstract String fragmentSource();

    public enum ShaderVariable {
        ATTRIBUTE_COORDS("aCoords"),

        ATTRIBUTE_TEX_COORDS("aTexCoord"),

        UNIFORM_VP_MATRIX("uVPMatrix"),

        UNIFORM_TEXTURES("uTextures"),

        ATTRIBUTE_WORLD_MATRIX("aWMatrix"),

        ATTRIBUTE_TEXTURE_REGION("aTextureRegion"),

        ATTRIBUTE_TEXTURE_SCALE("aTextureScale"),

        ATTRIBUTE_TEXTURE_UV("aTextureUv"),

        ATTRIBUTE_ALPHA("aAlpha"),

        UNIFORM_TEXTURE("uTexture"),

        UNIFORM_UV_MATRIX("uUVMatrix");

        public final String glName;
        ShaderVariable(String val) {
            glName = val;
        }
    }

    public final class Slot {
        public Integer handle = null;
        public Object value = null;
        public int version = frame;
    }
}
