/*
 * Handles two note broadcasts for the NaviIconWindowManager singleton: an update action refreshes
 * the note button state, and a close-setting action passes its "SupportOpenSetting" extra to
 * setSupportOpenSetting. The instance registers and unregisters itself on the context given to its
 * constructor.
 */
package com.talrarex.navisetting.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talrarex.navisetting.service.NaviIconWindowManager;

public class UpdateNoteReceiver extends BroadcastReceiver {
    private Context mContext;
    /**
     * Static and shared by all instances, so only the first registerUpdateNoteReceiver call in the
     * process registers; another register takes effect only after an unregister.
     */
    private static boolean registerFlag = false;
    private static final String UPDATE_ACTION = "com.talrarex.note.update";
    private static final String CLOSE_NAVISETTINGVIEW = "com.talrarex.note.closesetting";

    public UpdateNoteReceiver(Context context) {
        this.mContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(UPDATE_ACTION)) {
            NaviIconWindowManager.getInstance().updateNoteButtonStatus();
        } else if (action.equals(CLOSE_NAVISETTINGVIEW)) {
            // A missing extra reads as false.
            boolean supportOpenSetting = intent.getBooleanExtra("SupportOpenSetting", false);
            NaviIconWindowManager.getInstance().setSupportOpenSetting(supportOpenSetting);
        }
    }

    public void registerUpdateNoteReceiver() {
        if(!registerFlag) {
            registerFlag = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(UPDATE_ACTION);
            filter.addAction(CLOSE_NAVISETTINGVIEW);
            this.mContext.registerReceiver(this, filter);
        }
    }

    public void unRegisterUpdateNoteReceiver() {
        if(registerFlag) {
            registerFlag = false;
            this.mContext.unregisterReceiver(this);
        }
    }
}
