/*
 * Wraps PackageManager and ActivityManager calls. They test whether a package is installed or
 * removable, start it by component or by launcher intent, open the system uninstall screen, and
 * find the package of the foreground process. Activity starts set FLAG_ACTIVITY_NEW_TASK so a
 * non-activity context can launch them. Many failures are logged or turned into false or an empty
 * string rather than thrown.
 */
package com.talrarex.navisetting.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.talrarex.navisetting.R;

import java.lang.reflect.Field;
import java.util.List;

public class PackageUtils {
    private static final String TAG = "PackageUtils";

    /**
     * Returns whether the package is installed, not whether the start succeeded; a missing class
     * is only logged.
     */
    public static boolean startApp(Context context, String packageName, String className) {
        boolean isAppInstalled = isAppInstalled(context, packageName);
        if (isAppInstalled) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName cn = new ComponentName(packageName, className);
            intent.setComponent(cn);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                Log.i(TAG, "==e " + e.getMessage());
            }
        }
        return isAppInstalled;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, which maps to false.
     */
    private static boolean isAppInstalled(Context context, String packagename) {
        PackageInfo packageInfo;
        try {
            PackageManager pm = context.getPackageManager();
            packageInfo = pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }

        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Check whether the specific package is allowed to unload
     *
     * @param context     context
     * @param packageName package name
     * @return true if the package is allowed to be unistall
     */
    public static boolean ifCanUninstallApk(Context context, String packageName) {
        boolean flag = false;
        if (context != null) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(packageName, 0);
                // FLAG_SYSTEM is a single bit, so the masked value is 0 only for non-system apps,
                // and only then is uninstall allowed. An unknown package or a null context gives
                // false.
                if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                    flag = true;
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception " + e.getMessage());
            }
        }
        return flag;
    }

    public static void uninstallApk(Context context, String packageName) {
        if (context != null) {
            // The package: URI names the app for ACTION_DELETE, which opens the system
            // confirmation instead of removing the app directly.
            Uri packageURI = Uri.parse("package:" + packageName);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);

            uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(uninstallIntent);
            } catch (Exception e) {
                Log.i(TAG, "==e " + e.getMessage());
            }
        }
    }

    public static void startAppForPackageName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // activity; that case shows the not-installed toast.
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, R.string.app_no_Installed, Toast.LENGTH_SHORT).show();
        }
    }

    public static String getTopAppName(Context context) {
        // Before Lollipop, getRunningTasks lists the most recent task first, so the first entry's
        // top activity belongs to the foreground app.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            @SuppressWarnings("deprecation")
            List<ActivityManager.RunningTaskInfo> tasklist = am.getRunningTasks(Integer.MAX_VALUE);
            if (tasklist.size() == 0) {
                return "";
            }

            return tasklist.get(0).topActivity.getPackageName();
        } else {
            try {
                // processState is read by reflection; if the field is absent, the exception path
                // returns an empty string.
                Field procStatesField = ActivityManager.RunningAppProcessInfo.class.
                        getDeclaredField("processState");
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo process : runningAppProcesses) {
                    // Only foreground-importance processes with importance reason code 0 are
                    // checked, and the first package of the first one in state 2 is returned.
                    if (process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && process.importanceReasonCode == 0) { // 前台进程
                        int state = procStatesField.getInt(process);
                        // 2: 处于顶层的进程状态
                        if (state == 2) {
                            return process.pkgList[0]; //前台进程
                        }
                    }
                }
                return "";
            } catch (Exception e) {
                return "";
            }
        }
    }
}
