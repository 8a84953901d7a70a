/*
 * Tests of how GlRenderer's LauncherReceiver turns launcher scroll progress and horizontal drags
 * into the viewport scale, with and without its animator. Progress is fed through a
 * DelegatingCallback. Drags go through handleTouch as TouchEvents at a fixed y of 100. The
 * broadcast case idles the main looper so the receiver runs.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.callback.DelegatingCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OffsetZoomTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Wraps a MotionEvent at the current uptime, with only the action and x varying.
     */
    private static TouchEvent touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        return new TouchEvent(MotionEvent.obtain(now, now, action, x, 100, 0));
    }

    @Test
    public void launcherOffsetsMoveTheViewport() {
        GlRenderer renderer = new GlRenderer(context, () -> { });
        // With the two-argument renderer, progress 0.3 becomes the scale directly and no animator
        // exists.
        new DelegatingCallback(renderer).setProgress(0.3f);
        assertEquals(0.3f, renderer.launcherReceiver.viewport.scale, 0f);
        assertNull(renderer.launcherReceiver.animator);
    }

    @Test
    public void withTheAnimatorADragZoomsAndOffsetsAreIgnored() throws Exception {
        // This constructor's trailing true gives the animator mode. After a surface change,
        // progress 0.3 leaves the scale at 0.5.
        GlRenderer renderer = new GlRenderer(context, () -> { }, null, true);
        renderer.onSurfaceChanged(null, 320, 480);
        new DelegatingCallback(renderer).setProgress(0.3f);
        assertEquals(0.5f, renderer.launcherReceiver.viewport.scale, 0f);

        renderer.handleTouch(touch(MotionEvent.ACTION_DOWN, 200));
        // Moving from x 200 to 168 is 32 px left on a 320 px surface.
        renderer.handleTouch(touch(MotionEvent.ACTION_MOVE, 168));
        // A drag of a tenth of the width to the left zooms to 0.6; the animator eases there.
        for (int i = 0; i < 100 && Math.abs(renderer.launcherReceiver.viewport.scale - 0.6f) > 0.001f; i++) {
            // Each round advances looper time by 16 ms and waits 20 ms of real time. After at most
            // 100 rounds the assert checks the scale.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(20);
        }
        assertEquals(0.6f, renderer.launcherReceiver.viewport.scale, 0.001f);
    }

    @Test
    public void aLauncherWithoutOffsetsSwitchesToTheAnimatorUntilItsOffsetBroadcast() {
        GlRenderer renderer = new GlRenderer(context, () -> { });
        renderer.onSurfaceChanged(null, 320, 480);
        LauncherReceiver receiver = renderer.launcherReceiver;
        renderer.handleTouch(touch(MotionEvent.ACTION_DOWN, 100));
        // A 40 px drag before any launcher offsets have arrived leaves the receiver pending.
        renderer.handleTouch(touch(MotionEvent.ACTION_MOVE, 140));
        assertTrue(receiver.pending);
        // Progress arriving while pending brings in the animator.
        new DelegatingCallback(renderer).setProgress(0.5f);
        assertNotNull(receiver.animator);

        // The launcher's offset broadcast drops the animator again and marks the receiver active.
        context.sendBroadcast(new Intent("com.velnenor.home.action.WALLPAPER_OFFSET_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(receiver.animator);
        assertTrue(receiver.active);
    }
}
