package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the uri of a scene's URL action with whatever activity handles it.
 */
public class SkinLoader {
    private final Context context;

    public SkinLoader(Context context) {
        this.context = context;
    }

    /**
     * The uri goes to ACTION_VIEW unchanged; with no activity to handle it, startActivity throws
     * ActivityNotFoundException.
     */
    public void openUri(Uri uri) {
        // The caller may be a service, so the activity gets a task of its own.
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
