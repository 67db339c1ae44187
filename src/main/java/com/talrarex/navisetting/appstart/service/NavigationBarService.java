/*
 * Keeps the navigation bar overlay running as a sticky background service. onCreate sets up the
 * action, source and language receivers. Each onStartCommand builds the bar windows through the
 * NBWindowManager singleton, but only once the setup wizard reports complete. onDestroy releases
 * those receivers and the window manager's own registrations. mContext is the service itself and
 * is shared by every step.
 */
package com.talrarex.navisetting.appstart.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.talrarex.navisetting.appstart.presenter.NBWindowManager;
import com.talrarex.navisetting.appstart.receiver.NBActionReceiver;
import com.talrarex.navisetting.common.constant.Constant;
import com.talrarex.navisetting.common.constant.SystemPropertiesConstant;
import com.talrarex.navisetting.common.utils.LogUtil;
import com.talrarex.navisetting.common.utils.SetUpWizardUtil;
import com.talrarex.navisetting.common.utils.SystemPropertiesUtils;
import com.talrarex.navisetting.receiver.LanguageChangedReceiver;
import com.talrarex.navisetting.sourcelist.receiver.SourceReceiver;

public class NavigationBarService extends Service {
    private final String TAG = "NavigationBarService";
    private Context mContext;
    private SourceReceiver mSourceReceiver;
    private NBActionReceiver mNBActionReceiver;
    private LanguageChangedReceiver mLanguageChangedReceiver;
    private PowerManager.WakeLock mWakeLock;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before registerSourceReceiver below, whose null check on mContext would
        // otherwise skip creating the source receiver.
        mContext = this;
        mNBActionReceiver = new NBActionReceiver(this);
        registerSourceReceiver();
        mLanguageChangedReceiver = new LanguageChangedReceiver();
        mLanguageChangedReceiver.registerLanguageReceiver(mContext);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(TAG, "start NavigationBarService onStartCommand");
        //首先判断安装向导是否完成，如果安装向导已完成则启动导航
        if(SetUpWizardUtil.isSetUpWizardComplete()) {
            initNBIconView();
        } else {
            LogUtil.d(TAG, "onCreate: setupWizard is running ");
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand again, so the bar is rebuilt by the same path.
        return START_STICKY;
    }

    public void initNBIconView() {
        // One try block covers every step, so an exception in any window call skips all later
        // steps, including the child-lock and customer-code handling, and is only printed.
        try {
            NBWindowManager.getInstance().init(mContext);
            NBWindowManager.getInstance().addOpenNBIconViewOfLeft();
            // The left open icon is added and then hidden at once, while the right one stays
            // visible after being added.
            NBWindowManager.getInstance().hideOpenNBIconViewOfLeft();
            NBWindowManager.getInstance().addOpenNBIconViewOfRight();
            NBWindowManager.getInstance().addNavigationBarViewOfLeft();

            // Defaults to false when the property is unset, so the child-lock view is raised only
            // when the property reads true.
            boolean isLock = SystemPropertiesUtils.getBoolean(SystemPropertiesConstant.PERSIST_PRODUCT_CHILDLOCK, false);
            if (isLock) {
                NBWindowManager.getInstance().updateChildLockViewOnTop(true);
            }

            // Falls back to Constant.XBH when the property is unset; the broadcast goes out only
            // when the value equals Constant.DFZY.
            String customerCode = SystemPropertiesUtils.get(SystemPropertiesConstant.RO_PRODUCT_CUSTOMER_CODE, Constant.XBH);
            if (Constant.DFZY.equals(customerCode)) mContext.sendBroadcast(new Intent(Constant.ACTION_OFF_BLACK_BOARD_LIGHT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerSourceReceiver() {
        LogUtil.d(TAG, "registerSourceReceiver");
        if (null != mContext) {
            mSourceReceiver = new SourceReceiver(mContext); // mContext为Service继承于Context
        }
    }

    public void unRegisterSourceReceiver() {
        LogUtil.d(TAG, "unRegisterSourceReceiver");
        if (null != mContext) {
            mContext.unregisterReceiver(mSourceReceiver);
        }
    }
    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "I am died,help me");
        super.onDestroy();
        // Releases each receiver created in onCreate plus those held by NBWindowManager;
        // mNBActionReceiver and mLanguageChangedReceiver are non-null here because onCreate always
        // assigns them.
        unRegisterSourceReceiver();
        //解除注册
        NBWindowManager.getInstance().unRegisterReceiver();
        mNBActionReceiver.destroyBroadCast();
        mLanguageChangedReceiver.unregisterLanguageReceiver(mContext);
    }
}
