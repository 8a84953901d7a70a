package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper;

import android.content.Context;

/**
 * Collects the inputs of the wallpaper state and reports each change of the derived
 * {@link WallpaperStatus} until it is unregistered.
 */
public abstract class StateSource {
    private boolean visible;
    private boolean resumed;
    private boolean systemUiHidden;
    /**
     * Starts disabled, so the first status is HIDDEN.
     */
    private EnableMode enableMode = EnableMode.DISABLED;
    /**
     * True from construction; after unregister no setter reports any more.
     */
    private boolean registered = true;

    public StateSource(Context context) {
    }

    protected abstract void onStateChanged(WallpaperStatus newState);

    /**
     * Usage: the foreground goes over other apps only when enabled everywhere, while the wallpaper
     * is neither showing nor behind the lock screen and the other app keeps its system bars.
     */
    public final synchronized WallpaperStatus getStatus() {
        WallpaperStatus.Usage usage;
        if (enableMode == EnableMode.DISABLED) {
            usage = WallpaperStatus.Usage.HIDDEN;
        } else if (enableMode == EnableMode.ENABLED && !resumed && !visible && !systemUiHidden) {
            usage = WallpaperStatus.Usage.ACTIVELY_USED;
        } else {
            usage = WallpaperStatus.Usage.NOT_USED;
        }
        // active mirrors only resumed; visibility and system UI affect only the usage.
        return new WallpaperStatus(usage, resumed, enableMode);
    }

    public final void setVisible(boolean visible) {
        // The field is written under the lock, but the callback runs outside it, so onStateChanged
        // never runs while holding this lock.
        synchronized (this) {
            this.visible = visible;
        }
        changed();
    }

    public final void setResumed(boolean resumed) {
        synchronized (this) {
            this.resumed = resumed;
        }
        changed();
    }

    public final void setSystemUiHidden(boolean hidden) {
        synchronized (this) {
            this.systemUiHidden = hidden;
        }
        changed();
    }

    public final void setEnableMode(EnableMode mode) {
        synchronized (this) {
            this.enableMode = mode;
        }
        changed();
    }

    public final void unregister() {
        registered = false;
    }

    private void changed() {
        if (registered) {
            // A setter that writes an unchanged value still reports a status.
            onStateChanged(getStatus());
        }
    }
}
