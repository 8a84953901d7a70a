/*
 * Runs the program end to end under Robolectric and prints what each stage produced instead of
 * asserting. The launcher's next started intent names the preview activity. That activity is built
 * by class name and its GL view is drawn, then a non-preview engine is started, shown, drawn and
 * touched at the centre. Finally the posted notifications are counted and the engine is destroyed.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.velnenor.runtimeskinning.livewallpaperlib.configactivity.LauncherActivity;
import com.velnenor.runtimeskinning.res.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program with Robolectric as its host: the launcher (which opens the preview), then
 * the wallpaper service and its engine, with frames drawn as the GL thread would and one touch.
 */
@RunWith(RobolectricTestRunner.class)
public class StartWallpaper {
    @Test
    public void start() throws Exception {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The launcher's first started intent supplies both the class to load and the intent the
        // preview activity is built with.
        Intent preview = shadowOf(launcher).getNextStartedActivity();
        System.out.println("launcher opened " + preview.getComponent().getShortClassName());
        Activity config = Robolectric.buildActivity(
                Class.forName(preview.getComponent().getClassName()).asSubclass(Activity.class), preview).setup().get();
        // The preview's GL view is found by its resource id, and 20 frames at 320 by 480 are drawn
        // before the scene is reported.
        WallpaperHost.drawFrames((GLSurfaceView) config.findViewById(ResourceIds.ViewIds.glview), 320, 480, 20);
        System.out.println("preview shown, scene drawn: "
                + WallpaperHost.drawsScene((GLSurfaceView) config.findViewById(ResourceIds.ViewIds.glview)));

        // False makes this a real engine rather than a preview, so it may post a notification
        // counted below.
        ServiceBase.GlEngine engine = WallpaperHost.startEngine(false);
        GlWallpaperEngine gl = WallpaperHost.engineOf(engine);
        engine.onVisibilityChanged(true);
        WallpaperHost.drawFrames(gl.glView, 320, 480, 20);
        System.out.println("wallpaper engine started, scene drawn: " + WallpaperHost.drawsScene(gl.glView));
        long now = SystemClock.uptimeMillis();
        // A down event at (160, 240), the centre of the drawn surface, where the sample sprite
        // lies.
        engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 240, 0));
        WallpaperHost.drawFrames(gl.glView, 320, 480, 2);
        // flags holds the id of the sprite hit, with 0 meaning empty space.
        System.out.println("touch at the centre hit sprite " + gl.lastTouch.flags);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("notifications posted: " + shadowOf(notifications).getAllNotifications().size());
        // Destroying the engine removes its overlay views.
        engine.onDestroy();
    }
}
