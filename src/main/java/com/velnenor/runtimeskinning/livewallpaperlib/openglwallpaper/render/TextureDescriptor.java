/*
 * Describes one region of a texture atlas with trim margins and an optional display size; negative
 * region sizes and non-positive display entries fall back to sizes given by the caller. toRect
 * turns the region into a scaled pixel Rect, and value-based equals and hashCode let descriptors
 * serve as map keys, as in TextureData.regionMap.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render;

import android.graphics.Rect;

import java.util.Arrays;
import java.util.Objects;

public final class TextureDescriptor implements Typed<TextureDescriptor> {
    private final int regionX;
    private final int regionY;
    private final int regionWidth;
    private final int regionHeight;
    private final int trimLeft;
    private final int trimBottom;
    private final int trimTop;
    private final int trimRight;
    /**
     * Two entries, width then height; a value of 0 or below defers to the size passed to
     * displaySize.
     */
    private final int[] display;

    /**
     * The trim parameters come in the order trimLeft, trimTop, trimRight, trimBottom, and trimArray
     * returns them in that same order.
     */
    public TextureDescriptor(
            final int[] display,
            final int regionX,
            final int regionY,
            final int width,
            final int height,
            final int trimLeft,
            final int trimTop,
            final int trimRight, final int trimBottom) {
        this.display = display;
        this.regionX = regionX;
        this.regionY = regionY;
        this.regionWidth = width;
        this.regionHeight = height;
        this.trimLeft = trimLeft;
        this.trimRight = trimRight;
        this.trimTop = trimTop;
        this.trimBottom = trimBottom;
    }

    /**
     * Full-image default: with size {512, 256} and scale 0.5, toRect gives Rect(0, 0, 256, 128).
     */
    public TextureDescriptor(){
        this(new int[]{-1, -1}, 0, 0, -1, -1,
                0, 0, 0, 0);
    }

    @Override
    public final ResourceType<TextureDescriptor> getType() {
        return ResourceType.BITMAP;
    }

    public final int[] displaySize(int width, int height){
        width = display[0] > 0 ? display[0] : width;
        height = display[1] > 0 ? display[1] : height;
        return new int[]{ width, height };
    }

    public final Rect toRect(int[] size, final float scale){
        // Offsets and sizes are truncated toward zero by the int casts.
        final int x = (int) (regionX * scale);
        final int y = (int) (regionY * scale);
        final int width = computeSize(regionWidth, regionX, size[0], scale);
        final int height = computeSize(regionHeight, regionY, size[1], scale);
        return new Rect(x, y, x + width, y + height);
    }

    /**
     * A negative size means the rest of base past offset; for example, size -1, offset 100, base
     * 512 and scale 0.5 give 206. The result is at least 1, so size 1 at scale 0.4 still gives 1.
     */
    private static int computeSize(int size, int offset, int base, float scale){
        if(size < 0) size = base - offset;
        return Math.max(1, (int)(size * scale));
    }

    public final int[] trimArray(){
        return new int[]{ trimLeft, trimTop, trimRight, trimBottom };
    }

    @Override
    public final boolean equals(final Object o) {
        // instanceof is false for null, so null compares unequal.
        if(!(o instanceof TextureDescriptor)) return false;
        TextureDescriptor rect = (TextureDescriptor) o;

        return Arrays.equals(display, rect.display) &&
                regionX == rect.regionX &&
                regionY == rect.regionY &&
                regionWidth == rect.regionWidth &&
                regionHeight == rect.regionHeight &&
                trimLeft == rect.trimLeft &&
                trimRight == rect.trimRight &&
                trimTop == rect.trimTop &&
                trimBottom == rect.trimBottom;
    }

    @Override
    public final int hashCode() {
        // Hashes the same fields that equals compares, in a different order, so equal descriptors
        // still hash alike.
        return Objects.hash(Arrays.hashCode(display), regionX, regionY, regionHeight, regionWidth,
                trimLeft, trimTop, trimRight, trimBottom);
    }

    @Override
    public final String toString() {
        return "TextureDescriptor{" +
                "display=" + Arrays.toString(display) +
                ", region=" + regionX + "," + regionY + "," + regionWidth + "," + regionHeight +
                ", trim=" + trimLeft + "," + trimTop + "," + trimRight + "," + trimBottom +
                "}";
    }
}
