/*
 * Turns a bitmap asset and its region descriptors into sprite renderables in two stages. The
 * LoadCallable decodes the image through BitmapLoader and, when the display density is below the
 * image's, repacks the regions at a smaller scale into a new bitmap. The LoadTask it returns
 * uploads that bitmap to a fresh GL texture in getResult and makes one SpriteRenderable per
 * region, all sharing the texture; its GLES calls need a current GL context on the calling thread.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES30;
import android.opengl.GLUtils;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.AssetKey;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.BitmapLoader;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.ResourceType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.TextureData;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.TextureDescriptor;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.TextureIdPool;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.Typed;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.timing.RefCountedTexture;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.timing.Renderable;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.timing.SpriteRenderable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ImageLoaderFactory implements LoaderFactory<TextureDescriptor> {

    private final Context context;
    /**
     * Pool that supplies ids to each RefCountedTexture made in getResult.
     */
    final TextureIdPool store;

    public ImageLoaderFactory(Context context, TextureIdPool store) {
        this.context = context;
        this.store = store;
    }

    @Override
    public final ResourceType<TextureDescriptor> getType() {
        return ResourceType.BITMAP;
    }

    @Override
    public final LoadCallable createLoader(final AssetKey key, List<TextureDescriptor> list) {
        final BitmapLoader loader = new BitmapLoader(context, key, list);
        return new LoadCallable() {
            @Override
            public final LoadTask call() {
                // Display-to-source density ratio; the float cast avoids integer division, so 320
                // dpi over 480 gives 0.667 rather than 0 and takes the downscale branch.
                float f = (float) loader.metrics.densityDpi / loader.source.density;
                final TextureData data;

                if (f >= 1.0F) {
                    Bitmap bitmap = loader.createBitmap();
                    Map<TextureDescriptor, TextureDescriptor> map = new HashMap<>();
                    // At full scale each region keeps its own coordinates, so every descriptor
                    // maps to itself.
                    for (TextureDescriptor descriptor : loader.items) {
                        map.put(descriptor, descriptor);
                    }
                    data = new TextureData(loader.source, map, bitmap);
                } else {
                    // Display density is lower than the source: downscale and repack the regions
                    Bitmap bitmap = loader.createBitmap();
                    int[] sourceSize = {bitmap.getWidth(), bitmap.getHeight()};
                    int[] packedSize = {0, 0};

                    // pack lays the regions out at scale f and writes the resulting bitmap width
                    // and height into packedSize.
                    List<BitmapLoader.PackedItem> itemList = BitmapLoader.pack(loader.items, sourceSize, f, packedSize);
                    Bitmap destBitmap = Bitmap.createBitmap(loader.metrics, packedSize[0], packedSize[1], Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(destBitmap);
                    HashMap<TextureDescriptor, TextureDescriptor> map = new HashMap<>();

                    for (BitmapLoader.PackedItem item : itemList) {
                        // drawItem copies one packed region onto the canvas and is given map,
                        // which becomes the region map of the result.
                        loader.drawItem(item, bitmap, canvas, map);
                    }
                    bitmap.recycle();
                    data = new TextureData(loader.source, map, destBitmap);
                }

                return new LoadTask() {

                    @Override
                    public final LoadResult getResult() {
                        // Each result gets its own texture; the acquire below takes the first
                        // reference.
                        RefCountedTexture texture = new RefCountedTexture(store);
                        // Edges clamp, so packed regions never sample across the atlas border.
                        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture.acquire());
                        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
                        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
                        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
                        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
                        GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, data.bitmap, 0);
                        int[] imageSize = {data.bitmap.getWidth(), data.bitmap.getHeight()};
                        Map<Typed, Renderable> renderablesMap = new HashMap<>();

                        // Keys are the requested descriptors, values the regions inside the
                        // uploaded bitmap; each SpriteRenderable acquires the texture again in its
                        // constructor.
                        for (Map.Entry<TextureDescriptor, TextureDescriptor> entry : data.regionMap.entrySet()) {
                            renderablesMap.put(entry.getKey(), new SpriteRenderable(texture, entry.getValue(), imageSize));
                        }

                        // Drops the reference taken for the upload, leaving one per sprite; with
                        // an empty region map the count falls to zero here and the id is queued
                        // for deletion.
                        texture.release();
                        // The pixels now live in the GL texture, so the bitmap memory is freed.
                        data.bitmap.recycle();
                        return new LoadResult(key, renderablesMap);
                    }

                    @Override
                    public final void recycle() {
                        // Frees the bitmap when the task is dropped without calling getResult.
                        data.bitmap.recycle();
                    }
                };
            }
        };
    }
}
