/*
 * Robolectric tests of texture loading: a TextureLoader with an ImageLoaderFactory shows a
 * thumbnail before its main image, an AsyncLoader frees its slot on cancel, an asset made for a
 * higher density is repacked smaller, and the packer behind TexturePage fills a page without
 * overlap. The loader tests set the loader's request set and pendingLoad fields directly, then
 * drive it by calling update() repeatedly rather than through a render loop.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectPacker;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.AssetKey;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.SourceImageId;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.loader.ImageLoaderFactory;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.timing.Renderable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TextureLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Polls at most 200 rounds of a 5 ms sleep plus update(), so it waits at least a second before
     * giving up; it returns silently on timeout and leaves the caller's next assertion to fail.
     */
    private static void updateUntil(TextureLoader loader, AssetKey key, Typed<?> spec) throws InterruptedException {
        for (int i = 0; i < 200 && loader.cache.find(key, spec) == null; i++) {
            Thread.sleep(5);
            loader.update();
        }
    }

    @Test
    public void thumbnailLoadsBeforeTheMainImageWhichThenReplacesIt() throws Exception {
        TextureLoader loader = new TextureLoader(context, () -> { });
        loader.registerCreator(new ImageLoaderFactory(context, loader.textureIds));
        AssetKey main = new AssetKey("sample/sprite.png", 0);
        AssetKey thumb = new AssetKey("sample/badge.png", 0);
        TextureDescriptor whole = new TextureDescriptor();
        Set<SourceImageId> images = Collections.singleton(new SourceImageId(main, whole, thumb, whole));
        loader.requests.addAll(images);
        // Setting pendingLoad lets the next update() start loading the requests just added.
        loader.pendingLoad = true;
        assertFalse(loader.isLoaded(images));

        loader.update();
        updateUntil(loader, thumb, whole);
        // Once the thumbnail is cached, the main image is still absent, yet isLoaded already
        // reports the request satisfied.
        assertNull(loader.cache.find(main, whole));
        assertTrue(loader.isLoaded(images));

        updateUntil(loader, main, whole);
        // One more update() after the main image arrives is what drops the thumbnail from the
        // cache.
        loader.update();
        assertNotNull(loader.cache.find(main, whole));
        assertNull(loader.cache.find(thumb, whole));
    }

    @Test
    public void aLoadCancelledWhileRunningMakesWayForTheNext() {
        AsyncLoader queue = new AsyncLoader();
        queue.startLoad(() -> {
            Thread.sleep(10_000);
            return null;
        });
        // Cancelling while the callable still sleeps must leave the queue idle at once, without
        // waiting out the 10 s.
        queue.cancel();
        assertTrue(queue.isIdle());
        queue.startLoad(() -> null);
        assertFalse(queue.isIdle());
    }

    @Test
    public void aDisplayDensityBelowTheAssetsRepacksItsRegionsIntoASmallerAtlas() throws Exception {
        TextureDescriptor left = new TextureDescriptor(new int[] {-1, -1}, 0, 0, 32, 32, 0, 0, 0, 0);
        TextureDescriptor right = new TextureDescriptor(new int[] {-1, -1}, 32, 32, 32, 32, 0, 0, 0, 0);
        // The asset is made for twice the display's density.
        Map<Typed, Renderable> loaded = new ImageLoaderFactory(context, new TextureIdPool())
                .createLoader(new AssetKey("sample/sprite.png", 320), Arrays.asList(left, right))
                .call().getResult().renderables;
        // fillUvs writes into this array; the assertions read only entries 2, 3 and 8.
        float[] uvs = new float[10];
        loaded.get(left).fillUvs(uvs);
        // Two 16 px regions side by side or stacked: an atlas of 512 px instead of 4096.
        assertEquals(512f, (15f / uvs[2]) * (15f / uvs[3]), 0.5f);
        // The sprite keeps its display size.
        assertEquals(32f, uvs[8], 0f);
    }

    @Test
    public void thePackerPlacesRectanglesWithoutOverlapAndRefusesWhatDoesNotFit() {
        // Every heuristic must pass the same checks.
        for (int method : new int[] {RectPacker.Heuristic.BEST_SHORT_SIDE_FIT, RectPacker.Heuristic.BEST_LONG_SIDE_FIT, RectPacker.Heuristic.BEST_AREA_FIT, RectPacker.Heuristic.BOTTOM_LEFT_RULE}) {
            // A 32 by 32 page holds exactly four 16 by 16 rectangles.
            TexturePage page = new TexturePage(method, 32, 32);
            Rect[] placed = new Rect[4];
            for (int i = 0; i < 4; i++) {
                RectPacker.Spot spot = page.packer.freeRects.insert(16, 16, new RectPacker.Spot());
                placed[i] = new Rect(spot.x, spot.y, spot.x + 16, spot.y + 16);
                for (int j = 0; j < i; j++) {
                    // Each new spot is compared with every spot placed before it.
                    assertFalse(Rect.intersects(placed[i], placed[j]));
                }
                assertTrue(new Rect(0, 0, 32, 32).contains(placed[i]));
            }
            // After four placements the page is full, so even a 1 by 1 rectangle is refused and
            // insert returns null.
            assertNull(page.packer.freeRects.insert(1, 1, new RectPacker.Spot()));
        }
    }
}
