/*
 * Holds two package-visible lists of Runnable tasks, pending and deferred, each starting empty.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public final class TaskQueues {
    List<Runnable> pendingRunnables = new ArrayList<>();
    List<Runnable> deferredRunnables = new ArrayList<>();
}
