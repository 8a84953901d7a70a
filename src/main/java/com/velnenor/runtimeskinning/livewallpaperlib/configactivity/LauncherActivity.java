/*
 * Entry activity that shows the wallpaper preview when the config layout lists any wallpapers.
 * Otherwise it asks a skin picker to apply this app as a skin, with a toast if that fails.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.configactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class LauncherActivity extends Activity
{
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (PseudoConfigActivity.hasWallpapers(this)) {
            startActivity(new Intent(this, PseudoConfigActivity.class));
        } else {
            boolean applied = SkinApplier.applySkin(this);
            if (!applied) {
                Toast.makeText(this, "Could not apply theme", Toast.LENGTH_LONG).show();
            }
        }

        // Both branches reach this line, so the launcher closes straight away.
        finish();
    }
}
