/*
 * Eases the wallpaper offset toward the latest target by a share of the remaining gap per elapsed
 * millisecond on each applyTo, and keeps asking for redraws until it arrives.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation2;

import android.os.SystemClock;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.ArgumentType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.InputValues;

public final class SmoothedOffsetInput extends InputSource {

	private float target = 0.5f;
	private float smoothed = 0.5f;
	private long lastTime;
	private boolean first = true;

	public SmoothedOffsetInput(UpdateListener listener) {
		super(listener);
	}

	@Override
	public final void start() {
		if (!this.started) {
			// After a restart, the next target is taken directly instead of being eased from a
			// stale value.
			this.first = true;
		}
		super.start();
	}

	public final void setTarget(float target) {
		this.target = target;
		if (this.first) {
			this.first = false;
			this.smoothed = target;
		}
		else {
			// Backdates the clock so the first step after a new target covers about 10 ms.
			this.lastTime = SystemClock.uptimeMillis() - 10;
		}
		notifyChanged();
	}
	
	@Override
	public final void applyTo(InputValues results) {
		// Ease the smoothed value towards the target
		if (this.target != this.smoothed) {
			long time = SystemClock.uptimeMillis();
			long delta = time - this.lastTime;
			this.lastTime = time;
			boolean wasLow = this.smoothed < this.target;
			// Moves 4% of the gap per millisecond: with smoothed 0.5, target 1.0 and 10 ms, it
			// lands on 0.7. At 25 ms or more the step goes past the target.
			this.smoothed += (float)delta * ((this.target - this.smoothed) * .04f);

			// Passing the target, or coming within 1e-8 of it, snaps onto the target, which stops
			// the redraw requests.
			if (wasLow != (this.smoothed < this.target) || Math.abs(this.smoothed - this.target) < 1e-8) {
				this.smoothed = this.target;
			}

			notifyChanged();
		}

		results.setFloat(ArgumentType.WALLPAPER_OFFSET, this.smoothed);
	}
}
