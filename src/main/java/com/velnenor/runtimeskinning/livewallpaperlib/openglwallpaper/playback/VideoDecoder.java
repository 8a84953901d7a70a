/*
 * Decodes the video track of a media stream with MediaCodec. decodeLoop feeds extractor samples
 * into the codec and drains decoded frames out, rendering each one through releaseOutputBuffer
 * when asked. The loop blocks its calling thread until stop is called from another thread. A
 * DecodeListener receives the shared FrameTime and FrameFlags once, at the start. It reads
 * presentation times from FrameTime and steers rendering and rewinds through FrameFlags, which the
 * loop reads for every output buffer. At end of stream the extractor rewinds to the start, so the
 * video repeats.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.playback;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.AssetKey;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public final class VideoDecoder {
    public final AssetManager assets;
    /**
     * Atomic, so a stop from another thread is seen by the loop; it is never reset, so after a
     * stop decodeLoop returns right after onStart.
     */
    private final AtomicBoolean stopped = new AtomicBoolean(false);
    private DecodeListener listener;
    public final AssetKey asset;
    public Surface surface;

    public VideoDecoder(Context context, AssetKey asset, Surface surface, DecodeListener listener) {
        this.assets = context.getAssets();
        this.asset = asset;
        this.surface = surface;
        this.listener = listener;
    }

    public final void stop() {
        stopped.set(true);
    }

    public static int findVideoTrack(MediaExtractor extractor) {
        // Scans in index order and returns the first track whose MIME type starts with video/, or
        // -1 if there is none.
        for (int i = 0, count = extractor.getTrackCount(); i < count; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                return i;
            }
        }

        return -1;
    }

    public final void decodeLoop(MediaExtractor extractor, MediaCodec codec, long startTimeUs) {
        ByteBuffer[] inputs = codec.getInputBuffers();
        boolean isEOS = false; // Video is ended
        boolean readEOS = false;
        FrameTime frameTime = new FrameTime();
        frameTime.startTimeUs = startTimeUs;
        FrameFlags frameFlags = new FrameFlags();

        listener.onStart(frameTime, frameFlags);

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Kept apart from frameTime because the end-of-stream buffer may carry no data.
        long lastPresentationTime = 0L;

        while (!stopped.get()) {
            if (!readEOS) {
                // Waits up to 10,000 µs (10 ms) for a free input buffer; a negative index just
                // skips feeding on this pass.
                int inputIndex = codec.dequeueInputBuffer(10000);
                if (inputIndex >= 0) {
                    ByteBuffer buffer = inputs[inputIndex];
                    int sampleSize = extractor.readSampleData(buffer, 0);
                    if (sampleSize < 0) { // end of stream
                        readEOS = true;
                        // Only one end-of-stream marker is queued, because readEOS stops further
                        // input until the next rewind.
                        codec.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } else {
                        // The sample's own timestamp is passed on, so output presentation times
                        // follow the stream.
                        codec.queueInputBuffer(inputIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }

            // This also waits up to 10 ms, so one pass can spend about 20 ms waiting before
            // stopped is checked again.
            int outputIndex = codec.dequeueOutputBuffer(info, 10000);
            if (outputIndex < 0) {
                // Buffers changed, format changed or try again later: only the outputs matter.
                continue;
            }

            // Buffers of size 0, such as a bare end-of-stream marker, leave presentationTime
            // unchanged.
            boolean hasData = info.size != 0;
            if (hasData) {
                lastPresentationTime = frameTime.presentationTime = info.presentationTimeUs;
            }

            boolean gotEOS = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            if (gotEOS) {
                // Example: with startTimeUs at -1 and the last frame at 4,960,000 µs, startTimeUs
                // becomes 4,960,000; later passes keep it because it is no longer -1.
                if (frameTime.startTimeUs == -1) {
                    frameTime.startTimeUs = lastPresentationTime;
                }
                isEOS = true;
            }

            if (hasData) {
                listener.onFrameDecoded();
            }

            boolean shouldRender = hasData && frameFlags.renderRequested;
            codec.releaseOutputBuffer(outputIndex, shouldRender);

            // seekRequested is not cleared here, so while it stays set the loop rewinds after
            // every frame with data.
            if ((hasData && frameFlags.seekRequested) || isEOS) {
                // Rewinds to the first sync frame, resets both end flags and flushes the codec, so
                // data queued before the rewind is dropped and decoding resumes from the start.
                extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                isEOS = false;
                readEOS = false;
                codec.flush();
            }
        }
    }

    public interface DecodeListener {
        /**
         * Called once before decoding starts with the frame time and flags used by the loop.
         * - Set flags.renderRequested to render decoded frames.
         * - Set flags.seekRequested to restart video.
         */
        void onStart(FrameTime frameTime, FrameFlags frameFlags);

        /**
         * Called for each decoded frame before its output buffer is released.
         */
        void onFrameDecoded();
    }

    /**
     * Shared with the listener; the loop reads both fields for every output buffer.
     */
    public static final class FrameFlags {
        public boolean renderRequested = false;
        public boolean seekRequested = false;
    }

    public static final class FrameTime {
        /**
         * -1 means unset, and the loop then fills it at the first end of stream.
         */
        public long startTimeUs = -1;
        /**
         * In microseconds, copied from the codec's BufferInfo for the latest frame with data.
         */
        public long presentationTime;
    }
}
