/*
 * A TriggerSource whose triggers live in a public list that callers fill directly. getTriggers
 * returns that same list, not a copy.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.sources;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.trigger.Trigger;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.trigger.TriggerSource;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemSource implements TriggerSource {
    public final List<Trigger> items = new ArrayList<Trigger>();

    @Override
    public final List<Trigger> getTriggers() {
        return items;
    }
}
