package com.velnenor.runtimeskinning.livewallpaperlib.skin.layout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Filters out the background and foreground layouts.
 */
class LayoutFilter {
    private final PreferenceKey filterType;
    private final String filterValue;
    private final LayoutPair background;
    final List<LayoutFilter> children = new ArrayList<>();

    public LayoutFilter(PreferenceKey filterType, String filterValue, LayoutPair background) {
        this.filterType = filterType;
        this.filterValue = filterValue;
        this.background = background;
    }

    /**
     * Recursively finds the most detailed background that matches the given preferences.
     *
     * @param prefs The map of the preferences to check against.
     * @return The background and foreground layouts if applicable, or null if there was no matching background field.
     */
    protected final LayoutPair resolveBackground(Map<PreferenceKey, String> prefs) {
        // Children are tried in declaration order and the first matching branch that yields a pair
        // wins, so earlier siblings take priority over later ones.
        for (LayoutFilter f : children) {
            // A preference that is unset maps to null and never equals a filter value, so its
            // branch is skipped.
            if (f.filterValue.equals(prefs.get(f.filterType))) {
                LayoutPair pair = f.resolveBackground(prefs);
                if (pair != null) {
                    return pair;
                }
            }
        }
        // Falls back to this filter's own pair only when no child resolved one; a fresh copy is
        // returned rather than the stored instance.
        return background == null ? null : new LayoutPair(background.background, background.foreground);
    }

    protected static final class LayoutPair {
        public final int background;
        public final int foreground;

        public LayoutPair(int background, int foreground) {
            // A zero background is rejected, so every pair that exists always has a background;
            // the foreground may still be zero.
            if (background == 0) {
                throw new IllegalArgumentException("A background must always be defined");
            }
            this.background = background;
            this.foreground = foreground;
        }
    }
}
