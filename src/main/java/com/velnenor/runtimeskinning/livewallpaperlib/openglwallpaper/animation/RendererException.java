/*
 * Unchecked exception that carries only a message.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation;

public final class RendererException extends RuntimeException {
    public RendererException(String str) {
        super(str);
    }
}
