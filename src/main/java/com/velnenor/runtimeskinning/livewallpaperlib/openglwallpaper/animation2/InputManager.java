/*
 * Turns a set of enabled argument flags into live input sources and forwards their values and
 * update signals to one subclass callback. Each argument maps to a group whose lead argument owns
 * the source, so enabling TILT_X creates the same TiltInput as TILT_Y. enable goes through
 * updateFlags, which creates missing sources, starts them if the manager is running, and stops and
 * drops sources that are no longer needed. Offset and touch values are kept here too, so a source
 * created later starts from the latest ones. Every public method except the abstract callback is
 * synchronized on the manager.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation2;

import android.content.Context;
import android.view.MotionEvent;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.ArgumentType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.IndexedPoint;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.InputValues;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the {@link InputSource} instances for all external values behind a
 * single interface. Sources are created on demand when their
 * {@link ArgumentType} is enabled and apply their values onto
 * {@link InputValues}.
 */
public abstract class InputManager {
    /**
     * Pairs a source-owning argument with the OR of the flags of every argument mapped onto it;
     * equality and hashing go by that argument alone.
     */
    private static final class InputGroup {
        public final ArgumentType argument;
        public int flags;

        public InputGroup(ArgumentType argument) {
            this.argument = argument;
        }

        @Override
        public final int hashCode() {
            return this.argument.hashCode();
        }

        @Override
        public final boolean equals(Object obj) {
            return obj instanceof InputGroup && this.argument == ((InputGroup)obj).argument;
        }
    }

    /**
     * Built once in the static block with one entry per distinct lead argument, in the map's
     * iteration order rather than enum declaration order.
     */
    private static final InputGroup[] groups;

    private final Context context;
    /**
     * Indexed by ArgumentType.index, but only the slots of lead arguments are ever filled, so
     * TILT_X's slot stays null while TILT_Y's holds the shared TiltInput.
     */
    private final InputSource[] sources = new InputSource[ArgumentType.values().length];
    private boolean started = false;
    /**
     * A cancelled touch at the center; replayed into a TouchInput when one is created later.
     */
    private IndexedPoint touchLocation = new IndexedPoint(MotionEvent.ACTION_CANCEL, 0.5f, 0.5f);
    /**
     * OR of the argument flags requested so far; reset clears it to 0 along with every source.
     */
    private int flags = 0;
    /**
     * Last value given to setOffset, kept so a SmoothedOffsetInput created later starts at it.
     */
    private float offset;

    public InputManager(Context context) {

        this.context = context;
    }


    /**
     * Start all created {@link InputSource} instances.
     */
    public synchronized final void start() {
        if (!this.started) {
            updateFlags(this.flags);
            // Sources created while the manager was stopped were not started by updateFlags, so
            // they are started here.
            for (InputSource source : this.sources) {
                if (source != null) {
                    source.start();
                }
            }
            this.started = true;
        }
    }

    /**
     * Stop all created {@link InputSource} instances.
     */
    public synchronized final void stop() {
        if (this.started) {
            for (InputSource source : this.sources) {
                if (source != null) {
                    source.stop();
                }
            }
            this.started = false;
        }
    }

    public final synchronized void reset() {
        // Sources are stopped before the array is cleared, so any receivers and sensor listeners
        // they registered are removed before the references go.
        stop();
        Arrays.fill(this.sources, null);
        this.flags = 0;
    }


    public final synchronized void setOffset(float offset) {

        this.offset = offset;
        // The cast holds because updateFlags only ever puts a SmoothedOffsetInput in the
        // WALLPAPER_OFFSET slot.
        InputSource source = this.sources[ArgumentType.WALLPAPER_OFFSET.index];
        if (source != null) {
            ((SmoothedOffsetInput)source).setTarget(offset);
        }
    }

    public final synchronized void setTouchLocation(IndexedPoint touchLocation) {

        this.touchLocation = touchLocation;

        // Touch input lives under TOUCH_LOCATION_Y, the lead of its group, so the X coordinate
        // arrives through the same source.
        InputSource source = this.sources[ArgumentType.TOUCH_LOCATION_Y.index];
        if (source != null) {
            ((TouchInput)source).setTouchLocation(touchLocation);
        }
    }

    public final synchronized void applyTo(InputValues output) {
        for (InputSource source : this.sources) {
            if (source != null) {
                source.applyTo(output);
            }
        }
    }

