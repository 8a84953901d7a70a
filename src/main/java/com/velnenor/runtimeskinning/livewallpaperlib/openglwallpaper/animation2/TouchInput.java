package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation2;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.ArgumentType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.IndexedPoint;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.InputValues;

/**
 * Input source that holds the touch location.
 */
public final class TouchInput extends InputSource {

	/**
	 * Index 0 at the center, used until a location is injected.
	 */
	private IndexedPoint touchLocation = new IndexedPoint(0, 0.5f, 0.5f);

	public TouchInput(UpdateListener ent) {
		super(ent);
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
		// The X value comes from weight and the Y value from offset.
		resultMap.setFloat(ArgumentType.TOUCH_LOCATION_X, this.touchLocation.weight);
		resultMap.setFloat(ArgumentType.TOUCH_LOCATION_Y, this.touchLocation.offset);
	}
}
