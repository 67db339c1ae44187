/*
 * Static helpers for a settings app. They convert between pixels and dp, and query ActivityManager
 * for the foreground package, the top activity class, the task at a given position and the running
 * services. They also check whether a package or a fixed activity component is installed, inject
 * key presses on a background thread, force-stop a package through a hidden method, and read a 4K
 * display system property. The methods share no state, though openSleepMode goes through
 * sendKeyEvent. Most failures are caught and turned into an empty string or false rather than
 * thrown.
 */
package com.talrarex.navisetting.common.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.view.KeyEvent;

import com.talrarex.navisetting.common.constant.SystemPropertiesConstant;

import java.lang.reflect.Field;
import java.util.List;

public class Utils {

    /**
     * Public and not final, so other code can overwrite these 1920 by 1080 defaults.
     */
    public static int SCREEN_WIDTH = 1920;
    public static int SCREEN_HEIGHT = 1080;

    /**
     * pxValue is divided by the display density, and the cast truncates. For example, 15 at
     * density 1.5 gives 10.
     */
    public static int pxTodp(Context mContext, float pxValue) {
        return (int) (pxValue / mContext.getResources().getDisplayMetrics().density);
    }

    /**
     * Unlike pxTodp, which truncates, the 0.5 added below rounds a non-negative result to the
     * nearest integer.
     */
    public static int dpTopx(Context mContext, float dpValue) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        // Worked number: density 2 and dpValue 10 give 10 * 2 + 0.5 = 20.5, which the cast
        // truncates to 20.
        return (int) (dpValue * scale +0.5f);
    }



    /**
     * 获取Top启动的Activity
     * @param mContext
     * @return
     */
    public static String getTopApp(Context mContext) {
        // Below API 21 the first task from getRunningTasks is the foreground one, and an empty
        // list gives an empty string.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = mActivityManager.getRunningTasks(Integer.MAX_VALUE);
            if (runningTaskInfos.size() == 0) {
                return "";
            }
            return runningTaskInfos.get(0).topActivity.getPackageName();
        } else { //android 5.0之后获取方式
            try {
                // processState is read by reflection. If the field is absent, the exception is
                // caught and an empty string is returned.
                Field  processStateField = RunningAppProcessInfo.class.getDeclaredField("processState");
                ActivityManager activityManager
                        = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    // Only processes at foreground importance or higher (a lower number) with an
                    // unknown reason code are checked. The first one whose state is
                    // PROCESS_STATE_TOP gives its first package, and with no match the method
                    // falls through to the empty string below.
                    if (process.importance <= RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && process.importanceReasonCode == RunningAppProcessInfo.REASON_UNKNOWN) {
                        int state = processStateField.getInt(process);
                        // 2: 顶层进程状态
                        if (state == ActivityManager.PROCESS_STATE_TOP) {
                            return process.pkgList[0];
                        }
                    }
                }
            } catch (Exception e) {
                return "";
            }

        }
        return "";
    }

    /**
     * The synchronous key injection runs on its own new thread so the caller is not blocked. Any
     * failure is only printed and never reaches the caller.
     */
    public static void sendKeyEvent(final int KeyCode) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(KeyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Returns the class name, not the package, of the top activity, or an empty string when no
     * task is reported. getRunningTasks(1) is called once for the check and again for the value.
     */
    public static String getTopActivityName(  Context mContext) {
        String topActivityName = "";
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager.getRunningTasks(1).size() > 0) {
            RunningTaskInfo runningTaskInfo = activityManager.getRunningTasks(1).get(0);
            topActivityName = runningTaskInfo.topActivity.getClassName();
        }
        return topActivityName;
    }





    /**
     * Calls the hidden forceStopPackage by reflection. A missing method or a refused call is
     * caught and printed, so the caller gets no sign of failure.
     */
    public static void killAppByPackageName( Context context, String packageName) {
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        try {
            Class.forName("android.app.ActivityManager")
                    .getMethod("forceStopPackage", String.class)
                    .invoke(mActivityManager, packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    public static final int POSITION_STATE_LEFT0 = 0x01;
    public static final int POSITION_STATE_LEFT1 = 0x02;
    public static final int POSITION_STATE_RIGHT0 = 0x03;
    public static final int POSITION_STATE_RIGHT1 = 0x04;
    /**
     * @return 获取正在运行的Activity包名
     */
    public static String getRunningActivityPackageNameForIndex(Context context, int index) {
        // Falls back to an empty string when index is out of range or the task list cannot be
        // read.
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = "";
        try {
            // At most five tasks are fetched, newest first, so index 0 is the top task and only
            // indexes 0 to 4 can match. For example, index 2 with three tasks returns the third
            // one's top package. Each task visited is logged.
            List<RunningTaskInfo> runningTasks = am.getRunningTasks(5);
            RunningTaskInfo taskAtIndex = null;
            if (runningTasks != null) {
                int i=0;
                for (RunningTaskInfo info:runningTasks) {
                    LogUtil.i("GenegalSetting", "getRunningActivityPackageNameForIndex: index=" + index + " packageName=" + info.topActivity.getPackageName());
                    if (i==index) {
                        taskAtIndex = info;
                        break;
                    }
                    i++;
                }
            }

            if (taskAtIndex != null) {
                packageName = taskAtIndex.topActivity.getPackageName();
            }

        } catch (Exception e) {
            // Exceptions such as a refused permission are logged, and packageName stays empty.
            LogUtil.e("GenegalSetting", "have no permission to getRunningActivityPackageNameForIndex index=" + index + " e:" + e.getMessage());
        }
        return packageName;
    }

    /**
     * True when the explicit component resolves to at least one activity with no query flags.
     * Otherwise false.
     */
    public static boolean isFileManagerV1(Context context) {
        Intent intent = new Intent();
        ComponentName cn = new ComponentName("com.talrarex.filemanager", "com.talrarex.filemanager.view.activity.FileManagerMainActivity");
        intent.setComponent(cn);
        List<ResolveInfo> mApps = context.getPackageManager().queryIntentActivities(intent, 0);
        if (mApps.size() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Sends a power key press through sendKeyEvent, so it returns before the key is delivered.
     */
    public static void openSleepMode(){
        sendKeyEvent(KeyEvent.KEYCODE_POWER);
    }

    public final static String SYSTEM_PROPERTIES_KEY_ONLYTV = "persist.sys.onlytv";
    public final static int WIRLESS_SCREEN = 55;





   public static boolean is4k(){
        // Reads the boolean system property and returns false when it is unset.
        return SystemPropertiesUtils.getBoolean(SystemPropertiesConstant.PERSIST_SYS_DISPLAY_4K2K, false);

    }


    /**
     * A null or empty name is rejected before PackageManager is asked.
     */
    public static boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages that were uninstalled but kept their
            // data. NameNotFoundException is printed and yields false.
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Input source ids run from 0 to 24 with no gaps.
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
    public static final String ACTIVITY_NAME_XBH_UNLOCK = "com.talrarex.unlock.MainActivity";




    /**
     * Compares serviceName exactly and case-sensitively with each running service's fully
     * qualified class name. The owning package is not compared.
     */
    public static boolean isServiceExisted(Context context, String serviceName) {
        ActivityManager myManager = (                ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningServiceInfo> runningService = myManager.getRunningServices(Integer.MAX_VALUE);
        if (runningService.size() <= 0) {
            return false;
        }
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName()
                    .equals(serviceName)) {
                return true;

            }
        }
        return false;
    }

    public static final String ACTIVITY_NAME_TV_PLAYER = "com.mstar.tv.tvplayer.ui";
}
