/*
 * Backs a device control panel screen: each toggle method flips one system feature and then tells
 * the INBControlPanelView which icon to redraw. Most hardware work goes through the static
 * NBApplication.mMiddleWareAidlInterface, and its NullPointerException or RemoteException is
 * caught and printed, so a missing middleware leaves the state and icons as they were. All toggles
 * share one click debounce through clickTime and oldClickTime. The Wi-Fi, Ethernet and hotspot
 * toggles switch each other off as needed. Broadcast receivers push volume, network and recorder
 * changes to the view and must be registered and unregistered in pairs on the same context.
 */
package com.talrarex.navisetting.controlpanel.presenter;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.talrarex.navisetting.NBApplication;
import com.talrarex.navisetting.R;
import com.talrarex.navisetting.common.constant.Constant;
import com.talrarex.navisetting.common.constant.SystemPropertiesConstant;
import com.talrarex.navisetting.common.provider.XBHContentProviderImpl;
import com.talrarex.navisetting.common.utils.BluetoothUtil;
import com.talrarex.navisetting.common.utils.LockAppUtils;
import com.talrarex.navisetting.common.utils.LogUtil;
import com.talrarex.navisetting.common.utils.SPUtil;
import com.talrarex.navisetting.common.utils.SystemPropertiesUtils;
import com.talrarex.navisetting.common.utils.TouchUtil;
import com.talrarex.navisetting.common.utils.Utils;
import com.talrarex.navisetting.common.utils.WifiApManagers;
import com.talrarex.navisetting.common.utils.WifiStatus;
import com.talrarex.navisetting.controlpanel.model.AppInfo;
import com.talrarex.navisetting.controlpanel.model.AppModel;
import com.talrarex.navisetting.controlpanel.view.INBControlPanelView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Holds the context and view given to the constructor for its whole life, so it should live no
 * longer than that view.
 */
public class NBControlPanelPresenter {

    private static final String TAG = "NBControlPanelPresenter";

    public static final String KEY_HOT_SPOT_NAME = "hot_spot_name";
    public static final String KEY_DEVICE_NAME = "user_device_name";
    /**
     * SharedPreferences key for the backlight level to restore when energy saving is turned off;
     * it is written only while energy saving is off.
     */
    private static final String SP_LAST_SET_BACKLIGHT_KEY = "last_set_backlight";
    /**
     * Despite the prefix this key lives in Settings.System, not SharedPreferences, and holds the
     * string "true" or "false".
     */
    private static final String SP_SAVE_ENERGY_KEY = "save_energy_enable";

    /**
     * NetworkReceiver handles the link up and link down actions by re-reading the Ethernet switch.
     * The open and close actions are registered but match no branch there.
     */
    public static final String EVENT_PHY_LINK_UP = "com.talrarex.intent.EVENT_LINK_UP";
    public static final String EVENT_PHY_LINK_DOWN = "com.talrarex.intent.EVENT_LINK_DOWN";
    public static final String EVENT_ETHERNET_OPEN = "com.talrarex.intent.EVENT_ETHERNET_OPEN";
    public static final String EVENT_ETHERNET_CLOSE = "com.talrarex.intent.EVENT_ETHERNET_CLOSE";

    //热点默认密码
    public static final String DEFAULT_HOT_SPOT_PASSWORD = "123456789";
    /**
     * Security type codes: configAp passes one of them to the middleware as securityType, and
     * createWifiCfg compares its type argument against the WIFICIPHER values.
     */
    public static final int WIFICIPHER_WEP = 1;
    public static final int WPA_PSK = 1;
    public static final int WPA2_PSK = 4;
    public static final int WIFICIPHER_WPA = 4;
    public static final int WIFICIPHER_NOPASS = 0;
    /**
     * configAp compares getWifiAp2State against this to decide whether the second AP must be
     * stopped before it is reconfigured.
     */
    public static final int WIFI_AP_STATE_ENABLED = 13;
    /**
     * configAp picks one of these two channels from its is24G flag.
     */
    public static final int WIFI_AP_2_4G_CHANNEL = 9;
    public static final int WIFI_AP_5G_CHANNEL = 149;

