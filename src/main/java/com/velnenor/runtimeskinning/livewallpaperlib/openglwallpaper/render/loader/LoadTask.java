/*
 * Final load stage: getResult builds the renderables, recycle discards whatever was prepared.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.loader;

public interface LoadTask {
    public abstract LoadResult getResult();

    public abstract void recycle();
}
