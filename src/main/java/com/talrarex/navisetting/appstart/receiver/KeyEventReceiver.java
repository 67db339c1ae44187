/*
 * Listens for forwarded key broadcasts and turns HOME and MENU presses into navigation bar panel
 * actions. onReceive keeps only key-down broadcasts, wraps the KeyEvent in a Bundle and posts it
 * to a main-looper Handler. Before posting it drops any message still queued, so a burst of keys
 * collapses to the latest one. handleMessage ignores keys while AnimatorUtils reports an
 * animation, then routes by source device name, board keypad or IR remote, to NBWindowManager. The
 * constructor registers the receiver, and the owner must call unregisterReceiver when done.
 */
package com.talrarex.navisetting.appstart.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.talrarex.navisetting.appstart.presenter.NBWindowManager;
import com.talrarex.navisetting.appstart.view.NavigationBarView;
import com.talrarex.navisetting.common.utils.AnimatorUtils;
import com.talrarex.navisetting.common.utils.LogUtil;

/**
 * 功能描述:<接收来自遥控器的按键>
 */
public class KeyEventReceiver extends BroadcastReceiver {
    private static final String TAG = "KeyEventReceiver";
    private static final String KEYEVENT_ACTION_INTENT = "xbh.intent.action.FORWARD_KEYEVENT";
    private static final String FW_EXTRA_ACTION = "action";
    private static final String FW_EXTRA_KEYCODE = "keyCode";
    private static final String FW_EXTRA_KEY_EVENT = "keyEvent";
    private static final String KEYPAD_DEVICE_NAME = "Hi Keypad";//主板按键设备名称
    private static final String IR_DEVICE_NAME = "Hi keyboard";//遥控器设备名称
    private static final int MSG_KEY_EVENT_CODE = 1;
    private final Context mContext;
    /**
     * Set by registerReceiver so that a repeated call registers nothing.
     */
    private boolean isRegister = false;//广播是否已经被注册

    /**
     * Bound to the main looper, so every NBWindowManager and view call below runs on the UI
     * thread, whatever thread posted the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_KEY_EVENT_CODE:
                    Bundle bundle = msg.getData();
                    Parcelable p = bundle.getParcelable(FW_EXTRA_KEY_EVENT);
                    // A missing extra, or one that is not a KeyEvent, fails this check and the
                    // message is dropped without a log.
                    if(p instanceof KeyEvent){
                        KeyEvent event = (KeyEvent) p;
                        int keyCode = event.getKeyCode();
                        InputDevice device = event.getDevice();
                        // An injected key or one from a removed remote has no device, so no name.
                        String deviceName = device != null ? device.getName() : null;
                        LogUtil.i(TAG,"handleMessage: deviceName:"+deviceName+" keyCode:"+keyCode);
                        // 动画期间屏蔽按键处理
                        if (AnimatorUtils.isAnimating()) {
                            LogUtil.i(TAG,"isAnimating return ======== ");
                            return;
                        }
                        // Only HOME and MENU do anything, and only from the two named devices; any
                        // other key or device, including a null name, has no effect. HOME from the
                        // keypad switches the first-level panel, while HOME from the remote
                        // switches the control panel.
                        switch (keyCode){
                            case KeyEvent.KEYCODE_HOME:
                                if(KEYPAD_DEVICE_NAME.equals(deviceName)){
                                    NBWindowManager.getInstance().switchNBFirstLevelPanelStateFormAndroidKey(true);
                                }else if(IR_DEVICE_NAME.equals(deviceName)){
                                    NBWindowManager.getInstance().switchNBControlPanelStateFormeHomeKey(false);
                                }
                                break;
                            case KeyEvent.KEYCODE_MENU:
                                if(KEYPAD_DEVICE_NAME.equals(deviceName)){
                                    //此处直接调用对应view模块处理
                                    NBWindowManager.getInstance().switchNBControlPanelStateFormeHomeKey(true);
                                }else if(IR_DEVICE_NAME.equals(deviceName)){
                                    // Adds the right-side view before asking for it; the null
                                    // check covers the case where no right view comes back.
                                    NBWindowManager.getInstance().addRightNBViewFromReceiver();
                                    NavigationBarView nbViewRight = NBWindowManager.getInstance().getNBViewRight();
                                    if(nbViewRight != null)
                                        nbViewRight.openControlPanelFromKey(false);
                                }
                                break;
                        }
                    }
                    break;
            }
        }
    };

    public KeyEventReceiver(Context context) {
        super();
        mContext = context;
        registerReceiver(context);
    }

    /**
     * 接收来自遥控器的按键处理。
     *
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (KEYEVENT_ACTION_INTENT.equals(intent.getAction())) {
            // A missing action extra defaults to 0, which equals ACTION_DOWN, so such a broadcast
            // is handled as a key press.
            int action = intent.getIntExtra(FW_EXTRA_ACTION, 0);
            // action == 0, 表示KeyDown事件
            if (action == KeyEvent.ACTION_DOWN) {
                Parcelable p = intent.getParcelableExtra(FW_EXTRA_KEY_EVENT);//获取keyevent对象，包含点按键设备的名称
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_KEY_EVENT_CODE;
                Bundle bundle = new Bundle();
                bundle.putParcelable(FW_EXTRA_KEY_EVENT,p);
                msg.setData(bundle);
                // 每次进按键消息都是重发，则移除未处理的旧消息
                mHandler.removeMessages(MSG_KEY_EVENT_CODE);
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 功能描述：<注册>
     *
     * @param context
     */
    private void registerReceiver(Context context) {
        if (!isRegister) {
            isRegister = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(KEYEVENT_ACTION_INTENT);
            // Registers on the context that was passed in, which is also the one kept in mContext
            // for unregisterReceiver.
            context.registerReceiver(this, filter);
        }
    }

    public void unregisterReceiver(){
        if(isRegister)
            mContext.unregisterReceiver(this);
    }
}
