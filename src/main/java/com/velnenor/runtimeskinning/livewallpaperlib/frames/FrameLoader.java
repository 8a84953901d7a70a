/*
 * Reads each listed frame asset into one shared ImageCollector. Each asset is opened from the
 * app's assets and wrapped in a Reader that has no attribute tracker. It is then handed, with that
 * frame's pool, to a SceneParser. A frame that throws IOException is skipped and the loop moves
 * on, but any other exception ends the whole load.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.frames;

import android.content.Context;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.Reader;
import com.velnenor.runtimeskinning.livewallpaperlib.skin.layout.LoadableFrame;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class FrameLoader
{
    public static ImageCollector load(Context context, List<LoadableFrame> frames)
    {
        ImageCollector collector = new ImageCollector();
        for (LoadableFrame frame : frames)
        {
            // try-with-resources closes the asset stream after each frame, whether parsing
            // finished or threw.
            try (InputStream rawInput = context.getAssets().open(frame.path))
            {
                DataInputStream dataInput = new DataInputStream(rawInput);
                Reader reader = new Reader(dataInput);
                SceneParser parser = new SceneParser(context, frame.pool);
                parser.parse(reader, collector);
            }
            catch (IOException e)
            {
                // The message is built but never reported; the frame is skipped.
                new StringBuilder("Couldn't load frame ").append(frame);
            }
        }
        return collector;
    }
}
