/*
 * Holds the key string of one persistent system property.
 */
package com.talrarex.navisetting.utils;

public class SystemPropertiesConstant {

    public static final String SYSTEM_PROPERTIES_OPS_DEVICE_TYPE = "persist.ops.device.type";
}
