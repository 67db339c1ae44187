/*
 * Shows messages through one shared Toast. The first call creates it with the chosen length, and
 * later calls reuse it. A different message replaces the text, and the same message is shown
 * again. The length flag only matters on the first call, because the reused Toast keeps its
 * original duration.
 */
package com.talrarex.navisetting.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private static Toast toast = null;
    private static String oldMsg;
    private static long curTime = 0L;
    private static long preTime = 0L;

    public static void showToast(Context context, int resId, boolean isShowToastLengthLong) {
        showToast(context, context.getResources().getString(resId), isShowToastLengthLong);
    }

    public static void showToast(Context context, String msg, boolean isShowToastLengthLong) {
        if (toast == null) {
            //如果当前toast对象为null,创建一个toast对象
            if (isShowToastLengthLong) {
                toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
            } else {
                toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            }
            toast.show();
            //保存toast时间
            preTime = System.currentTimeMillis();
        } else {
            curTime = System.currentTimeMillis();
            // A message equal to the last stored one is shown again only when curTime is later
            // than preTime.
            if (msg.equals(oldMsg)) {
                //当前toast事件减去上次toast事件
                //时间差不为零则显示toast
                if ((curTime - preTime) > 0) {
                    toast.show();
                }
            } else {
                oldMsg = msg;
                toast.setText(msg);
                toast.show();
            }
        }
        preTime = curTime;
    }
}
