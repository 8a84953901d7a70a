/*
 * Watches system UI visibility by placing an invisible window on screen and forwarding whether the
 * system bars are hidden to a StateSource. setAttached toggles the window: attaching adds it,
 * installs the listener and reports the current state at once, while detaching removes the window
 * and the listener. Repeated calls with the same value do nothing.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.StateSource;

/**
 * Overlay view that reports system UI visibility changes to a {@link StateSource}.
 */
public final class VisibilityOverlayView extends View {
    private final WindowManager windowManager;
    private final StateSource overlay;
    /**
     * Tracks whether the view is currently added, so addView and removeView are each called only
     * on a real change.
     */
    private boolean attached = false;
    public VisibilityOverlayView(final Context context, final StateSource overlay) {
        super(context);
        this.overlay = overlay;
        this.windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void setAttached(final boolean attached) {
        if (this.attached == attached) {
            return;
        }
        if (!attached) {
            this.attached = false;
            windowManager.removeView(this);
            setOnSystemUiVisibilityChangeListener(null);
        } else {
            final int type;
            // From Android O on, apps must use the application overlay type instead of system
            // alert for such windows.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            } else {
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
            // The window is one pixel wide and full height, and is untouchable and unfocusable, so
            // it takes no input away from the apps below.
            final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(1, WindowManager.LayoutParams.MATCH_PARENT, type,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSPARENT);
            windowManager.addView(this, layoutParams);

            this.attached = true;
            final View.OnSystemUiVisibilityChangeListener listener = new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(final int visibility) {
                    // Hidden while low profile, hidden navigation or fullscreen is set.
                    overlay.setSystemUiHidden((visibility & (View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN)) != 0);
                }
            };
            setOnSystemUiVisibilityChangeListener(listener);
            // Reports the state right away instead of waiting for the next change.
            listener.onSystemUiVisibilityChange(getSystemUiVisibility());
        }
    }
}
