/*
 * Compile-time switches and fixed delay and message values that other classes read by name; being
 * static final, changing one needs a rebuild.
 */
package com.talrarex.common;

public class Config {
    public static final boolean DOES_ANDROID_SIGNAL_SOURCE = false;
    public static final boolean ENABLE_CUSTOM_TCL = false;

    /**
     * 一级页面打开后, 二级页面是否支持自动隐藏
     */
    public static final boolean ENABLE_SUB_PAGE_AUTO_HIDE = true;

    public static final int DIALOG_DELAY_TIME = 10;

    public static final int SUB_PAGE_AUTO_HIDE_MSG = 1;
    public static final int SUB_PAGE_AUTO_HIDE_TIME = 10000;
}
