/*
 * Runs one load at a time on a single background thread and hands the result over by polling.
 * startLoad submits the work, and takeResult returns the finished LoadTask and clears the slot.
 * cancel marks the load so that its result is recycled rather than returned. A second startLoad
 * before takeResult or cancel clears the slot throws.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.loader.LoadCallable;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.loader.LoadTask;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AsyncLoader {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private Future<LoadTask> pending;

    public final synchronized void cancel() {
        this.cancelled.set(true);
        // A load that has already finished is collected here, so the cancelled flag recycles its
        // task; an unfinished one is cancelled with interrupt below.
        takeResult();
        if (this.pending != null) {
            this.pending.cancel(true);
            this.pending = null;
        }
    }

    public final synchronized void startLoad(final LoadCallable callable) {
        if (this.pending != null) {
            throw new IllegalStateException("Already loading something");
        }
        this.cancelled.set(false);
        this.pending = this.executor.submit(new Callable<LoadTask>() {
            @Override
            public final LoadTask call() throws Exception {
                LoadTask task = callable.call();
                // An interrupt that reaches the thread during the load leaves the finished task
                // unused, so it is recycled here instead of returned.
                if (Thread.currentThread().isInterrupted()) {
                    task.recycle();
                    return null;
                }
                return task;
            }
        });
    }

    public final synchronized LoadTask takeResult() {
        LoadTask t;
        // Never blocks: while the load runs this returns null and keeps the Future, and get then
        // waits at most 1 ms on a Future already done.
        if (this.pending == null || !this.pending.isDone()) {
            return null;
        }
        try {
            try {
                t = this.pending.get(1L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                t = null;
            }
        } catch (ExecutionException e) {
            t = null;
        } catch (TimeoutException e) {
            t = null;
        } catch (CancellationException e) {
            t = null;
        }
        // A failure, a cancellation or a null from the loader also clears the slot and yields
        // null, so the next startLoad is allowed.
        this.pending = null;
        if (t != null && this.cancelled.get()) {
            t.recycle();
            t = null;
        }
        return t;
    }

    public final synchronized boolean isIdle() {
        return this.pending == null;
    }
}
