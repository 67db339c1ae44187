/*
 * Groups shared string constants: device-type names, true and false as return strings, and one
 * package name.
 */
package com.talrarex.navisetting.utils;

public class Constant {

    //类型
    public static final String UNKNOWN = "unknown";
    public static final String AM40 = "AM40";
    public static final String AM50 = "AM50";

    //返回值
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    public static final String PACKAGE_NAME_XBH_LAUNCHER = "com.talrarex.aero.launcher.presentation";

}
