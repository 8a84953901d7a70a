package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Owns the foreground notification: the mode it shows last, and its buttons' broadcasts, which
 * set the enable mode of the state.
 */
final class ForegroundNotifier extends BroadcastReceiver {
    final Context context;
    /** While false the notification is no longer posted. */
    boolean enabled = true;
    /** The mode the posted notification shows; null before the first one. */
    EnableMode mode;
    private final StateSource state;
    private boolean listening;

    ForegroundNotifier(Context context, StateSource state) {
        this.context = context;
        this.state = state;
        // The receiver is registered as soon as the notifier exists.
        setListening(true);
    }

    /**
     * Registers or unregisters only on a real change, so a repeated call never registers twice or
     * unregisters a receiver that is not registered.
     */
    final void setListening(boolean listen) {
        if (listen && !listening) {
            IntentFilter filter = new IntentFilter("actionDisableForeground");
            filter.addAction("actionEnableForeground");
            filter.addAction("actionEnableHomeForeground");
            filter.addAction("actionDismissNotification");
            context.registerReceiver(this, filter);
        } else if (!listen && listening) {
            context.unregisterReceiver(this);
        }
        // Updated after the registration call, so a failed registerReceiver leaves listening
        // false.
        listening = listen;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "actionDisableForeground":
                // The buttons only change the state's enable mode; the resulting status reaches
                // listeners through the state.
                state.setEnableMode(EnableMode.DISABLED);
                break;
            case "actionEnableForeground":
                state.setEnableMode(EnableMode.ENABLED);
                break;
            case "actionEnableHomeForeground":
                state.setEnableMode(EnableMode.ENABLED_IN_HOME);
                break;
            // Covers actionDismissNotification, the only other action in the filter.
            default:
                // Swiped away: the notification is not posted again.
                enabled = false;
                break;
        }
    }
}
