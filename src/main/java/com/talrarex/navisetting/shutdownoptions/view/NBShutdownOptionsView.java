/*
 * Power-options panel that inflates its layout, fades in over 500 ms, and routes clicks on the
 * shutdown, reboot, sleep and OPS-off rows to PowerActionManager, the presenter or a
 * ShutdownDialog. A 10 second auto-hide timer, message 1 on mHandler, tells the listener to hide
 * the panel, and any touch or key event other than an up restarts it. Key events and home-key
 * presses also go to the listener that the owner sets with setNBPowerOptionListener. Detaching
 * clears only the timer and the touch region, so the owner must call unRegisterHomeKey.
 */
package com.talrarex.navisetting.shutdownoptions.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talrarex.navisetting.R;
import com.talrarex.navisetting.appstart.function.PowerAction;
import com.talrarex.navisetting.appstart.function.PowerActionManager;
import com.talrarex.navisetting.common.utils.LogUtil;
import com.talrarex.navisetting.common.utils.ToastUtil;
import com.talrarex.navisetting.common.utils.TouchUtil;
import com.talrarex.navisetting.receiver.HomeKeyDownReceiver;
import com.talrarex.navisetting.shutdownoptions.common.widget.ShutdownDialog;
import com.talrarex.navisetting.shutdownoptions.presenter.NBShutdownOptionsPresenter;

public class NBShutdownOptionsView extends LinearLayout implements View.OnClickListener {


    private static final String TAG = "NBShutdownOptionsView";
    /**
     * Set only after construction, so events before setNBPowerOptionListener are dropped; every
     * use checks it for null.
     */
    private NBPowerOptionListener mNBPowerOptionListener;
    private LinearLayout mRootLl;
    private Context mContext;
    /**
     * Built with the empty constructor, so it has no view callback; this panel uses only its state
     * queries and sleep.
     */
    private NBShutdownOptionsPresenter mNBSOPresenter;

    /**
     * 关机页面自动消失
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        // Created without a Looper argument, the handler binds to the looper of the thread that
        // constructs the view.
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1, the auto-hide message, is handled; other messages are ignored.
            switch (msg.what) {
                case 1:
                    if (mNBPowerOptionListener != null) {
                        mNBPowerOptionListener.onHidePowerOption();
                    }
                    break;
            }
        }
    };
    /**
     * Created by registerHomeKey during initView and released only through unRegisterHomeKey.
     */
    private HomeKeyDownReceiver keyDownReceiver;

    /**
     * Runs from the constructor; startShowAnimation needs mRootLl, so inflate and findViewById
     * must come first.
     */
    public void initView() {
        inflate(mContext, R.layout.shutdown_options_layout, this);
        mRootLl = findViewById(R.id.shutdown_options_view);

        RelativeLayout mShutdownRl = findViewById(R.id.shutdown_item);
        RelativeLayout mSleepRl = findViewById(R.id.sleep_item);
        RelativeLayout mOpsOffRl = findViewById(R.id.ops_off_item);
        RelativeLayout mRebootRl = findViewById(R.id.reboot_item);
        mShutdownRl.setOnClickListener(this);
        mSleepRl.setOnClickListener(this);
        mOpsOffRl.setOnClickListener(this);
        mRebootRl.setOnClickListener(this);
        mNBSOPresenter = new NBShutdownOptionsPresenter();

        startShowAnimation();

        // 10 * 1000 = 10000 ms, so the panel hides after 10 s unless input restarts the timer.
        mHandler.sendEmptyMessageDelayed(1, 10 * 1000);
        registerHomeKey();
    }

    public NBShutdownOptionsView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    /**
     * Fades the root from alpha 0 to 1 over 500 ms; setFillAfter keeps it fully opaque once the
     * animation ends.
     */
    public void startShowAnimation() {

        AlphaAnimation shutdownViewAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);

        shutdownViewAlphaAnimation.setDuration(500);
        shutdownViewAlphaAnimation.setFillAfter(true);
        mRootLl.startAnimation(shutdownViewAlphaAnimation);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Down, move and any other non-up action restart the timer, and the event is still
        // dispatched normally.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            restAutoHideTime();
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_UP) {

            restAutoHideTime();
        }
        // Every key event, down or up, reaches the listener before normal dispatch, whatever the
        // listener does with it.
        if (mNBPowerOptionListener != null) {
            mNBPowerOptionListener.onKeyListener(event);
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Passing null removes every pending message and callback on mHandler, so exactly one hide
     * message is pending after the new post.
     */
    private void restAutoHideTime() {
        LogUtil.d(TAG, "restAutoHideTime");
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessageDelayed(1, 10 * 1000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shutdown_item:
                PowerActionManager.getInstance().doPowerAction(PowerAction.OFF);
                break;
            case R.id.reboot_item:
                // Inside this case the id already equals reboot_item, so isReboot is true and
                // REBOOT is passed.
                boolean isReboot = view.getId() == R.id.reboot_item;
                PowerActionManager.getInstance().doPowerAction(isReboot == true ? PowerAction.REBOOT : PowerAction.OFF);
                break;
            case R.id.sleep_item:
                mNBSOPresenter.sleep();
                break;
            case R.id.ops_off_item:
                // Connection is checked before power state; both checks read false on service
                // errors, so an unreachable middleware shows the first toast and no dialog.
                if (!mNBSOPresenter.isOpsConnected()) {
                    ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.toast_ops_not_install), true);
                    break;
                }
                if (!mNBSOPresenter.isOpsOn()) {
                    ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.toast_ops_shutdown), true);
                    break;
                }
                // Reached only when OPS is both connected and on.
                new ShutdownDialog(mContext, ShutdownDialog.OPTIONS_SHUTDOWN_OPS).show();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TouchUtil.removeTouchRegion(TouchUtil.NAVI_EXPAND_TOUCH_REGION_ID);
        // Pending hide messages are dropped so the listener is not called after the view leaves
        // the window. The handler stays, so input after a re-attach re-arms the timer.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void setNBPowerOptionListener(NBPowerOptionListener nbPowerOptionListener) {
        mNBPowerOptionListener = nbPowerOptionListener;
    }


    /**
     * Implemented by the panel's owner: onHidePowerOption fires on timeout or a home-key press,
     * and onKeyListener fires on every dispatched key event.
     */
    public interface NBPowerOptionListener {
        void onHidePowerOption();//power option window hide callback

        void onKeyListener(KeyEvent event);
    }

    /**
     * A home-key press hides the panel through the same callback as the timeout, without clearing
     * the pending hide message.
     */
    private void registerHomeKey() {
        keyDownReceiver = new HomeKeyDownReceiver(mContext);
        keyDownReceiver.registerHomeKeyReceiver(new HomeKeyDownReceiver.HomeKeyListener() {
            @Override
            public void onHomeKeyDown() {
                if (mNBPowerOptionListener != null) {
                    mNBPowerOptionListener.onHidePowerOption();
                }
            }
        });

    }

    /**
     * Nothing in this class calls this, not even onDetachedFromWindow, so the owner must call it
     * once to release the receiver.
     */
    public void unRegisterHomeKey() {
        keyDownReceiver.unregisterHomeKeyReceiver();
    }
}
