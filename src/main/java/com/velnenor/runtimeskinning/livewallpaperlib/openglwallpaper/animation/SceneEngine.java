/*
 * Indexes trigger sources by event type and sprite id, dispatches events that activate or
 * deactivate them, and merges frame requests so that only one reaches the RenderRequester.
 * requestFrame sets an atomic flag and calls the requester only when the flag was clear. update
 * clears the flag, runs due delayed tasks, folds input changes into tracker versions, and applies
 * the current inputs to values. The input manager's callback asks for a frame only when its
 * changed flags overlap the changeFlags from the last update. pause records a timestamp that
 * resume later reads, and reset drops every registration and returns the engine to its unstarted
 * state.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation;

import android.content.Context;
import android.util.SparseArray;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.ArgumentType;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.TriggerEvent;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.RenderRequester;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation2.InputManager;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.modifiers.EventSink;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.modifiers.Modifier;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.trigger.Trigger;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.trigger.TriggerSource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SceneEngine implements EventSink {
    /**
     * Flags that trackers asked for since the previous update; input changes in these bits trigger
     * a frame.
     */
    protected int changeFlags;
    /**
     * nanoTime of the last pause, compared in resume to measure how long the pause lasted.
     */
    private long pausedAt;
    /**
     * Start triggers go in startListeners and are activated by dispatchOn, while the other
     * triggers are deactivated by dispatchOff.
     */
    private final Map<TriggerEvent, SparseArray<List<TriggerSource>>> startListeners = new EnumMap<>(TriggerEvent.class);
    /**
     * Keyed the same way as startListeners, but holds sources whose stop triggers match.
     */
    private final Map<TriggerEvent, SparseArray<List<TriggerSource>>> stopListeners = new EnumMap<>(TriggerEvent.class);
    public final InputValues values = new InputValues();
    private boolean created = false;
    /**
     * True from the first requestFrame until the next update clears it.
     */
    private final AtomicBoolean renderRequested = new AtomicBoolean();
    private final DelayedExecutor delayedExecutor = new DelayedExecutor() {
        @Override
        protected final void onDue() {
            SceneEngine.this.requestFrame();
        }
    };
    private final List<Modifier<?>> modifiers = new ArrayList<>();
    /**
     * Starting at -1 makes the first update see a large delta for any time of day near 0 to 1, so
     * animations are refreshed once.
     */
    private float lastTimeOfDay = -1.0f;
    private boolean locked = false;
    private final RenderRequester renderRequester;
    public final InputManager inputs;

    public SceneEngine(Context context, RenderRequester renderRequester) {
        this.renderRequester = renderRequester;
        this.inputs = new InputManager(context) {
            @Override
            public final void onFlagsChanged(int flags) {
                if ((SceneEngine.this.changeFlags & flags) != 0) {
                    SceneEngine.this.requestFrame();
                }
            }
        };
    }

    /**
     * The first call after construction or reset dispatches ON_CREATE; later calls dispatch
     * ON_RESUME_UNLOCKED only while unlocked and after a pause of at least 10 ms.
     */
    public final void resume() {
        this.inputs.start();
        if (!this.created) {
            this.created = true;
            dispatchEvent(TriggerEvent.ON_CREATE);
        } else if (!this.locked && System.nanoTime() - this.pausedAt >= 10000000L) {
            // Pauses shorter than 10 ms do not count as a resume.
            dispatchEvent(TriggerEvent.ON_RESUME_UNLOCKED);
        }
        updateAnimations();
    }

    public final void pause() {
        this.inputs.stop();
        this.pausedAt = System.nanoTime();
    }

    public final void setScrollOffset(float offset) {
        this.inputs.setOffset(offset);
    }

    /**
     * The lock state is stored before dispatch so that resume can check it later. Off runs before
     * on, so a source listed under both ends up active.
     */
    public final void dispatchEvent(TriggerEvent event) {
        switch (event) {
            case ON_DEVICE_LOCKED:
                this.locked = true;
                break;
            case ON_DEVICE_UNLOCKED:
                this.locked = false;
                break;
            default:
                break;
        }
        // Sprite id 0 is the key used for events that are not tied to a sprite.
        dispatchOff(event, 0);
        dispatchOn(event, 0);
    }

    public final void reset() {
        // Pausing first stops the input manager before its state is reset.
        pause();
        this.inputs.reset();
        // Nulling the array makes the next collectChanges rebuild it from the now empty map.
        this.values.trackers = null;
        this.values.trackersById.clear();
        this.startListeners.clear();
        this.stopListeners.clear();
        this.created = false;
        this.locked = false;
        this.changeFlags = 0;
        // Cleared so the next requestFrame reaches the requester again.
        this.renderRequested.set(false);
        this.delayedExecutor.cancel();
        this.modifiers.clear();
    }

    protected final void requestFrame() {
        // Three requestFrame calls before an update lead to a single requestRender.
        if (!this.renderRequested.getAndSet(true)) {
            this.renderRequester.requestRender();
        }
    }

    public final void register(TriggerSource source) {
        if (source instanceof Modifier) {
            // Modifiers also go into the animation list and may enable an input, then are indexed
            // like any source.
            registerAnimation((Modifier) source);
        } else {
            indexListeners(source);
        }
    }

    public final void registerAnimation(Modifier modifier) {
        this.modifiers.add(modifier);
        // A non-null property type turns on the matching input source; null means the modifier
        // reads no input.
        ArgumentType type = modifier.getProperty(false);
        if (type != null) {
            this.inputs.enable(type);
        }
        indexListeners(modifier);
    }

    /**
     * Builds event, then sprite id, then list of sources; a trigger naming several sprites adds
     * the source to each list, and duplicates are kept, so a source registered twice is activated
     * twice.
     */
    private void indexListeners(TriggerSource source) {
        for (Trigger trigger : source.getTriggers()) {
            Map<TriggerEvent, SparseArray<List<TriggerSource>>> listeners;
            if (trigger.isStartTrigger) {
                listeners = this.startListeners;
            } else {
                listeners = this.stopListeners;
            }
            SparseArray<List<TriggerSource>> bySprite = listeners.get(trigger.triggerType);
            if (bySprite == null) {
                bySprite = new SparseArray<>();
                listeners.put(trigger.triggerType, bySprite);
            }
            for (int spriteId : trigger.spriteIds) {
                List<TriggerSource> list = bySprite.get(spriteId);
                if (list == null) {
                    list = new ArrayList<>();
                    bySprite.put(spriteId, list);
                }
                list.add(source);
            }
        }
    }

    /**
     * Only sources indexed under exactly this event and sprite id are activated; lists are created
     * only when a source is added, so an existing list always yields a frame request.
     */
    public final void dispatchOn(TriggerEvent event, int spriteId) {
        SparseArray<List<TriggerSource>> bySprite = this.startListeners.get(event);
        if (bySprite != null) {
            List<TriggerSource> list = bySprite.get(spriteId);
            if (list != null) {
                for (TriggerSource source : list) {
                    source.activate();
                }
                requestFrame();
            }
        }
    }

    public final void dispatchOff(TriggerEvent event, int spriteId) {
        SparseArray<List<TriggerSource>> bySprite = this.stopListeners.get(event);
        if (bySprite != null) {
            List<TriggerSource> list = bySprite.get(spriteId);
            if (list != null) {
                for (TriggerSource source : list) {
                    source.deactivate();
                }
                requestFrame();
            }
        }
    }

    private void updateAnimations() {
        // Modifiers are reset and a frame requested only when the delayed executor's cancel
        // returns true.
        if (this.delayedExecutor.cancel()) {
            for (Modifier<?> modifier : this.modifiers) {
                modifier.reset();
            }
            requestFrame();
        }
    }

    public final void update() {
        // Captured and cleared first, so requests made during this update set the flag anew.
        boolean wasRequested = this.renderRequested.getAndSet(false);
        // worker may be null before anything is scheduled; due tasks that ran ask for a frame.
        if (this.delayedExecutor.worker != null && this.delayedExecutor.worker.runDueTasks()) {
            requestFrame();
        }
        // Folds the changes made by the previous applyTo into tracker versions; values applied
        // just below are counted at the next update.
        this.changeFlags = this.values.collectChanges();
        this.inputs.applyTo(this.values);
        float timeOfDay = this.values.getFloat(ArgumentType.TIME_OF_DAY);
        // For example, moving from 0.500 to 0.504 gives a delta of 0.004, which passes the 0.0035
        // threshold.
        float delta = timeOfDay - this.lastTimeOfDay;
        // Re-evaluate animations once the time of day has moved noticeably.
        if (delta < -0.0035f || delta > 0.0035f) {
            updateAnimations();
        }
        // Stored on every update, so drift below 0.0035 per update never adds up to a refresh.
        this.lastTimeOfDay = timeOfDay;
        // A request that arrived before this update becomes one more render when nothing during
        // the update asked for one; calling the requester directly leaves the flag clear.
        if (wasRequested && !this.renderRequested.get()) {
            this.renderRequester.requestRender();
        }
    }

    @Override
    public final void schedule(long time, Modifier modifier) {
        this.delayedExecutor.schedule(time, modifier);
    }
}