    public final synchronized void enable(ArgumentType argument) {

        // Flags only grow here. For example, with TILT_X enabled, enabling CLOCK_REPEAT adds the
        // ANIMATION group and leaves the tilt source untouched.
        updateFlags(this.flags | argument.flag);
    }

    private synchronized void updateFlags(int flags) {

        if (this.flags == flags) {
            return;
        }

        this.flags = flags;

        for (InputGroup group : groups) {
            // A group is needed when any of its member flags is set, so enabling either TILT_X or
            // TILT_Y on its own creates the tilt source.
            boolean needed = (group.flags & flags) != 0;

            ArgumentType type = group.argument;
            InputSource source = this.sources[type.index];
            if (!needed && source != null) {

                source.stop();
                this.sources[type.index] = null;
            }
            else if (needed && source == null) {

                // Combine the flags of every group that contains this argument
                int combined = 0;
                // One group per argument is built, so combined normally equals group.flags.
                for (InputGroup other : groups) {
                    if ((other.flags & type.flag) != 0) {
                        combined |= other.flags;
                    }
                }

                // Captured per source, so onFlagsChanged tells the subclass which group changed,
                // such as the TILT_X and TILT_Y flags together for a sensor update.
                final int updatedFlags = combined;
                UpdateListener listener = new UpdateListener() {
                    @Override
                    public final void onUpdate() {
                        onFlagsChanged(updatedFlags);
                    }
                };

                switch (type) {
                    // A lead argument without a matching source type leaves its slot null and
                    // skips the start below.
                    default:
                        continue;

                    case ANIMATION:
                        source = new AnimationStarter(listener);
                        break;

                    case TIME_OF_DAY:
                        source = new TimeOfDayInput(listener);
                        break;

                    case TILT_Y:
                        source = new TiltInput(listener, this.context);
                        break;

                    case TOUCH_LOCATION_Y:
                        TouchInput touchInput = new TouchInput(listener);
                        // The new touch source takes the stored location, which is a cancelled
                        // touch at the center until setTouchLocation supplies one.
                        touchInput.setTouchLocation(this.touchLocation);
                        source = touchInput;
                        break;

                    case WALLPAPER_OFFSET:
                        SmoothedOffsetInput offsetInput = new SmoothedOffsetInput(listener);
                        // Seeding the target before start makes the smoothed value begin at the
                        // stored offset instead of easing in from 0.5.
                        offsetInput.setTarget(this.offset);
                        source = offsetInput;
                        break;

                    case BATTERY_LEVEL:
                        source = new BatteryLevelInput(listener, this.context);
                        break;
                }

                this.sources[type.index] = source;
                if (this.started) {
                    source.start();
                }
            }
        }
    }

    public final synchronized void restart() {
        // Does nothing while stopped. While running, it stops and starts every source, which
        // registers receivers again and makes TiltInput read the display rotation again.
        if (this.started) {
            stop();
            start();
        }
    }

    /**
     * Called when an input source reports updated values.
     *
     * @param flags Combined flags of the groups related to the updated source
     */
    public abstract void onFlagsChanged(int flags);

    static {
        // CLOCK_REPEAT joins ANIMATION, TILT_X joins TILT_Y and TOUCH_LOCATION_X joins
        // TOUCH_LOCATION_Y, while every other argument leads its own group.
        Map<ArgumentType, InputGroup> input = new HashMap<ArgumentType, InputGroup>();

        for (ArgumentType argument : ArgumentType.values()) {
            ArgumentType grouped;
            switch(argument) {
            case CLOCK_REPEAT:
                grouped = ArgumentType.ANIMATION;
                break;
            case TILT_X:
                grouped = ArgumentType.TILT_Y;
                break;
            case TOUCH_LOCATION_X:
                grouped = ArgumentType.TOUCH_LOCATION_Y;
                break;
            default:
                grouped = argument;
                break;
            }
            InputGroup group = input.get(grouped);
            if (group == null) {
                group = new InputGroup(grouped);
                input.put(grouped, group);
            }

            // After the loop, the TILT_Y group holds TILT_Y.flag | TILT_X.flag, whichever of the
            // two is visited first.
            group.flags |= argument.flag;
        }

        groups = input.values().toArray(new InputGroup[input.size()]);
    }
}
