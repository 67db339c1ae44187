/*
 * Reads and switches station Wi-Fi and the hotspot, and classifies the active network connection.
 * Each hotspot method first calls isWifi2Support, which asks the middleware AIDL interface held in
 * NBApplication. When that reports support, the middleware's wifi2 calls are used; otherwise the
 * hidden WifiManager methods are called by reflection. A null middleware interface raises a
 * NullPointerException that isWifi2Support catches, so its false result sends hotspot calls to the
 * WifiManager path.
 */
package com.talrarex.navisetting.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.RemoteException;
import android.text.TextUtils;

import com.talrarex.navisetting.NBApplication;
import com.talrarex.navisetting.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WifiStatus {
	private final static String WIFI_ID = "WI-FI";

    /**
     * Codes returned by getConnectivityStatus. They are this class's own numbering, not
     * ConnectivityManager's type constants.
     */
    public final static int TYPE_NOT_CONNECTED = 0;
    public final static int TYPE_WIFI = 1;
    public final static int TYPE_MOBILE = 2;
    public final static int TYPE_ETHERNET = 3;
	/**
	 * 获取WIFI使能状态
	 * @return
	 */
	public static boolean getWifiEnable(Context context) {
		WifiManager wifimanager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifimanager.isWifiEnabled();
	}

	/**
	 * 设置WIFI使能状态
	 * @param enable
	 */
	public static void setWifiEnable(Context context, boolean enable) {
		WifiManager wifimanager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifimanager.setWifiEnabled(enable);
	}



	/**
	 * Ethernet is checked first, then Wi-Fi, then mobile. No active network, or any other type
	 * such as Bluetooth, gives TYPE_NOT_CONNECTED.
	 */
	public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
        	if(activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET)
        		return TYPE_ETHERNET;
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) // wifi
                return TYPE_WIFI;

            if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) // 移动
                return TYPE_MOBILE;
        }
        return TYPE_NOT_CONNECTED;
    }

	public static String getWifiID(Context context)
	{
		WifiManager wifimanager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiinfo = wifimanager.getConnectionInfo();
		String ssid = wifiinfo.getSSID();
		// An empty SSID, "0x" or WifiManager.UNKNOWN_SSID is replaced by the label string
		// resource. Any other value is returned as WifiInfo reports it.
		if(TextUtils.isEmpty(ssid)||ssid.equals("0x")||ssid.equals(WifiManager.UNKNOWN_SSID)){

			return  context.getResources().getString(R.string.control_panel_quick_tool_wifi_text);
		}

		return wifiinfo.getSSID();
	}


	/**
	 * 判断wifi2是否支持
	 */
	public static boolean isWifi2Support() {
		try {
			// A null interface or a RemoteException is printed and reported as no support.
			return NBApplication.mMiddleWareAidlInterface.isWifi2Support();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return  false;
	}

	/**
	 * 获取WIFIAp使能状态
	 * @return
	 */
	public static boolean getWifiApEnable(Context context) {
		try {
			if(isWifi2Support()) {
				// The middleware result is compared with this class's WIFI_AP_STATE_ENABLED, 13.
				// Any other state gives false.
				int ret = NBApplication.mMiddleWareAidlInterface.getWifiAp2State();
				return ret == WIFI_AP_STATE_ENABLED;
			}  else {
				WifiManager wifimanager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				if (wifimanager == null) {
					return false;
				}

				try {
					// Same reflective query as WifiApManagers.isApOn. A failure is printed and
					// falls through to false.
					Method method = wifimanager.getClass().getDeclaredMethod("isWifiApEnabled");
					method.setAccessible(true);
					return (Boolean) method.invoke(wifimanager);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}  catch (NullPointerException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 设置WIFIAP使能状态
	 */
    public static void setWifiApEnable(Context context){
		try {
			// With wifi2 the middleware alone enables the hotspot. Otherwise the reflective
			// setWifiApEnabled call with a null configuration is used.
			if(isWifi2Support()){
                NBApplication.mMiddleWareAidlInterface.openWifiAp2();
			} else {
				WifiManager wifimanager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				if (wifimanager == null) {
					return;
				}
				try {
					Method method = wifimanager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
					method.invoke(wifimanager, null, true);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The same five state values WifiApManagers declares. getWifiApEnable uses ENABLED.
	 */
	public static final int WIFI_AP_STATE_DISABLING = 10;
	public static final int WIFI_AP_STATE_DISABLED = 11;
	public static final int WIFI_AP_STATE_ENABLING = 12;
	public static final int WIFI_AP_STATE_ENABLED = 13;
	public static final int WIFI_AP_STATE_FAILED = 14;

	/**
	 * 关闭WIFIAP
	 */
    public static void setWifiApDisable(Context context){
		try {
			if(isWifi2Support()) {
				// The middleware alone disables the wifi2 hotspot. The else branch passes a null
				// configuration with false to the hidden setter.
				NBApplication.mMiddleWareAidlInterface.disableWifiAp2();
			} else {
				WifiManager wifimanager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				if (wifimanager == null) {
					return;
				}
				try {
					Method method = wifimanager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
					method.setAccessible(true);
					method.invoke(wifimanager, null, false);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    
  //////////WIFAP
  
	public static final int WIFI_AP_2_4G_CHANNEL = 9;
	/**
	 * The same channel numbers that WifiApManagers.configAp uses privately for the 2.4 GHz and 5
	 * GHz bands.
	 */
	public static final int WIFI_AP_5G_CHANNEL = 149;
  
}
