/*
 * Logs the application's label and a fixed build string between two banner lines, so the installed
 * build can be read from the log.
 */
package com.talrarex.navisetting.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class GitUtils {

    private static final String LOG = "ApkVersion";

    public static void showApkInfo(Context context) {
        String packageName;

        PackageManager packageManager = context.getPackageManager();
        try {
            packageName = context.getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // The label comes from the resource id in applicationInfo. A lookup failure on the
            // app's own package is only printed, and nothing is logged.
            String label = context.getResources().getString(packageInfo.applicationInfo.labelRes);

            LogUtil.i(LOG, "=====================" + label+" APK version" + "======================");
            LogUtil.i(LOG, "1.1.54.35.7f1df07.191019.R");
            LogUtil.i(LOG, "======================================================================");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }
}
