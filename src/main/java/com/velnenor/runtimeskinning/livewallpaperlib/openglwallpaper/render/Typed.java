/*
 * Reports a value's ResourceType, which ResourceType.cast checks before narrowing.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render;

public interface Typed<T extends Typed<T>>{
    ResourceType<T> getType();
}
