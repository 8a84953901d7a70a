package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.timing.Renderable;

/**
 * Defines a transform state for the sprite shader rendering pipeline.
 */
public final class TransformState {
    private final float[] matrix;
    private final float aspect;
    float scale;
    boolean dirty;
    public Renderable renderable;

    public TransformState(float aspect, float scale, Renderable drawHandle) {
        renderable = drawHandle;
        matrix = new float[10];
        this.aspect = aspect;
        this.scale = scale;
        dirty = true;
    }

    /**
     * Refills the ten values from renderable only while dirty. Entries 8 and 9 are multiplied by
     * scale / aspect; for example, scale 2 and aspect 0.5 multiply them by 4.
     */
    public final float[] getMatrix(){
        if(dirty){
            dirty = false;
            renderable.fillUvs(matrix);
            final float scale = this.scale / aspect;
            matrix[8] *= scale;
            matrix[9] *= scale;
        }
        return matrix;
    }
}
