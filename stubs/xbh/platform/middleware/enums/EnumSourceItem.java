/*
 * Stand-in for the display middleware's source enum (a device host, not served). Only the sources
 * the app names; the app reads their ordinal().
 */
package xbh.platform.middleware.enums;

public enum EnumSourceItem {
    ANDROID, HDMI1, HDMI2, HDMI3, FRONT_HDMI, OPS, DP, VGA, YPbPr, AV
}
