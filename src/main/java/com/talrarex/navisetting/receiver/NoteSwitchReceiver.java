/*
 * Handles two broadcasts for the navigation icon window. One shows or hides the note icon
 * according to its "show" extra; the other adds the input-source view at the bottom. The last show
 * or hide choice is kept in a static flag that other code can read.
 */
package com.talrarex.navisetting.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talrarex.navisetting.service.NaviIconWindowManager;

public class NoteSwitchReceiver extends BroadcastReceiver {
    private static final String ACTION_ENABLE_NAVIGATION_NOTEICON = "com.talrarex.navigation.note";
    private static final String ACTION_ENABLE_NAVIGATION_INPUTSOURCE = "com.talrarex.navigation.inputsource";
    private static final String ACTION_NAME_SHOW = "show";
    private static final String TAG = "NoteSwitchReceiver";
    /**
     * Starts true and then mirrors the last note-icon broadcast; because it is static, it outlives
     * any single receiver instance.
     */
    public static  boolean showNaviNoteIcon = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            if (action.equals(ACTION_ENABLE_NAVIGATION_NOTEICON)) {
                // A missing "show" extra reads as false, so a note-icon broadcast without it hides
                // the icon and clears the flag.
                showNaviNoteIcon = intent.getBooleanExtra(ACTION_NAME_SHOW, false);
                if (showNaviNoteIcon) {
                    NaviIconWindowManager.getInstance().showNaviNoteIcon();
                } else {
                    NaviIconWindowManager.getInstance().hideNaviNoteIcon();
                }
            } else if (action.equals(ACTION_ENABLE_NAVIGATION_INPUTSOURCE)) {
                // Uses the broadcast's context to build the bottom view.
                NaviIconWindowManager.getInstance().addNaviInputSourceViewBottom(context);
            }
        }
    }

    public void registerNoteSwitchReceiver(Context context) {
        if (context != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_ENABLE_NAVIGATION_NOTEICON);
            intentFilter.addAction(ACTION_ENABLE_NAVIGATION_INPUTSOURCE);
            context.registerReceiver(this, intentFilter);
        }
    }

    public void unregisterNoteSwitchReceiver(Context context) {
        if(context != null) {
            context.unregisterReceiver(this);
        }
    }
}
