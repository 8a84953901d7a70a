/*
 * Subclass of ServiceBase that declares no members of its own.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper;

public class MainServiceDecorator extends ServiceBase {
}
