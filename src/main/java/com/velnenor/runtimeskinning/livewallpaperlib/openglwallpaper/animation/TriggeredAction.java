/*
 * Pairs an action type and a string argument with a list of triggers, and bases equality and
 * hashing on all three.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.ActionType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.trigger.Trigger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class TriggeredAction {
    /**
     * Mutable and part of equals and hashCode, so adding triggers after the object is stored in a
     * hash set or map changes its hash.
     */
    public final List<Trigger> triggers = new ArrayList<>();
    public final ActionType action;
    public final String argument;

    public TriggeredAction(ActionType action, String argument) {
        this.action = action;
        this.argument = argument;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean equal = false;
        if (obj instanceof TriggeredAction) {
            TriggeredAction other = (TriggeredAction) obj;
            // List equality depends on order, so the same triggers in a different order make the
            // actions unequal.
            if (this.action.equals(other.action) && this.argument.equals(other.argument) && this.triggers.equals(other.triggers)) {
                equal = true;
            }
        }
        return equal;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.action, this.argument, this.triggers);
    }
}
