/*
 * Shared string constants: short identifiers, a preferences key, text forms of boolean values,
 * recorder service names and broadcast actions.
 */
package com.talrarex.navisetting.common.constant;

public class Constant {

    public static final String XBH ="XBH";
    public static final String PUBLIC ="PUBLIC";
    public static final String DFZY ="DFZY";

    //SharedPreferences中键值
    public static final String KEY_WIFI_AP_STATUS = "wifi_ap_status";    //wifi热点状态

    //代表驱动中的true和false
    public static final String TRUE = "true";
    public static final String FALSE = "false";

    //黑板带灯：Recorder Constant
    public static final String RECORDER_SERVICE_NAME = "com.talrarex.recorder.RecorderService";
    /**
     * These are plain values with no package prefix, unlike the component and action names around
     * them.
     */
    public static final String RECORDER_SERVICE_START = "recorder_service_start";
    public static final String RECORDER_SERVICE_STOPSELF = "recorder_service_stopself";
    public static final String ACTION_OFF_BLACK_BOARD_LIGHT = "com.action.xbhOffBlackBoardLight";

    /**
     * 锁屏状态广播
     */
    public static final String SCREEN_LOCK_STATUS_LOCK = "com.talrarex.screenLock.STATUS_LOCK";

}
