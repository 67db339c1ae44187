/*
 * Turns the child-lock property on or off by writing the TRUE or FALSE constant. When enabling, if
 * the customer-code property equals PUBLIC, it also asks the middleware service to update its
 * touch status. Disabling only writes the property.
 */
package com.talrarex.navisetting.common.utils;

import com.talrarex.navisetting.NBApplication;
import com.talrarex.navisetting.common.constant.Constant;
import com.talrarex.navisetting.common.constant.SystemPropertiesConstant;

/**
 * TV 一侧独享的工具类
 */
public class TvMstarUtils {
    private static final String TAG = "TvMstarUtils";

    public static void enableChildLock(boolean enableChildLock) {
        if (enableChildLock){
            SystemPropertiesUtils.set(SystemPropertiesConstant.PERSIST_PRODUCT_CHILDLOCK,Constant.TRUE);
            if (Constant.PUBLIC.equals(SystemPropertiesUtils.get(SystemPropertiesConstant.RO_PRODUCT_CUSTOMER_CODE,Constant.XBH))){
                try {
                    // Any exception, including a null service field, is printed, and the property
                    // set above stays in place.
                    NBApplication.mMiddleWareAidlInterface.setTouchStatus(1);
                    NBApplication.mMiddleWareAidlInterface.updateTouchStatus();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        } else {
            SystemPropertiesUtils.set(SystemPropertiesConstant.PERSIST_PRODUCT_CHILDLOCK,Constant.FALSE);
        }
    }

}
