/*
 * Reports the time of day as a fraction of 24 hours. It reads the calendar when more than a second
 * of uptime has passed since the last read and extrapolates from the uptime clock in between, and
 * each applyTo asks for another redraw.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation2;

import android.os.SystemClock;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.ArgumentType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.InputValues;

import java.util.Calendar;

public final class TimeOfDayInput extends InputSource {

    private long timeOffset = 0;

    /**
     * The first applyTo finds more than a second elapsed and reads the calendar.
     */
    private long lastUpdate = -1000;

    public TimeOfDayInput(UpdateListener listener) {
    	super(listener);
    }

    @Override
    public final void applyTo(InputValues results) {

        long current = SystemClock.uptimeMillis();
        long diff = current - this.lastUpdate;

        if (diff <= 1000) {

            float time = diff + this.timeOffset;
            // Example: an offset of 43,200,000 ms (noon) plus 500 ms elapsed gives about 0.500006.
            float value = time / (24.0f * 60.0f * 60.0f * 1000.0f);
            results.setFloat(ArgumentType.TIME_OF_DAY, value);

        } else {

            this.lastUpdate = current;

            Calendar calendar = Calendar.getInstance();
            this.timeOffset = 
                    calendar.get(Calendar.HOUR_OF_DAY) * 3600000L +
                    calendar.get(Calendar.MINUTE) * 60000L +
                    calendar.get(Calendar.SECOND) * 1000L +
                    calendar.get(Calendar.MILLISECOND);

            float timeOfDay = this.timeOffset / (24 * 60 * 60 * 1000.0f);
            results.setFloat(ArgumentType.TIME_OF_DAY, timeOfDay);
        }
        
        // Notifying on each pass keeps frames coming, so the value keeps advancing.
        notifyChanged();
    }
}
