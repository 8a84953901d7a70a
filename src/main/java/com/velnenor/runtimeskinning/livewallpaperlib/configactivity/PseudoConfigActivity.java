/*
 * Shows the configured wallpaper layers in a GL preview and lets the user apply this app as a
 * skin. onCreate builds a GlRenderer whose SkinLoader turns the apply-theme URI into a SkinApplier
 * call, then hands that renderer to the layout's ActivityGlView. Layer lists are read from the
 * wallpaper selector XML and pushed to the renderer on its own queue: once on the first resume and
 * again on each configuration change. Pause, resume and destroy go to both the view and the
 * renderer.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.configactivity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.velnenor.runtimeskinning.res.ResourceIds;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.RenderRequester;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.SkinLoader;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.GlRenderer;
import com.velnenor.runtimeskinning.livewallpaperlib.skin.layout.LayoutLoader;
import com.velnenor.runtimeskinning.livewallpaperlib.skin.layout.LoadableFrame;

import java.util.ArrayList;
import java.util.List;

public class PseudoConfigActivity extends Activity {

  private GlRenderer wallpaper;
  private ActivityGlView glView;
  private boolean wallpapersLoaded;

  private static final Uri APPLY_THEME_URI = Uri.parse("theme-cfg://apply-theme");

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    wallpapersLoaded = false;

    // Reads glView at call time, since it stays null until the layout is set below; a request made
    // before that is dropped.
    RenderRequester requester = new RenderRequester() {
      @Override
      public void requestRender() {
        GLSurfaceView v = glView;
        if (v != null) {
          v.requestRender();
        }
      }
    };
    wallpaper = new GlRenderer(this, requester, new SkinLoader(this) {
      @Override
      public void openUri(final Uri resourceUri) {
        // Only the exact apply-theme URI is handled here; any other URI goes to the default
        // SkinLoader handling.
        if (resourceUri.equals(APPLY_THEME_URI)) {
          applyThemeAndNotify();
        } else {
          super.openUri(resourceUri);
        }

      }
    }, true);

    setContentView(ResourceIds.LayoutIds.pseudo_config);
    glView = findViewById(ResourceIds.ViewIds.glview);
    // Uses a GLES 3 context and asks to keep the EGL context across pause, so GL resources may
    // survive a resume.
    glView.setEGLContextClientVersion(3);
    glView.setPreserveEGLContextOnPause(true);
    glView.setWallpaper(wallpaper);
  }

  private void applyThemeAndNotify() {
    if (!SkinApplier.applySkin(this)) {
      Toast.makeText(this, "Could not apply theme", Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);

    menu.add(ResourceIds.StringIds.config_action_apply_theme);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // menu.add with only a title gives the item the id Menu.NONE, which is 0, so the apply item
    // lands here; any other item id finishes the activity.
    if (item.getItemId() == 0) {
      applyThemeAndNotify();
    } else {
      finish();
    }
    return true;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    updateWallpapers(true);
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (glView != null) {
      glView.onResume();
      wallpaper.resume();
      updateWallpapers(false);
    }
  }

  private void updateWallpapers(boolean force) {
    // wallpapersLoaded limits onResume to one load, while a configuration change passes force to
    // reload, since resources can resolve differently afterwards. The list is built on the calling
    // thread; only setLayers runs on the renderer queue.
    if (!wallpapersLoaded || force) {
      wallpapersLoaded = true;
      final List<LoadableFrame> entries = listWallpapers(this);
      wallpaper.queueRunnable(new Runnable() {
        @Override
        public void run() {
          wallpaper.setLayers(entries);
        }
      });
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (glView != null) {
      glView.onPause();
      wallpaper.pause();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (wallpaper != null) {
      wallpaper.destroy();
    }
  }

  private static List<LoadableFrame> listWallpapers(Context context) {
    LayoutLoader.LoadableFrames frames = LayoutLoader.load(context, ResourceIds.XmlIds.wallpaper_selector_config);
    // In the combined list, background frames come before foreground frames; the capacity is their
    // summed size.
    List<LoadableFrame> list = new ArrayList<LoadableFrame>(frames.backgroundFrames.size() + frames.foregroundFrames.size());
    list.addAll(frames.backgroundFrames);
    list.addAll(frames.foregroundFrames);

    return list;
  }

  public static boolean hasWallpapers(Context context) {
    return !listWallpapers(context).isEmpty();
  }
}
