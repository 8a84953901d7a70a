/*
 * Supplies GLSL source for drawing quads sampled from an external OES texture, with each instance
 * carrying its own world matrix, region, UV rectangle, scale and alpha. The vertex shader places a
 * vertex by scaling and offsetting it into its region, then applies the texture scale, the world
 * matrix and the view-projection matrix. It also maps the vertex's texture coordinate into the UV
 * rectangle, flips it vertically and passes it through the UV matrix. Every placeholder token is
 * swapped for a ShaderVariable name or the base class precision before compiling.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render;

/** GL program for drawing an external video texture. */
public final class VideoShaderProgram extends ShaderProgram {

    /**
     * With coords (0.5, 0.5) and region (10, 20, 100, 50), pos is (0.5*100+10, 0.5*50+20) = (60,
     * 45). With UV (0.25, 0, 0.5, 1) and tex coords (1, 0), srcTex is (0.75, 0), which flips to
     * (0.75, 1) before the UV matrix.
     */
    private static final String VTX_SHADER =
        ""
            + "precision PRECISION float;\n"
            + "uniform mat4 UNIFORM_VP_MATRIX;\n"
            + "uniform mat4 UNIFORM_UV_MATRIX;\n"
            + "attribute mat4 ATTRIBUTE_WORLD_MATRIX;\n"
            + "attribute vec4 ATTRIBUTE_TEXTURE_UV; \n"
            + "attribute vec2 ATTRIBUTE_TEXTURE_SCALE; \n"
            + "attribute float ATTRIBUTE_ALPHA; \n"

            // Per vertex data.
            + "attribute vec4 ATTRIBUTE_COORDS;\n"
            + "attribute vec2 ATTRIBUTE_TEX_COORDS;\n"
            + "attribute vec4 ATTRIBUTE_TEXTURE_REGION;\n"

            // Data passed along to fragment shader.
            + "varying vec2 vTexCoord;\n"
            + "varying float alpha;\n"

            + "void main() {\n"
            // Scale pixel center to region size.
            + "   vec2 pos = (ATTRIBUTE_COORDS.xy * ATTRIBUTE_TEXTURE_REGION.zw) + \n"
            // Translate into position
            + "              ATTRIBUTE_TEXTURE_REGION.xy; \n"

            // Output vertex coords using view-projection matrix.
            + "   gl_Position = UNIFORM_VP_MATRIX * \n"
            + "                 (ATTRIBUTE_WORLD_MATRIX * \n"
            + "                       vec4(pos * ATTRIBUTE_TEXTURE_SCALE, \n"
            + "                       ATTRIBUTE_COORDS.zw));\n"

            // Output alpha
            + "   alpha = ATTRIBUTE_ALPHA;\n"

            // Output texture coords, flipped vertically and transformed by the UV matrix.
            + "   vec2 srcTex = vec2(\n"
            + "       ATTRIBUTE_TEXTURE_UV.x + ATTRIBUTE_TEXTURE_UV.z * ATTRIBUTE_TEX_COORDS.x,\n"
            + "       ATTRIBUTE_TEXTURE_UV.y + ATTRIBUTE_TEXTURE_UV.w * ATTRIBUTE_TEX_COORDS.y);\n"
            + "   vTexCoord = (UNIFORM_UV_MATRIX * vec4(srcTex.x, 1.0 - srcTex.y, 0, 1)).xy;\n"
            + "}";

    /**
     * samplerExternalOES needs the GL_OES_EGL_image_external extension. Multiplying the sampled
     * colour by alpha scales RGB as well as A.
     */
    private static final String FRG_PROGRAM =
        ""
            + "#extension GL_OES_EGL_image_external : require\n"

            + "precision mediump float;\n"

            // Input texture
            + "uniform samplerExternalOES UNIFORM_TEXTURE;\n"

            // Texture coordinate
            + "varying vec2 vTexCoord;\n"

            + "varying float alpha;\n"
            + "void main() {\n"
            + "   gl_FragColor = texture2D(UNIFORM_TEXTURE, vec2(vTexCoord.x, vTexCoord.y)) * alpha;\n"

            + "}\n";

    @Override
    protected String vertexSource() {
        // Placeholders are replaced in this order; no placeholder contains another, but a new one
        // that does must come before it.
        return VTX_SHADER
            .replace("PRECISION", precision.glsl)
            .replace("ATTRIBUTE_COORDS", ShaderVariable.ATTRIBUTE_COORDS.glName)
            .replace("ATTRIBUTE_TEX_COORDS", ShaderVariable.ATTRIBUTE_TEX_COORDS.glName)
            .replace("UNIFORM_VP_MATRIX", ShaderVariable.UNIFORM_VP_MATRIX.glName)
            .replace("UNIFORM_UV_MATRIX", ShaderVariable.UNIFORM_UV_MATRIX.glName)
            .replace("ATTRIBUTE_WORLD_MATRIX", ShaderVariable.ATTRIBUTE_WORLD_MATRIX.glName)
            .replace("ATTRIBUTE_TEXTURE_SCALE", ShaderVariable.ATTRIBUTE_TEXTURE_SCALE.glName)
            .replace("ATTRIBUTE_TEXTURE_UV", ShaderVariable.ATTRIBUTE_TEXTURE_UV.glName)
            .replace("ATTRIBUTE_TEXTURE_REGION", ShaderVariable.ATTRIBUTE_TEXTURE_REGION.glName)
            .replace("ATTRIBUTE_ALPHA", ShaderVariable.ATTRIBUTE_ALPHA.glName);
    }

    /**
     * Sets its own mediump precision, so only the texture uniform needs substituting.
     */
    @Override
    protected String fragmentSource() {
        return FRG_PROGRAM.replace("UNIFORM_TEXTURE", ShaderVariable.UNIFORM_TEXTURE.glName);
    }
}
