/*
 * Decodes one image asset into a bitmap and packs regions of it into a compact texture layout.
 * createBitmap reads the asset named by source at its own pixel size. pack places each
 * descriptor's scaled rectangle with four packing heuristics and keeps the tightest result.
 * drawItem copies each region into its packed spot on a canvas and records a new descriptor for
 * where it landed.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectPacker;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.AssetKey;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class BitmapLoader {
    private final Paint paint;
    private final Context context;
    public final AssetKey source;
    public final List<TextureDescriptor> items;
    public final DisplayMetrics metrics;

    public BitmapLoader(Context context, AssetKey source, List<TextureDescriptor> items) {
        this.context = context;
        this.source = source;
        this.items = items;
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        this.metrics = metrics;
        this.paint = new Paint();
        this.paint.setAntiAlias(false);
        this.paint.setFilterBitmap(true);
    }

    public final Bitmap createBitmap() {
        // Up to three decode attempts are made. An IOException or a null decode counts as a
        // failure and is followed by a 3 ms sleep, even after the last attempt; an interrupt
        // during the sleep ends the retries early.
        for (int i = 0; i < 3; i++) {
            Bitmap obj = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With both densities set to none and inScaled false, the bitmap keeps the asset's
                // own pixel size instead of being scaled for the screen.
                options.inTargetDensity = TypedValue.DENSITY_NONE;
                options.inDensity = TypedValue.DENSITY_NONE;
                options.inScaled = false;
                AssetFileDescriptor asset = this.context.getAssets().openFd(this.source.name);
                try {
                    InputStream inStream = asset.createInputStream();
                    try {
                        obj = BitmapFactory.decodeStream(inStream, null, options);
                        if (inStream != null) {
                            inStream.close();
                        }
                        if (asset != null) {
                            asset.close();
                        }
                    } catch (Throwable th) {
                        if (inStream != null) {
                            inStream.close();
                        }
                        throw th;
                    }
                } catch (Throwable th2) {
                    if (asset != null) {
                        asset.close();
                    }
                    throw th2;
                }
            } catch (IOException e) {
            }
            if (obj != null) {
                return obj;
            }
            try {
                Thread.sleep(3L);
            } catch (InterruptedException ie) {
                break;
            }
        }
        new StringBuilder("Creating fallback image for ").append(this.source);
        // When every attempt fails, an 8 by 8 magenta bitmap with the display's density is
        // returned instead of null.
        Bitmap out = Bitmap.createBitmap(this.metrics, 8, 8, Bitmap.Config.ARGB_8888);
        out.eraseColor(Color.MAGENTA);
        return out;
    }

    // Packs the items with each packing heuristic and keeps the one giving the smallest area
    public static List<PackedItem> pack(List<TextureDescriptor> items, int[] sourceSize, float scale, int[] outDims) {
        TexturePage[] textures = {new TexturePage(RectPacker.Heuristic.BEST_SHORT_SIDE_FIT, sourceSize[0], sourceSize[1]), new TexturePage(RectPacker.Heuristic.BEST_LONG_SIDE_FIT, sourceSize[0], sourceSize[1]), new TexturePage(RectPacker.Heuristic.BEST_AREA_FIT, sourceSize[0], sourceSize[1]), new TexturePage(RectPacker.Heuristic.BOTTOM_LEFT_RULE, sourceSize[0], sourceSize[1])};
        List<PackedItem> textureBundles = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            TextureDescriptor desc = items.get(i);
            PackedItem bundle = new PackedItem(desc);
            textureBundles.add(bundle);
            // bounds is the item's rect at scale 1 in the source image and clipRect the same rect
            // at the requested scale; only clipRect's size is packed.
            bundle.bounds = desc.toRect(sourceSize, 1.0f);
            bundle.clipRect = desc.toRect(sourceSize, scale);
            for (int j = 0; j < textures.length; j++) {
                if (textures[j] != null) {
                    TexturePage texturePage = textures[j];
                    int width = bundle.clipRect.width();
                    int height = bundle.clipRect.height();
                    RectPacker.Spot result = texturePage.packer.freeRects.insert(width, height, new RectPacker.Spot());
                    boolean success = false;
                    if (result != null) {
                        Rect resultRect = new Rect(result.x, result.y, width + result.x, height + result.y);
                        texturePage.rects.put(i, resultRect);
                        texturePage.usedWidth = resultRect.right > texturePage.usedWidth ? resultRect.right : texturePage.usedWidth;
                        texturePage.usedHeight = resultRect.bottom > texturePage.usedHeight ? resultRect.bottom : texturePage.usedHeight;
                        success = true;
                    }
                    // A page that cannot fit any single item is dropped for good, so only
                    // heuristics that fit every item stay in the running.
                    if (!success) {
                        textures[j] = null;
                    }
                }
            }
        }
        int min = Integer.MAX_VALUE;
        int textureIndex = -1;
        for (int i = 0; i < textures.length; i++) {
            // The area is the bounding box of the placed rects: 300 by 200 (60000) beats 256 by
            // 256 (65536). Strict less-than keeps the earlier heuristic on ties.
            if (textures[i] != null && textures[i].usedArea() < min) {
                min = textures[i].usedArea();
                outDims[0] = textures[i].usedWidth;
                outDims[1] = textures[i].usedHeight;
                textureIndex = i;
            }
        }
        if (textureIndex >= 0) {
            // Rects are keyed by item index and bundles were added in that same order, so a
            // running counter matches each bundle to its placement.
            int bundleIndex = 0;
            for (PackedItem bundle : textureBundles) {
                bundle.clipRect = textures[textureIndex].rects.get(bundleIndex++);
            }
        } else {
            // If no heuristic fits every item, each clipRect stays scaled but unpacked, and the
            // output size is the scaled source size truncated, e.g. 1000 by 750 at 0.3 gives 300
            // by 225.
            outDims[0] = (int) (sourceSize[0] * scale);
            outDims[1] = (int) (sourceSize[1] * scale);
        }
        return textureBundles;
    }

    public final void drawItem(PackedItem item, Bitmap bitmap, Canvas canvas, Map<TextureDescriptor, TextureDescriptor> out) {
        Rect where = item.clipRect;
        canvas.drawBitmap(bitmap, item.bounds, where, this.paint);
        for (TextureDescriptor desc : item.items) {
            // The display size comes from the region's unscaled size, while position and size come
            // from the packed rect, so the map links each original descriptor to its place in the
            // packed texture.
            int[] size = desc.displaySize(item.bounds.width(), item.bounds.height());
            int[] trim = desc.trimArray();
            out.put(desc, new TextureDescriptor(size, where.left, where.top, where.width(), where.height(), trim[0], trim[1], trim[2], trim[3]));
        }
    }

    /**
     * Pairs a source region with its packed destination; items starts with one descriptor, and
     * drawItem records an entry for each descriptor in it.
     */
    public static final class PackedItem {
        public Rect bounds;
        public Rect clipRect;
        public final List<TextureDescriptor> items = new ArrayList();

        public PackedItem(TextureDescriptor desc) {
            this.items.add(desc);
        }
    }
}
