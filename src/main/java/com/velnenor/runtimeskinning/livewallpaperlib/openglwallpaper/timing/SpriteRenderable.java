/*
 * Sprite cut from a region of a 2D texture, whose 10 UV values are computed once in the
 * constructor and copied out by fillUvs.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.timing;

import android.graphics.Rect;
import android.opengl.GLES30;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.ResourceType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.TextureDescriptor;

public final class SpriteRenderable extends TexturedRenderable {
    private final float[] uvs = new float[10];

    public SpriteRenderable(RefCountedTexture texture, TextureDescriptor region, int[] imageSize) {
        super(ResourceType.BITMAP, GLES30.GL_TEXTURE_2D, texture);
        float[] uvs = this.uvs;
        Rect imageRect = region.toRect(imageSize, 1.0F);
        float scaleX = 1.0f / imageSize[0];
        float scaleY = 1.0f / imageSize[1];
        // Half-texel inset keeps sampling on texel centres inside the region: for left 10 and
        // width 100 in a 200-pixel image, u starts at 10.5/200 = 0.0525 and spans 99/200 = 0.495.
        uvs[0] = (imageRect.left + 0.5F) * scaleX;
        uvs[1] = (imageRect.top + 0.5F) * scaleY;
        uvs[2] = scaleX * ((float) imageRect.width() - 1.0F);
        uvs[3] = scaleY * ((float) imageRect.height() - 1.0F);
        int[] size = region.displaySize(imageRect.width(), imageRect.height());
        int[] trim = region.trimArray();
        // Offset 0 fills slots 4, 6 and 8 for x; offset 1 fills 5, 7 and 9 for y.
        UvMath.setUvRange(uvs, trim[0], trim[2], size[0], 0);
        UvMath.setUvRange(uvs, trim[1], trim[3], size[1], 1);
    }

    @Override
    public final void fillUvs(float[] dest) {
        System.arraycopy(uvs, 0, dest, 0, 10);
    }
}
