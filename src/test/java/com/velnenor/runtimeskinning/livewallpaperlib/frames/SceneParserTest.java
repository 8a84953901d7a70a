/*
 * Checks scene parsing on byte streams built value by value with SceneBytes, under the xhdpi
 * qualifier, where one dp is two pixels. The first test walks one scene with an action, a bitmap,
 * a video and a sprite with a nested child. It covers pool-id lookup, dp scaling, video repeat
 * counts, thumbnails and modifier points. The second loads two frames through FrameLoader and
 * checks that a frame whose asset map lacks an id it uses yields no layer.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.ActionType;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.ArgumentType;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.Property;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.TriggerEvent;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.ResourceType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.VideoDescriptor;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.texture.BlendedTexture;
import com.velnenor.runtimeskinning.livewallpaperlib.skin.layout.LoadableFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class SceneParserTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Maps asset pool ids to keys: id 1 is an image, id 2 a video and id 3 a url string that a URL
     * action takes as its argument.
     */
    private static Map<Integer, AssetKey> pool() {
        Map<Integer, AssetKey> pool = new HashMap<>();
        pool.put(1, new AssetKey("sample/sprite.png", 0));
        pool.put(2, new AssetKey("clip.mp4", 0));
        pool.put(3, new AssetKey("https://example.org", 0));
        return pool;
    }

    @Test
    public void readsActionsBitmapsVideosAndNestedSpritesScalingDp() throws Exception {
        // Layer size: 10 dp becomes 20 px at xhdpi, and 20 px stays 20, so both dimensions come
        // out as 20.
        SceneBytes scene = new SceneBytes().dim(10, true).dim(20, false);
        // One URL action whose argument is pool id 3, fired by one touch-up trigger on sprite 7.
        scene.i(1).i(ActionType.URL.ordinal(), 3).i(1).trigger(TriggerEvent.ON_SPRITE_TOUCH_UP.ordinal(), true, 7);
        // Bitmap 4 comes from pool id 1, so any source that uses 4 as its thumbnail resolves to
        // sample/sprite.png.
        scene.i(1).bitmap(4, 1, 64, 64);
        // Video 5 comes from pool id 2 with repeat count 3, and has one on-create trigger listing
        // no sprites.
        scene.i(1).i(5, 2, 32, 16, 3).i(1).trigger(TriggerEvent.ON_CREATE.ordinal(), true);
        scene.i(1);
        // a sprite with a thumbnail and two sources, one SRC modifier, and a child with an X modifier
        scene.i(2).i(5, 4).i(4, 4).sprite(7, 0, 0, 1, 0, 1)
                .i(1).modifier(Property.SRC.index, ArgumentType.TIME_OF_DAY.index, 0, 0, 0).i(0).i(1).point(0, Float.intBitsToFloat(1))
                .i(1);
        // The child has zero sources, so its sources stay null. Its scale, rotation and alpha pass
        // through unscaled because they are not dimensions.
        scene.i(0).sprite(8, 5, 6, 2, 45, 0.5f)
                .i(1).modifier(Property.X.index, ArgumentType.TILT_X.index, 0, 0, 0).i(0).i(2).point(0, 0).f(1).dim(3, true)
                .i(0);

        ImageCollector collector = new ImageCollector();
        // The parser resolves each pool id through the map given at construction and hands actions
        // and layers to the collector.
        new SceneParser(context, pool()).parse(scene.reader(), collector);

        assertEquals(ActionType.URL, collector.actions.get(0).action);
        assertEquals("https://example.org", collector.actions.get(0).argument);
        assertEquals(7, collector.actions.get(0).triggers.get(0).spriteIds[0]);
        SceneLayer layer = collector.layers.get(0);
        assertEquals(20f, layer.width, 0f);
        assertEquals(20f, layer.height, 0f);

        RenderNode sprite = layer.nodes.get(0);
        assertEquals(7, sprite.id);
        // The first source's main image is video 5, so it parses as a VideoDescriptor that keeps
        // the repeat count.
        assertSame(ResourceType.VIDEO, sprite.sources[0].mainImage.getType());
        assertEquals(3, ((VideoDescriptor) sprite.sources[0].mainImage).repeatCount);
        assertEquals("sample/sprite.png", sprite.sources[0].thumb.name);
        // The second source uses bitmap 4 as both main and thumbnail, so the two compare equal.
        assertEquals(sprite.sources[1].main, sprite.sources[1].thumb);
        // The SRC point value was written as the float whose bits are int 1, so it is read back as
        // texture id 1.
        assertEquals(new BlendedTexture(1), sprite.effects.get(0).spline.getPoints().get(0).getValue());

        RenderNode child = sprite.children.get(0);
        assertEquals(8, child.id);
        assertNull(child.sources);
        assertEquals(2f, child.scale, 0f);
        assertEquals(45f, child.rotation, 0f);
        assertEquals(0.5f, child.alpha, 0f);
        // The X modifier's points are 0 px, kept as 0, and 3 dp, scaled to 6 at xhdpi.
        assertEquals(Arrays.asList(0f, 6f), Arrays.asList(
                child.effects.get(0).spline.getPoints().get(0).getValue(),
                child.effects.get(0).spline.getPoints().get(1).getValue()));
    }

    @Test
    public void aFrameWithAnUnknownAssetIdIsSkipped() {
        Map<Integer, AssetKey> sprite = new HashMap<>();
        sprite.put(1, new AssetKey("sample/sprite.png", 0));
        sprite.put(2, new AssetKey("sample/tap.wav", 0));
        // Both frames read the same file. The first has an empty asset map, so the ids it uses are
        // unknown and it is skipped, while the second still yields its layer.
        ImageCollector collector = FrameLoader.load(context, Arrays.asList(
                new LoadableFrame("sample/background.bin", new HashMap<Integer, AssetKey>()),
                new LoadableFrame("sample/background.bin", sprite)));
        assertEquals(1, collector.layers.size());
    }
}
