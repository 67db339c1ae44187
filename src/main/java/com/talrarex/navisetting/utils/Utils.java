/*
 * Static helpers for a navigation-bar service. They hold input-source ids and intent action names,
 * convert between dp and px, find the foreground package or activity, inject key events on a
 * background thread, and switch touch status through the static NaviIconService.mService
 * reference. openTpUsbData checks that reference for null and only acts for certain source ids.
 * closeTpUsbData calls the same reference with no checks, so it needs the service to be set
 * already.
 */
package com.talrarex.navisetting.utils;

import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.talrarex.navisetting.service.NaviIconService;

import java.lang.reflect.Field;
import java.util.List;

public class Utils {

    /**
     * Source ids are compared with getCurSourceId() in openTpUsbData. They run from 0 to 24
     * without gaps, then jump to 55 and 56.
     */
    public static final int SOURCE_ATV = 0;
    public static final int SOURCE_DVBC = 1;
    public static final int SOURCE_DTMB = 2;
    public static final int SOURCE_CVBS1 = 3;
    public static final int SOURCE_CVBS2 = 4;
    public static final int SOURCE_CVBS3 = 5;
    public static final int SOURCE_VGA1 = 6;
    public static final int SOURCE_VGA2 = 7;
    public static final int SOURCE_YPBPR1 = 8;
    public static final int SOURCE_YPBPR2 = 9;
    public static final int SOURCE_HDMI1 = 10;
    public static final int SOURCE_HDMI2 = 11;
    public static final int SOURCE_HDMI3 = 12;
    public static final int SOURCE_FRONT_HDMI = 13;
    public static final int SOURCE_OPS = 14;
    public static final int SOURCE_DP = 15;
    public static final int SOURCE_MEDIA = 16;
    public static final int SOURCE_MEDIA2 = 17;
    public static final int SOURCE_SCART1 = 18;
    public static final int SOURCE_SCART2 = 19;
    public static final int SOURCE_AUTO = 20;
    public static final int SOURCE_DVBT = 21;
    public static final int SOURCE_ATSC = 22;
    public static final int SOURCE_DVBS = 23;
    public static final int SOURCE_ISDBT = 24;
    public static final int WIRLESS_SCREEN = 55;
    public static final int SOURCE_COMPUTER = 56;

    public static final String APP_NAME_TV_PLAYER = "com.mstar.tv.tvplayer.ui";
    /**
     * Used as broadcast actions. NaviBarView sends ACTION_XBH_NAVIGATION_BAR_ICON_VIEW_SHOW with a
     * boolean "show" extra.
     */
    public static final String ACTION_XBH_NAVIGATION_BAR_VIEW_SHOW = "android.intent.action.XBH_NAVIGATION_BAR_VIEW_SHOW";
    public static final String ACTION_XBH_LEFT_NAVIGATION_SETTING_VIEW_SHOW = "android.intent.action.XBH_LEFT_NAVIGATION_SETTING_VIEW_SHOW";
    public static final String ACTION_XBH_RIGHT_NAVIGATION_SETTING_VIEW_SHOW = "android.intent.action.XBH_RIGHT_NAVIGATION_SETTING_VIEW_SHOW";
    public static final String ACTION_XBH_NAVIGATION_BAR_ICON_VIEW_SHOW = "android.intent.action.XBH_NAVIGATION_BAR_ICON_VIEW_SHOW";
    public static final String ACTION_XBH_SOURCE_SELECT_VIEW_SHOW = "android.intent.action.XBH_SOURCE_SELECT_VIEW_SHOW";
    public static final String ACTION_XBH_DISABLE_AM40_VIEW_SHOW = "android.intent.action.XBH_DISABLE_AM40_VIEW_SHOW";

    public static final String APP_NAME_XBHUNLOCK = "com.talrarex.unlock";
    public static final String ACTIVITY_NAME_XBH_UNLOCK = "com.talrarex.unlock.MainActivity";

    public static final String SYSTEM_PROPERTIES_KEY_ONLYTV = "persist.sys.onlytv";

    /**
     * Position codes start at 1, not 0, and run up to 5.
     */
    public static final int POSITION_STATE_LEFT0 = 1;
    public static final int POSITION_STATE_LEFT1 = 2;
    public static final int POSITION_STATE_RIGHT0 = 3;
    public static final int POSITION_STATE_RIGHT1 = 4;
    public static final int POSITION_STATE_BOTTOM = 5;

