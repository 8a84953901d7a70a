/*
 * Robolectric tests that drive one wallpaper engine from WallpaperHost through visibility,
 * touches, lock broadcasts, notification button broadcasts and destroy. After each step they check
 * the scene's sprite modifiers, the posted notification icons, the overlay views and the media
 * player state. The helpers set a fixed order. started() makes the engine visible before drawing
 * 20 frames of a 320 by 480 surface, and every broadcast is followed by idling the main looper so
 * it is delivered before anything is checked.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.modifiers.Modifier;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.SceneNode;
import com.velnenor.runtimeskinning.res.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceBaseTest {
    /**
     * Robolectric's application, used both to fetch system service shadows and to send the
     * broadcasts the engine listens for.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Visibility is switched on before any frame is drawn, and 20 frames give the scene time to
     * load before a test inspects it.
     */
    private GlWallpaperEngine started(ServiceBase.GlEngine engine) throws Exception {
        GlWallpaperEngine gl = WallpaperHost.engineOf(engine);
        engine.onVisibilityChanged(true);
        WallpaperHost.drawFrames(gl.glView, 320, 480, 20);
        return gl;
    }

    /** The modifiers of the sample's sprite 1: offset parallax, touch pulse, lock dimming. */
    private static Modifier[] spriteModifiers(GlWallpaperEngine gl) {
        // Walks renderer, sceneRenderer, layout and groups by field name and takes drawable 0 of
        // group 0. If the sample scene reorders its groups or nodes, this returns a different
        // sprite's modifiers.
        Object layout = ReflectionHelpers.getField(ReflectionHelpers.getField(gl.glView.renderer, "sceneRenderer"), "layout");
        Object[] groups = ReflectionHelpers.getField(layout, "groups");
        SceneNode[] nodes = ReflectionHelpers.getField(groups[0], "drawables");
        return nodes[0].modifiers;
    }

    /**
     * Sends only ACTION_DOWN, with no up event, at surface pixel coordinates on the 320 by 480
     * frame the helpers draw.
     */
    private static void touch(ServiceBase.GlEngine engine, GlWallpaperEngine gl, float x, float y) throws Exception {
        long now = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The touch passes the foreground renderer, then the background one, then both get the
        // sprite touch: a frame each.
        WallpaperHost.drawFrames(gl.glView, 320, 480, 3);
    }

    @Test
    public void engineLoadsTheSampleSceneAndDrawsIt() throws Exception {
        GlWallpaperEngine gl = started(WallpaperHost.startEngine(false));
        assertTrue(WallpaperHost.drawsScene(gl.glView));
        // Three modifiers, so index 1 (touch) and index 2 (lock) used by the tests below both
        // exist.
        assertEquals(3, spriteModifiers(gl).length);
    }

    @Test
    public void touchOnSpriteActivatesItsModifierAndEmptySpaceDoesNot() throws Exception {
        ServiceBase.GlEngine engine = WallpaperHost.startEngine(false);
        GlWallpaperEngine gl = started(engine);
        // (5, 5) is near a corner and off the sprite, so no sprite is recorded in lastTouch.flags
        // and the touch modifier stays off.
        touch(engine, gl, 5, 5);
        assertEquals(0, gl.lastTouch.flags);
        assertFalse(spriteModifiers(gl)[1].isActive());

        // (160, 240) is the centre of the 320 by 480 surface, where sprite 1 lies.
        touch(engine, gl, 160, 240);
        assertEquals(1, gl.lastTouch.flags);
        assertTrue(spriteModifiers(gl)[1].isActive());
    }

    @Test
    public void lockStateReachesTheScene() throws Exception {
        ServiceBase.GlEngine engine = WallpaperHost.startEngine(false);
        GlWallpaperEngine gl = started(engine);
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        assertFalse(spriteModifiers(gl)[2].isActive());

        // The shadow's lock flag is set before SCREEN_OFF is sent. Idling delivers the broadcast,
        // and two frames carry the change into the scene before modifier 2 is read.
        shadowOf(keyguard).setKeyguardLocked(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        WallpaperHost.drawFrames(gl.glView, 320, 480, 2);
        assertTrue(spriteModifiers(gl)[2].isActive());

        // Unlocking mirrors the lock step, with USER_PRESENT as the broadcast, and modifier 2
        // turns off again.
        shadowOf(keyguard).setKeyguardLocked(false);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        WallpaperHost.drawFrames(gl.glView, 320, 480, 2);
        assertFalse(spriteModifiers(gl)[2].isActive());
    }

    /**
     * Takes the most recently posted notification, inflates its big content view into a throwaway
     * FrameLayout and returns the resource id the icon's drawable was created from. An empty
     * notification list makes the index -1 and the get throws.
     */
    private int shownIcon(int viewId) {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        ImageView icon = all.get(all.size() - 1).bigContentView.apply(app, new FrameLayout(app)).findViewById(viewId);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /**
     * Notification buttons are simulated by broadcasting their bare action string. Idling the main
     * looper delivers it before the caller asserts.
     */
    private void press(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationButtonsSetTheModeIconAndOverlay() throws Exception {
        ServiceBase.GlEngine engine = WallpaperHost.startEngine(false);
        GlWallpaperEngine gl = started(engine);
        // The engine is hidden before any button press, so each mode below is checked while
        // invisible, starting from disabled with no overlay view.
        engine.onVisibilityChanged(false);
        assertEquals(ResourceIds.DrawableIds.disable_selected, shownIcon(ResourceIds.ViewIds.notification_foreground_disable));
        assertNull(gl.foregroundView);

        // ENABLED creates and attaches the overlay. Its icon becomes selected and the disable icon
        // goes back to its default drawable.
        press("actionEnableForeground");
        assertEquals(EnableMode.ENABLED, gl.state.enableMode);
        assertEquals(ResourceIds.DrawableIds.enable_selected, shownIcon(ResourceIds.ViewIds.notification_foreground_enable));
        assertEquals(ResourceIds.DrawableIds.disable_default, shownIcon(ResourceIds.ViewIds.notification_foreground_disable));
        assertTrue(gl.foregroundView.attached);

        // ENABLED_IN_HOME keeps the overlay object but leaves it detached while the engine is
        // invisible.
        press("actionEnableHomeForeground");
        assertEquals(EnableMode.ENABLED_IN_HOME, gl.state.enableMode);
        assertEquals(ResourceIds.DrawableIds.home_selected, shownIcon(ResourceIds.ViewIds.notification_foreground_enable_home));
        assertFalse(gl.foregroundView.attached);

        // DISABLED drops the overlay entirely, so the field is null again rather than merely
        // detached.
        press("actionDisableForeground");
        assertEquals(EnableMode.DISABLED, gl.state.enableMode);
        assertEquals(ResourceIds.DrawableIds.disable_selected, shownIcon(ResourceIds.ViewIds.notification_foreground_disable));
        assertNull(gl.foregroundView);
    }

    @Test
    public void destroyRemovesTheOverlays() throws Exception {
        ServiceBase.GlEngine engine = WallpaperHost.startEngine(false);
        GlWallpaperEngine gl = started(engine);
        engine.onVisibilityChanged(false);
        press("actionEnableForeground");
        // The shadow of the engine's own window manager records added views. After the foreground
        // is enabled it holds two views, and onDestroy must remove both.
        ShadowWindowManagerImpl windows = Shadow.extract(gl.windowManager);
        assertEquals(2, windows.getViews().size());
        engine.onDestroy();
        assertTrue(windows.getViews().isEmpty());
    }

    @Test
    public void theSoundActionPlaysOnSpriteTouchAndStopsWhenLocked() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is captured. The sound is taken as the first
        // player created while the engine starts.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ServiceBase.GlEngine engine = WallpaperHost.startEngine(false);
        GlWallpaperEngine gl = started(engine);
        ShadowMediaPlayer sound = players.get(0);
        // Before any touch the sound is only prepared, not playing.
        assertEquals(ShadowMediaPlayer.State.PREPARED, sound.getState());

        touch(engine, gl, 160, 240);
        // A centre touch hits the sprite and starts playback, which awaitState polls for.
        awaitState(sound, ShadowMediaPlayer.State.STARTED);

        // Locking with SCREEN_OFF, as in lockStateReachesTheScene, must pause the playing sound.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        WallpaperHost.drawFrames(gl.glView, 320, 480, 2);
        awaitState(sound, ShadowMediaPlayer.State.PAUSED);
    }

    // Playback runs on the registry's own thread.
    private static void awaitState(ShadowMediaPlayer player, ShadowMediaPlayer.State state) throws InterruptedException {
        // Polls at most 100 times at 10 ms, about one second, then asserts. A state never reached
        // fails showing the last state seen.
        for (int i = 0; i < 100 && player.getState() != state; i++) {
            Thread.sleep(10);
        }
        assertEquals(state, player.getState());
    }

    @Test
    public void previewEngineGetsNoNotification() throws Exception {
        // The true argument marks the engine as a preview, and starting it this way must post no
        // notification at all.
        started(WallpaperHost.startEngine(true));
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
    }
}
