package com.talrarex.navisetting.appstart.function;

/**
 * Chooses the final step in doAndroidOffAction: powerOff for OFF, reboot for REBOOT.
 */
public enum PowerAction {
    OFF,//关机
    REBOOT//重启
}
