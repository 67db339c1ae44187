/*
 * Keys for Android system properties. By platform convention, keys starting with ro. are read-only
 * once set at boot, and keys starting with persist. keep their values across reboots.
 */
package com.talrarex.navisetting.common.constant;

public class SystemPropertiesConstant {
    public static final String RO_PRODUCT_BOARD_TYPE = "ro.product.board.type";
    public static final String KEY_OFF_BLACKBOARD_BACKLIGHT = "persist.sys.offblackboardlight";// 断电黑板静音,且关闭带灯开关
    //SystemProperties中的key
    public static final String RO_PRODUCT_CUSTOMER_CODE="ro.product.customer.code";
    public static final String TEMP_DISABLE_TOUCH_INDUCTION = "temp.disable.touch.induction";
    /**
     * Unlike the others, this key has no dotted prefix, so the ro. and persist. rules above do not
     * apply to it.
     */
    public static final String KEY_ENABLE_MUTE_BY_OFF_BLACK_BOARD = "enableMuteByOffBlackBoard";
    public static final String KEY_PERSIST_LISTEN_ALONE = "persist.listenalone.status";//独立监听功能
    public static final String DEFAULT_NAVI_TIMER_SOUND="ro.navitimer.alarm.sound";
    public static final String KEY_DISABLETV = "persist.sys.disabletv";
    public static final String PERSIST_PRODUCT_CHILDLOCK = "persist.product.childLock";

    // 定时关机时间
    public static final String PERSIST_TIMEOUT_OPS_SHUTDOWN = "persist.timeout.ops.shutdown";
    public static final String PERSIST_SYS_DISPLAY_4K2K = "persist.sys.display.4k2k";
}
