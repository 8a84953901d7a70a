/*
 * Eases the viewport's scale toward target on a FrameLoop. canStep stores the remaining gap in
 * delta and stops the loop once the gap is within 0.0005 or cancel has been called.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine;

public final class ZoomAnimator {
    final Viewport viewport;
    final ZoomTask task = new ZoomTask();
    float target;
    float delta = 0.0f;
    float lastTouchX;

    public ZoomAnimator(Viewport viewport) {
        this.viewport = viewport;
        // Because target starts at the current scale, nothing moves until target changes.
        this.target = this.viewport.scale;
    }

    public final void cancel() {
        this.task.running = false;
    }

    final class ZoomTask extends FrameLoop {
        public boolean running = true;

        private ZoomTask() {
        }

        @Override
        protected final boolean canStep() {
            if (!this.running) {
                return false;
            }
            ZoomAnimator.this.delta = ZoomAnimator.this.target - ZoomAnimator.this.viewport.scale;
            return Math.abs(ZoomAnimator.this.delta) > 5.0E-4f;
        }

        @Override
        protected final void step(long elapsed) {
            // Moves by delta × 0.01 per elapsed millisecond, clamped to 0..1: a delta of 0.2 over
            // 16 ms adds 0.032.
            float scale = Math.min(Math.max(ZoomAnimator.this.viewport.scale + ZoomAnimator.this.delta * 0.01f * elapsed, 0.0f), 1.0f);
            ZoomAnimator.this.viewport.setScale(scale);
        }
    }
}
