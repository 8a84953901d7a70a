/*
 * Extends the base wallpaper with a foreground layer drawn by its own renderer. That layer is
 * shown either in a separate ForegroundView window or, when that window is not active, as an extra
 * renderer on the wallpaper view. A StateListener turns status updates into main-thread calls to
 * refreshState. refreshState uses usage and the active flag to switch the foreground window, the
 * visibility overlay and foreground rendering on or off, and rebuilds the enable-mode notification
 * when the mode changes. Render requests and event callbacks go to whichever surface currently
 * owns the foreground layer, and destroy takes each of these down in turn.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.velnenor.runtimeskinning.res.ResourceIds;
import com.velnenor.runtimeskinning.livewallpaperlib.util.VisibilityOverlayView;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.callback.CompositeCallback;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.callback.DelegatingCallback;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.callback.DispatchingCallback;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.callback.WallpaperCallback;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.RenderRequester;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.GlRenderer;
import com.velnenor.runtimeskinning.livewallpaperlib.skin.layout.LayoutLoader;
import com.velnenor.runtimeskinning.livewallpaperlib.skin.layout.LoadableFrame;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class GlWallpaperEngine extends BaseWallpaperEngine {
    final StateListener stateHandler;
    final GlRenderer foregroundRenderer;
    final WindowManager windowManager;
    /**
     * Last status applied by refreshState; it starts as a fresh WallpaperStatus so that equals has
     * something to compare against.
     */
    WallpaperStatus state = new WallpaperStatus();
    ForegroundView foregroundView;
    /**
     * True only while usage is ACTIVELY_USED; it decides which view gets render requests and
     * whether the wallpaper view hosts the foreground renderer.
     */
    boolean foregroundActive;
    protected final ThemeSource skinProvider;
    private VisibilityOverlayView visibilityOverlay;
    private final ForegroundNotifier notifier;

    /**
     * Foreground renderer that makes sure creation and sizing have run before it draws, even if
     * the surface callbacks came in another order or not at all.
     */
    private final class WallpaperRenderer extends GlRenderer {
        private boolean created = false, sized = false;

        public WallpaperRenderer(Context context, RenderRequester requestor) {
            super(context, requestor);
        }

        @Override
        public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // created allows one surface setup per renderer, so a later surface creation does not
            // run it again.
            if (!created) {
                super.onSurfaceCreated(gl, config);
                created = true;
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            if (!created) {
                onSurfaceCreated(null, null);
            }

            super.onSurfaceChanged(gl, width, height);
            sized = true;
        }

        @Override
        public boolean drawFrame(boolean clear) {
            // A first draw with no size yet takes the wallpaper view's current width and height;
            // with no view attached it draws nothing and returns false.
            if (!sized) {
                if (glView == null) {
                    return false;
                } else {
                    onSurfaceChanged(null, glView.getWidth(), glView.getHeight());
                }
            }

            return super.drawFrame(clear);
        }
    }

    private final class StateListener extends StateSource implements Runnable {
        private WallpaperStatus pendingState;
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * While true, status changes are dropped entirely; the constructor sets it during setup.
         */
        boolean suppressed;

        public StateListener(Context context) {
            super(context);
        }

        @Override
        protected void onStateChanged(WallpaperStatus newState) {
            if (!suppressed) {
                pendingState = newState;
                // Apply state changes on the main thread
                if (handler.getLooper() == Looper.myLooper()) {
                    run();
                } else {
                    // The same Runnable is posted each time, so several changes made before it
                    // runs collapse to the latest pendingState; later runs find it equal to state
                    // and skip.
                    handler.post(this);
                }
            }
        }

        @Override
        public void run() {
            WallpaperStatus changedState = pendingState;
            if (!state.equals(changedState)) {
                state = changedState;
                refreshState();
            }
        }

        public void syncState() {
            // Takes the status directly and refreshes without the equality check, so the first
            // sync always applies.
            state = pendingState = getStatus();
            refreshState();
        }
    }

    public GlWallpaperEngine(Context context, boolean deviceLocked, ThemeSource skinProvider, boolean preview, WallpaperGlView view) {
        // deviceLocked also serves as the base's initial visible flag.
        super(context, deviceLocked, view);

        foregroundRenderer = new WallpaperRenderer(context, new RenderRequestRouter());
        foregroundRenderer.setDeviceLocked(deviceLocked);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.skinProvider = skinProvider;
        stateHandler = new StateListener(this.context);
        // Suppression covers the setup calls below, so no refreshState runs before notifier is
        // assigned; syncState then applies the resulting status once.
        stateHandler.suppressed = true;
        // The layer is visible from the start when locked or in preview; a preview also gets no
        // notifier and a DISABLED enable mode.
        stateHandler.setVisible(deviceLocked || preview);
        if (!preview) {
            notifier = new ForegroundNotifier(this.context, stateHandler);
        } else {
            notifier = null;
            stateHandler.setEnableMode(EnableMode.DISABLED);
        }
        stateHandler.suppressed = false;
        stateHandler.syncState();
    }

    @Override
    public final WallpaperGlView detachGlView() {
        // Status updates are unregistered first, so no new ones arrive during the detach; the base
        // pauses the view, so a view must still be attached.
        stateHandler.unregister();
        WallpaperGlView view = super.detachGlView();
        if (view != null) {
            // The detached view stops drawing the foreground renderer.
            view.setExtraRenderer(null);
        }
        return view;
    }

    @Override
    public final void resume() {
        super.resume();
        // The resumed flag is reported to the status source after the view itself has resumed, and
        // in pause after it has paused.
        stateHandler.setResumed(true);
    }

    @Override
    public final void pause(boolean isCompletelyHiddenNow) {
        super.pause(isCompletelyHiddenNow);
        stateHandler.setResumed(false);
    }

    @Override
    public final void destroy() {
        super.destroy();
        stateHandler.unregister();
        // A state change posted before unregister would otherwise refresh the destroyed engine.
        stateHandler.handler.removeCallbacks(stateHandler);
        // Once the view and status updates are stopped, the renderer, the foreground window and
        // the overlay are taken down. Then the notifier stops listening and notification id 9, the
        // one refreshState posts, is cancelled.
        foregroundRenderer.destroy();
        if (foregroundView != null) {
            foregroundView.update(false, windowManager);
        }
        if (visibilityOverlay != null) {
            visibilityOverlay.setAttached(false);
        }
        if (notifier != null) {
            notifier.setListening(false);
            // With enabled false, no later refreshState can post the notification again.
            notifier.enabled = false;
            ((NotificationManager) notifier.context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(9);
        }

    }

    private final class RenderRequestRouter implements RenderRequester {
        @Override
        public void requestRender() {
            // While foregroundActive is set, the foreground window draws the layer; otherwise the
            // wallpaper view draws it through its extra renderer.
            GLSurfaceView view = (foregroundActive ? foregroundView : glView);
            if (view != null) {
                view.requestRender();
            }
        }
    }

    @Override
    public final WallpaperCallback getEventHandler() {
        // Each call builds a new composite, pairing the foreground forwarder with the base
        // handler; the base handler is the view's handler, or the shared NullCallback once
        // detached.
        return new CompositeCallback(new WallpaperCallback[] {new RenderEventForwarder(), super.getEventHandler()});
    }

    final synchronized void refreshState() {
        boolean showForeground, render, showWallpaper;

        // ACTIVELY_USED shows and renders an active foreground window. NOT_USED keeps the window
        // shown but inactive and renders only if state.active is set. Any other usage removes the
        // window, with rendering still following state.active.
        switch (state.usage) {
            case ACTIVELY_USED:
                showForeground = render = foregroundActive = true;
                break;
            case NOT_USED:
                showForeground = true;
                render = state.active;
                foregroundActive = false;
                break;
            default:
                showForeground = false;
                render = state.active;
                foregroundActive = false;
                break;
        }

        if (showForeground) {
            // The window is created lazily and reused while shown; once hidden it is dropped, and
            // a new one is built next time.
            if (foregroundView == null) {
                foregroundView = new ForegroundView(context, skinProvider, foregroundRenderer);
            }
            foregroundView.update(foregroundActive, windowManager);
        } else if (foregroundView != null) {
            foregroundView.update(false, windowManager);
            foregroundView = null;
        }

        // The overlay is attached exactly when the foreground is shown: it is created on the way
        // in and detached and dropped on the way out.
        if (showForeground != (visibilityOverlay != null)) {
            VisibilityOverlayView changed;
            if (visibilityOverlay != null) {
                changed = visibilityOverlay;
                visibilityOverlay = null;
            } else {
                visibilityOverlay = changed = new VisibilityOverlayView(context, stateHandler);
            }
            changed.setAttached(showForeground);
        }

        // No notification work happens in preview, where notifier is null, or while the notifier
        // is not enabled.
        if (notifier != null) {
            // Rebuild the foreground notification only when the enable mode changed
            if (notifier.enabled) {
                EnableMode mode = state.enableMode;
                if (notifier.mode != mode) {
                    notifier.mode = mode;
                    int disableIcon = ResourceIds.DrawableIds.disable_default;
                    int homeIcon = ResourceIds.DrawableIds.home_default;
                    int enableIcon = ResourceIds.DrawableIds.enable_default;
                    int titleId;
                    int bodyId;
                    // Each icon starts as its default, and the one matching the mode gets its
                    // selected variant. For example, ENABLED_IN_HOME selects the home icon and,
                    // like DISABLED, shows the enable title and body; ENABLED shows the disable
                    // texts instead.
                    if (mode == EnableMode.ENABLED) {
                        titleId = ResourceIds.StringIds.foreground_notification_disable_title;
                        bodyId = ResourceIds.StringIds.foreground_notification_disable_body;
                        enableIcon = ResourceIds.DrawableIds.enable_selected;
                    } else {
                        if (mode == EnableMode.DISABLED) {
                            disableIcon = ResourceIds.DrawableIds.disable_selected;
                        } else {
                            homeIcon = ResourceIds.DrawableIds.home_selected;
                        }
                        titleId = ResourceIds.StringIds.foreground_notification_enable_title;
                        bodyId = ResourceIds.StringIds.foreground_notification_enable_body;
                    }
                    // The three buttons and the dismissal each broadcast their own action string
                    // from this context.
                    PendingIntent disableIntent = PendingIntent.getBroadcast(notifier.context, 0,
                            new Intent("actionDisableForeground"), 0);
                    PendingIntent enableIntent = PendingIntent.getBroadcast(notifier.context, 0,
                            new Intent("actionEnableForeground"), 0);
                    PendingIntent enableHomeIntent = PendingIntent.getBroadcast(notifier.context, 0,
                            new Intent("actionEnableHomeForeground"), 0);
                    PendingIntent dismissIntent = PendingIntent.getBroadcast(notifier.context, 0,
                            new Intent("actionDismissNotification"), 0);
                    RemoteViews views = new RemoteViews(notifier.context.getPackageName(),
                            ResourceIds.LayoutIds.notification_foreground);
                    views.setTextViewText(ResourceIds.ViewIds.notification_foreground_title,
                            notifier.context.getString(titleId));
                    views.setTextViewText(ResourceIds.ViewIds.notification_foreground_body,
                            notifier.context.getString(bodyId));
                    views.setImageViewResource(ResourceIds.ViewIds.notification_foreground_disable, disableIcon);
                    views.setImageViewResource(ResourceIds.ViewIds.notification_foreground_enable_home, homeIcon);
                    views.setImageViewResource(ResourceIds.ViewIds.notification_foreground_enable, enableIcon);
                    views.setOnClickPendingIntent(ResourceIds.ViewIds.notification_foreground_disable, disableIntent);
                    views.setOnClickPendingIntent(ResourceIds.ViewIds.notification_foreground_enable, enableIntent);
                    views.setOnClickPendingIntent(ResourceIds.ViewIds.notification_foreground_enable_home,
                            enableHomeIntent);
                    NotificationManager notificationManager =
                            (NotificationManager) notifier.context.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification.Builder builder;
                    // From Android O a channel is required, so a low-importance channel is created
                    // and the builder is bound to it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationManager.createNotificationChannel(
                                new NotificationChannel("wallpaper", "Wallpaper", NotificationManager.IMPORTANCE_LOW));
                        builder = new Notification.Builder(notifier.context, "wallpaper");
                    } else {
                        builder = new Notification.Builder(notifier.context);
                    }
                    builder.setSmallIcon(ResourceIds.DrawableIds.ic_style_white_24dp)
                            .setContentTitle(notifier.context.getString(titleId))
                            .setContentText(notifier.context.getString(bodyId))
                            .setPriority(Notification.PRIORITY_MIN)
                            .setDeleteIntent(dismissIntent)
                            .setAutoCancel(false);
                    Notification notification = builder.build();
                    // The custom button layout is set as the expanded view after build, then
                    // posted under id 9, the same id destroy cancels.
                    notification.bigContentView = views;
                    notificationManager.notify(9, notification);
                }
            }
        }

        WallpaperGlView view = this.glView;
        if (view != null) {
            // While the foreground window is active, the wallpaper view drops the extra renderer
            // so the layer is not drawn twice; otherwise the view draws the layer itself.
            if (this.foregroundActive) {
                view.setExtraRenderer(null);
            } else {
                view.setExtraRenderer(this.foregroundRenderer);
            }
        }

        // The foreground renderer runs only while render is set and is paused in every other
        // state.
        if (render) {
            foregroundRenderer.resume();
        } else {
            foregroundRenderer.pause();
        }
    }

    @Override
    public final void setSelection(boolean currentSkin, LayoutLoader.LoadableFrames currentConfig) {
        if (this.foregroundRenderer != null) {
            // Foreground frames go to the foreground renderer's handler; background frames reach
            // the wallpaper view through the base.
            new RenderEventForwarder().updateEntries(currentSkin, currentConfig.foregroundFrames);
        }
        super.setSelection(currentSkin, currentConfig);
    }

    /**
     * Event handler for the foreground renderer: post runs work on that renderer's queue, and
     * visibility changes are also reported to the status listener.
     */
    private final class RenderEventForwarder extends DispatchingCallback {
        public RenderEventForwarder() {
            super(new DelegatingCallback(GlWallpaperEngine.this.foregroundRenderer));
        }

        @Override
        public void post(Runnable runnable) {
            GlWallpaperEngine.this.foregroundRenderer.queueRunnable(runnable);
        }

        @Override
        public void setVisible(boolean visible) {
            super.setVisible(visible);
            GlWallpaperEngine.this.stateHandler.setVisible(visible);
        }

        @Override
        public void updateEntries(boolean currentSkin, List<LoadableFrame> list) {
            ForegroundView foregroundView = GlWallpaperEngine.this.foregroundView;
            if (foregroundView != null) {
                // For the current skin, an attached foreground window gets fresh layout params
                // before the entries are passed on.
                if (currentSkin) {
                    WindowManager wm = GlWallpaperEngine.this.windowManager;
                    if (foregroundView.attached) {
                        wm.updateViewLayout(foregroundView, ForegroundView.createLayoutParams(wm));
                    }
                }
            }

            super.updateEntries(currentSkin, list);
        }
    }
}
