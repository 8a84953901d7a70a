package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation2;

import android.view.MotionEvent;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.ArgumentType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.IndexedPoint;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.InputValues;

/**
 * Input source that holds the touch location.
 */
public final class TouchInput extends InputSource {

	/**
	 * A touch down at the center, used until a location is injected.
	 */
	private IndexedPoint touchLocation = new IndexedPoint(MotionEvent.ACTION_DOWN, 0.5f, 0.5f);

	public TouchInput(UpdateListener listener) {
		super(listener);
	}

	/**
	 * Inject a new touch location.
	 */
	public final synchronized void setTouchLocation(IndexedPoint newTouchLocation) {
		this.touchLocation = newTouchLocation;
		notifyChanged();
	}

	/**
	 * Apply the touch location to the results mapping.
	 */
	@Override
	public final synchronized void applyTo(InputValues resultMap) {
		resultMap.setFloat(ArgumentType.TOUCH_LOCATION_X, this.touchLocation.x);
		resultMap.setFloat(ArgumentType.TOUCH_LOCATION_Y, this.touchLocation.y);
	}
}
