package com.velnenor.runtimeskinning.livewallpaperlib.frames;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.Objects;

/**
 * Asset name together with its density.
 */
public final class AssetKey {
    public final String name;
    public final int density;

    /**
     * @param name of the asset in the package, without the "assets/" prefix.
     * @param density of the asset; {@link TypedValue#DENSITY_DEFAULT} and
     *        {@link TypedValue#DENSITY_NONE} fall back to {@link DisplayMetrics#DENSITY_MEDIUM}.
     */
    public AssetKey(final String name, final int density) {
        this.name = name;
        // Both map to medium density, so keys written with either compare equal to medium.
        if (density == TypedValue.DENSITY_DEFAULT || density == TypedValue.DENSITY_NONE) {
            this.density = DisplayMetrics.DENSITY_MEDIUM;
        } else {
            this.density = density;
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof AssetKey)) {
            return false;
        }
        final AssetKey o = (AssetKey)obj;
        // Equality uses the stored density, so the fallback values have already been normalized
        // when keys are compared.
        return this.density == o.density && Objects.equals(this.name, o.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.name, this.density);
    }

    @Override
    public String toString() {
        return "assets/" + name + "@" + density;
    }
}
