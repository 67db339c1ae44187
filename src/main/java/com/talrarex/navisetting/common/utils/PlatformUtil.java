/*
 * Holds constants shared across the app: two intent action strings, integer source codes 0 to 24,
 * broadcast action strings for connection events, and message codes for a UI handler. It also
 * holds two mutable static flags and one helper that formats the current time. Nothing links these
 * members beyond living in one class. Callers read the fields directly, and the helper keeps no
 * state between calls.
 */
package com.talrarex.navisetting.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PlatformUtil {

    /**
     * Intent actions are matched as exact text, so a sender and a receiver must use the same
     * string.
     */
    public static final String INTENT_ATV = "android.intent.hisiaction.HisiATV";
    public static final String INTENT_DTV = "android.intent.hisiaction.HisiDTV";

    /**
     * Codes run from 0 to 24 with no gaps or repeats, so they can index an array of 25. SourceUtil
     * compares against PlatformInputSource ordinals instead, so a value here equals an enum
     * ordinal only if that enum declares sources in the same order.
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

    /**
     * Public, mutable and unsynchronized; it starts false and any code in the process can change
     * it.
     */
    public static boolean isResetSourceView = false;

    /**
     * Every connection action shares one prefix and differs only in its suffix, so a receiver must
     * add each action it cares about to its filter separately.
     */
    public static final String EVENT_CONNECTING = "com.talrarex.intent.EVENT_CONNECTING";
    public static final String EVENT_CONNECT_SUCCESSED = "com.talrarex.intent.EVENT_CONNECT_SUCCESSED";
    public static final String EVENT_CONNECT_FAILED = "com.talrarex.intent.EVENT_CONNECT_FAILED";
    public static final String EVENT_CONNECT_FAILED_AUTH_FAIL = "com.talrarex.intent.EVENT_CONNECT_FAILED_AUTH_FAIL";
    public static final String EVENT_AUTORECONNECTING = "com.talrarex.intent.EVENT_AUTORECONNECTING";

    public static final String EVENT_DISCONNECT_SUCCESSED = "com.talrarex.intent.EVENT_DISCONNECT_SUCCESSED";
    public static final String EVENT_DISCONNECT_FAILED = "com.talrarex.intent.EVENT_DISCONNECT_FAILED";

    /**
     * These split link events into PHY, DHCP and static groups, and each group has its own success
     * and failure actions.
     */
    public static final String EVENT_PHY_LINK_UP                        = "com.talrarex.intent.EVENT_PHY_LINK_UP";
    public static final String EVENT_PHY_LINK_DOWN                      = "com.talrarex.intent.EVENT_PHY_LINK_DOWN";
    public static final String EVENT_DHCP_CONNECT_SUCCESSED             = "com.talrarex.intent.EVENT_DHCP_CONNECT_SUCCESSED";
    public static final String EVENT_DHCP_CONNECT_FAILED                = "com.talrarex.intent.EVENT_DHCP_CONNECT_FAILED";
    public static final String EVENT_DHCP_AUTORECONNECTING              = "com.talrarex.intent.EVENT_DHCP_AUTORECONNECTING";
    public static final String EVENT_DHCP_DISCONNECT_SUCCESSED          = "com.talrarex.intent.EVENT_DHCP_DISCONNECT_SUCCESSED";
    public static final String EVENT_DHCP_DISCONNECT_FAILED             = "com.talrarex.intent.EVENT_DHCP_DISCONNECT_FAILED";
    public static final String EVENT_STATIC_CONNECT_SUCCESSED           = "com.talrarex.intent.EVENT_STATIC_CONNECT_SUCCESSED";
    public static final String EVENT_STATIC_CONNECT_FAILED              = "com.talrarex.intent.EVENT_STATIC_CONNECT_FAILED";
    public static final String EVENT_STATIC_DISCONNECT_SUCCESSED        = "com.talrarex.intent.EVENT_STATIC_DISCONNECT_SUCCESSED";
    public static final String EVENT_STATIC_DISCONNECT_FAILED           = "com.talrarex.intent.EVENT_STATIC_DISCONNECT_FAILED";

    /**
     * This is a boolean switch, not a tag string, and it starts false.
     */
    public static boolean LOG_TAG = false;

    /**
     * The handler message codes 0 to 5 are distinct, so a switch on msg.what can tell them apart.
     */
    public static final int UI_HANDLER_GLOBAL_SCREENSHOT = 0;
    public static final int UI_HANDLER_LOCAL_SCREENSHOT = 1;
    public static final int UI_HANDLER_CLEAR_USER_DATA = 2;
    public static final int UI_HANDLER_SHOW_SHORT_TOAST = 3;
    public static final int UI_HANDLER_SHOW_LONG_TOAST = 4;
    public static final int UI_HANDLER_GLOBAL_SCREENSHOT_PATH = 5;


    /**
     * A new SimpleDateFormat is made on each call, so no instance of that non-thread-safe class is
     * shared between callers. The pattern gives a four-digit year and then a two-digit month, day,
     * hour (0 to 23), minute and second, all joined by hyphens. The result has no colons, and
     * strings of this shape sort by time when compared as text.
     */
    public static String getCurFormatTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
        long sysTime = System.currentTimeMillis();
        return simpleDateFormat.format(new Date(sysTime));
    }

}
