package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation2;

import android.hardware.SensorManager;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.InputValues;

/**
 * A separate input source into the animation engine. The source applies its
 * values onto the overall {@link InputValues} and notifies its listener when
 * they change.
 */
public abstract class InputSource {
	/**
	 * Whether the source has been started.
	 */
	protected boolean started = false;

	/**
	 * Only TiltInput assigns this; it is null in the other sources.
	 */
	protected SensorManager sensorManager;

	private final UpdateListener listener;

	protected InputSource(UpdateListener listener) {
		this.listener = listener;
	}

	protected final void notifyChanged() {
		// Runs on whichever thread produced the change, such as a sensor or broadcast callback.
		listener.onUpdate();
	}

	/**
	 * Start the particular {@link InputSource}.
	 */
	public void start() {
		// Subclasses check started before calling super, so repeated start and stop calls do not
		// register or unregister twice.
		started = true;
	}

	/**
	 * Stop the particular {@link InputSource}.
	 */
	public void stop() {
		started = false;
	}

	/**
	 * Writes this source's current values into results; called for every non-null source on each
	 * apply.
	 */
	public abstract void applyTo(InputValues results);
}
