/*
 * Chooses between driving the viewport with a ZoomAnimator and listening for an offset-changed
 * broadcast. With animation enabled, or when the default home activity belongs to certain launcher
 * packages, it creates the animator and sets stopped. Otherwise it registers itself once for the
 * broadcast, and each broadcast drops any animator and marks the receiver active.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

public final class LauncherReceiver extends BroadcastReceiver {
    final Context context;
    public final Viewport viewport;
    /**
     * Guards registerReceiver so that repeated refresh calls register this receiver only once.
     */
    boolean registered;
    private final boolean enabled;
    public ZoomAnimator animator;
    public boolean stopped;
    public boolean active;
    public boolean pending;
    float lastTouchX;

    public LauncherReceiver(Context context, Viewport viewport, boolean enableAnim) {
        this.registered = false;
        this.animator = null;
        this.stopped = false;
        this.active = true;
        this.pending = false;
        this.lastTouchX = 0.0f;
        this.context = context;
        this.viewport = viewport;
        this.enabled = enableAnim;
        refresh();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        reset();
    }

    final void refresh() {
        if (this.enabled) {
            this.stopped = true;
            start();
            return;
        }
        reset();
        PackageManager pm = this.context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // With no resolvable home activity, stopped keeps its value and the code falls through to
        // registering.
        if (!(info == null || info.activityInfo == null)) {
            String defaultLauncher = info.activityInfo.packageName;
            if (defaultLauncher != null && (defaultLauncher.contains("com.nttdocomo") ||
                    defaultLauncher.contains("com.sec.android.app.launcher"))) {
                this.stopped = true;
                start();
                return;
            }
            this.stopped = false;
        }

        if (!this.registered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.velnenor.home.action.WALLPAPER_OFFSET_CHANGED");
            this.context.registerReceiver(this, intentFilter);
            this.registered = true;
        }
    }

    /**
     * Marks the receiver active and cancels any animator, whose loop ends at its next canStep
     * check.
     */
    public final void reset() {
        this.active = true;
        this.pending = false;
        if (this.animator != null) {
            this.animator.cancel();
            this.animator = null;
        }
    }

    /**
     * Keeps an existing animator rather than replacing it, and clears active and pending.
     */
    public final void start() {
        if (this.animator == null) {
            this.animator = new ZoomAnimator(this.viewport);
        }
        this.pending = false;
        this.active = false;
    }

    /**
     * Unlike reset, this leaves active false after dropping the animator.
     */
    public final void stop() {
        if (this.animator != null) {
            this.animator.cancel();
            this.animator = null;
        }
        this.pending = false;
        this.active = false;
    }
}
