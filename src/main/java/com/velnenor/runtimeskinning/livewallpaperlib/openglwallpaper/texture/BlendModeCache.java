package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.texture;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.Assignment;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.binding.Setter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Caches and commits a set of setters for each assignment mode, so we don't have to generate new setters every time we use a texture
 */
abstract class BlendModeCache<T> implements BlendModeSource<T> {

    /* Unique instances of setters for each assignment mode */
    private final Map<Assignment, Setter<T>> modes = new EnumMap<Assignment, Setter<T>>(Assignment.class);
    /**
     * Pending release count; subclasses set it to 2 when a value changes, so the next two release
     * calls each publish the value.
     */
    int count;

    @Override
    public final Setter<T> getSetter(Assignment assignment) {

        // EnumMap lookup returns null for a mode not seen yet, which triggers lazy creation once
        // per mode.
        Setter<T> setter = this.modes.get(assignment);
        if (setter == null) {
            setter = createSetter(assignment);
            this.modes.put(assignment, setter);
        }

        return setter;
    }

    @Override
    public final void release() {

        // Once count reaches 0, release does nothing, so an unchanged value is not republished and
        // current is not reset.
        if (this.count > 0) {
            this.count--;

            onReleased();
        }
    }

    /**
     * Called by release while the count is still positive
     */
    protected abstract void onReleased();

    /**
     * Called for a new mode when the setter doesn't exist yet
     */
    protected abstract Setter<T> createSetter(Assignment assignment);
}
