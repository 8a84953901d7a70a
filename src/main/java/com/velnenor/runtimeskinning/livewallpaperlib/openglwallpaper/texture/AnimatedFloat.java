package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.texture;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.Assignment;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.binding.Setter;

/**
 * Container of a float value that is updated through assignment mode setters
 */
public final class AnimatedFloat implements ValueProvider<Float> {

    /* Internally caches the values set during a pass */
    private final FloatModeCache cache;

    /**
     * Constructs a float value with no listener.
     *
     * @param value The initial value for the float.
     */
    public AnimatedFloat(float value) {

        // No listener, so value changes are published silently.
        this(value, null);
    }

    /**
     * Constructs a float value with a listener.
     *
     * @param value The initial value for the float.
     * @param listener Static change listener. Can be null.
     */
    public AnimatedFloat(float value, ChangeListener listener) {

        this.value = value;
        this.listener = listener;

        // Created last because FloatModeCache snapshots value as its initial value in its
        // constructor.
        this.cache = new FloatModeCache(this);
    }

    /**
     * Listener which can be used for getting updates when the value has been updated.
     */
    public interface ChangeListener {
        void onChanged();
    }

    @Override
    public BlendModeSource<Float> getSource() {

        return this.cache;
    }

    /**
     * The float to set
     */
    public float value;

    /**
     * Listener to allow others to listen when the value changes.
     */
    final ChangeListener listener;

    /* Cache converting an assignment into a setter */
    private final class FloatModeCache extends BlendModeCache<Float> {
        /**
         * Value accumulated during the current pass; reset to initialValue on every release that
         * publishes.
         */
        protected float current;
        private final float initialValue;
        private final AnimatedFloat owner;

        public FloatModeCache(AnimatedFloat owner) {

            this.owner = owner;
            // Value that current is reset to after each release
            this.initialValue = owner.value;
            // We start with the initial value as the new current, mostly needed for add
            this.current = this.initialValue;
        }

        @Override
        protected final Setter<Float> createSetter(Assignment assignment) {

            // ADD accumulates deltas onto current; every other mode overwrites current.
            return assignment == Assignment.ADD ?
                   new ValueSetterBase() {
                    @Override
                    public final void setFloat(float value) {

                        // A zero delta leaves current unchanged and does not mark a change,
                        // avoiding a needless publish.
                        if (value != 0.0f) {
                            FloatModeCache.this.current += value;
                            // Two pending releases: the new value is published on the next
                            // release, and again on the following one after current has been
                            // reset.
                            FloatModeCache.this.count = 2;
                        }
                    }
                } :
                   new ValueSetterBase() {
                    @Override
                    public final void setFloat(float value) {

                        // Only a different value marks a change; setting the same value twice
                        // keeps count as it is.
                        if (FloatModeCache.this.current != value) {
                            FloatModeCache.this.current = value;
                            FloatModeCache.this.count = 2;
                        }
                    }
                };
        }

        @Override
        protected final void onReleased() {

            // Publishes current to the owner, notifying the listener only when the stored value
            // actually differs.
            if (this.owner.value != this.current) {
                this.owner.value = this.current;

                if (this.owner.listener != null) {
                    this.owner.listener.onChanged();
                }
            }

            // Resets to the construction-time value, not the last published one, so ADD deltas
            // from one pass do not carry into the next.
            this.current = this.initialValue;
        }
    }

    private abstract static class ValueSetterBase implements Setter {

        @Override
        public final void setValue(Object value) {

            // Throws ClassCastException for non-Float input and NullPointerException for null.
            setFloat(((Float)value).floatValue());
        }
    }
}
