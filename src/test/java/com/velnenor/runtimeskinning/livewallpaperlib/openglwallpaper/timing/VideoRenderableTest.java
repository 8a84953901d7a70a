/*
 * Checks that constructing a VideoRenderable starts its decoding with the first frame already
 * handed to its FrameScheduler, and that construction stays fast. Robolectric's shadow extractor
 * and codec stand in for the media stack, serving a single-track 8 by 8 AVC clip for any opened
 * asset.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.timing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaFormat;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.AssetKey;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.playback.PlaybackClock;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.TextureIdPool;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.VideoDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VideoRenderableTest {
    @Test
    public void theDecoderThreadDeliversTheFirstFrameBeforeTheSpriteIsUsed() {
        Context context = RuntimeEnvironment.getApplication();
        // The host's media stack: any asset opened is a one-frame video its decoder passes through.
        DataSource.setFileDescriptorTransform((fd, offset) -> "clip");
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 8, 8);
        // KEY_DURATION is in microseconds, so the clip lasts 40 ms.
        format.setLong(MediaFormat.KEY_DURATION, 40_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("clip"), format, new byte[16]);
        // The registered decoder copies each input buffer straight to its output.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));

        long before = System.nanoTime();
        VideoRenderable video = new VideoRenderable(new RefCountedTexture(new TextureIdPool()), () -> { },
                new PlaybackClock(), new AssetKey("sample/tap.wav", 0), new VideoDescriptor(8, 8, 0, Collections.emptyList()), context);
        // ReflectionHelpers reads the private scheduler field, because the renderable exposes no
        // accessor for it.
        FrameScheduler scheduler = ReflectionHelpers.getField(video, "scheduler");
        // Both times are 0 because the first frame has already been delivered at presentation time
        // 0.
        assertEquals(0L, (long) ReflectionHelpers.<Long>getField(scheduler, "startTime"));
        assertEquals(0L, (long) ReflectionHelpers.<Long>getField(scheduler, "lastFrameTime"));
        // 250,000,000 ns is 250 ms, so the constructor must not block for long on the decoder
        // thread.
        assertTrue(System.nanoTime() - before < 250_000_000L);
        video.release();
    }
}
