/*
 * Value object pairing a trigger event type and a start flag with sprite ids; equals, hashCode and
 * toString treat the sprite array by its contents, not by reference.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.trigger;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.TriggerEvent;

import java.util.Arrays;
import java.util.Objects;

public final class Trigger {
    public final TriggerEvent triggerType;
    public final boolean isStartTrigger;
    /**
     * The caller's array is stored without a copy, so changing it later changes equals and
     * hashCode.
     */
    public final int[] spriteIds;

    public Trigger(TriggerEvent triggerType, boolean isStartTrigger, int[] spriteIds) {
        this.isStartTrigger = isStartTrigger;
        this.triggerType = triggerType;
        this.spriteIds = spriteIds;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof Trigger)) {
            return false;
        }

        Trigger trigger = (Trigger) other;
        // triggerType is compared by reference with ==.
        return this.isStartTrigger == trigger.isStartTrigger
                && this.triggerType == trigger.triggerType
                && Arrays.equals(this.spriteIds, trigger.spriteIds);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(triggerType, isStartTrigger, Arrays.hashCode(spriteIds));
    }

    @Override
    public final String toString() {
        return "Trigger{"
                + "triggerType=" + triggerType
                + ", isStartTrigger=" + isStartTrigger
                + ", spriteIds=" + Arrays.toString(spriteIds)
                + '}';
    }
}
