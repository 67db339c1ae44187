/*
 * Reports whether a click repeats too soon, using static last-click state that every caller
 * shares; the overloads default the id to -1 and the window to 1000 ms.
 */
package com.talrarex.navisetting.utils;

/**
 * 判断双击快速点击方法类
 */
public class ClickUtil {
    private static long lastClickTime = 0;
    private static int lastButtonId = -1;
    private static long DIFF = 1000;

    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(-1, DIFF);
    }

    public static boolean isFastDoubleClick(long diff) {
        return isFastDoubleClick(-1, diff);
    }

    public static boolean isFastDoubleClick(int buttonId) {
        return isFastDoubleClick(buttonId, DIFF);
    }

    public static boolean isFastDoubleClick(int buttonId, long diff) {
        long time = System.currentTimeMillis();
        long timeDiff = Math.abs(time - lastClickTime);
        boolean isFast;
        // A fast click keeps the old time, so clicks at 5000, 5600 and 6100 ms with a 1000 ms
        // window give false, true, false.
        if (lastButtonId == buttonId && lastClickTime > 0 && timeDiff < diff) {
            isFast = true;
        } else {
            isFast = false;
            lastClickTime = time;
        }
        lastButtonId = buttonId;
        return isFast;
    }

}
