/*
 * Long-running accessibility service that, on its first start, registers a set of broadcast
 * receivers and binds to the platform middleware service. Once the middleware answers, its
 * reported navigation-bar style decides which floating navigation views NaviIconWindowManager
 * adds. The running flag makes repeated start commands do this setup only once. onDestroy undoes
 * it: it unbinds only when that flag shows a bind happened, then unregisters every receiver that
 * was created. The middleware proxy sits in a public static field so other code can reach it; it
 * is null until the connection callback runs and again after a disconnect.
 */
package com.talrarex.navisetting.service;

import android.accessibilityservice.AccessibilityService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.talrarex.navisetting.receiver.DisableAM40Receiver;
import com.talrarex.navisetting.receiver.EshareReceiver;
import com.talrarex.navisetting.receiver.LanguageChangedReceiver;
import com.talrarex.navisetting.receiver.NoteSwitchReceiver;
import com.talrarex.navisetting.receiver.SourceInputUpdateReceiver;
import com.talrarex.navisetting.receiver.UpdateNoteReceiver;
import com.talrarex.navisetting.receiver.XBHLockerReceiver;
import com.talrarex.navisetting.utils.Utils;

import xbh.platform.middleware.IMiddleWareAidlInterface;

public class NaviIconService extends AccessibilityService {
    String TAG = "NaviIconService";
    /**
     * Set on the first onStartCommand and cleared in onDestroy. It guards both the one-time setup
     * and the unbindService call, since unbinding a connection that was never bound throws.
     */
    private boolean isNaviIconServiceRunning = false;
    /**
     * Kept so the connection callback, which runs later on the main thread, can hand a context to
     * NaviIconWindowManager; it is set in onCreate, before any start command arrives.
     */
    private Context mContext;

    /**
     * Empty: no accessibility event changes any state in this service, and onInterrupt below is
     * empty as well.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.mContext = this;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
    }

    //服务每启动一次会走一次此方法
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android calls this on every startService, so the flag turns later calls into no-ops;
        // receivers are never registered twice and the middleware is bound once per service
        // lifetime.
        if (isNaviIconServiceRunning == false) {

            isNaviIconServiceRunning = true;

            //锁屏管理者
            if (mLockerRecv == null) {
                mLockerRecv = new XBHLockerReceiver();
                mLockerRecv.registerLockerReceiver(this);
            }

            //导航栏广播接收器
            if (mNaviServiceRecv == null) {
                mNaviServiceRecv = new NaviServiceReceiver(this);
                mNaviServiceRecv.registerNaviServiceRecv();
            }
            //检测语言是否改变

            if (languageChangedReceiver == null) {
                languageChangedReceiver = new LanguageChangedReceiver();
                languageChangedReceiver.registerLanguageReceiver(this);
            }

            if (mUpdateNoteReceiver == null) {
                mUpdateNoteReceiver = new UpdateNoteReceiver(this);
                mUpdateNoteReceiver.registerUpdateNoteReceiver();
            }

            //判断悬浮窗开关
            if (noteSwitchReceiver == null) {
                noteSwitchReceiver = new NoteSwitchReceiver();
                noteSwitchReceiver.registerNoteSwitchReceiver(this);
            }

            //EshareReceiver
            if (mEshareReceiver == null) {
                mEshareReceiver = new EshareReceiver(this);
                mEshareReceiver.registerEshareReceiver();
            }

            if (mSourceInputUpdateReceiver == null) {
                mSourceInputUpdateReceiver = new SourceInputUpdateReceiver();
                mSourceInputUpdateReceiver.registerSourceInputReceiver(this);
            }

            if (mDisableAM40Receiver == null) {
                mDisableAM40Receiver = new DisableAM40Receiver();
                mDisableAM40Receiver.registerDisableAM40Receiver(this);
            }

            // Explicit intent (action plus package) to the middleware service. BIND_AUTO_CREATE
            // creates it if it is not running, and the navigation views are only added once
            // onServiceConnected delivers the binder.
            Intent it = new Intent();
            it.setAction("xbh.platform.middleware.MiddleWareService");
            it.setPackage("xbh.platform.middleware");
            bindService(it, connection, Service.BIND_AUTO_CREATE);

            // bindService returns before the connection is made, so mService is still null, or
            // left over from an earlier connection, when this runs.
            Utils.checkAccessibility(this);

            Log.d(TAG, "onStartCommand");
        }


        // The base Service returns a sticky start mode and does not read the flags value passed
        // here.
        return super.onStartCommand(intent, 1, startId);
    }

    /**
     * 语言改变广播接收器
     */
    private LanguageChangedReceiver languageChangedReceiver;

