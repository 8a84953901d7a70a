/*
 * Runs a frame loop for subclasses: when canStep turns true, update queues a new LoopThread on a
 * single-thread executor, which calls step with the elapsed milliseconds about every 16 ms. Before
 * each frame the thread calls update again, so it ends once canStep turns false or a newer
 * LoopThread has become current.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine;

import android.os.SystemClock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class FrameLoop {
    private LoopThread current;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The last canStep result seen by update; a thread is started only when this flips from false
     * to true.
     */
    private boolean running;

    private final class LoopThread extends Thread {
        private long lastTime;

        private LoopThread() {
            this.lastTime = SystemClock.uptimeMillis();
        }

        @Override
        public final void run() {
            while (FrameLoop.this.update(this)) {
                long uptimeMillis = SystemClock.uptimeMillis();
                long elapsed = uptimeMillis - this.lastTime;
                this.lastTime = uptimeMillis;
                FrameLoop.this.step(elapsed);
                // Aims for 16 ms per frame: if step takes 4 ms, the thread sleeps 12; a step
                // longer than 16 ms skips the sleep.
                long remaining = (uptimeMillis + 16) - SystemClock.uptimeMillis();
                if (remaining > 0) {
                    try {
                        Thread.sleep(remaining);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    protected abstract boolean canStep();

    protected abstract void step(long elapsed);

    public FrameLoop() {
        this.running = false;
    }

    // Only the current loop thread (or an external caller) may keep the loop alive.
    final synchronized boolean update(LoopThread loopThread) {
        boolean result = false;
        if (loopThread == null || loopThread == this.current) {
            boolean canStep = canStep();
            if (this.running != canStep) {
                this.running = canStep;
                if (canStep) {
                    this.current = new LoopThread();
                    this.executor.submit(this.current);
                }
            }
            result = this.running;
        }
        return result;
    }
}
