/*
 * A navigation bar overlay for either the left or the right screen edge. It routes its buttons to
 * NavigationBarPresenter for launching settings and the file manager, and to an NBListener for
 * showing panels, closing the bar and removing other added views. A timer is armed at construction
 * and re-armed or cancelled by onAutoHideChange. When it fires it asks the listener to close the
 * bar, unless the top activity name starts with one of two package prefixes. Entry and exit slide
 * animations report their progress in static flags shared by every instance.
 */
package com.talrarex.navisetting.appstart.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrarex.navisetting.R;
import com.talrarex.navisetting.appstart.interfaces.INavigationBar;
import com.talrarex.navisetting.appstart.interfaces.NBListener;
import com.talrarex.navisetting.appstart.presenter.NBWindowManager;
import com.talrarex.navisetting.appstart.presenter.NavigationBarPresenter;
import com.talrarex.navisetting.common.utils.ActivityUtil;
import com.talrarex.navisetting.common.utils.AnimatorUtils;
import com.talrarex.navisetting.common.utils.ClickUtil;
import com.talrarex.navisetting.common.utils.LogUtil;
import com.talrarex.navisetting.common.utils.PermissionsChecker;
import com.talrarex.navisetting.common.utils.Utils;

public class NavigationBarView extends FrameLayout implements INavigationBar, View.OnClickListener {


    /** Handler消息标志-延时隐藏 */
    private static final int AUTO_HIDE_MSG = 1;
    private static final int SHOW_DIALOG = 2;
    /**
     * 动画开始隐藏倒计时
     */
    private final static int HIDE_TIME = 8 * 1000;
    /**
     * Static, so one flag serves both the left and the right bar; it is true from the start to the
     * end of the entry animation.
     */
    public static boolean animationInState = false;
    /**
     * Covers the exit animation started by hideNavigationNormal in the same way.
     */
    public static boolean animationOutState = false;
    /**
     * Threshold handed to ClickUtil.isFastDoubleClick in onClick; clicks it rejects are ignored
     * entirely.
     */
    private static final long VIEW_CLICK_DIFF_TIME = 300;
    private final String TAG = "NavigationBarView";
    private Context mContext;
    private boolean isLeftSide;
    private Button mNBCloseBtn;
    private Button mSystemSettingBtn;
    private Button mFileManagerBtn;
    private Button mSourceListBtn;
    private Button mControlPanelBtn;
    private Button mShutdownOptionsBtn;
    private Button mHomeBtn;
    private Button mBackBtn;
    private LinearLayout mNavigationBarLayout;
    private NavigationBarPresenter nbPresenter;
    /**
     * 是否自动隐藏
     *
     * @see #onAutoHideChange(boolean) 状态改变时更新此变量
     */
    private boolean isAutoHide;
    /**
     * Set through setOnNBListener after construction; the hide handler calls it without a null
     * check, so it must be set before the first timeout.
     */
    private NBListener mNBListener;
    private static final String PACKAGE_URL_SCHEME = "package:";
    private AlertDialog mDialog;
    private PermissionsChecker mPermissionsChecker;

