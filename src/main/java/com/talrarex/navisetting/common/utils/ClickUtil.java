/*
 * Rejects repeated clicks using static state that every caller shares: the time and button id of
 * the last accepted click.
 */
package com.talrarex.navisetting.common.utils;

/**
 * @Desc FastDoubleClickUtil
 */
public class ClickUtil {
    private static long lastClickTime;
    private static int lastButtonId = -1;
    private static long DIFF = 1000;

    /**
     * 判断是否快速双击
     *
     * @return
     */
    public static boolean isFastDoubleClick() {
        // Overloads without an id all pass -1, so they count as one button.
        return isFastDoubleClick(-1, DIFF);
    }

    /**
     * 判断是否快速双击
     *
     * @param diff
     * @return
     */
    public static boolean isFastDoubleClick(long diff) {
        return isFastDoubleClick(-1, diff);
    }

    /**
     * 判断是否快速双击
     *
     * @param buttonId
     * @return
     */
    public static boolean isFastDoubleClick(int buttonId) {
        return isFastDoubleClick(buttonId, DIFF);
    }

    /**
     * 判断是否快速双击
     *
     * @param buttonId
     * @param diff
     * @return
     */
    public static boolean isFastDoubleClick(int buttonId, long diff) {
        long time = System.currentTimeMillis();
        long timeDiff = Math.abs(time - lastClickTime);
        // A rejected click does not reset the time. With a 1000 ms window, taps at 0, 600 and 1200
        // ms on the same id return false, true, false.
        if (lastButtonId == buttonId && lastClickTime > 0 && timeDiff < diff) {
            return true;
        }

        lastClickTime = time;
        lastButtonId = buttonId;
        return false;
    }
}
