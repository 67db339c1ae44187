/*
 * Controls the device's Wi-Fi hotspot through WifiManager and ConnectivityManager, mostly by
 * reflection on hidden methods and fields. configAp builds a WifiConfiguration with createWifiCfg
 * and sets its band and channel. On API 26 and later it stores the configuration and starts
 * tethering a second later through setWiFiApEnable_O; earlier levels hand the configuration
 * straight to setWifiApEnabled. getAPInfo reads the stored configuration back through
 * getWifiConfiguration into a string map keyed by SSID, PASSWORD, APBAND and ALLOWEDKEY. openAp,
 * closeWifiAp and isApOn switch and query the hotspot, and updateTetherState classifies tether
 * interface lists.
 */
package com.talrarex.navisetting.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class WifiApManagers {

	/**
	 * The hotspot state codes 10 to 14, repeated with the same values in WifiStatus.
	 */
	public static final int WIFI_AP_STATE_DISABLING = 10;
	public static final int WIFI_AP_STATE_DISABLED = 11;
	public static final int WIFI_AP_STATE_ENABLING = 12;
	public static final int WIFI_AP_STATE_ENABLED = 13;
	public static final int WIFI_AP_STATE_FAILED = 14;

	/**
	 * 检查当前热点是否打开
	 * @return
	 */
	public static boolean isApOn(Context context){
		// getDeclaredMethod finds only methods declared on the runtime WifiManager class, and
		// setAccessible lets a non-public one be invoked. Each of the three reflective failures is
		// printed and gives false.
		WifiManager wifimanager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifimanager == null) {
			return false;
		}

		try {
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
		return false;
	}

	/**
	 * The channels configAp sets for the 5 GHz and the 2.4 GHz band.
	 */
	private static final int WIFI_AP_5G_CHANNEL = 149;
	private static final int WIFI_AP_2_4G_CHANNEL = 9;

	/**
	 * Returns false for an empty ssid. A true result means the configuration was applied and, on
	 * API 26 and later, tethering was scheduled; it does not mean the hotspot is up. pif equal to
	 * 1 asks for 5 GHz.
	 */
	public static boolean configAp(Context context, final  String ssid, final String  psk, int wifi_cipher_mode, int pif)
	{
		if(TextUtils.isEmpty(ssid)){

			return false;
		}
		WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// Station Wi-Fi is switched off before the hotspot is configured, and nothing here
		// switches it back on if a later step fails.
		if (wifiMgr.isWifiEnabled())
		{
			wifiMgr.setWifiEnabled(false);

		}


		WifiConfiguration wifiConfig = createWifiCfg(ssid, psk, wifi_cipher_mode);
		try {
			// If the device lacks isDualBandSupported, the NoSuchMethodException stops the whole
			// configuration and configAp returns false.
			Method localMethod = wifiMgr.getClass().getMethod("isDualBandSupported");
			boolean isDualBandSupported = (boolean)localMethod.invoke(wifiMgr);


			// With dual band support and pif 1, the band becomes 5 GHz on channel 149. Any other
			// case uses 2.4 GHz on channel 9, so pif 1 on a single-band device still ends up on
			// 2.4 GHz.
			Field mfAPBand = wifiConfig.getClass().getField("apBand");

			// pif == 1 表示选择5G频段
			if (isDualBandSupported&&pif==1) {
				mfAPBand.setInt(wifiConfig, WifiConfiguration.AP_BAND_5GHZ);

				Field mfAPChannel = wifiConfig.getClass().getField("apChannel");
				mfAPChannel.setInt(wifiConfig, WIFI_AP_5G_CHANNEL);
			} else {
				mfAPBand.setInt(wifiConfig, WifiConfiguration.AP_BAND_2GHZ);
				Field mfAPChannel = wifiConfig.getClass().getField("apChannel");
				mfAPChannel.setInt(wifiConfig, WIFI_AP_2_4G_CHANNEL);
			}

			// From API 26, tethering is started through ConnectivityManager, which takes no
			// WifiConfiguration. wifiConfig and its band and channel are therefore stored first as
			// the AP configuration that tethering starts with.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
				Method mSetConfig = wifiMgr.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class);
				mSetConfig.invoke(wifiMgr, wifiConfig);
				// Observable.empty completes at once, so after the 1000 ms delay on the io
				// scheduler the action runs exactly once and starts tethering. configAp has
				// already returned true by then, and the subscription is not kept, so it cannot be
				// cancelled.
				Observable.empty().delay(1000, TimeUnit.MILLISECONDS).doOnComplete(new Action() {
					@Override
					public void run() throws Exception {
						try {
							setWiFiApEnable_O(context,true);
						}catch (NullPointerException e){
							e.printStackTrace();
						}

					}
				}).subscribeOn(Schedulers.io()).subscribe();
			}else{
				// Before API 26 one hidden call both applies wifiConfig and enables the hotspot.
				Method mMethod = wifiMgr.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class,boolean.class);
				mMethod.invoke(wifiMgr,wifiConfig,true);
			}
			return true;
		}
		catch (NoSuchMethodException e)
		{
			// Each reflective failure is printed and logged under TAG, then the method falls
			// through to return false.
			e.printStackTrace();
			LogUtil.i(TAG,"=====Exception=="+e.getMessage());
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
			LogUtil.i(TAG,"=====Exception=="+e.getMessage());
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
			LogUtil.i(TAG,"=====Exception=="+e.getMessage());
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
			LogUtil.i(TAG,"=====Exception=="+e.getMessage());
		}
		return false;
	}

	/**
	 * createWifiCfg sets up WIFICIPHER_WPA_PSK (1), the value getAPInfo reports for any secured
	 * configuration, as WPA2-PSK like WIFICIPHER_WPA2_PSK.
	 */
	public static final int WIFICIPHER_NOPASS = 0;
	public static final int WIFICIPHER_WEP = 2;
	public static final int WIFICIPHER_WPA_PSK = 1;
	public static final int WIFICIPHER_WPA2_PSK = 4;

	/**
	 * All five BitSets are cleared first, so every mode starts from nothing allowed. The SSID is
	 * stored exactly as passed, without added quotes.
	 */
	public static WifiConfiguration createWifiCfg(String ssid, String psk, int wifi_cipher_mode)
	{

			//创建wifi配置实例对方
			WifiConfiguration wifiConfig = new WifiConfiguration();
			//清空所有认证算法
    	wifiConfig.allowedAuthAlgorithms.clear();
    	//清空所有组算法
    	wifiConfig.allowedGroupCiphers.clear();
    	//清空key管理
    	wifiConfig.allowedKeyManagement.clear();
    	//Pairwise Ciphers指定使用解码器
      wifiConfig.allowedPairwiseCiphers.clear();
      //Protocols指定使用加密协议
    	wifiConfig.allowedProtocols.clear();
    	//设定热点名称
		wifiConfig.SSID = ssid;


		// A mode outside 0, 1, 2 and 4, for example 3, leaves every BitSet empty and sets no key.
		if (wifi_cipher_mode == WIFICIPHER_NOPASS){  //没有密码时
			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}else if (wifi_cipher_mode == WIFICIPHER_WEP) {//wep加密
			// Both secured branches mark the network as hidden. The open branch leaves hiddenSSID
			// at its default.
			wifiConfig.hiddenSSID = true;
			// Wrapping the key in double quotes makes WifiConfiguration read it as an ASCII key
			// rather than hex.
			wifiConfig.wepKeys[0] = "\"" + psk + "\"";
			//添加认证算法
			wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			//添加解码器
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			//添加key管理
			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			wifiConfig.wepTxKeyIndex = 0;
		} else if (wifi_cipher_mode == WIFICIPHER_WPA_PSK || wifi_cipher_mode == WIFICIPHER_WPA2_PSK){  //wap加密
			// Modes 1 and 4 take this same branch, so they produce identical configurations. The
			// key goes into preSharedKey unchanged, without quotes.
			wifiConfig.preSharedKey = psk;
			wifiConfig.hiddenSSID = true;

			wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			// For WPA2
			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA2_PSK);
			wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			wifiConfig.status = WifiConfiguration.Status.ENABLED;

		}




		return wifiConfig;
	}


	public static final String TAG = "WifiApMgr";
	/**
	 * Keys of the map getAPInfo returns. Every value in it is a string.
	 */
	public final static String SSID = "SSID";
	public final static String PASSWORD = "PASSWORD";
	public final static String APBAND = "APBAND";
	public final static String ALLOWEDKEY = "ALLOWEDKEY";


	/**
	 * Returns null when a reflective step fails. ALLOWEDKEY is "0" when key management NONE is set
	 * and "1" for any other configuration, WEP included. PASSWORD is then "" or preSharedKey.
	 */
	public static Map<String,String> getAPInfo(Context context){
		WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		try {
			WifiConfiguration mwifi = getWifiConfiguration(wifimanager);
			Map<String, String> apInfoMap = new HashMap<String,String>();
			apInfoMap.put(SSID, mwifi.SSID);

			if(mwifi.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)==true)
			{
				apInfoMap.put(ALLOWEDKEY,WIFICIPHER_NOPASS+"");
				apInfoMap.put(PASSWORD,"");
			}
			else
			{
				apInfoMap.put(ALLOWEDKEY,WIFICIPHER_WPA_PSK+"");
				apInfoMap.put(PASSWORD,mwifi.preSharedKey);
			}


			// apBand is a public field read by reflection, and its int is stored as a decimal
			// string. The log labels any band other than AP_BAND_2GHZ as 5 GHz.
			Field mfAPBand = mwifi.getClass().getField("apBand");
			mfAPBand.setAccessible(true);
			int curBand= mfAPBand.getInt(mwifi);

			LogUtil.i(TAG,"当前热点频段："+(curBand==WifiConfiguration.AP_BAND_2GHZ?"2.4GHz":"5GHz"));
			apInfoMap.put(APBAND,curBand+"");

			return apInfoMap;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Calls the hidden getWifiApConfiguration. getAPInfo and the pre-API 26 path of closeWifiAp
	 * share it, and they handle its checked reflective exceptions.
	 */
	private static WifiConfiguration getWifiConfiguration(WifiManager wifimanager) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		Method wifiapconfig = wifimanager.getClass().getMethod("getWifiApConfiguration");
		wifiapconfig.setAccessible(true);
		return (WifiConfiguration)wifiapconfig.invoke(wifimanager);
	}

	/**
	 * 打开热点
	 */
    public static boolean openAp(Context context){
        // Any exception is logged and gives false. On API 26 and later, true only means tethering
        // was requested, because its result reaches only the logging callback in
        // setWiFiApEnable_O.
        try {
            WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifimanager == null) {
                return false;
            }
            // API level 26 and later use tethering. Earlier levels take the reflective
            // setWifiApEnabled path with a null configuration.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
               // Starts tethering at once, with no delay and no new configuration.
               setWiFiApEnable_O(context, true);
            }else {
                Method method = wifimanager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                method.invoke(wifimanager, null, true);
            }
            return true;
        }catch (Exception e){
            LogUtil.e(TAG,e.getMessage());
            return false;
        }
    }

	/**
	 * 关闭热点
	 *
	 */
	public static boolean closeWifiAp(Context context) {
		// Returns false at once when isApOn reports the hotspot off, which also happens when that
		// check itself fails.
		if (isApOn(context)) {
		WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			 if (wifimanager == null) {
            return false;
        }
        try {
            // Again API 26 and later use stopSoftAp. Earlier levels disable through
            // setWifiApEnabled with the current AP configuration.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
               Method mMethod =  wifimanager.getClass().getDeclaredMethod("stopSoftAp");
               return (Boolean) mMethod.invoke(wifimanager);
            }else {
                // The current AP configuration is passed back along with false, which turns the
                // hotspot off.
                WifiConfiguration mwifi = getWifiConfiguration(wifimanager);
                Method method = wifimanager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);

                return (Boolean) method.invoke(wifimanager, mwifi, false);

            }
        } catch (NullPointerException e) {
			e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        }
        return false;
    }

	/**
	 * 判断当前设备是否支持5g ap
	 *
	 * @return
	 */
	public static boolean isWifiSupport5g(Context context) {
		final WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		try {
			// This is the same reflective check configAp uses to decide whether 5 GHz may be
			// chosen. Any failure gives false.
			Method localMethod = wifimanager.getClass().getMethod("isDualBandSupported");
			boolean isDualBandSupported = (boolean)localMethod.invoke(wifimanager);
			LogUtil.i(TAG, "=====isDualBandSupported = " + isDualBandSupported + "====");
			return isDualBandSupported;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			LogUtil.i(TAG, "=====Exception=1==" + e.getMessage());
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			LogUtil.i(TAG, "=====Exception=2==" + e.getMessage());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			LogUtil.i(TAG, "=====Exception=3==" + e.getMessage());
		}
		return false;
	}
	/**
     * 通过ConnectivityManager开启或关闭WiFi热点共享
     */
    public static void setWiFiApEnable_O(Context context,final boolean enable) {
        // Returns before tethering finishes. When enabling, the result arrives later in the
        // callback, which only logs it, and provisioning UI is turned off by the false argument.
        final ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (enable) {
            ConnectivityManager.OnStartTetheringCallback callback = new ConnectivityManager.OnStartTetheringCallback() {
                @Override
                public void onTetheringStarted() {
                    LogUtil.d(TAG,"onTetheringStarted");
                }

                @Override
                public void onTetheringFailed() {
                    LogUtil.d(TAG,"onTetheringFailed");
                }
            };
            cm.startTethering(ConnectivityManager.TETHERING_WIFI, false,callback);
        } else {
            cm.stopTethering(ConnectivityManager.TETHERING_WIFI);
        }
    }








    /**
     * 根据可共享与已共享的接口判断WiFi热点状态：1可用，2已共享，0不可用
     */
    public static Integer updateTetherState(Context context,Object[] available, Object[] tethered) {

        // available and tethered hold interface names, and each element is cast to String. Every
        // name is tested against every tetherable Wi-Fi regex with String.matches, which must
        // match the whole name.
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        String[] wifiRegexs = cm.getTetherableWifiRegexs();
        boolean wifiAvailable = false;
        boolean wifiTethered = false;

        for (Object obj : available) {
            String str = (String)obj;
            for (String regex : wifiRegexs) {
                if (str.matches(regex)) {
                    wifiAvailable = true;
                }
            }
        }

        for (Object obj : tethered) {
            String str = (String)obj;
            for (String regex : wifiRegexs) {
                if (str.matches(regex)){
                    wifiTethered = true;
                }
            }
        }

        // Tethered wins. If any tethered name matches, the result is 2 even when an available name
        // matched too. An available match alone gives 1, and no match gives 0.
        if (wifiAvailable && !wifiTethered) {
            return 1;
        } else if (wifiTethered) {
            return 2;
        } else {
            return 0;
        }
    }
}
