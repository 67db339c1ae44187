/*
 * Lists input sources whose ordinals serve as numeric ids, in the same order as
 * PlatformInputSource, so each name has the same ordinal in both enums.
 */
package com.talrarex.navisetting.sourcelist.model.enums;

public enum HiSiEnumSourceIndex {
    SOURCE_ATV,
    SOURCE_DVBC,
    SOURCE_DTMB,
    SOURCE_CVBS1,
    SOURCE_CVBS2,
    SOURCE_CVBS3,
    SOURCE_VGA1,
    SOURCE_VGA2,
    SOURCE_YPBPR1,
    SOURCE_YPBPR2,
    SOURCE_HDMI1,
    SOURCE_HDMI2,
    SOURCE_HDMI3,
    SOURCE_FRONT_HDMI,
    SOURCE_OPS,
    SOURCE_DP,
    SOURCE_MEDIA,
    SOURCE_SCART,
    SOURCE_DVBT,
    SOURCE_ATSC,
    SOURCE_DVBS,
    SOURCE_ISDBT,
    SOURCE_AUTO
}
