/*
 * Keeps one playback delegate for each registered WallpaperEntry and reconciles that map with
 * every set passed to update. Entries missing from the new set are removed and told to restart on
 * the main thread. Entries already present keep their delegate and its state. New entries get a
 * PlaybackClock, plus an AudioPlayer for the entry's name when the entry is dynamic. Each delegate
 * is wrapped in an ExecutorDelegate, so start, stop and setPaused run in call order on one
 * background thread, while restart and setListener run on the caller's thread.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.playback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Manages running wallpapers that are registered/unregistered.
 *
 * <p>{@link #update(Set)} will replace the current registered wallpapers. Playback will continue
 * when it needs to continue. Anything that should be cleared out will be cleared out.</p>
 */
public final class WallpaperRegistry {
    /**
     * Keyed by WallpaperEntry equality, so name and source decide identity; update, getEntries and
     * setPaused hold this object's lock while they use it.
     */
    public final Map<WallpaperEntry, ExecutorDelegate> entries = new HashMap<>();
    protected final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public WallpaperRegistry(Context context) {
        this.context = context;
    }

    public final synchronized void update(Set<WallpaperEntry> registrations) {
        // Holds the entries to remove; each one's delegate is told to restart after it leaves the
        // map.
        Set<WallpaperEntry> restart = new HashSet<>();

        // Removes missing entries
        for (WallpaperEntry existing : entries.keySet()) {
            if (!registrations.contains(existing)) {
                restart.add(existing);
            }
        }

        // Restarts all changed entries
        if (!restart.isEmpty()) {
            // The delegates are taken out while the lock is held; this list is local and final, so
            // the posted task sees exactly these even if update runs again first.
            final List<ExecutorDelegate> removed = new ArrayList<>(restart.size());
            for (WallpaperEntry existing : restart) {
                removed.add(entries.remove(existing));
            }

            // Message.obtain with a Runnable makes the main looper run it, so restart, and the
            // listener it notifies, run there asynchronously.
            handler.sendMessage(Message.obtain(handler, new Runnable() {
                @Override
                public final void run() {
                    for (ExecutorDelegate delegate : removed) {
                        delegate.restart();
                    }
                }
            }));
        }

        // Add new
        for (WallpaperEntry entry : registrations) {
            // Entries already in the map are skipped, so their running delegate and its state
            // survive the update.
            if (!entries.containsKey(entry)) {
                WallpaperDelegate delegate;
                if (entry.isDynamic) {
                    delegate = new PlaybackWallpaper(new AudioPlayer(context, entry.name));
                } else {
                    delegate = new WallpaperDelegate(new PlaybackClock());
                }

                // Delegates are only created and wrapped here; nothing in update calls start on
                // them.
                entries.put(entry, new ExecutorDelegate(delegate));
            }
        }
    }

    public final synchronized List<Map.Entry<WallpaperEntry, ? extends Playable>> getEntries() {
        // A fresh list, so callers can iterate it without holding the lock; its values are
        // ExecutorDelegates, so calls made through them still go to the executor.
        List<Map.Entry<WallpaperEntry, ? extends Playable>> list = new ArrayList<>(entries.size());
        for (Map.Entry<WallpaperEntry, ExecutorDelegate> entry : entries.entrySet()) {
            list.add(entry);
        }
        return list;
    }

    public final void shutdown() {
        // After this the executor rejects new tasks, so start, stop or setPaused on any delegate
        // throw RejectedExecutionException; the update that follows removes every entry and posts
        // its restart.
        executor.shutdown();
        update(Collections.<WallpaperEntry>emptySet());
    }

    public final synchronized void setPaused(boolean paused) {
        // Each call is queued on the executor, so the pause may take effect after this method
        // returns.
        for (ExecutorDelegate entry : entries.values()) {
            entry.setPaused(paused);
        }
    }

    private interface ControllablePlayback extends Playable {
        void restart();
    }

    /**
     * Drives a bare PlaybackClock; restart only flags the clock and tells its listener, and leaves
     * the clock active.
     */
    private class WallpaperDelegate implements ControllablePlayback {
        private final PlaybackClock clock;

        public WallpaperDelegate(PlaybackClock playbackClock) {
            clock = playbackClock;
        }

        @Override
        public void start() {
            clock.start();
        }

        @Override
        public void stop() {
            clock.stop();
        }

        @Override
        public void setListener(Playable.Listener listener) {
            clock.setListener(listener);
        }

        @Override
        public void setPaused(boolean paused) {
            clock.setPaused(paused);
        }

        @Override
        public void restart() {
            // The flag is set before the notification, so the listener sees it on the clock passed
            // to onChanged.
            clock.restartRequested = true;
            clock.notifyListener();
        }
    }

    /**
     * Adds audio to a clock-driven wallpaper: the AudioPlayer follows start, stop and pause, and
     * is released on restart.
     */
    private final class PlaybackWallpaper extends WallpaperDelegate {
        private final AudioPlayer player;
        /**
         * Tracks the last value passed to setPaused, so repeated calls with the same value do
         * nothing.
         */
        private boolean paused = false;
        /**
         * Audio position in milliseconds saved by the last pause, or -1 when there is nothing to
         * resume.
         */
        private int pausedPosition = -1;

        public PlaybackWallpaper(AudioPlayer audioPlayer) {
            super(new PlaybackClock());
            player = audioPlayer;
        }

        @Override
        public final void start() {
            super.start();
            pausedPosition = -1;
            // Starts playback at once if the player is ready and already near 0; otherwise the
            // seek is queued and onPrepared or onSeekComplete starts it.
            player.seekTo(0);
        }

        @Override
        public final void stop() {
            super.stop();
            pausedPosition = -1;
            // The returned position is discarded, so audio plays from 0 again on the next start.
            player.pauseAndGetPosition();
        }

        @Override
        public final void setListener(Listener listener) {
            super.setListener(listener);
        }

        @Override
        public final void setPaused(boolean paused) {
            // The clock is always forwarded; the field check below guards only the audio.
            super.setPaused(paused);
            if (this.paused != paused) {
                this.paused = paused;
                if (paused) {
                    // Pausing pauses the audio and remembers where it stopped.
                    pausedPosition = player.pauseAndGetPosition();
                } else if (pausedPosition != -1) {
                    // Example: a pause at 3200 ms stores 3200 and resuming seeks there; when the
                    // audio was idle with no queued seek, -1 was stored and resuming stays silent.
                    player.seekTo(pausedPosition);
                }
            }
        }

        @Override
        public final void restart() {
            super.restart();
            // Once released, the player's seekTo and pauseAndGetPosition do nothing, so this
            // delegate stays silent from then on.
            player.release();
        }
    }

    /**
     * Routes start, stop and setPaused onto the single-thread executor so they run one at a time
     * and in call order.
     */
    private final class ExecutorDelegate implements ControllablePlayback {
        final ControllablePlayback delegate;

        public ExecutorDelegate(ControllablePlayback controllablePlayback) {
            delegate = controllablePlayback;
        }

        @Override
        public final void start() {
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    delegate.start();
                }
            });
        }

        @Override
        public final void stop() {
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    delegate.stop();
                }
            });
        }

        @Override
        public final void setListener(Listener listener) {
            // We allow setting the listener to the current thread
            delegate.setListener(listener);
        }

        @Override
        public final void setPaused(final boolean paused) {
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    delegate.setPaused(paused);
                }
            });
        }

        /**
         * Only update's posted task calls this, so the clock flag and any audio release happen on
         * the main thread.
         */
        @Override
        public final void restart() {
            // Runs on the calling thread, not on the executor.
            delegate.restart();
        }
    }
}
