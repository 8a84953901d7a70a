package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.texture;

import java.util.Objects;

/**
 * Class representing the blending between two textures.
 */
public final class BlendedTexture {
    /**
     * First texture to be blended.
     */
    public final int textureIndex0;

    /**
     * Second texture to be blended. Should be -1 if not used.
     */
    public final int textureIndex1;

    /**
     * Alpha of the first texture
     */
    public final float alpha0;

    /**
     * Alpha of the second texture
     */
    public final float alpha1;

    /**
     * Create a BlendedTexture with only one non-blended texture.
     */
    public BlendedTexture(int textureIndex0) {

        // -1 marks the second texture as unused; full alpha on the first and zero on the second
        // means no blending.
        this(textureIndex0, -1, 1.0f, 0.0f);
    }

    public BlendedTexture(int textureIndex0, int textureIndex1, float alpha0, float alpha1) {

        this.textureIndex0 = textureIndex0;
        this.textureIndex1 = textureIndex1;
        this.alpha0 = alpha0;
        this.alpha1 = alpha1;
    }

    @Override
    public final boolean equals(Object obj) {

        if (!(obj instanceof BlendedTexture)) {
            return false;
        }
        BlendedTexture other = (BlendedTexture)obj;
        // Float comparison uses ==, so NaN alphas never compare equal and 0.0f equals -0.0f here.
        return (this.textureIndex0 == other.textureIndex0) &&
               (this.textureIndex1 == other.textureIndex1) &&
               (this.alpha0 == other.alpha0) &&
               (this.alpha1 == other.alpha1);
    }

    @Override
    public final int hashCode() {

        // Adding 0.0f turns -0.0f into 0.0f, so the two hash alike, as equals treats them as equal.
        return Objects.hash(this.textureIndex0, this.textureIndex1, this.alpha0 + 0.0f, this.alpha1 + 0.0f);
    }

    @Override
    public final String toString() {

        return "BlendedTexture{" +
               "textureIndex0=" + this.textureIndex0 +
               ", textureIndex1=" + this.textureIndex1 +
               ", alpha0=" + this.alpha0 +
               ", alpha1=" + this.alpha1 +
               '}';
    }
}
