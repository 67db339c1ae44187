/*
 * Resets the title of the TimerWindowManager singleton whenever the system locale changes. The
 * owner registers this instance with registerLanguageReceiver and must later unregister it with
 * the same context; both calls do nothing for a null context.
 */
package com.talrarex.navisetting.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talrarex.navisetting.controlpanel.presenter.TimerWindowManager;

/**
 * @brief 系统语言切换
 *
 */
public class LanguageChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Only the locale-change action is handled; other actions are ignored.
        if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            TimerWindowManager.getInstance().resetTitle();
        }
    }

    public void registerLanguageReceiver(Context context) {
        if (context != null) {
            IntentFilter languageFilter = new IntentFilter();
            languageFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
            context.registerReceiver(this, languageFilter);
        }
    }

    public void unregisterLanguageReceiver(Context context) {
        if (context != null) {
            context.unregisterReceiver(this);
        }
    }
}
