/*
 * Holds one packing attempt: a fixed-size RectPacker built with one heuristic, the rect placed for
 * each item index, and the right and bottom extents reached, whose product ranks the attempts.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render;

import android.graphics.Rect;
import android.graphics.RectPacker;
import android.util.SparseArray;

public final class TexturePage {
    final RectPacker packer;
    final SparseArray<Rect> rects = new SparseArray<>();
    int usedWidth = 0;
    int usedHeight = 0;

    public TexturePage(int method, int width, int height) {
        this.packer = new RectPacker(method, width, height);
    }

    public final int usedArea() {
        return this.usedWidth * this.usedHeight;
    }
}
