/*
 * Describes one video part by display size, repeat count and trigger list, and reports itself as
 * the VIDEO resource type. Value equality over all four fields lets equal descriptors stand for
 * the same part wherever they are compared or used as keys. When specs of this type are loaded,
 * the loader reserves one texture id per requested descriptor rather than a single texture.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.trigger.Trigger;

import java.util.List;
import java.util.Objects;

/** A specialized image type for addressing parts of a video. */
public final class VideoDescriptor implements Typed<VideoDescriptor> {
    /** Width in pixels. */
    public final int displayWidth;

    /** Height in pixels. */
    public final int displayHeight;

    /** Number of repetitions. */
    public final int repeatCount;

    /**
     * Compared with List.equals, so two descriptors match only if their triggers are equal and in
     * the same order.
     */
    public final List<Trigger> triggers;

    public VideoDescriptor(int displayWidth, int displayHeight, int repeatCount, List<Trigger> triggers) {
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        this.repeatCount = repeatCount;
        this.triggers = triggers;
    }

    @Override
    public ResourceType<VideoDescriptor> getType() {
        return ResourceType.VIDEO;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof VideoDescriptor) {
            VideoDescriptor desc = (VideoDescriptor)o;
            return repeatCount == desc.repeatCount
                && displayWidth == desc.displayWidth
                && displayHeight == desc.displayHeight
                && triggers.equals(desc.triggers);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, keeping equal descriptors on equal
        // hash codes.
        return Objects.hash(displayWidth, displayHeight, repeatCount, triggers);
    }

    @Override
    public String toString() {
        return "VideoDescriptor{" +
            "displaySize=" + displayWidth + "x" + displayHeight +
            ", repeat=" + repeatCount +
            ", triggers=" + triggers +
            '}';
    }
}
