package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.timing.Renderable;

/**
 * Defines a transform state for the sprite shader rendering pipeline.
 */
public final class TransformState {
    private final float[] matrix;
    private final float layerHeight;
    float scale;
    boolean dirty;
    public Renderable renderable;

    public TransformState(float layerHeight, float scale, Renderable drawHandle) {
        renderable = drawHandle;
        matrix = new float[10];
        this.layerHeight = layerHeight;
        this.scale = scale;
        dirty = true;
    }

    /**
     * Refills the ten values from renderable only while dirty. Entries 8 and 9 are multiplied by
     * scale / layerHeight; for example, scale 2 and layerHeight 0.5 multiply them by 4.
     */
    public final float[] getMatrix(){
        if(dirty){
            dirty = false;
            renderable.fillUvs(matrix);
            final float scale = this.scale / layerHeight;
            matrix[8] *= scale;
            matrix[9] *= scale;
        }
        return matrix;
    }
}
