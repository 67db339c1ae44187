/*
 * Locks or unlocks through the NaviIconWindowManager singleton when a screen-lock broadcast
 * carries a "show" extra: true locks and false unlocks. Broadcasts without the extra are ignored
 * rather than treated as false.
 */
package com.talrarex.navisetting.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talrarex.navisetting.Manifest;
import com.talrarex.navisetting.service.NaviIconWindowManager;

public class XBHLockerReceiver extends BroadcastReceiver {
    private static final String LOCK_ACTION = "com.talrarex.screen.lock";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (LOCK_ACTION.equals(action) && intent.hasExtra("show")) {
            boolean show = intent.getBooleanExtra("show", false);
            if (show) {
                NaviIconWindowManager.getInstance().lock(context);
            } else {
                NaviIconWindowManager.getInstance().unLock(context);
            }
        }
    }

    public void registerLockerReceiver(Context context) {
        if (context != null) {
            IntentFilter lockerFilter = new IntentFilter();
            lockerFilter.addAction(LOCK_ACTION);
            // The permission argument limits delivery to senders that hold
            // Manifest.permission.NAVIGATION_BAR, and the null handler runs onReceive on the main
            // thread.
            context.registerReceiver(this, lockerFilter, Manifest.permission.NAVIGATION_BAR, null);
        }
    }

    public void unRegisterLockerReceiver(Context context) {
        if (context != null) {
            context.unregisterReceiver(this);
        }
    }
}