    /**
     * The receiver instances are kept so that unregister gets the same object that register added.
     */
    private NetworkReceiver mNetworkReceiver;
    private RecorderReceiver mRecorderReceiver;//录屏接收器


    /**
     * Filled by getAppList. openApp indexes into it, so getAppList must have run first.
     */
    private List<AppInfo> appInfoList;
    private Context mContext;
    private INBControlPanelView iNBCPView;
    /**
     * Time of the last accepted click in milliseconds. It starts at 0, so the first click always
     * passes the 800 ms check.
     */
    private long oldClickTime;


    public NBControlPanelPresenter(Context context, INBControlPanelView iNBCPView) {
        mContext = context;
        this.iNBCPView = iNBCPView;
        // The audio manager is fetched here because the volume methods and VolumeReceiver use it
        // without a null check.
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        initLastSetBackLight();
    }

    private void initLastSetBackLight() {
        // -1 means nothing is stored yet. The key is then seeded with the current hardware level:
        // if the middleware reports 70, 70 is stored, so turning energy saving off has a value to
        // restore before the user ever sets one.
        int lastValue = (int) SPUtil.get(mContext, SP_LAST_SET_BACKLIGHT_KEY, -1);
        LogUtil.d(TAG, "initLastSetBackLight lastValue=" + lastValue);
        if (lastValue == -1) SPUtil.put(mContext, SP_LAST_SET_BACKLIGHT_KEY, getBacklight());
    }

