/*
 * Tests that LayoutLoader turns an XML selector resource into background and foreground frame
 * lists, choosing by values stored in the default shared preferences. The tests cover the default
 * pair, first-match filters, nested filters refining a parent, array expansion, skipped array
 * items and a malformed filter. One test also feeds the selected frames to FrameLoader to check
 * that they parse.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.skin.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.FrameLoader;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.ImageCollector;
import com.velnenor.runtimeskinning.res.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayoutLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Resolves a test XML resource by name at run time, so each test names its selector file as a
     * string.
     */
    private LayoutLoader.LoadableFrames load(String testXml) {
        return LayoutLoader.load(context, context.getResources().getIdentifier(testXml, "xml", context.getPackageName()));
    }

    /**
     * Keeps frame order, so list equality also checks the order in which frames were chosen.
     */
    private static List<String> paths(List<LoadableFrame> frames) {
        List<String> paths = new ArrayList<>();
        for (LoadableFrame frame : frames) {
            paths.add(frame.path);
        }
        return paths;
    }

    /**
     * commit() writes synchronously, so the stored value is in place before the next load reads
     * it.
     */
    private void prefer(PreferenceKey key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key.key, value).commit();
    }

    @Test
    public void selectorGivesTheSampleFramesAndTheyParse() {
        // Uses the production selector through its generated resource id, not a name lookup.
        LayoutLoader.LoadableFrames frames = LayoutLoader.load(context, ResourceIds.XmlIds.wallpaper_selector);
        assertEquals("sample/background.bin", frames.backgroundFrames.get(0).path);
        assertEquals("sample/foreground.bin", frames.foregroundFrames.get(0).path);
        assertEquals("sample/sprite.png", frames.backgroundFrames.get(0).pool.get(1).name);

        // Parses the chosen background frames into layers and nodes.
        ImageCollector scene = FrameLoader.load(context, frames.backgroundFrames);
        assertEquals(1, scene.layers.size());
        assertEquals(1, scene.layers.get(0).nodes.get(0).id);
        assertEquals(3, scene.layers.get(0).nodes.get(0).effects.size());
    }

    @Test
    public void withoutMatchingPreferencesTheDefaultPairIsUsed() {
        // "day" matches no filter, so the selector's default pair applies: one background frame
        // and no foreground.
        prefer(PreferenceKey.STATE, "day");
        LayoutLoader.LoadableFrames frames = load("test_selector");
        assertEquals(List.of("sample/background.bin"), paths(frames.backgroundFrames));
        assertTrue(frames.foregroundFrames.isEmpty());
    }

    @Test
    public void firstMatchingFilterWinsAndArraysExpand() {
        // "night" matches a filter whose array expands into two background frames and one
        // foreground frame.
        prefer(PreferenceKey.STATE, "night");
        LayoutLoader.LoadableFrames frames = load("test_selector");
        assertEquals(List.of("sample/background.bin", "sample/preview.bin"), paths(frames.backgroundFrames));
        assertEquals(List.of("sample/foreground.bin"), paths(frames.foregroundFrames));
        assertEquals("theme-cfg://apply-theme", frames.backgroundFrames.get(1).pool.get(2).name);
    }

    @Test
    public void nestedFilterRefinesItsParent() {
        prefer(PreferenceKey.STATE, "night");
        // Adding the flavour selects the nested filter, whose lists replace the parent's rather
        // than adding to them.
        prefer(PreferenceKey.THEME_FLAVOR, "dark");
        LayoutLoader.LoadableFrames frames = load("test_selector");
        assertEquals(List.of("sample/preview.bin"), paths(frames.backgroundFrames));
        assertTrue(frames.foregroundFrames.isEmpty());
    }

    @Test
    public void anArrayItemThatNamesNoFrameIsSkipped() {
        // The array behind this group has an item without a frame; the result keeps only the two
        // real paths.
        prefer(PreferenceKey.APP_GROUP, "nulls");
        LayoutLoader.LoadableFrames frames = load("test_selector");
        assertEquals(List.of("sample/background.bin", "sample/preview.bin"), paths(frames.backgroundFrames));
    }

    /**
     * A filter element lacking its filterOn attribute must make load throw.
     */
    @Test(expected = IllegalArgumentException.class)
    public void aFilterWithoutFilterOnIsAnError() {
        load("test_selector_without_filter_on");
    }
}
