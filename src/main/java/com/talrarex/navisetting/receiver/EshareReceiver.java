/*
 * Reacts to a broadcast saying the hotspot is not enabled. If WifiStatus.getWifiApEnable reports
 * true, a long toast is shown; otherwise NaviIconWindowManager adds its hotspot setting view. The
 * instance keeps the context passed to its constructor and uses it for registration, the check and
 * the toast.
 */
package com.talrarex.navisetting.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import com.talrarex.navisetting.R;
import com.talrarex.navisetting.service.NaviIconWindowManager;
import com.talrarex.navisetting.common.utils.WifiStatus;

/**
 * 接收热点未开启的广播：热点已开启时提示，否则显示热点设置界面.
 *
 */
public class EshareReceiver extends BroadcastReceiver {
    private Context mContext;
    /**
     * Static, so every instance in the process shares it: once any instance registers,
     * registerEshareReceiver on another instance does nothing until unRegisterEshareReceiver
     * resets the flag.
     */
    private static boolean registerFlag = false;
    private static final String ACTION_AIRPLAY_HOSTAP_NOT_AVAILIBLE = "com.ecloud.eairplay.action.AP_NOT_ENABLED";

    public EshareReceiver(Context context) {
        Log.v("dragon", "new EshareReceiver");
        this.mContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ACTION_AIRPLAY_HOSTAP_NOT_AVAILIBLE)) {
            Log.v("dragon", "=====ACTION_AIRPLAY_HOSTAP_NOT_AVAILIBLE=======");
            if(WifiStatus.getWifiApEnable(mContext)) {
                Toast.makeText(mContext, R.string.hotsport_tip_3_konka, Toast.LENGTH_LONG).show();
            } else {
                // Uses the broadcast's context here, not the constructor context used above.
                NaviIconWindowManager.getInstance().addHotsportSettingView(context);
            }
        }
    }

    public void registerEshareReceiver() {
        Log.v("dragon", "=====registerEshareReceiver===registerFlag====" + registerFlag);
        if(!registerFlag) {
            registerFlag = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_AIRPLAY_HOSTAP_NOT_AVAILIBLE);
            this.mContext.registerReceiver(this, filter);
        }
    }

    public void unRegisterEshareReceiver() {
        if(registerFlag) {
            registerFlag = false;
            this.mContext.unregisterReceiver(this);
        }
    }
}
