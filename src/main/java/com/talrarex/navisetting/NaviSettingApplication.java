/*
 * Logs the app's label and the build's commit hash once per process start, from onCreate, under
 * the tag ApkVersion. The package lookup uses the app's own package name, and a
 * NameNotFoundException is only printed, so startup goes on without the log lines.
 */
package com.talrarex.navisetting;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/* @brief 自定义Application
 *
 */

public class NaviSettingApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		showApkVersion();
	}

	private void showApkVersion()
	{
		String pkName = this.getPackageName();
		PackageManager packageManager = this.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(pkName, 0);
			String appName = this.getResources().getString(packageInfo.applicationInfo.labelRes);
			final String TAG = "ApkVersion";
			Log.i(TAG, "=====================" + appName + " APK version======================");
			Log.i(TAG, BuildConfig.Git);
			Log.i(TAG, "====================================================================");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

}
