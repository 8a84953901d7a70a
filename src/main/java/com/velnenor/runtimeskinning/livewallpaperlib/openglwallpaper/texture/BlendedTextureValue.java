/*
 * Holds the texture blend for one slot and lets layers write it through per-mode setters during a
 * pass; the pass's result reaches value only when release runs. A setter records a new blend only
 * when it differs from the pending one, and ADD mode forces alpha0 to 1.0 on commit. After each
 * commit, the pending blend goes back to the one given at construction.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.texture;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.Assignment;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.binding.Setter;

/**
 * Blend setter that holds which textures are bound to layers and the alpha for each.
 */
public final class BlendedTextureValue implements ValueProvider<BlendedTexture> {
    private final BlendedTextureCache cache;
    /**
     * Current texture blending.
     */
    public BlendedTexture value;

    /**
     * Constructs a blend holder with the given initial value.
     */
    public BlendedTextureValue(BlendedTexture value) {

        this.value = value;

        this.cache = new BlendedTextureCache(this);
    }

    @Override
    public BlendModeSource<BlendedTexture> getSource() {

        return this.cache;
    }

    /* Cache converting an assignment into a setter */
    private final static class BlendedTextureCache extends BlendModeCache<BlendedTexture> {
        protected BlendedTexture current;
        private final BlendedTexture initialValue;
        /**
         * Mode of the most recent setValue call, so when modes are mixed the last writer decides
         * how the result is committed.
         */
        protected boolean additive;

        private final BlendedTextureValue owner;

        public BlendedTextureCache(BlendedTextureValue owner) {

            this.owner = owner;
            // Captured once; later changes to owner.value do not change the blend restored after
            // each release.
            this.initialValue = owner.value;
            this.current = this.initialValue;
        }

        @Override
        protected final Setter createSetter(final Assignment assignment) {

            return new Setter() {
                @Override
                public final void setValue(Object value) {

                    BlendedTexture casted = (BlendedTexture)value;

                    BlendedTextureCache.this.additive = assignment == Assignment.ADD;
                    // A count of 2 marks a change in this pass; once it is set, later writes
                    // replace current without comparing.
                    if (BlendedTextureCache.this.count != 2) {

                        BlendedTexture current = BlendedTextureCache.this.current;
                        if (current != null &&
                            current.textureIndex0 == casted.textureIndex0 &&
                            current.textureIndex1 == casted.textureIndex1 &&
                            current.alpha1 == casted.alpha1) {

                            // In ADD mode the committed alpha0 becomes 1.0, so an incoming alpha0
                            // of 1.0 counts as unchanged; in other modes alpha0 must match
                            // exactly.
                            float expectedAlpha0 = BlendedTextureCache.this.additive ? 1.0f : current.alpha0;
                            if (casted.alpha0 == expectedAlpha0) {
                                // Nothing changed, keep the current value
                                return;
                            }
                        }

                        // Gives release two commits. The first writes this blend into the owner,
                        // and the second writes the initial blend back unless another change comes
                        // first.
                        BlendedTextureCache.this.count = 2;
                    }

                    BlendedTextureCache.this.current = casted;
                }

                @Override
                public final void setFloat(float value) {

                    throw new UnsupportedOperationException("We don't support float values");
                }
            };
        }

        @Override
        protected final void onReleased() {

            // Example: an additive (3, 5, 0.4, 0.6) is committed as (3, 5, 1.0, 0.6), while a
            // replacing one is committed unchanged.
            if (this.additive && this.current.alpha0 != 1.0f) {
                this.owner.value = new BlendedTexture(this.current.textureIndex0, this.current.textureIndex1, 1.0f, this.current.alpha1);
            } else {
                this.owner.value = this.current;
            }

            // Resetting both fields makes the next pass compare against the initial blend in
            // replace mode.
            this.current = this.initialValue;
            this.additive = false;
        }
    }
}
