/*
 * Plays one sound file from the app's assets through a MediaPlayer, which starts preparing in the
 * background as soon as it is built. Callers drive it with seekTo and pauseAndGetPosition. A seek
 * asked for before preparation ends, or while a seek is running, is held in pendingSeek and
 * replayed from onPrepared. onSeekComplete also runs onPrepared, so playback starts only once the
 * player has reached the wanted spot. I/O errors and time-outs rebuild the player, while other
 * errors release it. Every method that reads or changes the shared state is synchronized on this
 * object.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.playback;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

import java.io.IOException;

final class AudioPlayer
        implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener {
    private final Context context;
    private final String path;
    /**
     * Null after release, after a failed rebuild, or when the asset could not be opened; each
     * public method that uses it checks for null first.
     */
    private MediaPlayer player;
    private AssetManager assets;

    /**
     * True only while the player is prepared and no seek is in flight; seekTo clears it before it
     * issues a real seek.
     */
    private boolean prepared = false;
    /**
     * -1 means none; otherwise a target in milliseconds that is applied at the next onPrepared.
     */
    private int pendingSeek = -1;
    /**
     * Only ever incremented, so at most two rebuilds happen over the life of this object.
     */
    private int retryCount = 0;

    public AudioPlayer(Context context, String soundFileName) {
        this.context = context;
        path = soundFileName;
        player = createPlayer();
    }

    public final synchronized void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public final synchronized void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (pendingSeek != -1) {
            // Cleared before calling seekTo, so that seekTo can set it again if it must issue a
            // real seek.
            int pendingSeekCopy = pendingSeek;
            pendingSeek = -1;
            seekTo(pendingSeekCopy);
        }
    }

    @Override
    public final void onSeekComplete(MediaPlayer mp) {
        // Marks the player ready again and replays the target: after a seek to 5000, if the
        // position is now within 1 ms of 5000, seekTo starts playback.
        onPrepared(mp);
    }

    @Override
    public final synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        // Up to two rebuilds for I/O errors or time-outs; anything else releases the player.
        // Returning false lets MediaPlayer also report completion.
        if (retryCount < 2 && (extra == MediaPlayer.MEDIA_ERROR_IO
                || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT)) {
            // The failed instance is released here because the next line replaces the player
            // field.
            mp.release();
            player = createPlayer();
            retryCount++;
        } else {
            release();
        }
        return false;
    }

    public final synchronized void seekTo(int positionInMilliseconds) {
        if (player != null) {
            if (prepared) {
                // Seek to position if it's moved, otherwise just play
                if (Math.abs(positionInMilliseconds - player.getCurrentPosition()) > 1) {
                    // Storing the target and clearing prepared makes the next onSeekComplete
                    // replay it, which then starts playback; calls made in between only update
                    // pendingSeek.
                    pendingSeek = positionInMilliseconds;
                    prepared = false;

                    if (player.isPlaying()) {
                        player.pause();
                    }
                    player.seekTo(positionInMilliseconds);
                } else if (!player.isPlaying()) {
                    player.start();
                }
            } else {
                // Not ready yet: only the latest target is kept, and onPrepared applies it.
                pendingSeek = positionInMilliseconds;
            }
        }
    }

    public final synchronized int pauseAndGetPosition() {
        int result = -1;
        if (player != null) {
            // A queued seek wins over the live position and is dropped so it won't replay.
            // Example: pendingSeek 4000 with the player paused returns 4000; no queued seek while
            // playing at 2500 returns 2500; neither returns -1.
            result = pendingSeek;
            pendingSeek = -1;

            if (player.isPlaying()) {
                int position = player.getCurrentPosition();
                player.pause();
                result = result != -1 ? result : position;
            }
        }
        return result;
    }

    private MediaPlayer createPlayer() {
        MediaPlayer newPlayer = new MediaPlayer();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            newPlayer.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_GAME)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build()
            );
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            // setAudioAttributes replaces this on Android 5.x+ and is deprecated in API 26.
            newPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        newPlayer.setAudioSessionId(AudioManager.AUDIO_SESSION_ID_GENERATE);
        newPlayer.setOnPreparedListener(this);
        newPlayer.setOnSeekCompleteListener(this);
        newPlayer.setOnErrorListener(this);
        newPlayer.setLooping(false);

        if (!openSource(newPlayer)) { // openSource releases the MediaPlayer when the source can't be opened
            return null;
        }

        // onPrepared sets prepared and replays any seek that was requested in the meantime.
        newPlayer.prepareAsync();
        return newPlayer;
    }

    private boolean openSource(MediaPlayer newPlayer) {
        assets = context.getAssets();
        // The descriptor is closed when the try block ends, after setDataSource has been given it;
        // the offset and declared length select this asset's slice of the file the descriptor
        // refers to.
        try (AssetFileDescriptor assetFd = assets.openFd(path)) {
            newPlayer.setDataSource(
                    assetFd.getFileDescriptor(),
                    assetFd.getStartOffset(),
                    assetFd.getDeclaredLength()
            );
            return true;
        } catch (IOException | IllegalStateException e) {
            // The new player is released here on failure, so createPlayer only returns null and
            // does not touch it again.
            newPlayer.release();
            return false;
        }
    }
}
