/*
 * Receives navigation bar commands and status broadcasts and turns them into NBWindowManager,
 * view, toast and power calls. The constructor registers the receiver at once, and
 * unRegisterNBReceiver undoes it. Requests to open an app or panel first make sure the left or
 * right NavigationBarView is added, then call that view. Exit broadcasts from settings and file
 * manager go to the INavigationBar given through setINavigationBar, but only when the matching app
 * is no longer on top. Child lock changes are compared with the middleware's touch state before
 * the lock view is moved.
 */
package com.talrarex.navisetting.appstart.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.talrarex.navisetting.Manifest;
import com.talrarex.navisetting.NBApplication;
import com.talrarex.navisetting.R;
import com.talrarex.navisetting.appstart.function.PowerAction;
import com.talrarex.navisetting.appstart.function.PowerActionManager;
import com.talrarex.navisetting.appstart.interfaces.INavigationBar;
import com.talrarex.navisetting.appstart.presenter.NBWindowManager;
import com.talrarex.navisetting.appstart.view.NavigationBarView;
import com.talrarex.navisetting.common.utils.ActivityUtil;
import com.talrarex.navisetting.common.utils.LogUtil;
import com.talrarex.navisetting.common.utils.ToastUtil;

public class NBReceiver extends BroadcastReceiver {
    /**
     * widget
     */
    public static final String ACTION_NAVI_SYSTEM_SETTING = "com.talrarex.navigation.settings";
    private static final String ACTION_OPEN_NAVIGATION_APP = "com.talrarex.action.openNavigationAPP";
    private static final String ACTION_OPEN_NAVIGATION_APP_EXTRA_KEY = "app";
    /**
     * 1.功能
     */
    public static final String ACTION_NAVI_INPUT_SOURCE = "com.talrarex.navigation.inputsource";
    public static final String ACTION_NAVI_CONTROL_PANEL = "com.talrarex.navigation.controlpanel";
    public static final  String ACTION_NAVI_CHILDLOCK_TOAST = "com.talrarex.navigation.childlocktoast";
    public static final String ACTION_NAVI_POWER_OFF = "com.talrarex.action.NAVI_POWER_OFF";
    public static final String ACTION_NAVI_REBOOT = "com.talrarex.action.NAVI_REBOOT";


    /**
     * 2.外部状态认证
     */
    public static final String ACTION_CHILD_LOCK_OPEN = "com.talrarex.action.CHILD_LOCK_OPEN";
    public static final String ACTION_CHILD_LOCK_STATE_CHANGED = "com.talrarex.action.CHILD_LOCK_STATE_CHANGE";
    public static final String ACTION_CHILD_LOCK_ENABLE = "com.talrarex.action.CHILD_LOCK_ENABLE";
    public static final String ACTION_CHILD_LOCK_DISABLE = "com.talrarex.action.CHILD_LOCK_DISABLE";
    /**
     * 3.系统设置退出状态接受
     */
    public static final String ACTION_SYSTEM_SETTING_EXIT = "com.talrarex.action.system_setting_exit";

    public static final String ACTION_FILE_MANAGER_EXIT = "com.talrarex.action.file_manager_exit";

    private static final String NAVIGATION_APP_SYSTEM_SETTING = "system_setting";
    private static final String NAVIGATION_APP_FILE_MANAGER = "file_manager";
    private static final String NAVIGATION_APP_SOURCE_MENU = "source_menu";
    private Context mContext;
    /**
     * May stay null, and the two exit broadcasts are then ignored.
     */
    private INavigationBar mINavigationBar;

    private static final String TAG = "NBReceiver";

    /**
     * Compared against both the state extra and the result of the middleware's
     * getTouchStateByType.
     */
    private final int TOUCH_STATE_OPEN = 1;
    private final int TOUCH_STATE_CLOSE = 0;

    public NBReceiver(Context context) {
        this.mContext = context;
        registerNBReceiver();
    }

