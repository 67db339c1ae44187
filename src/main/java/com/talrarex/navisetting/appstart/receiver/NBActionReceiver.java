/*
 * Registers one runtime receiver on the NavigationBarService for four actions and maps each action
 * to a navigation bar step. The steps are: re-creating the icon view, hiding the bar, or showing
 * and hiding it around annotation and input-source changes. The constructor registers the
 * receiver, and destroyBroadCast must be called on the same service to undo it.
 */
package com.talrarex.navisetting.appstart.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.talrarex.navisetting.appstart.presenter.NBWindowManager;
import com.talrarex.navisetting.appstart.service.NavigationBarService;
import com.talrarex.navisetting.common.constant.Constant;
import com.talrarex.navisetting.common.constant.SystemPropertiesConstant;
import com.talrarex.navisetting.common.utils.SystemPropertiesUtils;

public class NBActionReceiver {
    private static final String TAG = "NBActionReceiver";
    public static final String XBH_RECEIVER_CLOSE_NAVI_BAR = "xbh.intent.action.XBH_RECEIVER_CLOSE_NAVI_BAR";
    private static final String XBH_ANNOTATION_SHOW = "xbh.intent.action.ANNOTATION_SHOW";
    private static final String XBH_INTO_SOURCE = "com.talrarex.intosource";
    private static final String SHOW_NB_VIEW_ACTION = "com.talrarex.showNBView";
    private static final String EXTRA_SHOW = "show";
    private static final String EXTRA_FLAG = "flag";

    /**
     * Public and static so other code can read the flag from the latest annotation broadcast. It
     * holds that value only while showNavigation runs and is back to 0 afterwards.
     */
    public static int annotationFlag = 0;

    private NavigationBarService mContext;

    public NBActionReceiver(NavigationBarService context) {
        mContext = context;
        startBroadcast();
    }

    private void startBroadcast(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(SHOW_NB_VIEW_ACTION);
        filter.addAction(XBH_ANNOTATION_SHOW);
        filter.addAction(XBH_INTO_SOURCE);
        filter.addAction(XBH_RECEIVER_CLOSE_NAVI_BAR);
        mContext.registerReceiver(receiver,filter);
    }

    /**
     * As a field initializer it is assigned before the constructor body runs, so startBroadcast
     * never registers a null receiver.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent ==null)
                return;
            String action = intent.getAction();
            if(TextUtils.isEmpty(action))
                return;
            switch (action){
                case SHOW_NB_VIEW_ACTION:
                    mContext.initNBIconView();
                    break;
                case XBH_RECEIVER_CLOSE_NAVI_BAR:
                    NBWindowManager.getInstance().receiverHideBar();
                    break;
                case XBH_ANNOTATION_SHOW:
                    // A missing show extra counts as false, which shows the navigation; show true
                    // hides it.
                    boolean show = false;
                    if(intent.hasExtra(EXTRA_SHOW)){
                        show = intent.getBooleanExtra(EXTRA_SHOW,false);
                    }
                    if(intent.hasExtra(EXTRA_FLAG)){
                        annotationFlag = intent.getIntExtra(EXTRA_FLAG, 0);
                    }
                    // annotation隐藏侧边栏
                    NBWindowManager.getInstance().showNavigation(!show);
                    // Reset right after the synchronous call, so a later broadcast with no flag
                    // extra does not reuse this value.
                    annotationFlag = 0;
                    break;
                case XBH_INTO_SOURCE:
                    // Acts only when the customer code property equals Constant.DFZY; an unset
                    // property reads as Constant.XBH. Here show true displays the bar, the
                    // opposite of the annotation case.
                    if(Constant.DFZY.equals(SystemPropertiesUtils.get(SystemPropertiesConstant.RO_PRODUCT_CUSTOMER_CODE, Constant.XBH))){
                        boolean intoSource = false;
                        if(intent.hasExtra(EXTRA_SHOW)){
                            intoSource = intent.getBooleanExtra(EXTRA_SHOW,false);
                        }
                        NBWindowManager.getInstance().showNavigation(intoSource);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void destroyBroadCast(){
        mContext.unregisterReceiver(receiver);
    }
}
