/*
 * A trigger source that asks its SkinLoader to open a fixed Uri each time it is activated and does
 * nothing on deactivation.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.sources;

import android.net.Uri;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.SkinLoader;

public final class UriSource extends BaseItemSource {
    private final Uri uri;
    private final SkinLoader loader;

    public UriSource(Uri trigger, SkinLoader loader) {
        uri = trigger;
        this.loader = loader;
    }

    @Override
    public final void activate() {
        loader.openUri(uri);
    }

    @Override
    public final void deactivate() {
        // NOP
    }
}
