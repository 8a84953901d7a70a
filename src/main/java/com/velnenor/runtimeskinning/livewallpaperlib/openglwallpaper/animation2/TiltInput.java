/*
 * Turns gravity sensor readings into two tilt values centered on 0.5, remapped for the display
 * rotation read at start. It asks for a redraw only when either value moves by at least 2e-3.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation2;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.ArgumentType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.InputValues;

/**
 * Tilt input based on the gravity sensor
 */
public final class TiltInput extends InputSource implements SensorEventListener {
	private final Context context;
	private int rotation;
	private float tiltX = 0.5f;
	private float tiltY = 0.5f;

	public TiltInput(UpdateListener listener, Context context) {
		super(listener);

		this.context = context;
		this.sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	public final void start() {
		// Rotation is sampled once per start, so a later rotation change is picked up only after a
		// restart.
		this.rotation = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		Sensor sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);

		// Without a gravity sensor the source never counts as started, so stop skips unregistering
		// and applyTo keeps reporting 0.5 for both axes.
		if(sensor != null) {
			if (!this.started) {
				// Guarded by started so that repeated start calls register the listener only once.
				this.sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			}

			super.start();
		}
	}

	@Override
	public final void stop() {
		if (this.started) {
			this.sensorManager.unregisterListener(this);
		}
		super.stop();
	}

	@Override
	public final void applyTo(InputValues results) {
		results.setFloat(ArgumentType.TILT_X, this.tiltX);
		results.setFloat(ArgumentType.TILT_Y, this.tiltY);
	}

	@Override
	public void onSensorChanged(final SensorEvent event) {
		float x, y;
		// Swaps and negates the two axes so X and Y follow the rotated screen; at rotation 0, x is
		// the negated values[0] and y is values[1].
		switch(this.rotation){
			case Surface.ROTATION_90:
				x = event.values[1];
				y = event.values[0];
				break;
			case Surface.ROTATION_180:
				x = event.values[0];
				y = -event.values[1];
				break;
			case Surface.ROTATION_270:
				x = -event.values[1];
				y = -event.values[0];
				break;
			default:
				x = -event.values[0];
				y = event.values[1];
				break;
		}

		// Each axis is compared before and after its assignment. A reading of 9.82 maps to 1.0, 0
		// maps to 0.5 and -9.82 maps to 0.
		boolean updated = this.tiltX != (this.tiltX = applyThreshold(this.tiltX, x / 19.64f + .5f));
		updated |= this.tiltY != (this.tiltY = applyThreshold(this.tiltY, y / 19.64f + .5f));
		if(updated) {
			notifyChanged();
		}
	}

	private static float applyThreshold(float old, float value) {
		// Changes smaller than 2e-3 keep the old value, so small sensor jitter does not cause
		// redraws.
		return Math.abs(old - value) < 2e-3f ? old : value;
	}

	@Override
	public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
	}
}