    public void setINavigationBar(INavigationBar mINavigationBar) {
        this.mINavigationBar = mINavigationBar;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String notificationAction = intent.getAction();
        if (TextUtils.isEmpty(notificationAction)) {
            return;
        }
        Log.d(TAG, "intent.action:" + notificationAction);
        switch (notificationAction) {
            case ACTION_OPEN_NAVIGATION_APP: {
                String app = intent.getStringExtra(ACTION_OPEN_NAVIGATION_APP_EXTRA_KEY);
                // The side defaults to left when the sender gives no isLeft extra.
                Boolean isLeft = intent.getBooleanExtra("isLeft", true);
                // An empty or missing app name skips everything, including adding a view. An
                // unknown name still adds the view but opens nothing.
                if (!TextUtils.isEmpty(app)) {
                    NavigationBarView nbView = null;
                    // The view is added first so the getter right after it has something to
                    // return; the null checks below still cover the case where none comes back.
                    if (isLeft) {
                        NBWindowManager.getInstance().addLeftNBViewFromReceiver();
                        nbView = NBWindowManager.getInstance().getNBViewLeft();
                    } else {
                        NBWindowManager.getInstance().addRightNBViewFromReceiver();
                        nbView = NBWindowManager.getInstance().getNBViewRight();
                    }
                    switch (app) {
                        case NAVIGATION_APP_SYSTEM_SETTING:
                            if (nbView != null) {
                                nbView.openSystemSettingWithBundle(isLeft, intent.getStringExtra("model"));
                            }
                            break;
                        case NAVIGATION_APP_FILE_MANAGER:
                            if (nbView != null) {
                                nbView.openFileManager(isLeft);
                            }
                            break;
                        case NAVIGATION_APP_SOURCE_MENU:
                            if(nbView != null){
                                nbView.openSourceMenu(isLeft);
                            }
                            break;
                    }
                }
            }
            break;
            // nbViewRight is declared here, but its scope is the whole switch, so the control
            // panel and setting cases below assign and reuse it; moving this declaration breaks
            // them.
            case ACTION_NAVI_INPUT_SOURCE:
                NBWindowManager.getInstance().addRightNBViewFromReceiver();
                NavigationBarView nbViewRight = NBWindowManager.getInstance().getNBViewRight();
                if(nbViewRight != null)
                    nbViewRight.openSourceMenuFromKey(false);
                break;
            case ACTION_NAVI_CONTROL_PANEL:
                // 当前页面是否tvPlayer
                if(!isTvPlayerOnTop()){
                    NBWindowManager.getInstance().addRightNBViewFromReceiver();
                    nbViewRight = NBWindowManager.getInstance().getNBViewRight();
                    if(nbViewRight != null)
                        nbViewRight.openControlPanelFromKey(false);
                }
                break;
            case ACTION_NAVI_SYSTEM_SETTING:
                NBWindowManager.getInstance().addRightNBViewFromReceiver();
                nbViewRight = NBWindowManager.getInstance().getNBViewRight();
                if(nbViewRight != null)
                    nbViewRight.openSettingFromKey(false);
                break;
            case ACTION_CHILD_LOCK_STATE_CHANGED:
                // A missing state extra reads as 0, the same value as TOUCH_STATE_CLOSE.
                int state = intent.getIntExtra("state",0);
                Log.d(TAG,"intent.state:"+state);
                try {
                    // The lock view moves only when the broadcast state and the middleware touch
                    // state for type 3 differ. State 0 with middleware 1 calls
                    // updateChildLockViewOnTop(false), and state 1 with middleware 0 calls it with
                    // true; equal values do nothing.
                    if ((state == TOUCH_STATE_CLOSE)
                            && NBApplication.mMiddleWareAidlInterface.getTouchStateByType(3) == TOUCH_STATE_OPEN) {
                        NBWindowManager.getInstance().updateChildLockViewOnTop(false);
                    }
                    if ((state == TOUCH_STATE_OPEN)
                            && NBApplication.mMiddleWareAidlInterface.getTouchStateByType(3) == TOUCH_STATE_CLOSE) {
                        NBWindowManager.getInstance().updateChildLockViewOnTop(true);
                    }
                }catch (Exception e){
                    LogUtil.d(TAG,"ACTION_CHILD_LOCK_STATE_CHANGED"+e.toString());
                }
                break;
            case ACTION_SYSTEM_SETTING_EXIT:
                // onSystemExit runs only when the top activity name does not start with the
                // jyjsetting package prefix.
                if (mINavigationBar != null && shouldAutoHideSetting()) {
                    mINavigationBar.onSystemExit();
                }
                break;
            case ACTION_FILE_MANAGER_EXIT:
                if (mINavigationBar != null && shouldAutoHideFile()) {
                    mINavigationBar.onFileManagerExit();
                }
                break;
            case ACTION_NAVI_CHILDLOCK_TOAST:
                String type = intent.getStringExtra("type");
                // Any type other than touchlock_toast, including a missing one, shows the child
                // lock message.
                if("touchlock_toast".equals(type)){
                    ToastUtil.showToast(context,context.getResources().getString(R.string.str_touch_lock),false);
                }else{
                    ToastUtil.showToast(context,context.getResources().getString(R.string.str_child_lock),false);
                }
                break;
            case ACTION_NAVI_POWER_OFF:
                // Power actions go straight to PowerActionManager with no top-activity or state
                // check.
                PowerActionManager.getInstance().doPowerAction(PowerAction.OFF);
                break;
            case ACTION_NAVI_REBOOT:
                PowerActionManager.getInstance().doPowerAction(PowerAction.REBOOT);
                break;
        }

    }

