/*
 * Shows or hides a window through DisableAM40Util in response to two broadcast actions:
 * ACTION_AM40_INSERT shows it and ACTION_CHANGE_SOURCE_EXCEPT_OPS hides it, and any other action
 * is ignored. The owner calls registerDisableAM40Receiver with a context, which registers this
 * instance for both actions, and later calls unregisterDisableAM40Receiver with the same context.
 * A null context makes either call do nothing.
 */
package com.talrarex.navisetting.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talrarex.navisetting.utils.DisableAM40Util;

public class DisableAM40Receiver extends BroadcastReceiver {
    public static final String ACTION_AM40_INSERT = "com.talrarex.invalid.ops";
    public static final String ACTION_CHANGE_SOURCE_EXCEPT_OPS = "com.talrarex.switchSource.notOPS";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (ACTION_AM40_INSERT.equals(action)) {
            DisableAM40Util.showDisableAM40Window(context);
        } else if (ACTION_CHANGE_SOURCE_EXCEPT_OPS.equals(action)) {
            DisableAM40Util.hideDisableAM40Window(context);
        }
    }

    public void registerDisableAM40Receiver(Context context) {
        if (context != null) {
            IntentFilter disableAM40Intefilter = new IntentFilter();
            disableAM40Intefilter.addAction(ACTION_AM40_INSERT);
            disableAM40Intefilter.addAction(ACTION_CHANGE_SOURCE_EXCEPT_OPS);
            context.registerReceiver(this, disableAM40Intefilter);
        }
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException if this instance is not currently
     * registered with that context, so each call must follow a matching register.
     */
    public void unregisterDisableAM40Receiver(Context context) {
        if (context != null) {
            context.unregisterReceiver(this);
        }
    }
}
