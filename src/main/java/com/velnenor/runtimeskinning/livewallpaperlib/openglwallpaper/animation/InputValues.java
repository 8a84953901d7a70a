/*
 * Keeps the current float and long value of each ArgumentType in two arrays indexed by type.index,
 * and records a type's flag bit in changedFlags whenever a setter actually changes its value. Each
 * Tracker owns a bit mask: acquire adds that mask to pendingFlags and returns the tracker's
 * version. collectChanges then raises the version of every tracker whose mask overlaps
 * changedFlags, clears changedFlags, and returns and clears pendingFlags. The trackers array is
 * built from trackersById on the first collectChanges, so trackers added later are not visited
 * until the array is set back to null.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation;

import android.annotation.SuppressLint;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.ArgumentType;

import java.util.HashMap;
import java.util.Map;

public final class InputValues {
    private final float[] floatValues;
    private final long[] longValues;
    @SuppressLint("UseSparseArrays")
    public final Map<Integer, Tracker> trackersById = new HashMap<>();
    protected int changedFlags = 0;
    public Tracker[] trackers;
    protected int pendingFlags;

    public final class Tracker {
        /**
         * Starts at 1 and rises by one for each collectChanges in which any bit of mask changed.
         */
        private int version = 1;
        private final int mask;

        public Tracker(int mask) {
            this.mask = mask;
        }

        /**
         * Marks this tracker's bits as wanted, so the next collectChanges includes them in the
         * flags it returns.
         */
        public final int acquire() {
            InputValues.this.pendingFlags |= this.mask;
            return this.version;
        }

        protected final void advance() {
            if ((this.mask & InputValues.this.changedFlags) != 0) {
                this.version++;
            }
        }
    }

    public InputValues() {
        int length = ArgumentType.values().length;
        this.floatValues = new float[length];
        this.longValues = new long[length];
        // These inputs start at 0.5, the middle of their range; every other type starts at 0.
        this.floatValues[ArgumentType.WALLPAPER_OFFSET.index] = 0.5f;
        this.floatValues[ArgumentType.TILT_X.index] = 0.5f;
        this.floatValues[ArgumentType.TILT_Y.index] = 0.5f;
        this.floatValues[ArgumentType.TOUCH_LOCATION_X.index] = 0.5f;
        this.floatValues[ArgumentType.TOUCH_LOCATION_Y.index] = 0.5f;
        for (int i = 0; i < this.floatValues.length; i++) {
            // The long mirror truncates the float, so each 0.5 default is stored as 0L.
            this.longValues[i] = (long) this.floatValues[i];
        }
    }

    final int collectChanges() {
        if (this.trackers == null) {
            this.trackers = this.trackersById.values().toArray(new Tracker[this.trackersById.size()]);
        }
        Tracker[] all = this.trackers;
        for (Tracker tracker : all) {
            tracker.advance();
        }
        // Versions must be advanced before changedFlags is cleared, or the changes since the last
        // call would be lost.
        this.changedFlags = 0;
        int flags = this.pendingFlags;
        this.pendingFlags = 0;
        return flags;
    }

    public final void setFloat(ArgumentType type, float f) {
        // Writing the same value twice sets the flag only once, so an unchanged value does not
        // raise tracker versions.
        if (f != this.floatValues[type.index]) {
            this.floatValues[type.index] = f;
            this.longValues[type.index] = (long) f;
            this.changedFlags |= type.flag;
        }
    }

    public final void setLong(ArgumentType type, long j) {
        if (j != this.longValues[type.index]) {
            // The float copy is a widening conversion, so longs above 2^24 in magnitude may be
            // rounded in floatValues.
            this.floatValues[type.index] = j;
            this.longValues[type.index] = j;
            this.changedFlags |= type.flag;
        }
    }

    public final float getFloat(ArgumentType type) {
        return this.floatValues[type.index];
    }

    public final long getLong(ArgumentType type) {
        return this.longValues[type.index];
    }
}
