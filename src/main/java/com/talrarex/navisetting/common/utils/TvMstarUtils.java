package com.talrarex.navisetting.common.utils;

import com.talrarex.navisetting.NBApplication;

/**
 * TV 一侧独享的工具类
 */
public class TvMstarUtils {
    private static final String TAG = "TvMstarUtils";

    public static void enableChildLock(boolean enableChildLock) {
        if (enableChildLock){
            SystemPropertiesUtils.set("persist.product.childLock","true");
            // Only when the customer code is PUBLIC does the middleware get notified. An unset
            // code reads as XBH.
            if ("PUBLIC".equals(SystemPropertiesUtils.get("ro.product.customer.code","XBH"))){
                try {
                    NBApplication.mMiddleWareAidlInterface.setTouchStatus(1);
                    NBApplication.mMiddleWareAidlInterface.updateTouchStatus();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        } else {
            // Disabling only writes the property and makes no middleware call.
            SystemPropertiesUtils.set("persist.product.childLock","false");
        }
    }

}
