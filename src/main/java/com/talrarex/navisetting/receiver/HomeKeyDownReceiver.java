/*
 * Turns the system broadcast for closing system dialogs into a home-key callback.
 * registerHomeKeyReceiver registers a receiver on the given Context that calls the listener only
 * when the broadcast's reason extra equals the home-key value. unregisterHomeKeyReceiver removes
 * that receiver and clears the field, so it does nothing when no receiver is held.
 */
package com.talrarex.navisetting.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HomeKeyDownReceiver {
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";

    private Context mContext;
    private BroadcastReceiver mHomeReceiver = null;

    public HomeKeyDownReceiver(Context context) {
        mContext = context;
    }

    public void registerHomeKeyReceiver(HomeKeyListener listener) {
        mHomeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                    // A missing reason extra yields null and is skipped; any reason other than the
                    // home-key value is ignored.
                    if (reason != null && reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        if (listener != null) {
                            listener.onHomeKeyDown();
                        }
                    }
                }
            }
        };
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mContext.registerReceiver(mHomeReceiver, homeFilter);
    }

    public void unregisterHomeKeyReceiver() {
        if (mHomeReceiver != null) {
            mContext.unregisterReceiver(mHomeReceiver);
            // Clearing the field makes a second call a no-op, so the receiver is never
            // unregistered twice, which Context rejects with an exception.
            mHomeReceiver = null;
        }
    }

    /**
     * 用来监听home
     */
    public interface HomeKeyListener {
        public void onHomeKeyDown();
    }

}
