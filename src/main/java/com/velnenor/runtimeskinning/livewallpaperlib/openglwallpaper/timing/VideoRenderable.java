/*
 * Draws a video asset through an external OES texture that a SurfaceTexture fills. The constructor
 * wraps the texture id in a SurfaceTexture and Surface, attaches a FrameScheduler to the Playable,
 * starts a thread that opens the asset with MediaExtractor and runs VideoDecoder.decodeLoop on a
 * MediaCodec decoding into that Surface, then blocks in waitForStart. Each new frame sets
 * frameAvailable and requests a render; render latches the frame and hands its transform matrix to
 * the shader. release tears down the surface, texture, decoder and scheduler.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.timing;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.AssetKey;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.RenderRequester;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.playback.Playable;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.playback.VideoDecoder;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.ResourceType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.ShaderProgram;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.VideoDescriptor;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class VideoRenderable extends TexturedRenderable {

    /**
     * Set on the frame callback, cleared by render; getAndSet keeps one pending render request per
     * unconsumed frame.
     */
    final AtomicBoolean frameAvailable = new AtomicBoolean(false);
    /**
     * Transform of the last latched frame; all zeros until the first frame arrives.
     */
    private final float[] transformMatrix = new float[16];
    private final float[] uvs = new float[10];
    private final SurfaceTexture surfaceTexture;
    private final Surface surface;
    private final FrameScheduler scheduler;
    final VideoDecoder decoder;

    public VideoRenderable(RefCountedTexture texture, final RenderRequester requester,
                           Playable playback, AssetKey asset, VideoDescriptor video, Context context) {
        // A SurfaceTexture writes to the external texture target.
        super(ResourceType.VIDEO, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, this.handle);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        this.surfaceTexture = new SurfaceTexture(this.handle);
        this.surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
                // Only the change from false to true requests a render, so frames arriving before
                // the next draw cause a single request.
                if (!VideoRenderable.this.frameAvailable.getAndSet(true)) {
                    requester.requestRender();
                }

            }
        });
        this.surface = new Surface(this.surfaceTexture);
        // Full-frame UVs with no offset; slots 8 and 9 hold the video's display size.
        this.uvs[0] = 0.0F;
        this.uvs[1] = 0.0F;
        this.uvs[2] = 1.0F;
        this.uvs[3] = 1.0F;
        this.uvs[4] = 0.0F;
        this.uvs[5] = 0.0F;
        this.uvs[6] = 1.0F;
        this.uvs[7] = 1.0F;
        this.uvs[8] = video.displayWidth;
        this.uvs[9] = video.displayHeight;
        // decoder is assigned after the scheduler exists, so onStop checks for null in case it
        // runs first.
        this.scheduler = new FrameScheduler(video) {
            @Override
            protected final void onStop() {
                if (VideoRenderable.this.decoder != null) {
                    VideoRenderable.this.decoder.stop();
                }

            }
        };
        playback.setListener(this.scheduler);
        this.decoder = new VideoDecoder(context, asset, this.surface, this.scheduler);
        (new Thread(new Runnable() {
            @Override
            public final void run() {
                // IO and runtime failures end decoding silently; codec and extractor are always released
                try {
                    MediaCodec codec = null;
                    VideoDecoder videoDecoder = VideoRenderable.this.decoder;
                    MediaExtractor extractor = null;
                    try {
                        extractor = new MediaExtractor();
                        // The descriptor is closed once the extractor has its data source.
                        try (AssetFileDescriptor descriptor = videoDecoder.assets.openFd(videoDecoder.asset.name)) {
                            extractor.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                                    descriptor.getDeclaredLength());
                        }
                        int track = VideoDecoder.findVideoTrack(extractor);
                        // A negative index means no video track; the exception is caught below and
                        // ends the thread.
                        if (track < 0) {
                            throw new RuntimeException("No video track found in " + videoDecoder.asset);
                        }
                        extractor.selectTrack(track);
                        MediaFormat trackFormat = extractor.getTrackFormat(track);
                        // Stays -1 when the format has no duration or stores it as another type.
                        long durationUs = -1L;
                        if (trackFormat.containsKey(MediaFormat.KEY_DURATION)) {
                            try {
                                durationUs = trackFormat.getLong(MediaFormat.KEY_DURATION);
                            } catch (ClassCastException ignored) {
                            }
                        }
                        codec = MediaCodec.createDecoderByType(trackFormat.getString(MediaFormat.KEY_MIME));
                        // Decoded frames go straight to the Surface, and so to the SurfaceTexture.
                        codec.configure(trackFormat, videoDecoder.surface, null, 0);
                        codec.start();
                        videoDecoder.decodeLoop(extractor, codec, durationUs);
                    } finally {
                        // codec stays null if setup failed before it was created.
                        if (codec != null) {
                            codec.stop();
                            codec.release();
                        }
                        if (extractor != null) {
                            extractor.release();
                        }
                    }
                } catch (IOException | RuntimeException e) {
                }
            }
        }, "Video Decoder Thread")).start();
        // Blocks the constructing thread until the scheduler reports a start.
        this.scheduler.waitForStart();
    }

    @Override
    public final void fillUvs(float[] uvs) {
        System.arraycopy(this.uvs, 0, uvs, 0, 10);
    }

    @Override
    public final void render(ShaderProgram shader) {
        // Without a new frame the texture keeps its last image and the previous matrix is reused.
        if (this.frameAvailable.getAndSet(false)) {
            this.surfaceTexture.updateTexImage();
            this.surfaceTexture.getTransformMatrix(this.transformMatrix);
        }

        shader.setMatrix(ShaderProgram.ShaderVariable.UNIFORM_UV_MATRIX, this.transformMatrix);
        super.render(shader);
    }

    @Override
    public final boolean canMerge(Renderable renderable) {
        // Each video has its own texture and matrix, so it merges only with itself.
        return renderable == this;
    }

    @Override
    public final void release() {
        // Stops the decoder after releasing the surface and its texture, then asks the scheduler
        // to stop.
        super.release();
        this.surface.release();
        this.surfaceTexture.release();
        this.decoder.stop();
        this.scheduler.requestStop();
    }
}
