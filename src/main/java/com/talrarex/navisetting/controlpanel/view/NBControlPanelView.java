/*
 * Builds a floating control panel from an inflated layout and links its volume and brightness seek
 * bars, quick-tool tiles, system-app shortcuts and user-app list to an NBControlPanelPresenter.
 * The presenter reads and writes device state, and it calls back through the INBControlPanelView
 * methods (showAppList, setVolumeProgress, the update*IconStatus methods). The constructor runs
 * initView, which creates the presenter before any init step, because every step reads its
 * starting state from it. An owner registers an NBCPListener, which is told when to close,
 * receives each key event and hears about screen lock. A handler message closes the panel after 10
 * seconds without input. Attach and detach register and release the presenter's receivers and a
 * backlight poll that runs every 2 seconds.
 */
package com.talrarex.navisetting.controlpanel.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.talrarex.navisetting.NBApplication;
import com.talrarex.navisetting.R;
import com.talrarex.navisetting.appstart.receiver.NBActionReceiver;
import com.talrarex.navisetting.common.constant.BoardTypeConstant;
import com.talrarex.navisetting.common.constant.Constant;
import com.talrarex.navisetting.common.constant.SystemPropertiesConstant;
import com.talrarex.navisetting.common.utils.LockAppUtils;
import com.talrarex.navisetting.common.utils.LogUtil;
import com.talrarex.navisetting.common.utils.RxSchedulersHelper;
import com.talrarex.navisetting.common.utils.ToastUtil;
import com.talrarex.navisetting.common.utils.TouchUtil;
import com.talrarex.navisetting.common.utils.Utils;
import com.talrarex.navisetting.controlpanel.adapter.AppInfoAdapter;
import com.talrarex.navisetting.controlpanel.model.AppInfo;
import com.talrarex.navisetting.controlpanel.model.AppModel;
import com.talrarex.navisetting.controlpanel.presenter.NBControlPanelPresenter;
import com.talrarex.navisetting.controlpanel.presenter.TimerWindowManager;
import com.talrarex.navisetting.receiver.HomeKeyDownReceiver;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class NBControlPanelView extends LinearLayout
        implements INBControlPanelView, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Log tag passed to every LogUtil call in this view.
     */
    private final String TAG = "NBControlPanelView";

    /**
     * Context given to the constructor; used for inflation, resources, broadcasts, starting
     * activities and the presenter.
     */
    private Context mContext;
    /**
     * Fixed at construction; picks the side for the timer window and is passed to
     * openScreenRecorder.
     */
    private boolean isLeftSide;
    /**
     * Owner callback set through setONNBCPListener; it may be null, so each use is guarded by a
     * null check.
     */
    private NBCPListener nBCPListener;
    /**
     * Created in initView before the init steps, which all read starting values from it.
     */
    private NBControlPanelPresenter mNBCPPresenter;

    // Volume and Brightness Adjust View
    private SeekBar volumeSeekBar, brightnessSeekBar;
    private ImageView brightnessImageView;
    private ImageView muteImageView;

    /**
     * Clicking this container shows a toast only while the presenter reports auto backlight on.
     */
    private LinearLayout brightnessAdjustContainer;
    private Switch autoBrightnessSwitch;
    /**
     * Snapshot of the presenter's auto-backlight flag, read at setup and again when save energy
     * turns off.
     */
    private boolean autoBackLightEnable;

    // Quick Tool View
    private LinearLayout rootLinearLayout, ethernetLl, wifiLl, hotspotLl, bluetoothLl, fastTransportLl,
            screenshotLl, childLockLl, saveEnergyLl, screenLockLl, screenrecorderLl,
            eyeConfortLl, touchSensingLl, timerLl;
    private ImageView channelsettingsIv, ethernetIv, wifiIv, hotspotIv, screenshotIv, childLockIv, saveEnergyIv,
            screenLockIv, touchSensingIv, fastTransportIv, eyeConfortIv, screenrecorderIv,
            timerIv;
    private TextView channelsettingsTv, ethernetTv, wifiTv, bluetoothTv, hotspotTv, screenshotTv, childLockTv,
            saveEnergyTv, screenLockTv, touchSensingDescTv, fastTransportTv, eyeConfortDescTv, screenrecorderTv,
            timerTv;

    private ImageView bluetoothIv;

    private LinearLayout whiteboardLayout, calculatorLayout, eShareLayout, galleryLayout, calendarLayout,
            browserLayout;

    // User Apps

    private RecyclerView userAppsRecyclerView;
    private AppInfoAdapter mAdapter;

    /**
     * Touch-sensing state read when the brightness bar gets ACTION_DOWN; it is only logged
     * afterwards.
     */
    private boolean mCurrentTouchInductionState;

    /**
     * Set only when this view turned touch sensing off for a brightness drag, so
     * onStopTrackingTouch turns it back on only in that case and not when sensing was already off
     * or disabled by someone else.
     */
    private boolean mNeedToEnableTouchSensing = false;

    /**
     * All views, listeners, the presenter and the first auto-hide timer are set up here at once.
     * This happens before the view is attached, which is why receiver registration waits for
     * onAttachedToWindow.
     */
    public NBControlPanelView(Context context, boolean isLeftSide) {
        super(context);
        mContext = context;
        this.isLeftSide = isLeftSide;

        initView();
    }

    @Override
    protected void onDetachedFromWindowInternal() {
        super.onDetachedFromWindowInternal();
        SystemProperties.set("sys.controlpanel.resume", "0");
    }

    /**
     * The order matters. Inflation must come first so findViewById finds the children, and the
     * presenter must exist before the init steps read from it. The volume and brightness step runs
     * before the quick tools because updateSaveEnergyIconStatus uses autoBrightnessSwitch.
     * startShowAnimation comes last because it touches views that the earlier steps looked up.
     */
    public void initView() {
        inflate(mContext, R.layout.nb_control_panel_view_layout, this);

        rootLinearLayout = findViewById(R.id.control_panel_view);

        //获取P层数据
        mNBCPPresenter = new NBControlPanelPresenter(mContext, this);

        initVolumeAndBrightnessView();
        initQuickToolView();
        initSystemAppsView();
        initUserAppsView();
        startShowAnimation();

        // Runs after initQuickToolView, which assigns screenrecorderLl. The recorder tile is
        // hidden when that package is not installed.
        if (!AppModel.isAppInstalled(mContext, "com.talrarex.recorder")) {
            screenrecorderLl.setVisibility(GONE);
        }

        // Both values come from the y5 dimension; the cast drops any fractional pixel.
        paddingL = (int) getContext().getResources().getDimension(R.dimen.y5);
        paddingR = (int) getContext().getResources().getDimension(R.dimen.y5);

        // First auto-hide: message 1 closes the panel in 10000 ms unless restAutoHideTime re-arms
        // it. mHandler already exists here, because field initializers run before the constructor
        // body calls initView.
        mHandler.sendEmptyMessageDelayed(1, 10000);

        // Home key presses close the panel until unRegisterHomeKey is called.
        registerHomeKey();

        // Stays 0 if the remote call throws, and 0 differs from 16, so on a RemoteException the
        // channel-settings tile is still shown as selected.
        int curSourceId = 0;

        try {
            curSourceId = NBApplication.mMiddleWareAidlInterface.getCurSourceId();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Any source id other than 16 marks the channel-settings tile as pressed. For 16 it keeps
        // the white text set in initQuickToolView, and onClick shows a notice instead of opening
        // settings.
        if (curSourceId != 16) {
            //channelSettings按钮是按下的
            channelsettingsIv.setSelected(true);
            channelsettingsTv.setTextColor(ContextCompat.getColor(mContext, R.color.nb_quick_tool_tv_press));
        }
    }

    /**
     * Assigned in initView from the y5 dimension.
     */
    private int paddingL;
    private int paddingR;

    /**
     * Looks up each tile's container, icon and label, syncs the icons to the presenter's current
     * state, and then attaches this view as click listener. Both a tile's container and its icon
     * send clicks to onClick, which is why the switch there handles ids in pairs.
     */
    public void initQuickToolView() {
        channelsettingsIv = findViewById(R.id.iv_channel_settings);
        channelsettingsTv = findViewById(R.id.tv_channel_settings);
        // Default look. initView may switch it to the pressed colour afterwards, depending on the
        // current source id.
        channelsettingsTv.setTextColor(ContextCompat.getColor(mContext, R.color.white));

        ethernetLl = findViewById(R.id.quick_tool_ethernet_ll);
        wifiLl = findViewById(R.id.quick_tool_wifi_ll);
        hotspotLl = findViewById(R.id.quick_tool_hotspot_ll);
        screenshotLl = findViewById(R.id.quick_tool_screenshot_ll);
        childLockLl = findViewById(R.id.quick_tool_child_lock_ll);
        saveEnergyLl = findViewById(R.id.quick_tool_save_energy_ll);
        screenLockLl = findViewById(R.id.quick_tool_screen_lock_ll);
        screenrecorderLl = findViewById(R.id.quick_tool_screen_recorder_ll);
        eyeConfortLl = findViewById(R.id.quick_tool_eye_confort_ll);
        touchSensingLl = findViewById(R.id.quick_tool_touch_sensing_ll);
        timerLl = findViewById(R.id.quick_tool_timer_ll);

        eyeConfortIv = findViewById(R.id.img_quick_tool_eye_confort);
        ethernetIv = findViewById(R.id.quick_tool_ethernet);
        wifiIv = findViewById(R.id.quick_tool_wifi);
        hotspotIv = findViewById(R.id.quick_tool_hotspot);
        touchSensingIv = findViewById(R.id.img_quick_tool_touch_sensing);
        screenshotIv = findViewById(R.id.quick_tool_screenshot);
        childLockIv = findViewById(R.id.quick_tool_child_lock);
        saveEnergyIv = findViewById(R.id.quick_tool_save_energy);
        screenLockIv = findViewById(R.id.quick_tool_screen_lock);
        timerIv = findViewById(R.id.quick_tool_timer);
        screenrecorderIv=findViewById(R.id.quick_tool_screen_recorder);

        ethernetTv = findViewById(R.id.tv_quick_tool_ethernet_description);
        wifiTv = findViewById(R.id.tv_quick_tool_wifi_description);
        hotspotTv = findViewById(R.id.tv_quick_tool_hotspot_description);
        screenshotTv = findViewById(R.id.tv_quick_tool_screenshot_description);
        childLockTv = findViewById(R.id.tv_quick_tool_child_lock_description);
        saveEnergyTv = findViewById(R.id.tv_quick_tool_save_energy_description);
        screenLockTv = findViewById(R.id.tv_quick_tool_screen_lock_description);
        timerTv = findViewById(R.id.tv_quick_tool_timer_description);

        eyeConfortDescTv = findViewById(R.id.tv_quick_tool_eye_confort_description);
        touchSensingDescTv = findViewById(R.id.tv_quick_tool_touch_sensing_description);
        screenrecorderTv = findViewById(R.id.tv_quick_tool_screen_recorder_description);

        // The call order decides the result when both networks report enabled. Ethernet true marks
        // ethernet pressed and forces wifi off. Wifi true then marks wifi pressed and forces
        // ethernet off, so the later call wins. The save-energy call can uncheck the
        // auto-brightness switch, which fires its listener, already attached by the earlier init
        // step.
        updateEthernetIconStatus(mNBCPPresenter.getEthernetEnable());
        updateWifiIconStatus(mNBCPPresenter.getWifiEnable());
        updateHotspotIconStatus(mNBCPPresenter.getHotspotEnable());
        updateSaveEnergyIconStatus(mNBCPPresenter.getSaveEnergyEnable());
        updateChildLockIconStatus(mNBCPPresenter.getChildLockEnable());
        updateEyeConfortIconStatus(mNBCPPresenter.getEyeConfortEnable());
        updateTouchSensingIconStatus(mNBCPPresenter.getTouchSensingEnable());

        ethernetLl.setOnClickListener(this);
        wifiLl.setOnClickListener(this);
        hotspotLl.setOnClickListener(this);
        screenshotLl.setOnClickListener(this);
        childLockLl.setOnClickListener(this);
        saveEnergyLl.setOnClickListener(this);
        screenLockLl.setOnClickListener(this);
        eyeConfortLl.setOnClickListener(this);
        touchSensingLl.setOnClickListener(this);
        timerLl.setOnClickListener(this);
        childLockLl.setOnClickListener(this);
        screenrecorderLl.setOnClickListener(this);

        ethernetIv.setOnClickListener(this);
        wifiIv.setOnClickListener(this);
        hotspotIv.setOnClickListener(this);
        screenshotIv.setOnClickListener(this);
        childLockIv.setOnClickListener(this);
        saveEnergyIv.setOnClickListener(this);
        screenLockIv.setOnClickListener(this);
        timerIv.setOnClickListener(this);
        eyeConfortIv.setOnClickListener(this);
        touchSensingIv.setOnClickListener(this);
        screenrecorderIv.setOnClickListener(this);

        channelsettingsTv.setOnClickListener(this);
        channelsettingsIv.setOnClickListener(this);

        // The recorder tile starts pressed when the recorder service is already running.
        boolean isRecorderRunning = Utils.isServiceExisted(mContext, Constant.RECORDER_SERVICE_NAME);
        updateRecorderIconStatus(isRecorderRunning);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void initVolumeAndBrightnessView() {
        muteImageView = findViewById(R.id.img_volume_adjust_mute);
        volumeSeekBar = findViewById(R.id.sb_volume_adjust);
        brightnessSeekBar = findViewById(R.id.sb_brightness_adjust);
        autoBrightnessSwitch = findViewById(R.id.switch_brightness_adjust_auto);
        brightnessImageView = findViewById(R.id.img_brightness_adjust_right);
        brightnessAdjustContainer = findViewById(R.id.brightness_adjust_ll);


        // The starting values are set before the seek bar listeners are attached below.
        // Because of that, they are not written back to the presenter.
        volumeSeekBar.setProgress(mNBCPPresenter.getCurVolume());

        // The brightness bar is usable only while auto backlight is off; the same rule is applied
        // later by setBrightnessSeekBarEnable.
        autoBackLightEnable = mNBCPPresenter.getAutoBackLightEnable();
        autoBrightnessSwitch.setChecked(autoBackLightEnable);
        int backlight = mNBCPPresenter.getBacklight();
        setBackLightProgress(backlight);

        // Called directly here because onProgressChanged, which normally refreshes the icon, is
        // not attached yet.
        updateBrightnessIcon(backlight);

        if (autoBackLightEnable) {
            brightnessSeekBar.setEnabled(false);
            brightnessSeekBar.setFocusable(false);
            brightnessSeekBar.setClickable(false);
        } else {
            brightnessSeekBar.setEnabled(true);
            brightnessSeekBar.setFocusable(true);
            brightnessSeekBar.setClickable(true);
        }

        // Focus swaps the thumb between the focus icon and the normal thumb drawable. The offset
        // is reset to 0 after each swap.
        volumeSeekBar.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, boolean hasFocus) {
                if (hasFocus) {
                    volumeSeekBar.setThumb(getResources().getDrawable(R.mipmap.icon_progress_bar_focus));
                    volumeSeekBar.setThumbOffset(0);
                } else {
                    volumeSeekBar.setThumb(getResources().getDrawable(R.drawable.nb_control_panel_volume_brightness_adjust_sb_thumb));
                    volumeSeekBar.setThumbOffset(0);
                }
            }
        });

        brightnessSeekBar.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, boolean hasFocus) {
                if (hasFocus) {
                    brightnessSeekBar.setThumb(getResources().getDrawable(R.mipmap.icon_progress_bar_focus));
                    brightnessSeekBar.setThumbOffset(0);
                    // The change listener is attached by the time focus arrives, so stepping one
                    // below and back makes two real progress changes: with backlight 50 the
                    // presenter gets setBacklight(49), then setBacklight(50). Each change also
                    // sends a broadcast and ends at the value just read. At backlight 0 the step
                    // to -1 is clamped to 0 by the SeekBar, so nothing fires.
                    int backlight = mNBCPPresenter.getBacklight();
                    setBackLightProgress(backlight - 1);
                    setBackLightProgress(backlight);
                } else {
                    brightnessSeekBar.setThumb(getResources().getDrawable(R.drawable.nb_control_panel_volume_brightness_adjust_sb_thumb));
                    brightnessSeekBar.setThumbOffset(0);
                }
            }
        });

        // A disabled seek bar does not react here, so this container gives feedback while auto
        // backlight is on; otherwise the click does nothing.
        brightnessAdjustContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (mNBCPPresenter.getAutoBackLightEnable()) {
                    ToastUtil.showToast(mContext, getContext().getString(R.string.auto_adjust_light_notify), false);
                }
            }
        });

        // On ACTION_DOWN, if touch sensing is on, it is switched off for the drag, the
        // temp-disable property is set to "1" and the restore flag is raised. Returning false lets
        // the SeekBar still handle the press and the drag.
        brightnessSeekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mCurrentTouchInductionState = mNBCPPresenter.getTouchSensingEnable();
                    if (mCurrentTouchInductionState) {
                        // If the property is already "1", sensing was disabled elsewhere, so this
                        // view neither changes it nor takes on the job of restoring it.
                        if (!SystemProperties.getBoolean(SystemPropertiesConstant.TEMP_DISABLE_TOUCH_INDUCTION, false)) {
                            mNeedToEnableTouchSensing = true;
                            SystemProperties.set(SystemPropertiesConstant.TEMP_DISABLE_TOUCH_INDUCTION, "1");
                            mNBCPPresenter.setTouchSensing(false);
                        }
                    }
                    LogUtil.d(TAG, "onStartTrackingTouch mCurrentTouchInductionState=" + mCurrentTouchInductionState);
                }
                return false;
            }
        });

        // Attached only after the starting values are set, so those values are not written back
        // through onProgressChanged.
        muteImageView.setOnClickListener(this);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        // Writes the new auto setting to the presenter, and the seek bar gets the opposite enabled
        // state. Both branches broadcast the switch action. Turning auto on also broadcasts the
        // black-board-light-off action and starts the backlight poll; turning it off stops the
        // poll.
        autoBrightnessSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            mNBCPPresenter.setAutoBacklight(isChecked);
            setBrightnessSeekBarEnable(!isChecked);
            if (isChecked) {
                Intent intent = new Intent(LockAppUtils.JYJ_SWITCH_AUTO_BRIGHTLIGHT_ACTION);
                mContext.sendBroadcast(intent);
                mContext.sendBroadcast(new Intent(Constant.ACTION_OFF_BLACK_BOARD_LIGHT));
                startAutoBrightnessListener();
            } else {
                Intent intent = new Intent(LockAppUtils.JYJ_SWITCH_AUTO_BRIGHTLIGHT_ACTION);
                mContext.sendBroadcast(intent);
                RxSchedulersHelper.rxDispose(autoBrightnessDisposable);
            }
        });
    }

    /**
     * Reports the side chosen at construction.
     */
    public boolean isLeftSide() {
        return isLeftSide;
    }

    /**
     * Each shortcut opens a fixed package through openSystemApp, except the calendar, which is
     * opened by package and start class.
     */
    public void initSystemAppsView() {
        whiteboardLayout = findViewById(R.id.control_panel_system_apps_whiteboard_ll);
        calculatorLayout = findViewById(R.id.control_panel_system_apps_calculator_ll);
        eShareLayout = findViewById(R.id.control_panel_system_apps_e_share_ll);
        galleryLayout = findViewById(R.id.control_panel_system_apps_gallery_ll);
        calendarLayout = findViewById(R.id.control_panel_system_apps_calendar_ll);
        browserLayout = findViewById(R.id.control_panel_system_apps_browser_ll);

        whiteboardLayout.setOnClickListener(this);
        calculatorLayout.setOnClickListener(this);
        eShareLayout.setOnClickListener(this);
        galleryLayout.setOnClickListener(this);
        calendarLayout.setOnClickListener(this);
        browserLayout.setOnClickListener(this);
    }

    /**
     * Sets up a horizontal list and asks the presenter for the apps. The adapter is attached only
     * when showAppList is called, so until then the list has no adapter.
     */
    public void initUserAppsView() {
        userAppsRecyclerView = findViewById(R.id.control_panel_user_apps_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        userAppsRecyclerView.setLayoutManager(linearLayoutManager);
        mNBCPPresenter.getAppList(mContext);
    }

    /**
     * Fades the whole panel from transparent to opaque over 500 ms, and fill-after keeps it
     * opaque. Focus then moves from the volume bar to the ethernet tile, so key navigation starts
     * there.
     */
    public void startShowAnimation() {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        rootLinearLayout.startAnimation(animation);
        volumeSeekBar.clearFocus();
        ethernetLl.requestFocus();
    }

    /**
     * The current backlight poll. It is disposed before each restart and on detach, so
     * startAutoBrightnessListener keeps at most one running.
     */
    private Disposable autoBrightnessDisposable;

    /**
     * The first tick comes after 1 s, then one every 2 s, so ticks 0, 1, 2 arrive at 1, 3 and 5 s.
     * Each tick checks the switch and does nothing while it is unchecked. When the read backlight
     * differs from the bar, setBackLightProgress fires onProgressChanged, which writes it back to
     * the presenter, updates the icon and broadcasts.
     */
    public void startAutoBrightnessListener() {
        RxSchedulersHelper.rxDispose(autoBrightnessDisposable);
        autoBrightnessDisposable = Observable.interval(1, 2, TimeUnit.SECONDS)
                .compose(RxSchedulersHelper.io_main())
                .subscribe(aLong -> {
                    boolean on = autoBrightnessSwitch.isChecked();
                    LogUtil.d(TAG, "AutoBrightnessDetectTime: " + aLong);
                    if (on)
                        setBackLightProgress(mNBCPPresenter.getBacklight());
                });
    }

    /**
     * 重置自动隐藏定时
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() != MotionEvent.ACTION_UP) {
            restAutoHideTime();
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_UP) {
            restAutoHideTime();
        }
        if (nBCPListener != null) {
            nBCPListener.onKeyListener(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Clears every pending message (null token) and posts message 1 again for 10000 ms from now.
     * Message 1 is the only kind this handler acts on.
     */
    private void restAutoHideTime() {
        LogUtil.d(TAG, "restAutoHideTime");
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessageDelayed(1, 10000);
    }

    @Override
    public void onClick(View view) {
        LogUtil.d(TAG, "onClick v.getId()=" + view.getId());
        boolean isHideNavi = true;
        switch (view.getId()) {
            case R.id.img_volume_adjust_mute:
                mNBCPPresenter.setMute();
                isHideNavi = false;
                break;
            case R.id.iv_channel_settings:
            case R.id.tv_channel_settings:
                // On the board type named by this constant, channel settings only sends key code
                // 2002 through Utils. Other boards go through the current source id.
                if (BoardTypeConstant.TPVH811A.equals(SystemProperties.get(SystemPropertiesConstant.RO_PRODUCT_BOARD_TYPE))) {
                    Utils.sendKeyEvent(2002);
                } else {
                    try {
                        int curSourceId = NBApplication.mMiddleWareAidlInterface.getCurSourceId();
                        // Source 16 shows a notice and returns, so the panel stays open.
                        if (curSourceId == 16) {
                            ToastUtil.showToast(mContext, mContext.getString(R.string.channel_settings_notice), true);
                            return;
                        } else {
                            Intent intent = new Intent("com.hisilicon.android.intent.action.tvsetting");
                            mContext.startActivity(intent);

                            if (nBCPListener != null) {
                                nBCPListener.closeNBCPView();
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.control_panel_system_apps_whiteboard_ll:
                openSystemApp(LockAppUtils.JYJ_WHITEBOARD_PACKAGE_NAME);
                break;
            case R.id.control_panel_system_apps_calculator_ll:
                openSystemApp(LockAppUtils.JYJ_CALCULATOR_PACKAGE_NAME);
                break;
            case R.id.control_panel_system_apps_e_share_ll:
                openSystemApp(LockAppUtils.JYJ_ESHARE_PACKAGE_NAME);
                break;
            case R.id.control_panel_system_apps_gallery_ll:
                openSystemApp(LockAppUtils.JYJ_GALLERY_PACKAGE_NAME);
                break;
            case R.id.control_panel_system_apps_calendar_ll:
                openAppByClassName(LockAppUtils.JYJ_CALENDAR_PACKAGE_NAME, LockAppUtils.JYJ_CALENDAR_START_CLASS);
                break;
            case R.id.control_panel_system_apps_browser_ll:
                openSystemApp(LockAppUtils.JYJ_BROWSER_PACKAGE_NAME);
                break;
            case R.id.quick_tool_ethernet:
            case R.id.quick_tool_ethernet_ll:
                isHideNavi = false;
                mNBCPPresenter.updateEthernetStatus();
                break;
            case R.id.quick_tool_wifi:
            case R.id.quick_tool_wifi_ll:
                isHideNavi = false;
                mNBCPPresenter.updateWifiStatus();
                break;
            case R.id.quick_tool_hotspot:
            case R.id.quick_tool_hotspot_ll:
                mNBCPPresenter.updateHotspotStatus();
                isHideNavi = false;
                break;
            case R.id.quick_tool_screenshot:
            case R.id.quick_tool_screenshot_ll:
                // The panel closes before the capture starts. openScreenshot runs on a new thread,
                // and the early return skips the second close.
                if (nBCPListener != null) {
                    nBCPListener.closeNBCPView();
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mNBCPPresenter.openScreenshot();
                    }
                }).start();
                return;
            case R.id.quick_tool_child_lock:
            case R.id.quick_tool_child_lock_ll:
                mNBCPPresenter.updateChildLockStatus();
                break;
            case R.id.quick_tool_save_energy:
            case R.id.quick_tool_save_energy_ll:
                isHideNavi = false;
                mNBCPPresenter.updateSaveEnergyStatus();
                Intent intentBright = new Intent(LockAppUtils.JYJ_SWITCH_AUTO_BRIGHTLIGHT_ACTION);
                mContext.sendBroadcast(intentBright);
                break;
            case R.id.quick_tool_timer:
            case R.id.quick_tool_timer_ll:
                // The timer window is added on the panel's own side. The navi bar close broadcast
                // is sent, and because isHideNavi stays true the panel closes as well.
                if (isLeftSide) {
                    TimerWindowManager.getInstance().addTimerViewLeft(mContext);
                } else {
                    TimerWindowManager.getInstance().addTimerViewRight(mContext);
                }
                Intent intent = new Intent(NBActionReceiver.XBH_RECEIVER_CLOSE_NAVI_BAR);
                mContext.sendBroadcast(intent);
                break;
            case R.id.quick_tool_screen_lock:
            case R.id.quick_tool_screen_lock_ll:
                // Both the presenter and the owner are told. The panel stays open.
                mNBCPPresenter.openScreenLock();
                if (nBCPListener != null) {
                    nBCPListener.openScreenLock();
                }
                isHideNavi = false;
                break;
            case R.id.img_quick_tool_eye_confort:
            case R.id.quick_tool_eye_confort_ll:
                isHideNavi = false;
                // Reads the current eye-comfort state, writes the opposite through the middleware
                // display API, and shows the new value on the icon. On a NullPointerException or
                // RemoteException the icon stays as it was and isHideNavi goes back to true, so
                // the panel closes.
                try {
                    boolean eyeConfortStatus = mNBCPPresenter.getEyeConfortEnable();
                    NBApplication.mMiddleWareAidlInterface.getDisplayAPI().setEyeConfortEnable(!eyeConfortStatus);
                    updateEyeConfortIconStatus(!eyeConfortStatus);
                } catch (NullPointerException | RemoteException e) {
                    e.printStackTrace();
                    isHideNavi = true;
                }
                break;

            case R.id.img_quick_tool_touch_sensing:
            case R.id.quick_tool_touch_sensing_ll:
                isHideNavi = false;
                // Flips touch sensing through the presenter only, and sets the icon to the
                // requested value without reading it back.
                boolean touchSensingStatus = mNBCPPresenter.getTouchSensingEnable();
                mNBCPPresenter.setTouchSensing(!touchSensingStatus);
                updateTouchSensingIconStatus(!touchSensingStatus);
                break;

            case R.id.quick_tool_screen_recorder:
            case R.id.quick_tool_screen_recorder_ll:
                // The recorder is told which side the panel is on; the panel then closes at the
                // end of onClick.
                mNBCPPresenter.openScreenRecorder(isLeftSide);
                break;

            default:
                break;
        }
        if (isHideNavi && nBCPListener != null) {
            nBCPListener.closeNBCPView();
        }
    }

    /**
     * Asks the presenter to launch the package if the presenter exists. The owner is asked to
     * close whether or not the launch happened.
     */
    public void openSystemApp(String packageName) {
        if (mNBCPPresenter != null) {
            mNBCPPresenter.openAppWithPackageName(mContext, packageName);
        }

        if (nBCPListener != null) {
            nBCPListener.closeNBCPView();
        }
    }

    /**
     * Same as openSystemApp, but it launches an explicit class inside the package.
     */
    public void openAppByClassName(String packageName, String className) {
        if (mNBCPPresenter != null) {
            mNBCPPresenter.openAPPWithClassName(mContext, packageName, className);
        }

        if (nBCPListener != null) {
            nBCPListener.closeNBCPView();
        }
    }

    /**
     * 展示应用列表
     */
    @Override
    public void showAppList(List<AppInfo> list) {
        // Each call builds a new adapter that replaces the previous one. An item click sends the
        // presenter only the adapter position, then closes the panel.
        mAdapter = new AppInfoAdapter(mContext, list);
        mAdapter.setOnAPPItemClickListener((view, position) -> {
            if (mNBCPPresenter != null) {
                mNBCPPresenter.openApp(mContext, position);
            }

            if (nBCPListener != null) {
                nBCPListener.closeNBCPView();
            }
        });
        userAppsRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void setVolumeProgress(int progress) {
        if (volumeSeekBar != null) {
            volumeSeekBar.setProgress(progress);
        }
    }

    /**
     * The null check covers calls before initVolumeAndBrightnessView. Once the listener is
     * attached, a changed value writes setBacklight, updates the icon and broadcasts.
     */
    private void setBackLightProgress(int progress) {
        if (brightnessSeekBar != null) {
            brightnessSeekBar.setProgress(progress);
        }
    }

    @Override
    public void updateEthernetIconStatus(boolean isOpen) {
        if (isOpen) {
            if (mNBCPPresenter.isEthernetConnected(mContext)) {
                ethernetIv.setImageResource(R.mipmap.icon_quick_tool_ethernet_connected);
            } else {
                ethernetIv.setImageResource(R.mipmap.icon_quick_tool_ethernet_press);
            }
            ethernetTv.setTextColor(mContext.getResources().getColor(R.color.nb_quick_tool_tv_press, mContext.getTheme()));
            updateWifiIconStatus(false);
        } else {
            ethernetIv.setImageResource(R.mipmap.icon_quick_tool_ethernet);
            ethernetTv.setTextColor(mContext.getResources().getColor(R.color.white, mContext.getTheme()));
        }
    }

    @Override
    public void updateWifiIconStatus(boolean isOpen) {
        if (isOpen) {
            wifiIv.setImageResource(R.mipmap.icon_quick_tool_wifi_press);
            wifiTv.setTextColor(mContext.getResources().getColor(R.color.nb_quick_tool_tv_press, mContext.getTheme()));
            wifiTv.setText(mNBCPPresenter.getWifiName());
            updateEthernetIconStatus(false);
        } else {
            wifiIv.setImageResource(R.mipmap.icon_quick_tool_wifi);
            wifiTv.setTextColor(mContext.getResources().getColor(R.color.white, mContext.getTheme()));
            wifiTv.setText(mContext.getResources().getString(R.string.control_panel_quick_tool_wifi_text));
        }
    }

    @Override
    public void updateHotspotIconStatus(boolean isOpen) {
        if (isOpen) {
            hotspotIv.setImageResource(R.mipmap.icon_quick_tool_hotspot_press);
            hotspotTv.setTextColor(mContext.getResources().getColor(R.color.nb_quick_tool_tv_press, mContext.getTheme()));
        } else {
            hotspotIv.setImageResource(R.mipmap.icon_quick_tool_hotspot);
            hotspotTv.setTextColor(mContext.getResources().getColor(R.color.white, mContext.getTheme()));
        }
    }

    @Override
    public boolean isHostportIconOpened() {
        return hotspotTv.getCurrentTextColor() != mContext.getResources().getColor(R.color.white, mContext.getTheme()) ? true : false;
    }

    @Override
    public void updateRecorderIconStatus(boolean isOpen) {
        if (isOpen) {
            screenrecorderIv.setImageResource(R.mipmap.icon_recording_screen_press);
            screenrecorderTv.setTextColor(ContextCompat.getColor(mContext, R.color.nb_quick_tool_tv_press));
        } else {
            screenrecorderIv.setImageResource(R.mipmap.icon_recording_screen_normal);
            screenrecorderTv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        }
    }

    @Override
    public void updateTouchSensingIconStatus(boolean isSelected) {
        LogUtil.d(TAG, "updateTouchSensingIconStatus: " + isSelected);
        touchSensingIv.setSelected(isSelected);
        if (isSelected) {
            touchSensingDescTv.setTextColor(mContext.getResources().getColor(R.color.nb_quick_tool_tv_press, mContext.getTheme()));
        } else {
            touchSensingDescTv.setTextColor(mContext.getResources().getColor(R.color.white, mContext.getTheme()));
        }
    }

    @Override
    public void updateEyeConfortIconStatus(boolean isSelected) {
        LogUtil.d(TAG, "updateEyeConfortIconStatus: " + isSelected);
        eyeConfortIv.setSelected(isSelected);
        if (isSelected) {
            eyeConfortDescTv.setTextColor(mContext.getResources().getColor(R.color.nb_quick_tool_tv_press, mContext.getTheme()));
        } else {
            eyeConfortDescTv.setTextColor(mContext.getResources().getColor(R.color.white, mContext.getTheme()));
        }
    }

    @Override
    public void updateBluetoothIconStatus(boolean isOpen) {
    }

    @Override
    public void updateSaveEnergyIconStatus(boolean isOpen) {
        if (isOpen) {
            saveEnergyIv.setImageResource(R.mipmap.icon_quick_tool_save_energy_press);
            saveEnergyTv.setTextColor(mContext.getResources().getColor(R.color.nb_quick_tool_tv_press, mContext.getTheme()));
            autoBrightnessSwitch.setSelected(false);
            autoBrightnessSwitch.setFocusable(false);
            autoBrightnessSwitch.setEnabled(false);
            autoBrightnessSwitch.setChecked(false);
            setBrightnessSeekBarEnable(!isOpen);
        } else {
            saveEnergyIv.setImageResource(R.mipmap.icon_quick_tool_save_energy);
            saveEnergyTv.setTextColor(mContext.getResources().getColor(R.color.white, mContext.getTheme()));
            autoBackLightEnable = mNBCPPresenter.getAutoBackLightEnable();
            autoBrightnessSwitch.setSelected(true);
            autoBrightnessSwitch.setFocusable(true);
            autoBrightnessSwitch.setEnabled(true);
            setBrightnessSeekBarEnable(!autoBackLightEnable);
        }
    }

    @Override
    public void updateChildLockIconStatus(boolean isOpen) {
        if (isOpen) {
            childLockIv.setImageResource(R.mipmap.icon_quick_tool_child_lock_press);
            childLockTv.setTextColor(mContext.getResources().getColor(R.color.nb_quick_tool_tv_press, mContext.getTheme()));
        } else {
            childLockIv.setImageResource(R.mipmap.icon_quick_tool_child_lock);
            childLockTv.setTextColor(mContext.getResources().getColor(R.color.white, mContext.getTheme()));
        }
    }

    /**
     * Sets the clickable, enabled and focusable state together and swaps the track between the
     * normal and disabled drawables. The old drawable's bounds are copied to the new one so it
     * draws in the same place, and the bar is then reset to the presenter's backlight.
     */
    public void setBrightnessSeekBarEnable(boolean enable) {
        if (brightnessSeekBar != null) {
            Drawable d;
            if (enable) {
                brightnessSeekBar.setClickable(true);
                brightnessSeekBar.setEnabled(true);
                brightnessSeekBar.setFocusable(true);
                d = (getResources().getDrawable(R.drawable.nb_control_panel_volume_brightness_adjust_sb_drawable));
            } else {
                brightnessSeekBar.setClickable(false);
                brightnessSeekBar.setEnabled(false);
                brightnessSeekBar.setFocusable(false);
                d = getResources().getDrawable(R.drawable.nb_control_panel_volume_brightness_adjust_disable_sb_drawable);
            }
            Rect bounds = brightnessSeekBar.getProgressDrawable().getBounds();
            brightnessSeekBar.setProgressDrawable(d);
            brightnessSeekBar.getProgressDrawable().setBounds(bounds);
            setBackLightProgress(mNBCPPresenter.getBacklight());
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.sb_volume_adjust:
                mNBCPPresenter.setVolume(seekBar.getProgress());
                break;
            case R.id.sb_brightness_adjust:
                mNBCPPresenter.setBacklight(seekBar.getProgress());
                updateBrightnessIcon(seekBar.getProgress());
                Intent intentBright = new Intent(LockAppUtils.JYJ_SWITCH_AUTO_BRIGHTLIGHT_ACTION);
                mContext.sendBroadcast(intentBright);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.sb_brightness_adjust:
                if (mNeedToEnableTouchSensing) {
                    mNeedToEnableTouchSensing = false;
                    SystemProperties.set(SystemPropertiesConstant.TEMP_DISABLE_TOUCH_INDUCTION, "0");
                    mNBCPPresenter.setTouchSensing(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps brightness to an icon in steps of 15: below 15 uses icon_0, 15 to 29 icon_15, and so on
     * up to 90 to 99 icon_90. Exactly 100 uses icon_100. For example, 47 gives icon_45. Negative
     * values fall into icon_0, and values above 100 leave the icon unchanged.
     */
    public void updateBrightnessIcon(int brightness) {
        LogUtil.d(TAG, "updateBrightnessIcon brightness=" + brightness);
        if (brightness < 15) {
            brightnessImageView.setBackground(mContext.getDrawable(R.mipmap.icon_brightness_0));
        } else if (brightness < 30) {
            brightnessImageView.setBackground(mContext.getDrawable(R.mipmap.icon_brightness_15));
        } else if (brightness < 45) {
            brightnessImageView.setBackground(mContext.getDrawable(R.mipmap.icon_brightness_30));
        } else if (brightness < 60) {
            brightnessImageView.setBackground(mContext.getDrawable(R.mipmap.icon_brightness_45));
        } else if (brightness < 75) {
            brightnessImageView.setBackground(mContext.getDrawable(R.mipmap.icon_brightness_60));
        } else if (brightness < 90) {
            brightnessImageView.setBackground(mContext.getDrawable(R.mipmap.icon_brightness_75));
        } else if (brightness < 100) {
            brightnessImageView.setBackground(mContext.getDrawable(R.mipmap.icon_brightness_90));
        } else if (brightness == 100) {
            brightnessImageView.setBackground(mContext.getDrawable(R.mipmap.icon_brightness_100));
        }
    }

    /**
     * Replaces any earlier listener; passing null stops all callbacks.
     */
    public void setONNBCPListener(NBCPListener nBCPListener) {
        this.nBCPListener = nBCPListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SystemProperties.set("sys.controlpanel.resume", "1");
        LogUtil.d(TAG, "onAttachedToWindow");
        if (mNBCPPresenter != null) {
            mNBCPPresenter.registerVolumeReceiver(mContext);
        }

        if (mNBCPPresenter != null) {
            mNBCPPresenter.registerNetworkReceiver(mContext);
        }

        if (mNBCPPresenter != null) {
            mNBCPPresenter.registerRecorderReceiver();
        }
        startAutoBrightnessListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtil.d(TAG, "onDetachedFromWindow");
        // Drops any pending auto-hide so it cannot fire after detach. The handler stays, so input
        // after a re-attach re-arms the timer.
        mHandler.removeCallbacksAndMessages(null);

        if (mNBCPPresenter != null) {
            mNBCPPresenter.unRegisterVolumeReceiver(mContext);
        }

        if (mNBCPPresenter != null) {
            mNBCPPresenter.unRegisterNetworkReceiver(mContext);
        }

        if (mNBCPPresenter != null) {
            mNBCPPresenter.unregisterRecorderReceiver();
        }
        TouchUtil.removeTouchRegion(TouchUtil.NAVI_EXPAND_TOUCH_REGION_ID);
        RxSchedulersHelper.rxDispose(autoBrightnessDisposable);
    }

    /**
     * Created once, in registerHomeKey, during initView.
     */
    private HomeKeyDownReceiver keyDownReceiver;

    /**
     * A home key press asks the owner to close the panel.
     */
    private void registerHomeKey() {
        keyDownReceiver = new HomeKeyDownReceiver(mContext);
        keyDownReceiver.registerHomeKeyReceiver(new HomeKeyDownReceiver.HomeKeyListener() {
            @Override
            public void onHomeKeyDown() {
                if (nBCPListener != null) {
                    nBCPListener.closeNBCPView();
                }
            }
        });
    }

    /**
     * keyDownReceiver is assigned during construction, so it is non-null for any constructed view.
     */
    public void unRegisterHomeKey() {
        keyDownReceiver.unregisterHomeKeyReceiver();
    }

    // Message 1 closes the panel after the auto-hide delay
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        // Message 1 asks the owner to close the panel; messages with any other what value are
        // ignored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (nBCPListener != null) {
                        nBCPListener.closeNBCPView();
                    }
                    break;
            }
        }
    };


    /**
     * Implemented by the owner of the panel. closeNBCPView is called whenever the panel should go
     * away, onKeyListener gets every key event before normal dispatch, and openScreenLock follows
     * a click on the screen-lock tile.
     */
    public interface NBCPListener {
        void closeNBCPView();

        void onKeyListener(KeyEvent keyEvent);

        void openScreenLock();
    }
}
