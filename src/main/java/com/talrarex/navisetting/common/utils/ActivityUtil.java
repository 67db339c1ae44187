/*
 * Passes the top-activity lookup straight to Utils.getTopActivityName and adds nothing of its own.
 */
package com.talrarex.navisetting.common.utils;

import android.content.Context;

public class ActivityUtil {

    /**
     * Class name of the top activity, "" when there is none.
     */
    public static String getTopActivityName(Context context) {
        return Utils.getTopActivityName(context);
    }
}
