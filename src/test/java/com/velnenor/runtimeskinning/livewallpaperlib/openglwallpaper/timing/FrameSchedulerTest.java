package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.timing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.playback.PlaybackClock;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.playback.VideoDecoder;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.VideoDescriptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

/**
 * Drives the scheduler as the decoder thread does: one onFrameDecoded per decoded frame of a 100 ms video
 * with frames every 40 ms, played once more than its first pass (repeat 1).
 */
@RunWith(RobolectricTestRunner.class)
public class FrameSchedulerTest {
    /**
     * Shared with the scheduler through onStart. decode() rewrites the presentation time before
     * each call.
     */
    private final VideoDecoder.FrameTime time = new VideoDecoder.FrameTime();
    private final VideoDecoder.FrameFlags flags = new VideoDecoder.FrameFlags();
    private int stops;
    private final FrameScheduler scheduler = new FrameScheduler(new VideoDescriptor(8, 8, 1, Collections.emptyList())) {
        @Override
        protected void onStop() {
            stops++;
        }
    };
    private final PlaybackClock clock = new PlaybackClock();

    /** Hands one decoded frame to the scheduler on a decoder thread; the clock moves until it returns. */
    private void decode(long presentationUs) throws InterruptedException {
        time.presentationTime = presentationUs;
        // onFrameDecoded blocks until the clock reaches the frame. It therefore runs on its own
        // thread while the main looper advances in 10 ms steps, for up to 50 steps (500 ms).
        Thread decoder = new Thread(scheduler::onFrameDecoded);
        decoder.start();
        for (int i = 0; i < 50 && decoder.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            decoder.join(20);
        }
        assertFalse("the decoder thread is still waiting", decoder.isAlive());
    }

    /**
     * Reports whether onFrameDecoded is still blocked after 500 ms of looper time. requestStop()
     * then releases it so that no thread is left running.
     */
    private boolean parks(long presentationUs) throws InterruptedException {
        time.presentationTime = presentationUs;
        Thread decoder = new Thread(scheduler::onFrameDecoded);
        decoder.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        decoder.join(200);
        boolean parked = decoder.isAlive();
        scheduler.requestStop();
        decoder.join(1000);
        return parked;
    }

    /** The decoder hands over the first frame of a stopped video. */
    @Before
    public void firstFrame() throws Exception {
        time.startTimeUs = 100_000;
        scheduler.onStart(time, flags);
        // The listener is set before the first decode so that clock changes reach the scheduler.
        clock.setListener(scheduler);
        decode(0);
    }

    /** The sprite's trigger starts the clock; the decoder has sought back to the first frame. */
    private void startPlaying() throws Exception {
        clock.start();
        decode(0);
    }

    @Test
    public void aStoppedVideoShowsItsFirstFrameThenParksTheDecoder() throws Exception {
        // The first frame of a stopped video is still rendered.
        assertTrue(flags.renderRequested);
        assertTrue(parks(40_000));
        // Parking the decoder reports a single stop through onStop.
        assertEquals(1, stops);
    }

    @Test
    public void aStartedVideoIsPacedByTheClockAndStopsAfterItsRepeats() throws Exception {
        startPlaying();
        assertTrue(flags.renderRequested);
        decode(40_000);
        assertTrue(flags.renderRequested);
        // The frame at 40 000 µs is released only once the clock has run 40 ms.
        assertTrue(clock.getElapsed() >= 40);
        decode(80_000);
        // The wrap to the first frame plays the one repeat, then the next wrap parks the decoder.
        decode(0);
        assertTrue(flags.renderRequested);
        // The wrap to frame 0 comes at the 100 ms video length. The repeat's frames then fall at
        // 140 and 180 ms.
        assertTrue(clock.getElapsed() >= 100);
        decode(40_000);
        decode(80_000);
        assertTrue(clock.getElapsed() >= 180);
        assertTrue(parks(0));
    }

    @Test
    public void stoppingMidVideoSeeksBackToTheFirstFrame() throws Exception {
        startPlaying();
        decode(40_000);
        clock.stop();
        decode(80_000);
        // After the clock stops, the 80 ms frame is not shown. A seek back is requested instead,
        // and frame 0 is rendered next.
        assertFalse(flags.renderRequested);
        assertTrue(flags.seekRequested);
        decode(0);
        assertTrue(flags.renderRequested);
        assertTrue(parks(40_000));
    }
}