    /**
     * 注册广播. Only a sender that holds the NAVIGATION_BAR permission reaches this receiver.
     */
    public void registerNBReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CHILD_LOCK_OPEN);
        filter.addAction(ACTION_CHILD_LOCK_ENABLE);
        filter.addAction(ACTION_CHILD_LOCK_DISABLE);
        filter.addAction(ACTION_SYSTEM_SETTING_EXIT);
        filter.addAction(ACTION_FILE_MANAGER_EXIT);
        filter.addAction(ACTION_OPEN_NAVIGATION_APP);
        filter.addAction(ACTION_NAVI_INPUT_SOURCE);
        filter.addAction(ACTION_NAVI_CONTROL_PANEL);
        filter.addAction(ACTION_NAVI_SYSTEM_SETTING);
        filter.addAction(ACTION_NAVI_CHILDLOCK_TOAST);
        filter.addAction(ACTION_CHILD_LOCK_STATE_CHANGED);
        filter.addAction(ACTION_NAVI_POWER_OFF);
        filter.addAction(ACTION_NAVI_REBOOT);
        mContext.registerReceiver(this, filter, Manifest.permission.NAVIGATION_BAR, null);

    }

    /**
     * 取消注册
     */
    public void unRegisterNBReceiver() {

        mContext.unregisterReceiver(this);

    }

    /**
     * 是否应该隐藏
     *
     * @return
     */
    private boolean shouldAutoHideFile() {
        String topActivityName = ActivityUtil.getTopActivityName(mContext);
        return !topActivityName
                .startsWith("com.talrarex.filemanager");
    }

    private boolean shouldAutoHideSetting() {
        String topActivityName = ActivityUtil.getTopActivityName(mContext);
        return !topActivityName
                .startsWith("com.talrarex.jyjsetting");
    }

    /**
     * Lets the control panel case skip opening the panel while that player is in front.
     */
    private boolean isTvPlayerOnTop() {
        String topActivityName = ActivityUtil.getTopActivityName(mContext);
        return topActivityName
                .startsWith("com.hisilicon.tvui");
    }

}
