/*
 * Builds loaders for video resources whose call step prepares nothing and returns a task at once.
 * getResult then creates one VideoRenderable per descriptor, each with its own RefCountedTexture,
 * driven by the Playable registered in videoSources for that key and descriptor, or by a new
 * PlaybackClock when none is registered. Since each VideoRenderable constructor issues GL calls,
 * starts a decoder thread and waits on its scheduler, getResult needs a current GL context and can
 * block.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.loader;

import android.content.Context;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.AssetKey;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.RenderRequester;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.playback.Playable;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.playback.PlaybackClock;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.playback.WallpaperEntry;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.playback.WallpaperRegistry;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.ResourceType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.TextureIdPool;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.Typed;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.VideoDescriptor;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.timing.RefCountedTexture;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.timing.Renderable;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.timing.VideoRenderable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VideoLoaderFactory implements LoaderFactory<VideoDescriptor> {

    final Context context;
    final TextureIdPool store;
    /**
     * Registry whose entries map supplies the Playable for each asset and descriptor pair.
     */
    final WallpaperRegistry videoSources;
    /**
     * Passed to every VideoRenderable so that each decoded frame can request a redraw.
     */
    final RenderRequester renderRequester;

    public VideoLoaderFactory(Context context, TextureIdPool store,
                              WallpaperRegistry videoSources, RenderRequester renderRequester) {
        this.context = context;
        this.store = store;
        this.videoSources = videoSources;
        this.renderRequester = renderRequester;
    }

    @Override
    public final ResourceType<VideoDescriptor> getType() {
        return ResourceType.VIDEO;
    }

    @Override
    public final LoadCallable createLoader(final AssetKey key, final List<VideoDescriptor> list) {
        return new LoadCallable() {

            @Override
            public final LoadTask call() {
                return new LoadTask() {

                    @Override
                    public final LoadResult getResult() {
                        Map<Typed, Renderable> renderablesMap = new HashMap<>();

                        for (VideoDescriptor descriptor : list) {
                            // Lookup key built from the asset key and this descriptor.
                            WallpaperEntry entry = WallpaperEntry.create(key, descriptor);
                            Playable playable = videoSources.entries.get(entry);
                            if (playable == null) {
                                new StringBuilder("Missing video for ").append(entry);
                                // Fallback so a video without a registered Playable still gets a
                                // renderable.
                                playable = new PlaybackClock();
                            }
                            // A separate texture per descriptor, since each video's SurfaceTexture
                            // is built on its own texture id.
                            renderablesMap.put(
                                    descriptor,
                                    new VideoRenderable(
                                            new RefCountedTexture(store),
                                            renderRequester,
                                            playable,
                                            key,
                                            descriptor,
                                            context));
                        }


                        return new LoadResult(key, renderablesMap);
                    }

                    // Nothing to free, as no data is held between call and getResult.
                    @Override
                    public final void recycle() {

                    }
                };
            }
        };
    }
}
