package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.playback;

public interface Playable {
    void start();

    void stop();

    void setListener(Listener listener);

    void setPlaying(boolean playing);

    interface Listener {
        void onChanged(PlaybackClock clock);

        void onStopped();
    }
}
