/*
 * Contract for start, stop and pause control, with a listener told of clock changes and of stops.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.playback;

public interface Playable {
    void start();

    void stop();

    void setListener(Listener listener);

    void setPaused(boolean paused);

    interface Listener {
        void onChanged(PlaybackClock clock);

        void onStopped();
    }
}
