/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.modifiers;

public abstract class ModifierState {
}
