/*
 * Supplies GLSL for instanced sprites, written with ShaderVariable constant names as placeholders
 * that replace() swaps for the GL names, so those names are defined in one place. A placeholder
 * contained in another would have to be replaced after the longer one; none of the current ones
 * are.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render;

/**
 * Sprite shader program. Positions each instance by its world matrix, texture region and
 * texture scale, and samples a single texture scaled by the instance alpha.
 */
public final class SpriteShaderProgram extends ShaderProgram {
    @Override
    protected final String vertexSource() {
        // The quad corner is scaled by the region size, offset by the region origin, then scaled
        // by the texture scale; for example, corner (1, 1), region (0.1, 0.2, 0.5, 0.5) and scale
        // (2, 2) give (1.2, 1.4) before the world and view-projection matrices apply. UVs map the
        // same way, as origin plus size times coordinate: uv (0.25, 0, 0.5, 1) with coordinate (1,
        // 0) gives (0.75, 0).
        return ("precision PRECISION float;\n" +
                "uniform mat4 UNIFORM_VP_MATRIX;\n" +
                "attribute mat4 ATTRIBUTE_WORLD_MATRIX;\n" +
                "" +
                "attribute vec4 ATTRIBUTE_TEXTURE_UV; \n" +
                "attribute vec2 ATTRIBUTE_TEXTURE_SCALE; \n" +
                "attribute float ATTRIBUTE_ALPHA; \n" +

                "attribute vec4 ATTRIBUTE_COORDS;\n" +
                "attribute vec2 ATTRIBUTE_TEX_COORDS;\n" +
                "attribute vec4 ATTRIBUTE_TEXTURE_REGION;\n" +
                "varying vec2 vTexCoord;\n" +
                "varying float alpha;\n" +
                "void main() {\n" +
                "   vec2 pos = (ATTRIBUTE_COORDS.xy * ATTRIBUTE_TEXTURE_REGION.zw) + \n" +
                "              ATTRIBUTE_TEXTURE_REGION.xy; \n" +
                "   gl_Position = UNIFORM_VP_MATRIX * \n" +
                "                 (ATTRIBUTE_WORLD_MATRIX * \n" +
                "                       vec4(pos * ATTRIBUTE_TEXTURE_SCALE, \n" +
                "                       ATTRIBUTE_COORDS.zw));\n" +
                "   alpha = ATTRIBUTE_ALPHA;\n" +
                "   vTexCoord = vec2( ATTRIBUTE_TEXTURE_UV.x + ATTRIBUTE_TEXTURE_UV.z * ATTRIBUTE_TEX_COORDS.x," +
                "       ATTRIBUTE_TEXTURE_UV.y + ATTRIBUTE_TEXTURE_UV.w * ATTRIBUTE_TEX_COORDS.y);\n" +
                "}")
                .replace("PRECISION", precision.glsl)
                .replace("ATTRIBUTE_COORDS", ShaderVariable.ATTRIBUTE_COORDS.glName)
                .replace("ATTRIBUTE_TEX_COORDS", ShaderVariable.ATTRIBUTE_TEX_COORDS.glName)
                .replace("UNIFORM_VP_MATRIX", ShaderVariable.UNIFORM_VP_MATRIX.glName)
                .replace("ATTRIBUTE_WORLD_MATRIX", ShaderVariable.ATTRIBUTE_WORLD_MATRIX.glName)
                .replace("ATTRIBUTE_TEXTURE_SCALE", ShaderVariable.ATTRIBUTE_TEXTURE_SCALE.glName)
                .replace("ATTRIBUTE_TEXTURE_UV", ShaderVariable.ATTRIBUTE_TEXTURE_UV.glName)
                .replace("ATTRIBUTE_TEXTURE_REGION", ShaderVariable.ATTRIBUTE_TEXTURE_REGION.glName)
                .replace("ATTRIBUTE_ALPHA", ShaderVariable.ATTRIBUTE_ALPHA.glName);
    }

    @Override
    protected final String fragmentSource() {
        // All four channels of the sample, colour included, are multiplied by the instance alpha.
        return ("precision PRECISION float;\n" +
                "uniform sampler2D UNIFORM_TEXTURE;\n" +
                "varying vec2 vTexCoord;\n" +
                "varying float alpha;\n" +
                "void main() {\n" +
                "   gl_FragColor = texture2D(UNIFORM_TEXTURE, vTexCoord) * alpha;\n" +
                "}\n")
                .replace("PRECISION", precision.glsl)
                .replace("UNIFORM_TEXTURE", ShaderVariable.UNIFORM_TEXTURE.glName);
    }
}
