/*
 * Identifies one wallpaper by its name and source object. triggers and isDynamic ride along but
 * take no part in equals or hashCode, so two entries that differ only in those count as the same.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.playback;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.AssetKey;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.VideoDescriptor;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.trigger.Trigger;

import java.util.List;
import java.util.Objects;

public final class WallpaperEntry {
    private final Object source;

    final String name;

    public final List<Trigger> triggers;

    final boolean isDynamic;

    public WallpaperEntry(Object source, String name, List<Trigger> triggers, boolean isDynamic) {
        this.source = source;
        this.name = name;
        this.triggers = triggers;
        this.isDynamic = isDynamic;
    }

    @Override
    public final int hashCode() {
        // Hashes the same two fields that equals compares; a null name or source throws
        // NullPointerException.
        return Objects.hash(name, source.hashCode());
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof WallpaperEntry)) {
            return false;
        }

        WallpaperEntry params = (WallpaperEntry) other;
        return this.name.equals(params.name) && this.source.equals(params.source);
    }

    /**
     * The descriptor serves as source, so the same name with a different descriptor counts as a
     * new entry.
     */
    public static WallpaperEntry create(AssetKey assetKey, VideoDescriptor descriptor) {
        return new WallpaperEntry(
                descriptor,
                assetKey.name,
                descriptor.triggers,
                false
        );
    }
}
