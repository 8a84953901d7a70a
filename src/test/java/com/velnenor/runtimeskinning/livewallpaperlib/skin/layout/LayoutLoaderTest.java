package com.velnenor.runtimeskinning.livewallpaperlib.skin.layout;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.FrameLoader;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.ImageCollector;
import com.velnenor.runtimeskinning.res.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutLoaderTest {
    @Test
    public void selectorGivesTheSampleFramesAndTheyParse() {
        Context context = RuntimeEnvironment.getApplication();
        LayoutLoader.LoadableFrames frames = LayoutLoader.load(context, ResourceIds.XmlIds.wallpaper_selector);
        assertEquals("sample/background.bin", frames.backgroundFrames.get(0).path);
        assertEquals("sample/foreground.bin", frames.foregroundFrames.get(0).path);
        assertEquals("sample/sprite.png", frames.backgroundFrames.get(0).pool.get(1).name);

        ImageCollector scene = FrameLoader.load(context, frames.backgroundFrames);
        assertEquals(1, scene.layers.size());
        assertEquals(1, scene.layers.get(0).nodes.get(0).id);
        assertEquals(3, scene.layers.get(0).nodes.get(0).effects.size());
    }
}