    /**
     * 以太网开关的逻辑控制
     */
    public void updateEthernetStatus() {
        try {
            // Turning Ethernet on also turns Wi-Fi off and clears the Wi-Fi icon, so this path
            // never leaves both on. Turning it off updates only the Ethernet icon. A middleware
            // failure aborts before any icon changes.
            if (clickTime()) {
                if (NBApplication.mMiddleWareAidlInterface.getEthernetEnable()) {
                    NBApplication.mMiddleWareAidlInterface.setEthernetEnable(false);
                    iNBCPView.updateEthernetIconStatus(false);
                } else {
                    NBApplication.mMiddleWareAidlInterface.setEthernetEnable(true);
                    if (WifiStatus.getWifiEnable(mContext)) {
                        WifiStatus.setWifiEnable(mContext, false);
                    }
                    iNBCPView.updateEthernetIconStatus(true);
                    iNBCPView.updateWifiIconStatus(false);
                }
            }
        } catch (NullPointerException | RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取以太网开关状态;
     */
    public boolean getEthernetEnable() {
        try {
            // Returns false both when Ethernet is off and when the middleware is missing or fails,
            // so callers can't tell these apart.
            return NBApplication.mMiddleWareAidlInterface.getEthernetEnable();
        } catch (NullPointerException | RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 根据上次的状态保存wifi状态
     */
    public void updateWifiStatus() {
        try {
            // The off path only disables Wi-Fi. The on path first turns Ethernet off and, when
            // only one Wi-Fi radio is supported, stops the hotspot. Only then does it enable
            // Wi-Fi. A RemoteException from the Ethernet check aborts before Wi-Fi is enabled.
            if (clickTime()) {
                if (WifiStatus.getWifiEnable(mContext)) {
                    WifiStatus.setWifiEnable(mContext, false);
                    iNBCPView.updateWifiIconStatus(false);
                } else {
                    //关掉以太网
                    if (NBApplication.mMiddleWareAidlInterface.getEthernetEnable()) {
                        NBApplication.mMiddleWareAidlInterface.setEthernetEnable(false);
                    }
                    //是否支持双wifi
                    if (!WifiStatus.isWifi2Support()) {
                        //不支持双wifi
                        if (WifiStatus.getWifiApEnable(mContext)) {
                            WifiStatus.setWifiApDisable(mContext);
                            iNBCPView.updateHotspotIconStatus(false);
                        }
                    }
                    WifiStatus.setWifiEnable(mContext, true);
                    iNBCPView.updateWifiIconStatus(true);
                    iNBCPView.updateEthernetIconStatus(false);
                    // The hotspot icon is re-synced from the real AP state. On dual Wi-Fi hardware
                    // a running hotspot keeps its icon on.
                    if (!WifiStatus.getWifiApEnable(mContext)) {
                        iNBCPView.updateHotspotIconStatus(false);
                    }
                }
            }
        } catch (NullPointerException | RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取wifi开关状态
     */
    public boolean getWifiEnable() {
        boolean enable =  WifiStatus.getWifiEnable(mContext);
        LogUtil.d(TAG, "wifi enable="+enable);
        return  enable;
    }

    /**
     * 获取wifi名称
     */
    public String getWifiName() {
        // The SSID comes back wrapped in double quotes, which are stripped: "\"Office\"" becomes
        // "Office".
        return WifiStatus.getWifiID(mContext).replace("\"", "");
    }

    /**
     * 根据点击后的状态保存热点开关状态
     */
    public void updateHotspotStatus() {
        LogUtil.d(TAG, "WifiStatus.isWifi2Support()=" + WifiStatus.isWifi2Support());
        if (clickTime()) {
            // The hotspot counts as on if either the system reports it on or the view's icon shows
            // it open. The single | evaluates both sides.
            if (WifiApManagers.isApOn(mContext) | iNBCPView.isHostportIconOpened()) {
                LogUtil.d(TAG, "热点状态：开");
                // The stored status and the icon change only when the disable call reports
                // success. Otherwise the click changes nothing visible.
                if (setWifiApDisable()) {
                    Settings.System.putString(mContext.getContentResolver(), Constant.KEY_WIFI_AP_STATUS, "false");
                    iNBCPView.updateHotspotIconStatus(false);
                }
            } else {
                LogUtil.d(TAG, "热点状态：关");
                // With a single Wi-Fi radio, station Wi-Fi is turned off and its icon cleared
                // before the AP is started.
                if (!WifiStatus.isWifi2Support()) {
                    if (WifiStatus.getWifiEnable(mContext)) {
                        WifiStatus.setWifiEnable(mContext, false);
                    }
                    iNBCPView.updateWifiIconStatus(false);
                }
                setWifiApEnable();
                // The status key and the icon are set to on whatever setWifiApEnable returns.
                Settings.System.putString(mContext.getContentResolver(), Constant.KEY_WIFI_AP_STATUS, "true");
                iNBCPView.updateHotspotIconStatus(true);
            }
        }
    }

    public boolean setWifiApEnable() {
        // On dual Wi-Fi hardware the middleware starts the second AP. Otherwise openAp starts the
        // system hotspot. Returns false if the middleware call throws or openAp fails.
        if (isWifi2Support()) {
            try {
                LogUtil.d(TAG, "setEnable支持双WiFi");
                return NBApplication.mMiddleWareAidlInterface.openWifiAp2();
            } catch (NullPointerException | RemoteException e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.d(TAG, "setEnable不支持双WiFi");
            if (openAp(mContext)) {
                return true;
            }
        }
        return false;
    }

    public boolean setWifiApDisable() {
        // Mirrors setWifiApEnable. On single Wi-Fi hardware closeWifiAp also returns false when
        // the hotspot was not on.
        if (isWifi2Support()) {
            LogUtil.d(TAG, "setDisable支持双WiFi");
            try {
                return NBApplication.mMiddleWareAidlInterface.disableWifiAp2();
            } catch (NullPointerException | RemoteException e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.d(TAG, "setDisable不支持双WiFi");
            return closeWifiAp(mContext);
        }
        return false;
    }

    // 开启wifi热点
    public static boolean openAp(Context context) {
        try {
            // 创建wifi管理器
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            // Returns false without trying when no WifiManager is available.
            if (wifiManager == null) {
                return false;
            }
            // From API 26 on, the hotspot is started through ConnectivityManager tethering. Older
            // versions call the hidden setWifiApEnabled by reflection with a null configuration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setWiFiApEnable_O(context, true);
            } else {
                Method method = wifiManager.getClass().getMethod(
                        "setWifiApEnabled", WifiConfiguration.class,
                        boolean.class);
                method.invoke(wifiManager, null, true);// 执行开启wifi热点的方法
            }
            // From API 26 on this returns true once tethering is requested. The outcome arrives
            // later in the callback, which only logs it.
            return true;
        } catch (Exception e) {
            // Any exception, such as a missing reflective method or a null ConnectivityManager in
            // setWiFiApEnable_O, is logged and turned into false.
            LogUtil.e(TAG, e.getMessage());
        }
        return false;
    }

    // 关闭wifi热点；热点未打开时返回false
    public static boolean closeWifiAp(Context context) {
        // Returns true only when the AP was on and the stop call did not throw. When the AP was
        // already off, nothing is called and false comes back.
        boolean isOpen = isApOn(context);
        if (isOpen) {
            WifiManager wifiManager = (WifiManager)
                    context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return false;
            } else {
                try {
                    // API 26 and later stop the soft AP directly. Older versions pass the current
                    // AP configuration with enabled set to false.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // getDeclaredMethod looks only at methods declared by the runtime class of
                        // the manager. A NoSuchMethodException there ends in the false return
                        // below.
                        Method method = wifiManager.getClass().getDeclaredMethod("stopSoftAp");

                        method.invoke(wifiManager);
                    } else {
                        WifiConfiguration config = getWifiConfiguration(wifiManager);
                        Method method = wifiManager.getClass().getMethod(
                                "setWifiApEnabled", WifiConfiguration.class,
                                boolean.class);
                        method.invoke(wifiManager, config, false);// 执行关闭wifi热点的方法
                    }
                } catch (NullPointerException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return isOpen;
    }


    public static void setWiFiApEnable_O(Context context, boolean enable) {

        // A null manager throws NullPointerException at the call below. openAp catches that as a
        // general Exception.
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (enable) {
            // showProvisioningUi is false, so no provisioning screen is requested. Both callbacks
            // only log, so a failure is never reported to the caller or the view.
            cManager.startTethering(ConnectivityManager.TETHERING_WIFI, false, new ConnectivityManager.OnStartTetheringCallback() {

                @Override

                public void onTetheringStarted() {
                    LogUtil.d(TAG, "onTetheringStarted");
                }

                @Override

                public void onTetheringFailed() {
                    LogUtil.d(TAG, "onTetheringFailed");
                }

            });

        } else {
            cManager.stopTethering(ConnectivityManager.TETHERING_WIFI);
        }

    }

    /**
     * 得到WifiConfiguration用来传入关闭wifi热点方法
     */
    private static WifiConfiguration getWifiConfiguration(WifiManager manager) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        // Gets the current AP configuration so the pre-API 26 close path can hand the same
        // settings back with enabled set to false.
        Method method = manager.getClass().getMethod("getWifiApConfiguration");
        method.setAccessible(true);
        return (WifiConfiguration) method.invoke(manager);
    }

    // 热点是否打开
    public static boolean isApOn(Context context) {
        // Uses the application context for the system service.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return false;
        }
        try {
            // Reads the AP state through the hidden isWifiApEnabled by reflection. A missing
            // manager or a reflection failure is reported as off.
            Method method = wifiManager.getClass().getDeclaredMethod(
                    "isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(wifiManager);// 调用wifimanager 的isWifiApenable来获取wifi热点状态
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 是否支持双wifi
     */
    public boolean isWifi2Support() {
        // Reports false when the middleware is missing or the call fails, so such devices take the
        // single Wi-Fi paths.
        boolean support = false;
        try {
            support = NBApplication.mMiddleWareAidlInterface.isWifi2Support();
        } catch (NullPointerException | RemoteException e) {
            e.printStackTrace();
        }
        return support;
    }

    //设置热点的参数
    public void configAp(String name, String psd, int cipherSetting, boolean is24G) {
        LogUtil.d(TAG, "configAp: " + is24G);
        try {
            // An empty or null name returns before anything is changed.
            if (TextUtils.isEmpty(name)) {
                return;
            }
            // Applies only on dual Wi-Fi hardware. On other devices the call does nothing.
            if (NBApplication.mMiddleWareAidlInterface.isWifi2Support()) {
                // A running second AP is stopped first, so the new name, password, security and
                // channel take effect when it is re-enabled.
                if (NBApplication.mMiddleWareAidlInterface.getWifiAp2State() == WIFI_AP_STATE_ENABLED) {
                    NBApplication.mMiddleWareAidlInterface.disableWifiAp2();
                }
                // cipherSetting 1 with is24G true gives security 0 on channel 9. Any other
                // cipherSetting with is24G false gives WPA_PSK (1) on channel 149. The password is
                // passed unchanged even for an open network.
                int cipher = cipherSetting == 1 ? WIFICIPHER_NOPASS : WPA_PSK;
                int ap_channel = is24G ? WIFI_AP_2_4G_CHANNEL : WIFI_AP_5G_CHANNEL;
                LogUtil.d(TAG, "SSID=" + name + ", securityType=" + cipher + ", apChannel=" + ap_channel);
                NBApplication.mMiddleWareAidlInterface.enableWifiAp2(name, psd, cipher, ap_channel);
            }
        } catch (NullPointerException | RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * WifiConfiguration
     */
    private WifiConfiguration createWifiCfg(String ssid, String password,
                                            int type) {
        // Every bit set is cleared first so only the flags chosen below are set. A type that
        // matches no constant yields a config with just the SSID.
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();

        config.SSID = ssid;
        if (type == WIFICIPHER_NOPASS) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == WIFICIPHER_WEP) {
            config.hiddenSSID = true;
            // WEP keys are stored quoted, the usual WifiConfiguration form for an ASCII key.
            config.wepKeys[0] = "\"" + password + "\"";
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.WEP104);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        } else if (type == WIFICIPHER_WPA) {
            config.preSharedKey = password;
            config.hiddenSSID = true;
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA2_PSK);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

            config.status = WifiConfiguration.Status.ENABLED;
        }
        return config;
    }

    /**
     * 获取热点开关的当前状态
     */
    public boolean getHotspotEnable() {
        return WifiStatus.getWifiApEnable(mContext);
    }

    /**
     * 根据点击后的状态保存蓝牙开关状态
     */
    public void updateBluetoothStatus() {
        // The state is read again right after opening or closing. The icon changes only if the new
        // state is already visible then; otherwise a failure toast is shown and the icon is left
        // alone.
        if (clickTime()) {
            if (!BluetoothUtil.isSupportBluetooth(mContext)) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.bluetooth_un_support_toast_text), Toast.LENGTH_LONG).show();
            } else {
                if (!BluetoothUtil.getBluetoothEnable(mContext)) {
                    BluetoothUtil.openBluetooth(mContext);

                    if (!BluetoothUtil.getBluetoothEnable(mContext)) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.bluetooth_open_fail_toast_text), Toast.LENGTH_LONG).show();
                    } else {
                        iNBCPView.updateBluetoothIconStatus(true);
                    }
                } else {
                    BluetoothUtil.closeBluetooth(mContext);

                    if (BluetoothUtil.getBluetoothEnable(mContext)) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.bluetooth_close_fail_toast_text), Toast.LENGTH_LONG).show();
                    } else {
                        iNBCPView.updateBluetoothIconStatus(false);
                    }
                }
            }
        }
    }

    /**
     * 查询蓝牙开关是否打开
     */
    public boolean getBluetoothEnable() {
        return BluetoothUtil.getBluetoothEnable(mContext);
    }

    /**
     * 开始截屏
     */
    public void openScreenshot() {
        try {
            // Screen capture is delegated to the middleware. A failure is only printed.
            NBApplication.mMiddleWareAidlInterface.screenCaptureLocalNew();
        } catch (NullPointerException | RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置节能开关
     */
    public void updateSaveEnergyStatus() {
        if (clickTime()) {
            if (!getSaveEnergyEnable()) {
                // The flag is written before setBacklight(25). setBacklight then sees energy
                // saving on and leaves the stored restore level alone.
                Settings.System.putString(mContext.getContentResolver(), SP_SAVE_ENERGY_KEY, "true");
                setBacklight(25);
                iNBCPView.updateSaveEnergyIconStatus(true);
            } else {
                // The flag is cleared first. Restoring, say, the stored 70 then runs with energy
                // saving off, so setBacklight writes 70 back as the last level. 60 is used when
                // nothing was stored.
                Settings.System.putString(mContext.getContentResolver(), SP_SAVE_ENERGY_KEY, "false");

                int lastSetBacklight = (int) SPUtil.get(mContext, SP_LAST_SET_BACKLIGHT_KEY, 60);
                setBacklight(lastSetBacklight);
                LogUtil.d(TAG, "disable save energy reset backlight= " + lastSetBacklight);

                iNBCPView.updateSaveEnergyIconStatus(false);
            }
        }
    }

    /**
     * 获取节能开关状态
     */
    public boolean getSaveEnergyEnable() {
        String enable = Settings.System.getString(mContext.getContentResolver(), SP_SAVE_ENERGY_KEY);
        // A key that was never written reads as null and counts as off. Any value other than
        // "true", ignoring case, also counts as off.
        return enable == null ? false : Boolean.valueOf(enable);
    }

    /**
     * 打开息屏
     */
    public void openScreenLock() {
        // The keyguard service is started only when its package is installed. The lock broadcast
        // is sent either way.
        if (AppModel.isAppInstalled(mContext, "com.talrarex.keyguard")) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.talrarex.keyguard", "com.talrarex.keyguard.service.KeyguardService"));
            mContext.startService(intent);
        }
        Intent intent = new Intent(Constant.SCREEN_LOCK_STATUS_LOCK);
        mContext.sendBroadcast(intent);
    }

    /**
     * 启动录屏
     */
    public void openScreenRecorder(boolean isLeftSide) {
        boolean isServiceExisted = Utils.isServiceExisted(mContext, Constant.RECORDER_SERVICE_NAME);
        boolean isRecorderInstalled = AppModel.isAppInstalled(mContext, "com.talrarex.recorder");
        // The recorder service is started only when it is not already running and the recorder app
        // is installed. The isLeftSide flag goes along as an extra.
        if (!isServiceExisted && isRecorderInstalled) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.talrarex.recorder", Constant.RECORDER_SERVICE_NAME));
            intent.putExtra("isLeftSide", isLeftSide);
            mContext.getApplicationContext().startService(intent);
        }

    }

    /**
     * 点击子锁按钮
     */
    public void updateChildLockStatus() {
        if (clickTime()) {
            // The click only disables touch. The child lock state itself is read from a system
            // property in getChildLockEnable.
            TouchUtil.disableChildLockTouch();
        }
    }

    /**
     * 获取子锁状态
     */
    public boolean getChildLockEnable() {
        // An unset property gives the default "Undefine". Only the exact string "true" counts as
        // enabled.
        String sts = SystemPropertiesUtils.get(SystemPropertiesConstant.PERSIST_PRODUCT_CHILDLOCK, "Undefine");
        LogUtil.d(TAG, "getChildLockEnable childLock=" + sts);
        if ("true".equals(sts)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取APP列表
     */
    public void getAppList(Context context) {
        appInfoList = AppModel.getAllUserAppInfo(context);
        iNBCPView.showAppList(appInfoList);
    }

    /**
     * 打开APP
     */
    public void openApp(Context context, int position) {
        // position must index the list that getAppList stored.
        LogUtil.d(TAG, "openApp  packageName=" + appInfoList.get(position).getPackageName());
        openAppWithPackageName(context, appInfoList.get(position).getPackageName());
    }

    public void openAppWithPackageName(Context context, String packageName) {
        LockAppUtils.startAppByPackageName(context, packageName, 0, 0);
    }

    public void openAPPWithClassName(Context context, String packageName, String className) {
        LockAppUtils.startAppByClassName(context, packageName, className, 0, 0);
    }

    /**
     * 启动日历app
     */
    public void openCalendarByActivity() {
        // The calendar activity is resolved first and started only when something matches.
        // Otherwise nothing happens and no message is shown.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.android.calendar",
                "com.android.calendar.LaunchActivity");
        if (mContext != null) {
            ResolveInfo resolveInfo = mContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null) {
                mContext.startActivity(intent);
            }
        }
    }

    public void openAppByResolveInfo(String key){
        AppModel.openAppByResolveInfo(mContext,key);
    }

    /**
     * 设置静音
     */
    public void setMute() {
        // Flags 0 set the music volume to 0 without showing the system volume UI.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    }

    /**
     * 设置音量
     */
    public void setVolume(int volume) {
        // The value goes to AudioManager unchanged, without clamping here.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /**
     * 获取音量
     */
    public int getCurVolume() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 设置背光
     */
    public void setBacklight(int backlight) {
        // Values below 2 are raised to 1: 0 or -5 both become 1. The level is kept as the restore
        // value only while energy saving is off, so the 25 used during saving is not stored.
        backlight = backlight > 1 ? backlight : 1;
        LogUtil.d(TAG, "setBackLight backLight=" + backlight);
        try {
            NBApplication.mMiddleWareAidlInterface.setBacklight(backlight);
        } catch (NullPointerException | RemoteException e) {
            e.printStackTrace();
        }
        if(!getSaveEnergyEnable()){
            SPUtil.put(mContext, SP_LAST_SET_BACKLIGHT_KEY, backlight);
        }
    }

    /**
     * 获取背光亮度接口
     */
    public int getBacklight() {
        int backlight = 0;
        try {
            backlight = NBApplication.mMiddleWareAidlInterface.getBacklight();
        } catch (NullPointerException | RemoteException e) {
            e.printStackTrace();
        }
        // Readings of 1 or less come back as 0. So a level of 1 written by setBacklight reads back
        // as 0, and so does a failed middleware call.
        backlight = backlight > 1 ? backlight : 0;
        return backlight;
    }

    /**
     * 设置自动背光亮度
     */
    public void setAutoBacklight(boolean enable) {
        try {
            NBApplication.mMiddleWareAidlInterface.setAutoBacklightEnable(enable);
        } catch (NullPointerException | RemoteException e) {
            e.printStackTrace();
        }
        // The content provider flag is written even when the middleware call failed, so
        // getAutoBackLightEnable reflects the request, not the hardware.
        XBHContentProviderImpl.setAutoLightEnable(mContext, enable);
    }

    //通过contentprovider选项，获取是否打开自动背光亮度
    public boolean getAutoBackLightEnable() {
        // Only the exact string "true" from the provider counts as enabled.
        return "true".equals(XBHContentProviderImpl.getAutoLightEnableFromContentProvider(mContext));
    }

    /**
     * 获取以太网是否连接
     */
    public boolean isEthernetConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reads the connection state of the Ethernet NetworkInfo returned by ConnectivityManager.
        return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET).isConnected();
    }


    /**
     * 音量变化接收器
     */
    private class VolumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AudioManager.VOLUME_CHANGED_ACTION.equals(action)) {
                // Rather than use the intent's extras, the receiver re-reads the music stream
                // volume, so the slider always shows the music level.
                int curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (iNBCPView != null) {
                    iNBCPView.setVolumeProgress(curVolume);
                }
            }
        }
    }

    /**
     * Set in the constructor and used by the volume methods and VolumeReceiver.
     */
    private AudioManager mAudioManager;
    //音量变化接收器成员变量
    private VolumeReceiver mVolumeReceiver;

    /**
     * 注册声音变化观察者
     */
    public void registerVolumeReceiver(Context context) {
        // A fresh receiver is created on each call. unRegisterVolumeReceiver must get the same
        // context so it removes this instance.
        mVolumeReceiver = new VolumeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.VOLUME_CHANGED_ACTION);//声音音量变化广播
        if (context != null) {
            context.registerReceiver(mVolumeReceiver, filter);
        }
    }

    /**
     * 解注册音量观察者
     */
    public void unRegisterVolumeReceiver(Context context) {
        if (context != null) {
            context.unregisterReceiver(mVolumeReceiver);
        }
    }


    /**
     * 获取护眼状态接口
     */
    public boolean getEyeConfortEnable() {
        boolean enable = false;
        try {
            // Both the middleware and its display API must be present. A null at either step is
            // caught and reported as off.
            enable = NBApplication.mMiddleWareAidlInterface.getDisplayAPI().getEyeConfortEnable();
        } catch (NullPointerException | RemoteException e) {
            e.printStackTrace();
        }
        return enable;
    }

    /**
     * 获取触动感应状态
     */
    public boolean getTouchSensingEnable() {
        boolean enable = false;
        try {
            // As with eye comfort, a missing middleware or system API reads as off.
            enable = NBApplication.mMiddleWareAidlInterface.getSystemAPI().getTouchInduction();
        } catch (NullPointerException | RemoteException e) {
            e.printStackTrace();
        }
        return enable;
    }

    /**
     * 设置或取消触动感应功能
     */
    public void setTouchSensing(boolean enable) {
        try {
            // A failure here is only printed, so the view may show a state the hardware did not
            // take.
            NBApplication.mMiddleWareAidlInterface.getSystemAPI().setTouchInduction(enable);
        } catch (NullPointerException | RemoteException e) {
            e.printStackTrace();
        }

    }

    //广播接收器
    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Disconnected only logs and leaves the Wi-Fi icon on. Connected turns it on. Link up
            // and link down both re-read the Ethernet switch, not the link state. The other
            // registered actions match no branch.
            String action = intent.getAction();
            if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
                LogUtil.i(TAG, "wifi  WifiManager.RSSI_CHANGED_ACTION");
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                // The network state extra is used without a null check.
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    LogUtil.i(TAG, "wifi disconnected");

                } else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                    LogUtil.i(TAG, "wifi connected");
                    iNBCPView.updateWifiIconStatus(true);
                }
            } else if (EVENT_PHY_LINK_DOWN.equals(action)) {
                iNBCPView.updateEthernetIconStatus(getEthernetEnable());
            } else if (EVENT_PHY_LINK_UP.equals(action)) {
                iNBCPView.updateEthernetIconStatus(getEthernetEnable());
            }
        }
    }

    //注册wifi、ethernet状态变化监听器
    public void registerNetworkReceiver(Context mContext) {
        // The parameter shadows the field, so the receiver is registered on the context passed in,
        // and unRegisterNetworkReceiver must get that same context.
        mNetworkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(EVENT_PHY_LINK_UP);
        filter.addAction(EVENT_PHY_LINK_DOWN);
        filter.addAction(EVENT_ETHERNET_OPEN);
        filter.addAction(EVENT_ETHERNET_CLOSE);
        if (mContext != null) {
            mContext.registerReceiver(mNetworkReceiver, filter);
        }
    }

    public void unRegisterNetworkReceiver(Context context) {
        if (context != null) {
            context.unregisterReceiver(mNetworkReceiver);
        }
    }


    /**
     * One debounce window is shared by every toggle. A click at 1000 ms is accepted. One at 1500
     * ms is rejected with a toast (500 < 800) and leaves oldClickTime at 1000, so one at 1900 ms
     * is accepted (900 ≥ 800).
     */
    public boolean clickTime() {
        long clickTime = System.currentTimeMillis();
        long difTime = clickTime - oldClickTime;
        if (difTime < 800) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.control_panel_click_remind), Toast.LENGTH_LONG).show();
            return false;
        }
        oldClickTime = clickTime;
        return true;
    }

    /**
     * Registers on the field context, which unregisterRecorderReceiver also uses.
     */
    public void registerRecorderReceiver() {
        mRecorderReceiver = new RecorderReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.RECORDER_SERVICE_START);
        filter.addAction(Constant.RECORDER_SERVICE_STOPSELF);
        mContext.registerReceiver(mRecorderReceiver, filter);
    }

    public void unregisterRecorderReceiver() {
        if (mRecorderReceiver != null) {
            mContext.unregisterReceiver(mRecorderReceiver);
            // Clearing the reference makes a second unregister call a no-op.
            mRecorderReceiver = null;
        }
    }

    /**
     * Sets the recorder icon on when the recorder service announces its start and off when it
     * announces it stopped itself.
     */
    public class RecorderReceiver extends BroadcastReceiver {
        public RecorderReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Constant.RECORDER_SERVICE_START)) {
                Log.i(TAG, "---录屏Service启动---");
                iNBCPView.updateRecorderIconStatus(true);
            } else if (action.equals(Constant.RECORDER_SERVICE_STOPSELF)) {
                Log.i(TAG, "---录屏Service销毁---");
                iNBCPView.updateRecorderIconStatus(false);
            }

        }
    }

}
