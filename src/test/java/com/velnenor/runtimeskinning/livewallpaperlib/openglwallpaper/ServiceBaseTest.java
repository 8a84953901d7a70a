package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ServiceBaseTest {
    @Test
    public void engineLoadsTheSampleSceneAndDrawsIt() throws Exception {
        ServiceBase.GlEngine engine = WallpaperHost.startEngine(false);
        GlWallpaperEngine gl = WallpaperHost.engineOf(engine);
        engine.onVisibilityChanged(true);
        WallpaperHost.drawFrames(gl.glView, 320, 480, 30);
        Object layout = ReflectionHelpers.getField(ReflectionHelpers.getField(gl.glView.renderer, "sceneRenderer"), "layout");
        assertNotNull(layout);
    }
}