    /**
     * The Permissions that you need goto use.
     */
    static final String[] PERMISSIONS = new String[]{
            "android.permission.MOUNT_UNMOUNT_FILESYSTEMS",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * 自动隐藏回调
     */
    private OnAutoHideChangeListener onAutoHideChangeListener;
    /**
     * 超时自动隐藏的Handler
     * 一旦进入自动隐藏就发送带延时的消息, 超时后关闭导航.
     *
     * @see #onAutoHideChange(boolean)
     */
    @SuppressLint("HandlerLeak")
    private Handler mHideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUTO_HIDE_MSG:
                    LogUtil.d(TAG, "HideHandler handleMessage isAutoHide=" + isAutoHide);
                    // The flag is read again when the message arrives, so turning auto-hide off
                    // after posting also stops the close.
                    if(isAutoHide) {
                        //如果前台运行的是中控设置或文件管理的activity则不隐藏
                        String foregroundActivity = ActivityUtil.getTopActivityName(mContext);
                        // With either prefix in front, the bar stays open and no new timer is
                        // posted, so it remains until something calls onAutoHideChange again.
                        if (foregroundActivity.startsWith("com.talrarex.jyjsetting")) {
                            return;
                        }
                        if (foregroundActivity.startsWith("com.talrarex.filemanager")) {
                            return;
                        }
                        // Closes the bar on this instance's own side.
                        mNBListener.closeNBView(isLeftSide);
                    }
                    break;
            }
        }
    };

    public NavigationBarView(Context context, boolean isLeft) {
        super(context);
        mContext = context;
        isLeftSide = isLeft;
        initView();
        // Arms the 8-second timer at creation, so a newly shown bar closes itself unless a click
        // or setHasSubPage(true) cancels it first.
        onAutoHideChange(true);
        mPermissionsChecker = new PermissionsChecker(mContext);
    }

    private void initView() {
        View.inflate(getContext(), R.layout.navigation_bar_view_layout, this);
        nbPresenter = new NavigationBarPresenter(mContext, isLeftSide);
        mNavigationBarLayout = findViewById(R.id.navigation_bar_layout);
        mBackBtn = findViewById(R.id.nb_system_back);
        mShutdownOptionsBtn = findViewById(R.id.nb_shutdown_options);

        // Both sides inflate the same layout but use different close buttons and mirrored back and
        // shutdown drawables; the other side's close button keeps the visibility the layout gives
        // it.
        if (isLeftSide) {
            mNBCloseBtn = findViewById(R.id.nb_close_ic_left);
            mNBCloseBtn.setVisibility(View.VISIBLE);
            mBackBtn.setBackground(getResources().getDrawable(R.drawable.icon_nb_return_left_selector));
            mShutdownOptionsBtn.setBackground(getResources().getDrawable(R.drawable.nb_shutdown_options_left_selector));
        } else {
            mNBCloseBtn = findViewById(R.id.nb_close_ic_right);
            mNBCloseBtn.setVisibility(View.VISIBLE);
            mBackBtn.setBackground(getResources().getDrawable(R.drawable.icon_nb_return_right_selector));
            mShutdownOptionsBtn.setBackground(getResources().getDrawable(R.drawable.nb_shutdown_options_right_selector));
        }
        mHomeBtn = findViewById(R.id.nb_system_home);
        mSystemSettingBtn = findViewById(R.id.nb_system_setting);
        mFileManagerBtn = findViewById(R.id.nb_file_manager);
        mSourceListBtn = findViewById(R.id.nb_source_list);
        mControlPanelBtn = findViewById(R.id.nb_control_panel);

        mHomeBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mNBCloseBtn.setOnClickListener(this);
        mSystemSettingBtn.setOnClickListener(this);
        mFileManagerBtn.setOnClickListener(this);
        mSourceListBtn.setOnClickListener(this);
        mControlPanelBtn.setOnClickListener(this);
        mShutdownOptionsBtn.setOnClickListener(this);
        // Read from the window manager singleton; it selects the timing value passed to the entry
        // animation.
        boolean showOpenNBIcon = NBWindowManager.getInstance().isShowOpenNBIcon();
        int navigationBarWidth = (int) mContext.getResources().getDimension(R.dimen.navigation_bar_width);
        // The offset is the bar width, negative on the left and positive on the right, e.g. a
        // width of 120 px gives -120 for the left bar and 120 for the right; the next argument is
        // 400 when the open icon is shown and 1 otherwise.
        AnimatorUtils.setNBAnimatorIn(mNavigationBarLayout, isLeftSide ? -navigationBarWidth : navigationBarWidth, showOpenNBIcon ? 400 : 1, new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                animationInState = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationInState = false;
                // Clears any selection left on the close button once the bar has fully slid in.
                mNBCloseBtn.setSelected(false);
            }
        });
    }

    /**
     * 当取出任务区的状态改变时,隐藏或者清除隐藏消息或启动一个计时器
     * 如果进入状态则发送带延时的消息,退出状态则清除消息
     *
     * @param isAutoHide 是否自动隐藏
     * @see #mHideHandler
     */
    @Override
    public void onAutoHideChange(boolean isAutoHide) {

        Log.d("TTTTTT", "onAutoHideChange-->>" + isAutoHide);

        // Stored before the listener and timer are updated, because a message already queued reads
        // this field when it runs.
        this.isAutoHide = isAutoHide;
        LogUtil.d(TAG, "onAutoHideChange: " + isAutoHide);
        // The external listener hears every call, including repeated calls with the same value.
        if (null != onAutoHideChangeListener) {
            onAutoHideChangeListener.onAutoHideChange(isAutoHide);
        }
        if (mHideHandler != null) {
            // Any pending timeout is dropped first, so calls restart rather than stack the timer:
            // enabling at 0 s and again at 5 s closes the bar at 13 s, not 8 s.
            mHideHandler.removeMessages(AUTO_HIDE_MSG);
            if (isAutoHide) {
                LogUtil.d(TAG, "onAutoHideChange: sendEmptyMessageDelayed 8s");
                mHideHandler.sendEmptyMessageDelayed(AUTO_HIDE_MSG, HIDE_TIME);
            }
        } else {
            // Reached after cancelHideHandler or detachment has nulled the handler; a new handler
            // with the same close logic is built so auto-hide keeps working if the view is used
            // again.
            mHideHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case AUTO_HIDE_MSG:
                            LogUtil.d(TAG, "HideHandler handleMessage isAutoHide=" + NavigationBarView.this.isAutoHide);
                            if(NavigationBarView.this.isAutoHide) {
                                //如果前台运行的是中控设置或文件管理的activity则不隐藏
                                String foregroundActivity = ActivityUtil.getTopActivityName(mContext);
                                if (foregroundActivity.startsWith("com.talrarex.jyjsetting")) {
                                    return;
                                }
                                if (foregroundActivity.startsWith("com.talrarex.filemanager")) {
                                    return;
                                }
                                mNBListener.closeNBView(isLeftSide);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            mHideHandler.removeMessages(AUTO_HIDE_MSG);
            if (isAutoHide) {
                LogUtil.d(TAG, "onAutoHideChange: sendEmptyMessageDelayed 8s");
                mHideHandler.sendEmptyMessageDelayed(AUTO_HIDE_MSG, HIDE_TIME);
            }
        }
    }

    @Override
    public void onSystemExit() {
        if (mSystemSettingBtn != null) {
            // Returning from the system-setting page starts a new 8-second countdown; the null
            // check skips this before the buttons are looked up.
            setHasSubPage(false);
        }
    }

    @Override
    public void onFileManagerExit() {
        if (mFileManagerBtn != null) {
            setHasSubPage(false);
        }
    }

    public void setOnNBListener(NBListener listener) {
        mNBListener = listener;
    }

    public void removeOpenedViews() {
        if (mNBListener != null) {
            mNBListener.removeAddedViews();
            // Passes false as the side, whatever isLeftSide holds.
            mNBListener.closeNBView(false);
        }
    }

    /**
     * An open sub page keeps the bar up; leaving it starts a new 8-second countdown.
     */
    public void setHasSubPage(boolean isSubPage) {
        if (isSubPage) {
            onAutoHideChange(false);
        } else {
            onAutoHideChange(true);
        }
    }

    public void hideNavigationBar() {
        hideNavigationNormal();
        // Auto-hide is switched off after the exit animation starts, so the timer cannot request a
        // second close while the bar is already leaving.
        onAutoHideChange(false);
    }

    public void hideNavigationNormal() {
        boolean showOpenNBIcon = NBWindowManager.getInstance().isShowOpenNBIcon();
        int navigationBarWidth = (int) mContext.getResources().getDimension(R.dimen.navigation_bar_width);
        // Mirrors the entry animation: the same signed width offset and the same choice between
        // 400 and 1.
        AnimatorUtils.setNBAnimatorOut(mNavigationBarLayout, isLeftSide ? -navigationBarWidth : navigationBarWidth, showOpenNBIcon ? 400 : 1, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                LogUtil.d(TAG, "exitAnimationLToR  onAnimationStart");
                animationOutState = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtil.d(TAG, "exitAnimationLToR  onAnimationEnd");
                animationOutState = false;
                // The listener is told only once the slide-out has ended.
                if (mNBListener != null) {
                    mNBListener.onHideNBView();
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops every queued message and nulls the handler so no timeout runs for a detached view;
        // onAutoHideChange builds a new one if called later.
        if (null != mHideHandler) {
            mHideHandler.removeCallbacksAndMessages(null);
            mHideHandler = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks too close to the previous one, or made while AnimatorUtils reports an animation,
        // return before the timer is touched.
        if (ClickUtil.isFastDoubleClick(VIEW_CLICK_DIFF_TIME)) return;
        if (AnimatorUtils.isAnimating()) return;
        // Every accepted click cancels the timer first; only home and back turn it back on.
        onAutoHideChange(false);
        switch (v.getId()) {
            case R.id.nb_close_ic_left:
            case R.id.nb_close_ic_right:
                onAutoHideChange(false);
                if (isLeftSide) {
                    mNBCloseBtn.isSelected();
                    if (mNBListener != null) {
                        mNBListener.removeAddedViews();
                        mNBListener.closeNBView(true);
                    }
                } else {
                    mNBCloseBtn.isSelected();
                    if (mNBListener != null) {
                        mNBListener.removeAddedViews();
                        mNBListener.closeNBView(false);
                    }
                }
                break;
            case R.id.nb_system_home:
                Utils.sendKeyEvent(KeyEvent.KEYCODE_HOME);
                // After a home or back key event the bar stays, and the 8-second countdown
                // restarts.
                onAutoHideChange(true);
                mHomeBtn.isSelected();
                break;

            case R.id.nb_system_back:
                Utils.sendKeyEvent(KeyEvent.KEYCODE_BACK);
                onAutoHideChange(true);
                mBackBtn.isSelected();
                break;

            case R.id.nb_system_setting:
                onAutoHideChange(false);
                openSystemSetting(isLeftSide);
                break;
            case R.id.nb_file_manager:
                onAutoHideChange(false);
                openFileManager(isLeftSide);
                break;

            case R.id.nb_source_list:
                onAutoHideChange(false);
                openSourceMenu(isLeftSide);
                break;

            case R.id.nb_control_panel:
                // While the button is selected the click only cancels the timer; otherwise other
                // added views are removed before the control panel is requested.
                if (!mControlPanelBtn.isSelected()) {
                    onAutoHideChange(false);
                    if (mNBListener != null) {
                        mNBListener.removeAddedViews();
                        mNBListener.showControlPanel();
                    }

                }
                break;
            case R.id.nb_shutdown_options:
                // Same selection rule as the control panel, for the shutdown options.
                if (!mShutdownOptionsBtn.isSelected()) {
                    onAutoHideChange(false);
                    if (mNBListener != null) {
                        mNBListener.removeAddedViews();
                        mNBListener.showShutdownOptions();
                    }
                }
                break;
            // These two ids belong to the dialog built by showMissingPermissionDialog, which
            // registers this view as their click listener and assigns mDialog.
            case R.id.tv_nd_setting:
                mDialog.dismiss();
                startAppSettings();
                break;
            case R.id.tv_nd_quit:
                mDialog.dismiss();
                break;
        }
    }

    @Override
    public void openSystemSetting(Boolean isLeft) {
        openSystemSettingWithBundle(isLeft, null);
    }

    @Override
    public void openSystemSettingWithBundle(Boolean isLeft, String bundle) {
        // A selected button skips the launch; otherwise other added views are removed, and the
        // null check on bundle picks the plain or the bundle variant of the presenter call.
        if (!mSystemSettingBtn.isSelected()) {
            if (mNBListener != null) {
                mNBListener.removeAddedViews();
            }
            if (bundle == null) {
                nbPresenter.openSystemSetting();
            } else {
                nbPresenter.openSystemSettingWithBundle(bundle);
            }
        }
    }

    @Override
    public void openFileManager(Boolean isLeft) {
        if (!mFileManagerBtn.isSelected()) {
            if (mNBListener != null) {
                mNBListener.removeAddedViews();
            }
            nbPresenter.openFileManager();
        }
    }


    @Override
    public void openSourceMenu(Boolean isLeft) {
        // Unlike the setting and file manager paths, nothing at all happens while no listener is
        // set.
        if (!mSourceListBtn.isSelected() && mNBListener != null) {
            mNBListener.removeAddedViews();
            mNBListener.showSourceList();
        }
    }

    @Override
    public void openSettingFromKey(Boolean isLeft) {
        // Toggles from a key: if the setting button is selected the bar on this side closes,
        // otherwise settings opens; both branches need a listener.
        if (mSystemSettingBtn.isSelected()) {
            if (mNBListener != null) {
                mNBListener.removeAddedViews();
                mNBListener.closeNBView(isLeftSide);
            }
        } else {
            if (mNBListener != null) {
                mNBListener.removeAddedViews();
                nbPresenter.openSystemSetting();
            }

        }
    }

    @Override
    public void openControlPanelFromKey(Boolean isLeft) {
        // Same toggle for the control panel: close the bar if selected, show the panel if not.
        if (mControlPanelBtn.isSelected()) {
            if (mNBListener != null) {
                mNBListener.removeAddedViews();
                mNBListener.closeNBView(isLeftSide);
            }
        } else {
            if (mNBListener != null) {
                mNBListener.removeAddedViews();
                mNBListener.showControlPanel();
            }
        }
    }

    @Override
    public void openSourceMenuFromKey(Boolean isLeft) {
        // The caller's side replaces this instance's side before use, so this close and later
        // closes, animations and timeouts all use the new side.
        isLeftSide = isLeft;
        if (mSourceListBtn.isSelected()) {
            if (mNBListener != null) {
                mNBListener.removeAddedViews();
                mNBListener.closeNBView(isLeftSide);
            }
        } else {
            if (mNBListener != null) {
                mNBListener.removeAddedViews();
                mNBListener.showSourceList();
            }
        }
    }

    public boolean isLeft() {
        return isLeftSide;
    }

    private void showMissingPermissionDialog() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View dialogView = inflater.inflate(R.layout.navi_dialog_layout, null);
        // Kept in mDialog so onClick can dismiss it from either option.
        mDialog = new AlertDialog.Builder(mContext).create();
        TextView settingOption = dialogView.findViewById(R.id.tv_nd_setting);
        TextView quitOption = dialogView.findViewById(R.id.tv_nd_quit);
        settingOption.setOnClickListener(this);
        quitOption.setOnClickListener(this);
        quitOption.setFocusable(true);
        quitOption.setFocusableInTouchMode(true);
        // Focus is placed on the quit option so key navigation starts there.
        quitOption.requestFocus();
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.width = mContext.getResources().getDimensionPixelSize(R.dimen.x651);
        lp.height = mContext.getResources().getDimensionPixelSize(R.dimen.y100);
        mDialog.getWindow().setAttributes(lp);
        // A system alert window type lets the dialog show without an Activity window token.
        mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        mDialog.setView(dialogView);
        mDialog.show();
    }

    private void startAppSettings() {
        PackageManager packageManager = mContext.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage("com.android.settings");
        // The data is the package: scheme followed by this app's package name, attached to the
        // launch intent of the settings package.
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + mContext.getPackageName()));
        mContext.startActivity(intent);
    }

    /**
     * 设置自动隐藏状态变化的监听
     *
     * @param onAutoHideChangeListener OnAutoHideChangeListener
     */
    public void setOnAutoHideChangeListener(OnAutoHideChangeListener onAutoHideChangeListener) {
        this.onAutoHideChangeListener = onAutoHideChangeListener;
    }

    public void cancelHideHandler() {
        // Clears every pending timeout; the next onAutoHideChange call builds a new handler.
        mHideHandler.removeCallbacksAndMessages(null);
        mHideHandler = null;
    }

    /**
     * 自动隐藏回调
     */
    public interface OnAutoHideChangeListener {
        /**
         * 自动隐藏改变
         *
         * @param autoHide 是否自动隐藏
         */
        void onAutoHideChange(boolean autoHide);
    }
}
