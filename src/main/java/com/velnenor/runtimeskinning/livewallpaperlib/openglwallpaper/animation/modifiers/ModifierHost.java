/*
 * Services a modifier gets from its host: the shared input values, an evaluator per property,
 * change notices, and delayed scheduling through EventSink.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.modifiers;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.Property;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.InputValues;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.texture.BlendModeSource;

public interface ModifierHost extends EventSink {
    final class ChangeType {
        protected ChangeType() {
            // NOP
        }

        /**
         * UPDATE is sent on stop requests, curve rebinds and hold changes. RESET is sent on
         * activation and on the update that settles a stop.
         */
        public static final int UPDATE = 1;
        public static final int RESET = 2;

        private static final int values[] = {
            UPDATE,
            RESET
        };
    }

    InputValues getValueSource();

    BlendModeSource<?> createEvaluator(Property property);

    void notifyChange(int change);
}
