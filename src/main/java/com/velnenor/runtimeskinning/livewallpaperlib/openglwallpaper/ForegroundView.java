package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.WindowManager;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.GlRenderer;

/**
 * Translucent overlay window that draws the foreground renderer over other apps while it is
 * attached.
 */
final class ForegroundView extends GLSurfaceView {
    boolean attached;

    ForegroundView(Context context, ThemeSource skin, GlRenderer renderer) {
        super(context);
        setEGLContextClientVersion(3);
        // Eight bits per colour and alpha with no depth or stencil; the alpha channel with the
        // translucent format lets the app underneath show through.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // Keeps the GL surface above the window's own content.
        setZOrderOnTop(true);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Adds the window when it becomes active and removes it when it no longer is.
     */
    final void update(boolean active, WindowManager windowManager) {
        // The attached flag keeps addView from running twice and removeView from running on a view
        // that was never added.
        if (active && !attached) {
            windowManager.addView(this, createLayoutParams(windowManager));
            attached = true;
        } else if (!active && attached) {
            windowManager.removeView(this);
            attached = false;
        }
    }

    /**
     * A window over the whole display that takes no touches or focus.
     */
    static WindowManager.LayoutParams createLayoutParams(WindowManager windowManager) {
        Point size = new Point();
        // getRealSize includes the system bars, so the overlay spans the full display.
        windowManager.getDefaultDisplay().getRealSize(size);
        // Before Android O overlays use TYPE_SYSTEM_ALERT; from O on, other apps' overlays must
        // use TYPE_APPLICATION_OVERLAY.
        int type = Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        return new WindowManager.LayoutParams(size.x, size.y, type,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
    }
}
