/*
 * Starts apps indirectly. Each launch helper builds an explicit intent to a fixed service in the
 * keyguard package and starts that service. The intent carries one bundle extra holding the screen
 * position, the target package and, in some helpers, a class name or a model.
 */
package com.talrarex.navisetting.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class LockAppUtils {
    private static final String TAG = "LockAppUtils";
    private static final String LOCK_SERVICE_NAME ="com.talrarex.keyguard.service.AppLockService";
    private static final String LOCK_PACKAGE_NAME ="com.talrarex.keyguard";

    /**
     * These key strings are the contract with the receiving service, which must read the same
     * names; renaming one here breaks that link without any error.
     */
    private static final String PARAM_BUNDLE = "param_bundle";
    private static final String PARAM_PACKAGE_NAME = "param_package_name";
    private static final String PARAM_CLASS_NAME = "param_class_name";
    private static final String KEY_X_LOCATION ="xLocation";
    private static final String KEY_Y_LOCATION ="yLocation";
    private static final String KEY_EXTRA_MODEL ="model";

    /**
     * Package names, start classes and action strings of other apps, exposed for callers. Each
     * START_CLASS entry sits next to the package it belongs to.
     */
    public static final String JYJ_SETTING_PACKAGE_NAME = "com.talrarex.jyjsetting";
    public static final String JYJ_GALLERY_PACKAGE_NAME = "com.android.gallery3d";
    public static final String JYJ_BROWSER_PACKAGE_NAME = "com.opera.browser";
    public static final String JYJ_FILEMANAGER_PACKAGE_NAME = "com.talrarex.filemanager";
    public static final String JYJ_MUSiC_PACKAGE_NAME = "com.android.music";
    public static final String JYJ_WHITEBOARD_PACKAGE_NAME = "com.talrarex.whiteboard";
    public static final String JYJ_CALCULATOR_PACKAGE_NAME = "com.android.calculator2";
    public static final String JYJ_CALENDAR_PACKAGE_NAME = "com.android.calendar";
    public static final String JYJ_CALENDAR_START_CLASS = "com.android.calendar.LaunchActivity";
    public static final String JYJ_ESHARE_PACKAGE_NAME = "com.ecloud.eshare.server";

    public static final String JYJ_DAHUA_DSS_PACKAGE_NAME = "com.mm.dss.cloud.pad";
    public static final String JYJ_DAHUA_DSS_START_CLASS = "com.mm.dss.cloud.pad.SplashActivity";

    public static final String JYJ_DAHUA_VIDEO_MEETING_PACKAGE_NAME = "com.hitry.conferencesystem";
    public static final String JYJ_DAHUA_VIDEO_MEETING_START_CLASS = "com.hitry.conferencesystem.SplashActivity";
    public static final String JYJ_CLOSE_FILEMANAGER_PACKAGE_ACTION = "com.talrarex.filemanager.CLOSE_ACTION";
    public static final String JYJ_CLOSE_SYSTEMSETTING_PACKAGE_ACTION = "com.talrarex.systemsetting.CLOSE_ACTION";

    public static final String JYJ_SWITCH_AUTO_BRIGHTLIGHT_ACTION = "com.talrarex.switch.autobrightlight";
    public static final String JYJ_SAVE_ENERGY_CHANGED = "com.talrarex.saveEnergy";
    public static final String JYJ_LIGHT_BRIGHT_PROGRESS = "light_bright_progress";

    /**
     * The x and y arguments travel unchanged in the bundle: a tap at (120, 40) arrives as
     * xLocation 120 and yLocation 40. Only the package is sent, with no class name.
     */
    public static void startAppByPackageName(Context mContext, String packageName, int xLocation, int yLocation){
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(LOCK_PACKAGE_NAME,LOCK_SERVICE_NAME));
        Bundle b = new Bundle();
        b.putInt(KEY_X_LOCATION, xLocation);
        b.putInt(KEY_Y_LOCATION, yLocation);
        b.putString(PARAM_PACKAGE_NAME, packageName);
        intent.putExtra(PARAM_BUNDLE, b);
        // Of the three helpers, only this one adds this flag to the intent.
        intent.addFlags(0x01000000);
        mContext.startService(intent);
    }

    /**
     * Sends the same bundle as startAppByPackageName, plus the class name under its own key; the
     * class name goes inside the bundle, not on the intent.
     */
    public static void startAppByClassName(Context mContext, String packageName, String className, int xLocation, int yLocation) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(LOCK_PACKAGE_NAME, LOCK_SERVICE_NAME));
        Bundle b = new Bundle();
        b.putInt(KEY_X_LOCATION, xLocation);
        b.putInt(KEY_Y_LOCATION, yLocation);
        b.putString(PARAM_PACKAGE_NAME, packageName);
        b.putString(PARAM_CLASS_NAME, className);
        intent.putExtra(PARAM_BUNDLE, b);
        mContext.startService(intent);
    }

    /**
     * Always targets the settings package constant and adds the model string under the key model.
     * A null model is stored as a null entry.
     */
    public static void openSysSettingWithModel(Context context,int xLocation, int yLocation, String model){
        Intent intent = new Intent ();
        intent.setComponent(new ComponentName(LOCK_PACKAGE_NAME, LOCK_SERVICE_NAME));
        Bundle b = new Bundle();
        b.putInt(KEY_X_LOCATION, xLocation);
        b.putInt(KEY_Y_LOCATION, yLocation);
        b.putString(PARAM_PACKAGE_NAME, JYJ_SETTING_PACKAGE_NAME);
        b.putString(KEY_EXTRA_MODEL, model);
        intent.putExtra(PARAM_BUNDLE, b);
        context.startService(intent);
    }
}
