package com.velnenor.runtimeskinning.livewallpaperlib.skin.layout;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.AssetKey;

import java.util.Map;
import java.util.Objects;

/**
 * An outcome from the {@link LayoutLoader}.
 * An xml-loadable frame has the binary to load, and a pool of asset keys by string id.
 */
public final class LoadableFrame {
    /**
     * Path of the binary named by the Mappings tag; the pool maps each strId to its asset key.
     */
    public final String path;
    public final Map<Integer, AssetKey> pool;

    public LoadableFrame(String path, Map<Integer, AssetKey> pool) {
        this.path = path;
        this.pool = pool;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LoadableFrame that = (LoadableFrame) o;

        // Equality and hash cover both path and pool, so frames with the same binary but different
        // mappings differ.
        return Objects.equals(path, that.path)
                && Objects.equals(pool, that.pool);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(path, pool);
    }

    @Override
    public final String toString() {
        return "LoadableFrame{" +
                "path='" + path + '\'' +
                ", pool=" + pool +
                '}';
    }
}
