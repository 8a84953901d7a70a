package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation2;

/**
 * Callback from an InputSource when its values change.
 */
public interface UpdateListener {
	/**
	 * The values managed by the source has changed
	 */
	public void onUpdate();
}
