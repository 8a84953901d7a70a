package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper;

import java.util.Objects;

/**
 * A snapshot of the wallpaper state that decides overlay, notification and rendering.
 */
public final class WallpaperStatus {
    public enum Usage {
        /** The foreground is drawn over other apps by the overlay. */
        ACTIVELY_USED,
        /** The foreground may go over other apps, but the wallpaper is showing now. */
        NOT_USED,
        /** The foreground stays inside the wallpaper. */
        HIDDEN
    }

    public final Usage usage;
    /** Whether the wallpaper is showing, so its renderer should run. */
    public final boolean active;
    public final EnableMode enableMode;

    public WallpaperStatus() {
        // Matches the initial StateSource: hidden, not resumed, disabled.
        this(Usage.HIDDEN, false, EnableMode.DISABLED);
    }

    public WallpaperStatus(Usage usage, boolean active, EnableMode enableMode) {
        this.usage = usage;
        this.active = active;
        this.enableMode = enableMode;
    }

    @Override
    public boolean equals(Object obj) {
        // Null and other types are unequal.
        if (!(obj instanceof WallpaperStatus)) {
            return false;
        }
        WallpaperStatus other = (WallpaperStatus) obj;
        // Two snapshots are equal when all three fields match, whatever instances they are.
        return usage == other.usage && active == other.active && enableMode == other.enableMode;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, keeping both consistent.
        return Objects.hash(usage, active, enableMode);
    }
}
