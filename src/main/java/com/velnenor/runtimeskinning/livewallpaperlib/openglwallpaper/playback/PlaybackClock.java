package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.playback;

import android.os.SystemClock;

/**
 * A simple clock that tells you how long you've been playing.
 *
 * <p>Will start with a start. And stop with a stop (that way you can suspend and resume).</p>
 */
public final class PlaybackClock implements Playable {
    public boolean active;
    /**
     * Holds the elapsed time frozen at the moment paused became true.
     */
    public long elapsed;
    public boolean paused;
    public boolean restartRequested;
    public long startTime;
    private Listener listener;

    final void notifyListener() {
        if (listener != null) {
            listener.onChanged(this);
        }
    }

    public final long getElapsed() {
        // When inactive it reads 0; when paused is true it returns the frozen value; otherwise it
        // counts from startTime. Example: startTime 1000, now 1500, gives 500.
        return !active ? 0 : paused ? elapsed : (SystemClock.uptimeMillis() - startTime);
    }

    @Override
    public final void setPaused(boolean newPaused) {
        if (paused != newPaused) {
            if (newPaused) {
                elapsed = getElapsed();
            } else {
                // Shifts startTime so counting resumes from the frozen value. Example: elapsed
                // 500, now 9000, gives startTime 8500.
                startTime = SystemClock.uptimeMillis() - elapsed;
            }

            paused = newPaused;
            notifyListener();
        }
    }

    @Override
    public final void start() {
        active = true;
        startTime = SystemClock.uptimeMillis();
        elapsed = 0;
        if (listener != null) {
            // onStopped fires before onChanged, so listeners can reset before they see the new
            // start time.
            listener.onStopped();
        }

        notifyListener();
    }

    @Override
    public final void stop() {
        active = false;
        notifyListener();
    }

    @Override
    public final void setListener(Listener l) {
        listener = l;
        // The new listener gets the current state at once.
        notifyListener();
    }
}
