/*
 * Keeps Modifier tasks in a time-ordered queue on a background thread and calls onDue when the
 * earliest one comes due. The first schedule creates the TaskLoop and its thread, and cancel
 * detaches and stops it. The queue and the stopped flag are guarded by the TaskLoop's monitor. The
 * loop calls onDue while holding that monitor. If the head task is still queued afterwards, the
 * loop waits until runDueTasks or a new schedule notifies it, and runDueTasks then calls reset on
 * every due task.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation;

import android.os.SystemClock;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.modifiers.EventSink;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.modifiers.Modifier;

import java.util.PriorityQueue;
import java.util.Queue;

abstract class DelayedExecutor implements EventSink {
    /**
     * Null until the first schedule and again after cancel. A schedule after cancel starts a new
     * loop and a new thread.
     */
    TaskLoop worker;

    @Override
    public final void schedule(long delay, Modifier task) {
        if (worker == null) {
            worker = new TaskLoop();
            new Thread(worker).start();
        }

        // The local copy makes the add and the notify use the same loop even if worker is replaced
        // meanwhile.
        TaskLoop loop = worker;
        // The due time is uptime plus delay, which ScheduledTask then moves 20 ms earlier.
        ScheduledTask scheduled = new ScheduledTask(SystemClock.uptimeMillis() + delay, task);
        synchronized (loop) {
            loop.queue.add(scheduled);
            // Wakes run so it recomputes its wait from the new head. For example, a task due in
            // 100 ms cuts short a 500 ms wait.
            loop.notifyAll();
        }
    }

    /**
     * Returns true only when a running loop was stopped with tasks still queued. It returns false
     * when no loop exists.
     */
    public final boolean cancel() {
        boolean hadTasks;
        if (worker == null) {
            hadTasks = false;
        } else {
            TaskLoop old = worker;
            worker = null;
            hadTasks = old.stop();
        }
        return hadTasks;
    }

    protected abstract void onDue();

    final class TaskLoop implements Runnable {
        final Queue<ScheduledTask> queue = new PriorityQueue<ScheduledTask>();
        private boolean stopped = false;

        /**
         * The run loop leaves at its next check of stopped, and the queued tasks are not run.
         */
        public final boolean stop() {
            synchronized (this) {
                stopped = true;
                notifyAll();
                return !queue.isEmpty();
            }
        }

        /**
         * Polls each task whose time is at or before now and resets it. It then wakes run so run
         * re-examines the new head, and returns whether anything ran.
         */
        public final boolean runDueTasks() {
            synchronized (this) {
                final long now = SystemClock.uptimeMillis();
                boolean modified = false;
                // The priority queue's head is the earliest task, so the first task not yet due
                // ends the drain.
                while (!queue.isEmpty() && queue.peek().time <= now) {
                    queue.poll().task.reset();
                    modified = true;
                }
                if (modified) {
                    notifyAll();
                }
                return modified;
            }
        }

        @Override
        public final void run() {
            while (!stopped) {
                try {
                    synchronized (this) {
                        if (queue.isEmpty()) {
                            // With an empty queue the loop sleeps until schedule or stop notifies
                            // it.
                            wait();
                        } else {
                            final long now = SystemClock.uptimeMillis();
                            final ScheduledTask head = queue.peek();

                            if (head.time > now) {
                                // Sleeps until the head is due, or earlier if notified.
                                wait(head.time - now);
                            } else {
                                onDue();
                                // If onDue did not remove the head, the loop waits without a
                                // timeout so that onDue is not called again in a tight loop for
                                // the same task.
                                if (queue.peek() == head) {
                                    wait();
                                }
                            }
                        }
                    }
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Orders tasks by due time, earliest first. For example, times 1000 and 1300 compare as -300.
     */
    private static final class ScheduledTask implements Comparable<ScheduledTask> {
        public final long time;
        public final Modifier task;

        @Override
        public final int compareTo(ScheduledTask another) {
            return (int) (time - another.time);
        }

        public ScheduledTask(long time, Modifier<?> task) {
            // Become due slightly ahead of the requested time
            this.time = time - 20L;
            this.task = task;
        }
    }
}
