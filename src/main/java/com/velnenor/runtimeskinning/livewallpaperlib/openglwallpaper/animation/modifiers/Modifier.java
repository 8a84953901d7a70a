/*
 * Contract a host uses to drive one animated property each frame: update it, rescale it, ask for
 * its input argument or null, and end a scheduled hold with reset.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.modifiers;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.ArgumentType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.texture.BlendModeSource;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.trigger.TriggerSource;

public interface Modifier<T> extends TriggerSource {
    void update();

    void setParameters(float relativeFactor, float absoluteFactor);

    boolean isActive();

    ArgumentType getProperty(boolean background);

    BlendModeSource<T> getEvaluator();

    void reset();
}
