/*
 * Something that can be switched on and off and can list its triggers.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.trigger;

import java.util.List;

public interface TriggerSource {
    void activate();

    void deactivate();

    List<Trigger> getTriggers();
}
