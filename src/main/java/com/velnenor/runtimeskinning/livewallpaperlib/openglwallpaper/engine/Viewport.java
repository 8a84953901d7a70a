/*
 * Holds the surface size, normalized bounds and a scroll scale. A version bumped on each size
 * change lets ChangeWatcher polls notice it, and scale changes are passed to the SceneEngine.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine;

import android.graphics.RectF;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.SceneEngine;

import java.util.Arrays;

public final class Viewport {
    int[] size;
    RectF bounds;
    protected int version;
    float scale;

    private final SceneEngine sceneEngine;

    public Viewport(SceneEngine sceneEngine) {
        this.scale = 0.5f;
        this.sceneEngine = sceneEngine;
    }

    public final void setSize(int w, int h) {
        if (!Arrays.equals(new int[]{w, h}, this.size)) {
            this.version++;
            this.size = new int[]{w, h};
            // For 1080×1920, r is 0.28125, so the bounds span -0.28125 to 0.28125 across and 0.5
            // to -0.5 down.
            float r = (((float) this.size[0]) / ((float) this.size[1])) * 0.5f;
            this.bounds = new RectF(-r, 0.5f, r, -0.5f);
        }
    }

    public final void setScale(float value) {
        if (value != this.scale) {
            this.scale = value;
            this.sceneEngine.setScrollOffset(value);
        }
    }

    public final class ChangeWatcher {
        /**
         * Starts one behind, so a new watcher's first changed() returns true.
         */
        private int lastVersion = Viewport.this.version - 1;
        public final boolean changed() {
            if (this.lastVersion != Viewport.this.version) {
                this.lastVersion = Viewport.this.version;
                return true;
            }
            return false;
        }
    }
}