    /**
     * Opens the system accessibility settings only when AccessibilityUtil reports the service off.
     * FLAG_ACTIVITY_NEW_TASK is needed because Android requires it when an activity is started
     * from a context that is not an Activity.
     */
    public static void checkAccessibility(Context context) {
        if (!AccessibilityUtil.isAccessibilitySettingsOn(context)) {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Divides by the display density and adds 0.5 before truncating, which rounds positive results
     * to the nearest dp. For example, 301 px at density 2.0 gives 150.5 + 0.5 = 151.0, so the
     * result is 151.
     */
    public static int pxTodp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * Same rounding in the other direction. For example, 10 dp at density 1.5 gives 15.0 + 0.5 =
     * 15.5, which truncates to 15.
     */
    public static int dpTopx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5F);
    }

    /**
     * Before Lollipop the package comes from the top task. From Lollipop on, it is the first
     * running process with foreground-or-higher importance, importance reason code 0 and a
     * processState of 2. An empty string means nothing matched.
     */
    public static String getTopApp(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            @SuppressWarnings("deprecation")
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = ((ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(Integer.MAX_VALUE);
            // Tasks are listed with the most recent first, so index 0 is the top task.
            if (runningTaskInfos.size() == 0) {
                return "";
            } else {
                return runningTaskInfos.get(0).topActivity.getPackageName();
            }
        } else {
            try {
                // processState is not public API, so it is read by reflection. If the field is
                // missing, the exception is caught below and the result is "".
                Field processStateField = ActivityManager.RunningAppProcessInfo.class
                        .getDeclaredField("processState");
                List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    // Lower importance numbers mean more important, so <= keeps only processes
                    // ranked foreground or above.
                    if (process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && process.importanceReasonCode == 0
                            && processStateField.getInt(process) == 2
                            ) {
                        // A process that hosts several packages reports only its first one.
                        return process.pkgList[0];
                    }
                }
                return "";
            } catch (Exception e) {
                // Any failure, including reflection errors or a null process list, becomes "", so
                // this branch never returns null.
                return "";
            }
        }
    }

    /**
     * Each call starts a new thread, because sendKeyDownUpSync waits until the down and up events
     * are delivered. Exceptions are printed and dropped, so a failed key injection is silent to
     * the caller.
     */
    public static void sendKeyEvent(final int keyCode) {
        new Thread() {
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Returns the class name of the top activity in the most recent task, or "" when there are no
     * tasks.
     */
    public static String getTopActivityName(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        String runningActivityName = null;
        if (am.getRunningTasks(1).size() > 0) {
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            runningActivityName = cn.getClassName();
        } else {
            runningActivityName = "";
        }
        return runningActivityName;
    }

    /**
     * Calls setTouchStatus(0) only when three things hold: the service reference is set, the
     * current source is one of the eight listed ids, and the Constant launcher package is not on
     * top. The log line is written even when the launcher check then skips the call.
     */
    public static void openTpUsbData(Context context) {
        try {
            if (NaviIconService.mService!=null &&
                    (NaviIconService.mService.getCurSourceId() == SOURCE_OPS ||
                            NaviIconService.mService.getCurSourceId() == SOURCE_HDMI1 ||
                            NaviIconService.mService.getCurSourceId() == SOURCE_HDMI2 ||
                            NaviIconService.mService.getCurSourceId() == SOURCE_HDMI3 ||
                            NaviIconService.mService.getCurSourceId() == SOURCE_FRONT_HDMI ||
                            NaviIconService.mService.getCurSourceId() == SOURCE_DP ||
                            NaviIconService.mService.getCurSourceId() == SOURCE_VGA1 ||
                            NaviIconService.mService.getCurSourceId() == SOURCE_VGA2 )) {
                Log.d("window", "openTpUsbData: setTouchStatus(0)");
                if(!Constant.PACKAGE_NAME_XBH_LAUNCHER.equals(PackageUtils.getTopAppName(context))){
                    NaviIconService.mService.setTouchStatus(0);
                }
            }
        } catch (RemoteException e) {
            // A failed remote call is printed and otherwise ignored, so touch status stays as it
            // was.
            e.printStackTrace();
        }
    }

    /**
     * Sets touch status 2 whatever the current source is. NaviBarView calls this right after
     * injecting Home.
     */
    public static void closeTpUsbData() {
        try {
            NaviIconService.mService.setTouchStatus(2);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
