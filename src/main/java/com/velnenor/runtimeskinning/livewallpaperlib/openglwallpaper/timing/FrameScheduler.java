package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.timing;

import android.os.SystemClock;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.playback.Playable;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.playback.PlaybackClock;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.playback.VideoDecoder;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.VideoDescriptor;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Paces frame rendering against the playback clock
 */
@SuppressWarnings("WeakerAccess")
public abstract class FrameScheduler implements Playable.Listener, VideoDecoder.DecodeListener {
    private final VideoDescriptor video;
    private final PlaybackClock clock = new PlaybackClock();
    private VideoDecoder.FrameTime frameClock;
    private VideoDecoder.FrameFlags frameState;
    private long lastFrameTime = -1L;
    private boolean skipFrame;
    private final AtomicBoolean resetRequested = new AtomicBoolean(false);
    private volatile long startTime = -1L;
    private int frameCount = 0;
    private final AtomicBoolean stopRequested = new AtomicBoolean();

    /**
     * @param video the video descriptor
     */
    public FrameScheduler(VideoDescriptor video) {
        this.video = video;
    }

    /**
     * Stores the frame time and flags used by {@link #onFrameDecoded()}
     *
     * @param time  the frame time clock
     * @param flags frame flags
     */
    @Override
    public final void onStart(VideoDecoder.FrameTime time, VideoDecoder.FrameFlags flags) {
        this.frameClock = time;
        this.frameState = flags;
    }

    /**
     * Blocks until the current frame is due, then sets the frame flags
     */
    @Override
    public final synchronized void onFrameDecoded() {
        // The first onFrameDecoded after a reset latches the current frame as the loop start; later
        // calls compare against it to detect a wrap back to the first frame.
        if (this.startTime == -1) {
            this.startTime = this.frameClock.presentationTime;
            this.resetRequested.set(this.clock.active);
            skipFrame = false;
            // Wakes waitForStart, which blocks until startTime leaves -1.
            this.notifyAll();
        } else {
            // Reaching the start timestamp again without a seek means the stream looped; the frame
            // is held until the repeat count allows it.
            this.skipFrame = !this.frameState.seekRequested && this.frameClock.presentationTime == this.startTime;
        }
        // Sync-point
        while (true) {
            try {
                // Restart or stop wins over every other state: onStop runs once and both
                // flags are cleared so the decoder neither renders nor seeks.
                if (this.clock.restartRequested || this.stopRequested.get()) {
                    this.onStop();
                    this.frameState.renderRequested = false;
                    this.frameState.seekRequested = false;
                    break;
                }

                // While inactive the scheduler parks on the first frame; it seeks back to it once
                // and then waits for onChanged or requestStop.
                if (!this.clock.active) {
                    // Wallpaper inactive
                    if (this.lastFrameTime == this.startTime) {
                        // Already showing the first frame, so wait
                        this.wait();
                    } else {
                        // Move to the first frame
                        this.updateFrameState();
                        break;
                    }
                } else if (this.resetRequested.getAndSet(false)) {
                    // Playback has just restarted
                    this.frameCount = 0;
                    this.updateFrameState();
                    break;
                } else if (this.clock.paused) {
                    this.wait();
                } else {
                    // Regular playback
                    if (this.skipFrame) {
                        // Once frameCount reaches repeatCount the loop is exhausted and the thread
                        // waits; otherwise one more pass begins.
                        if (this.video.repeatCount == this.frameCount) {
                            this.wait();
                            continue;
                        } else {
                            this.skipFrame = false;
                            this.frameCount++;
                        }
                    }

                    // Elapsed milliseconds converted to microseconds to match presentationTime.
                    long t = this.clock.getElapsed() * 1000; // microseconds
                    // The expected presentation timestamp
                    long presentationTime = this.frameClock.presentationTime + this.frameCount * this.frameClock.startTimeUs;
                    // Sleep length is rounded up to whole milliseconds so the frame is never woken
                    // early, e.g. 1500 us sleeps 2 ms.
                    if (presentationTime > t) {
                        // Next frame is not yet due
                        Thread.sleep((presentationTime - t + 999) / 1000);
                    } else {
                        // Frame is due
                        this.frameState.renderRequested = true;
                        this.frameState.seekRequested = false;
                        break;
                    }
                }
            } catch (InterruptedException ignored) {
            }
        }

        // Records only frames actually rendered, so the inactive branch can tell whether the first
        // frame is already showing.
        if (this.frameState.renderRequested) {
            this.lastFrameTime = this.frameClock.presentationTime;
        }
    }

    /**
     * Only the first frame is rendered; any other frame asks the decoder to seek back instead.
     */
    private void updateFrameState() {
        boolean firstFrame = (this.frameClock.presentationTime == this.startTime);
        this.frameState.renderRequested = firstFrame;
        this.frameState.seekRequested = !firstFrame;
    }

    /**
     * Copies the new playback clock state and wakes up waiting threads
     *
     * @param newClock the changed playback clock
     */
    @Override
    public final synchronized void onChanged(PlaybackClock newClock) {
        this.clock.active = newClock.active;
        this.clock.paused = newClock.paused;
        this.clock.startTime = newClock.startTime;
        this.clock.elapsed = newClock.elapsed;
        this.clock.restartRequested = newClock.restartRequested;
        // Wakes onFrameDecoded so it re-evaluates the new active, paused and restart state.
        this.notifyAll();
    }

    /**
     * Requests a playback reset
     */
    @Override
    public final synchronized void onStopped() {
        this.resetRequested.set(true);
    }

    protected abstract void onStop();

    /**
     * Waits at most 250 ms for the first frame to arrive
     */
    public final synchronized void waitForStart() {
        long start = SystemClock.uptimeMillis();
        long maxDelay = 250L;
        // Loops to survive spurious wakeups, recomputing the remaining time so the total wait
        // stays at most 250 ms.
        while (this.startTime == -1L) {
            long now = SystemClock.uptimeMillis() - start;
            if (now >= maxDelay) {
                break;
            }
            long timeout = maxDelay - now;
            try {
                wait(timeout);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Sets the flag under the monitor and notifies so a thread waiting in onFrameDecoded exits its
     * loop.
     */
    public final synchronized void requestStop() {
        this.stopRequested.set(true);
        this.notifyAll();
    }
}
