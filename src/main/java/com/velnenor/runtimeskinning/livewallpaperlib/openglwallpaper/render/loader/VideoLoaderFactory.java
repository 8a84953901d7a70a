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
    final WallpaperRegistry videoSources;
    final RenderRequester decoders;

    public VideoLoaderFactory(Context context, TextureIdPool store,
                              WallpaperRegistry videoSources, RenderRequester decoders) {
        this.context = context;
        this.store = store;
        this.videoSources = videoSources;
        this.decoders = decoders;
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
                        VideoLoaderFactory factory1 = VideoLoaderFactory.this;
                        AssetKey key1 = key;
                        List<VideoDescriptor> list1 = list;
                        Map<Typed, Renderable> renderablesMap = new HashMap<>();

                        for (VideoDescriptor descriptor : list1) {
                            WallpaperEntry entry = WallpaperEntry.create(key1, descriptor);
                            Playable playable = factory1.videoSources.entries.get(entry);
                            // A missing playable entry is replaced by a new PlaybackClock, so the
                            // video still renders.
                            if (playable == null) {
                                // The built message is discarded and nothing is logged.
                                new StringBuilder("Missing video for ").append(entry);
                                playable = new PlaybackClock();
                            }
                            renderablesMap.put(
                                    descriptor,
                                    new VideoRenderable(
                                            new RefCountedTexture(factory1.store),
                                            factory1.decoders,
                                            playable,
                                            key1,
                                            descriptor,
                                            factory1.context));
                        }


                        return new LoadResult(key1, renderablesMap);
                    }

                    @Override
                    public final void recycle() {

                    }
                };
            }
        };
    }
}
