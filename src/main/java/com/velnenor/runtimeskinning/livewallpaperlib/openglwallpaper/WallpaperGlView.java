/*
 * Hosts GL rendering on a wallpaper engine's surface instead of a window of its own: getHolder
 * returns the engine's holder, and the view listens to that holder's callbacks. Frames are drawn
 * only on request. The main GlRenderer asks for them through its RenderRequester, and
 * setExtraRenderer asks for one when the overlay renderer changes. Input reaches the renderer
 * through the callback chain returned by getEventHandler, and runnables posted on that chain go to
 * the renderer's queue.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.callback.DelegatingCallback;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.callback.DispatchingCallback;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.callback.WallpaperCallback;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.RenderRequester;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.GlRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL view on the wallpaper engine's surface. Each frame draws the background frames with its own
 * renderer, then the extra renderer on top without clearing.
 */
public final class WallpaperGlView extends GLSurfaceView {
    private final SurfaceHolder surfaceHolder;
    final GlRenderer renderer;
    private volatile GlRenderer extraRenderer;
    private final WallpaperCallback eventHandler;

    public WallpaperGlView(Context context, SurfaceHolder surfaceHolder) {
        super(context);
        this.surfaceHolder = surfaceHolder;
        // GLSurfaceView is itself a SurfaceHolder.Callback, so registering it here makes the
        // engine surface's created, changed and destroyed events start and stop its drawing.
        surfaceHolder.addCallback(this);
        renderer = new GlRenderer(context, new RenderRequester() {
            @Override
            public void requestRender() {
                // Routes the renderer's frame requests to this view, which is the only way a frame
                // gets drawn in when-dirty mode.
                WallpaperGlView.this.requestRender();
            }
        });
        eventHandler = new DispatchingCallback(new DelegatingCallback(renderer)) {
            @Override
            public void post(Runnable runnable) {
                // Posted work is queued on the renderer rather than on the view's handler.
                renderer.queueRunnable(runnable);
            }
        };
        setEGLContextClientVersion(3);
        // Keeps the EGL context across onPause where the device allows it, so resuming need not
        // recreate GL resources.
        setPreserveEGLContextOnPause(true);
        setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                renderer.onSurfaceCreated(gl, config);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                renderer.onSurfaceChanged(gl, width, height);
                // The volatile field is read once into a local, so a concurrent
                // setExtraRenderer(null) between the check and the call cannot cause a null
                // dereference.
                GlRenderer extra = extraRenderer;
                if (extra != null) {
                    extra.onSurfaceChanged(gl, width, height);
                }
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                renderer.drawFrame(true);
                GlRenderer extra = extraRenderer;
                // The extra renderer must come second: it draws without clearing, so it only adds
                // to what the background frames left in the buffer.
                if (extra != null) {
                    extra.drawFrame(false);
                }
            }
        });
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public SurfaceHolder getHolder() {
        // The super constructor asks before the engine's holder is stored.
        return surfaceHolder != null ? surfaceHolder : super.getHolder();
    }

    public WallpaperCallback getEventHandler() {
        return eventHandler;
    }

    public void setExtraRenderer(GlRenderer extra) {
        extraRenderer = extra;
        // In when-dirty mode nothing redraws until the next request, so one frame is requested at
        // once to show or drop the extra renderer.
        requestRender();
    }

    @Override
    public void onResume() {
        super.onResume();
        renderer.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        renderer.pause();
    }

    public void release() {
        renderer.destroy();
        // The view sits on the engine's surface rather than in a window, so the detach hook, where
        // GLSurfaceView stops its GL thread, is called by hand after the renderer is destroyed.
        super.onDetachedFromWindow();
    }
}
