/*
 * Forwards two source-input broadcasts to the NaviIconWindowManager singleton: a source change
 * refreshes the bottom input-source view and a hide request hides it. One registration covers both
 * actions, and unregistration must use the same context; a null context makes either call do
 * nothing.
 */
package com.talrarex.navisetting.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talrarex.navisetting.service.NaviIconWindowManager;

public class SourceInputUpdateReceiver extends BroadcastReceiver {
    public static final String ACTION_SOURCE_CHANGED = "xbh.intent.action.SOURCE_CHANGED";
    public static final String ACTION_HIDE_SOURCE_INPUT = "xbh.intent.action.HIDE_SOURCE_INPUT";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Comparing against the constant first means a null action matches neither branch and is
        // ignored.
        if (ACTION_SOURCE_CHANGED.equals(action)) {
            NaviIconWindowManager.getInstance().updateBottomSourceInput();
        } else if (ACTION_HIDE_SOURCE_INPUT.equals(action)) {
            NaviIconWindowManager.getInstance().hideBottomSourceInput();
        }
    }

    public void registerSourceInputReceiver(Context context) {
        if (context != null) {
            IntentFilter sourceInputFilter = new IntentFilter();
            sourceInputFilter.addAction(ACTION_SOURCE_CHANGED);
            sourceInputFilter.addAction(ACTION_HIDE_SOURCE_INPUT);
            context.registerReceiver(this, sourceInputFilter);
        }
    }

    public void unregisterSourceInputReceiver(Context context) {
        if (context != null) {
            context.unregisterReceiver(this);
        }
    }
}
