/*
 * Three foreground modes; refreshState picks notification texts and icons from them.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper;

public enum EnableMode {
    DISABLED,
    ENABLED,
    ENABLED_IN_HOME;
}
