package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.ArgumentType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.InputValues;

/**
 * Value input for keeping up with the current battery level and force redraws
 * when it changes
 */
public final class BatteryLevelInput extends InputSource {

	private final Context context;
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Reads the level extra against the scale extra, 100 when missing, so 57 maps to 0.57;
			// a missing level maps to 0.
			BatteryLevelInput.this.level = intent.getIntExtra("level", 0) / (float) intent.getIntExtra("scale", 100);
			notifyChanged();
		}
	};

	/**
	 * Remains 0 until the first broadcast arrives after start.
	 */
	float level = 0.0f;

	public BatteryLevelInput(UpdateListener listener, Context context) {
		super(listener);
		this.context = context;
	}

	@Override
	public final void start() {
		if (!this.started) {
			// Registers only on the first start; a second registration of the same receiver would
			// be redundant.
			IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			this.context.registerReceiver(this.receiver, filter);
		}
		super.start();
	}

	@Override
	public final void stop() {
		if (this.started) {
			// Unregisters only if registered, because unregistering an unknown receiver throws
			// IllegalArgumentException.
			this.context.unregisterReceiver(this.receiver);
		}
		super.stop();
	}

	@Override
	public final void applyTo(InputValues results) {
		results.setFloat(ArgumentType.BATTERY_LEVEL, this.level);
	}

}