    /**
     * 导航栏广播接收器
     */
    private NaviServiceReceiver mNaviServiceRecv = null;

    /**
     * 锁屏广播接收器
     */
    private XBHLockerReceiver mLockerRecv;

    /**
     * 控制悬浮窗广播接收器
     */
    private NoteSwitchReceiver noteSwitchReceiver;

    /**
     * 增加/删除记事本
     */
    private UpdateNoteReceiver mUpdateNoteReceiver;

    //EshareReceiver
    private EshareReceiver mEshareReceiver;

    //SourceInputUpdateReceiver
    private SourceInputUpdateReceiver mSourceInputUpdateReceiver;

    //disable AM40
    private DisableAM40Receiver mDisableAM40Receiver;
    @Override
    public void onDestroy() {

        // bindService is only called behind the running flag, so the same flag decides whether
        // there is anything to unbind; clearing it right after means a second onDestroy cannot
        // unbind twice.
        if (isNaviIconServiceRunning)
            unbindService(connection);

        isNaviIconServiceRunning = false;

        // Each receiver is null-checked because none of them exist when the service was destroyed
        // without ever being started.
        if (mNaviServiceRecv != null)
            mNaviServiceRecv.unRegisterNaviServiceRecv();

        if (mLockerRecv != null)
            mLockerRecv.unRegisterLockerReceiver(this);

        if (languageChangedReceiver != null) {
            languageChangedReceiver.unregisterLanguageReceiver(this);
        }

        if (mUpdateNoteReceiver != null) {
            mUpdateNoteReceiver.unRegisterUpdateNoteReceiver();
        }

        if (noteSwitchReceiver != null) {
            noteSwitchReceiver.unregisterNoteSwitchReceiver(this);
        }

        if (mEshareReceiver != null) {
            mEshareReceiver.unRegisterEshareReceiver();
        }

        if (mSourceInputUpdateReceiver != null) {
            mSourceInputUpdateReceiver.unregisterSourceInputReceiver(this);
        }

        if (mDisableAM40Receiver != null) {
            mDisableAM40Receiver.unregisterDisableAM40Receiver(this);
        }


        super.onDestroy();

    }

    /**
     * Process-wide middleware proxy: null before the first connection and after
     * onServiceDisconnected, so every reader has to check it before use.
     */
    public static IMiddleWareAidlInterface mService;
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IMiddleWareAidlInterface.Stub.asInterface(service);
            try {
                // Each comparison makes its own remote call to getCurrentNaviBarStyle. style0 adds
                // no view, and style1 adds only the bottom icon view. style2 adds the four
                // touch-detect areas, and any other value adds the left and right icon views plus
                // the same four areas.
                if (mService.getCurrentNaviBarStyle().equals("style0")) {
                    // style0 不添加导航视图
                } else if (mService.getCurrentNaviBarStyle().equals("style1")) {
                    // Reads the system value named by Utils.SYSTEM_PROPERTIES_KEY_ONLYTV, with
                    // "false" as the default; the bottom view is skipped only when the answer is
                    // exactly "true".
                    String onlytv = mService.getSystemValue(Utils.SYSTEM_PROPERTIES_KEY_ONLYTV, "false");
                    if (!"true".equals(onlytv)) {
                        NaviIconWindowManager.getInstance().addNaviIconViewOfBottom(mContext);
                    }
                } else if (mService.getCurrentNaviBarStyle().equals("style2")) {
                    NaviIconWindowManager.getInstance().addNaviTouchDetectAreaLeft0(mContext);
                    NaviIconWindowManager.getInstance().addNaviTouchDetectAreaLeft1(mContext);
                    NaviIconWindowManager.getInstance().addNaviTouchDetectAreaRight0(mContext);
                    NaviIconWindowManager.getInstance().addNaviTouchDetectAreaRight1(mContext);
                } else {
                    NaviIconWindowManager.getInstance().addNaviIconViewOfLeft(mContext);
                    NaviIconWindowManager.getInstance().addNaviIconViewOfRight(mContext);
                    NaviIconWindowManager.getInstance().addNaviTouchDetectAreaLeft0(mContext);
                    NaviIconWindowManager.getInstance().addNaviTouchDetectAreaLeft1(mContext);
                    NaviIconWindowManager.getInstance().addNaviTouchDetectAreaRight0(mContext);
                    NaviIconWindowManager.getInstance().addNaviTouchDetectAreaRight1(mContext);
                }
            } catch (RemoteException e) {
                // A failing remote call is only printed, and nothing retries until the connection
                // is made again.
                e.printStackTrace();
            }
        }
    };
}
