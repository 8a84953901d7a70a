/*
 * Fills one axis: offset+4 half the trim difference over the total, offset+6 the width's share,
 * offset+8 the total.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.timing;

public final class UvMath {
    static void setUvRange(float[] uvs, float left, float right, float width, int offset) {
        float sum = left + right + width;
        float divR = width / sum;
        uvs[offset + 4] = (left - right) * 0.5F / sum;
        uvs[offset + 6] = divR;
        uvs[offset + 8] = width / divR;
    }
}
