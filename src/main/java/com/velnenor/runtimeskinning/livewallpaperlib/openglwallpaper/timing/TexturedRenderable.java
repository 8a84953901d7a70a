/*
 * Renderable backed by a RefCountedTexture: the constructor acquires it and uses the id as the
 * handle, release returns that reference, and render binds the id to the stored target.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.timing;

import android.opengl.GLES30;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.ResourceType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.ShaderProgram;

public abstract class TexturedRenderable extends Renderable {

    private final int target;
    private final RefCountedTexture texture;

    public TexturedRenderable(ResourceType<?> type, int target, RefCountedTexture texture) {
        // One reference per instance, held until release.
        super(type, texture.acquire());
        this.target = target;
        this.texture = texture;
    }

    @Override
    public void release() {
        this.texture.release();
    }

    @Override
    public void render(ShaderProgram shader) {
        GLES30.glBindTexture(this.target, this.handle);
    }
}
