/*
 * Base for drawable items holding a resource type and a GL handle; subclasses draw, export 10 UV
 * values and release.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.timing;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.ResourceType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.ShaderProgram;

import java.util.Arrays;

public abstract class Renderable {

    public final ResourceType<?> type;
    protected final int handle;

    public Renderable(ResourceType<?> type, int handle) {
        this.type = type;
        this.handle = handle;
    }

    public abstract void render(ShaderProgram shader);

    public abstract void fillUvs(float[] uvs);

    public abstract void release();

    /**
     * Items sharing both handle and type can be merged.
     */
    public boolean canMerge(Renderable renderable) {
        return handle == renderable.handle && type == renderable.type;
    }

    @Override
    public String toString() {
        // Ten floats, the length SpriteRenderable and VideoRenderable copy.
        float[] uvs = new float[10];
        this.fillUvs(uvs);
        return "Renderable<" + type + ">, handle=" + handle + ", merged=" + Arrays.toString(uvs);
    }
}
