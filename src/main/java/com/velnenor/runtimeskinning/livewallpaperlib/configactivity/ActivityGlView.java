package com.velnenor.runtimeskinning.livewallpaperlib.configactivity;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.TouchEvent;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.GlRenderer;

/**
 * GL view for the config activity that forwards touches to a GlRenderer and turns flag
 * changes into sprite start and end events.
 */
public class ActivityGlView extends GLSurfaceView {

  private GlRenderer wallpaper;
  private TouchEvent lastTouch;

  public ActivityGlView(Context context) {
    super(context);
  }

  public ActivityGlView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setWallpaper(GlRenderer wallpaper) {
    super.setRenderer(wallpaper);
    this.wallpaper = wallpaper;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (wallpaper != null) {
      // The event is already relative to this view, as the renderer's surface is.
      // Touch handling runs on the renderer's queue, so lastTouch is only read and written there.
      // The event is copied first, as the framework reuses it once this call returns.
      final TouchEvent current = new TouchEvent(event);
      wallpaper.queueRunnable(new Runnable() {
        @Override
        public void run() {
          wallpaper.handleTouch(current);

          // Emit an end event for the previous touch and a start event for the new one when the flags change
          if (lastTouch == null || current.flags != lastTouch.flags) {
            if (lastTouch != null && lastTouch.flags != 0) {
              // Marks the end of the previous non-zero flagged touch, always before the new start
              // event.
              wallpaper.handleSpriteTouch(new TouchEvent(lastTouch, MotionEvent.ACTION_UP));
            }
            if (current.flags != 0) {
              wallpaper.handleSpriteTouch(new TouchEvent(current, MotionEvent.ACTION_DOWN));
            }
          }
          lastTouch = current;
        }
      });
      // Touches are consumed only once a wallpaper is set; before that they fall through to the
      // caller.
      return true;
    }

    return false;
  }
}
