/*
 * Runs the live wallpaper. Each engine builds a GlWallpaperEngine over a WallpaperGlView on its
 * own surface holder, then loads the wallpaper_selector layout into it. From then on the engine
 * forwards system callbacks to it: visibility as resume and pause, touches and the horizontal
 * offset to its event handler, and screen-off and unlock broadcasts as the keyguard state. The
 * lock receiver is registered in onCreate and has to be unregistered in onDestroy, before the
 * engine is destroyed.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.callback.WallpaperCallback;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.TouchEvent;
import com.velnenor.runtimeskinning.livewallpaperlib.skin.layout.LayoutLoader;
import com.velnenor.runtimeskinning.res.ResourceIds;

/**
 * The live wallpaper service: each engine draws the frames of {@code wallpaper_selector} with a
 * {@link GlWallpaperEngine} and forwards visibility, touches, offsets and the lock state to it.
 */
public class ServiceBase extends WallpaperService implements ThemeSource {

    @Override
    public Engine onCreateEngine() {
        // The service creates a new GlEngine on each call and keeps no reference to it, so engines
        // share only the service context.
        return new GlEngine();
    }

    public class GlEngine extends Engine {
        GlWallpaperEngine engine;
        private KeyguardManager keyguard;

        private final BroadcastReceiver lockReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both screen-off and user-present broadcasts re-read the keyguard, so the handler
                // gets the lock state as it stands after the change and does not infer it from the
                // action.
                engine.getEventHandler().setVisible(keyguard.isKeyguardLocked());
            }
        };

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            Context context = ServiceBase.this;
            keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // The lock state is read once here to seed the engine; later changes arrive only
            // through lockReceiver.
            engine = new GlWallpaperEngine(context, keyguard.isKeyguardLocked(), ServiceBase.this, isPreview(),
                    new WallpaperGlView(context, surfaceHolder));
            engine.setSelection(true, LayoutLoader.load(context, ResourceIds.XmlIds.wallpaper_selector));
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            context.registerReceiver(lockReceiver, filter);
            // Without this call the engine receives no onTouchEvent callbacks.
            setTouchEventsEnabled(true);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                engine.resume();
            } else {
                engine.pause(true);
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            TouchEvent touch = new TouchEvent(event);
            WallpaperCallback handler = engine.getEventHandler();
            // The same TouchEvent object goes both to the handler and to the TouchUpdateRunnable
            // passed along with it.
            handler.handleTouchThen(touch, new TouchUpdateRunnable(engine, touch, handler));
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {
            // Only the horizontal offset, a fraction from 0 to 1 across the home screens, is used;
            // vertical offsets, steps and pixel offsets are ignored.
            engine.getEventHandler().setProgress(xOffset);
        }

        @Override
        public void onDestroy() {
            // The receiver is removed first, so no later broadcast can call into the engine once
            // it is destroyed.
            ServiceBase.this.unregisterReceiver(lockReceiver);
            engine.destroy();
            super.onDestroy();
        }
    }
}
