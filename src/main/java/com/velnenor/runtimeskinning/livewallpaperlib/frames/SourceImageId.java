package com.velnenor.runtimeskinning.livewallpaperlib.frames;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.Typed;

import java.util.Objects;

/**
 * Pairs the full image of a scene node with its thumbnail image.
 */
public final class SourceImageId {
    public final AssetKey main;
    public final AssetKey thumb;
    private final int hash;
    public final Typed<?> mainImage, thumbImage;

    /**
     * Null arguments are rejected.
     *
     * @param main name of the full image asset.
     * @param mainImage descriptor of the full image.
     * @param thumb name of the thumbnail image asset.
     * @param thumbImage descriptor of the thumbnail image.
     */
    public SourceImageId(final AssetKey main, final Typed mainImage, final AssetKey thumb, final Typed thumbImage) {
        // Every field is non-null, so equals can dereference main and thumb directly.
        if (main == null || mainImage == null || thumb == null || thumbImage == null) {
            throw new IllegalArgumentException("Null not permitted");
        }
        this.main = main;
        this.mainImage = mainImage;
        this.thumb = thumb;
        this.thumbImage = thumbImage;
        // The hash is computed once; the fields are final, so it stays valid.
        this.hash = Objects.hash(this.main, this.thumb, this.mainImage, this.thumbImage);
    }

    /**
     * With no thumbnail, the full image also stands in for the thumbnail.
     */
    public SourceImageId(final AssetKey main, final Typed mainImage) {
        this(main, mainImage, main, mainImage);
    }

    @Override
    public String toString() {
        return "SourceImageId full=[" + this.main + "<" + this.mainImage + ">] thumb=[" + this.thumb + "<" + this.thumbImage + ">]";
    }

    @Override
    public boolean equals(final Object obj) {
        // The cached hashes are compared first, so most unequal objects are rejected cheaply.
        return obj instanceof SourceImageId
                && this.hash == ((SourceImageId)obj).hash
                && this.main.equals(((SourceImageId)obj).main)
                && this.thumb.equals(((SourceImageId)obj).thumb)
                && Objects.equals(this.mainImage, ((SourceImageId)obj).mainImage)
                && Objects.equals(this.thumbImage, ((SourceImageId)obj).thumbImage);
    }

    @Override
    public int hashCode() {
        return this.hash;
    }
}
