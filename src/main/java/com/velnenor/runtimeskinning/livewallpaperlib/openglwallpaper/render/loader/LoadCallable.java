/*
 * A Callable whose result is a LoadTask; it declares nothing more.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.loader;

import java.util.concurrent.Callable;

public interface LoadCallable extends Callable<LoadTask> {
}
