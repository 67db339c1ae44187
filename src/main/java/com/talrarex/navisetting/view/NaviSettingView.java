/*
 * Builds a quick-settings panel that slides in from one screen edge and shows a clock, volume and
 * backlight sliders, ethernet, Wi-Fi and hotspot toggles, shortcuts for settings, timer,
 * screenshots and a lock app, and a notification list filled by broadcasts. The constructor does
 * all setup: it registers a receiver, inflates the layout, starts the slide-in animation and reads
 * the device state into the controls. When the slide-in ends, the panel asks the notice service
 * for the list, broadcasts that it is shown and may start backlight polling. A touch outside the
 * panel, or hideNaviSettingView, plays the slide-out, whose end notifies the listener, unregisters
 * the receiver, broadcasts that it is hidden and stops polling. Clicks act only between those two
 * animation ends. Device calls go through NaviIconService.mService, which may be null.
 */
package com.talrarex.navisetting.view;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talrarex.navisetting.R;
import com.talrarex.navisetting.model.InfoListAdapter;
import com.talrarex.navisetting.model.NoticeBean;
import com.talrarex.navisetting.service.NaviIconService;
import com.talrarex.navisetting.service.NaviIconWindowManager;
import com.talrarex.navisetting.service.TimerWindowManager;
import com.talrarex.navisetting.common.provider.XBHContentProviderImpl;
import com.talrarex.navisetting.utils.NoticeBeanComparatorUtil;
import com.talrarex.navisetting.utils.PackageUtils;
import com.talrarex.navisetting.utils.Utils;
import com.talrarex.navisetting.common.utils.WifiStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

//导航键设置界面
public class NaviSettingView extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Log tag used only for the shown/hidden broadcast messages, kept apart from TAG.
     */
    private static final String LOG = "window";

    private String TAG = "NaviSettingView";

    private AudioManager mAudioManager;
    private NaviSettingViewListener mNaviSettingViewListener;
    /**
     * Bound to the thread that builds the view; the timer and capture buttons use it to run their
     * action 200 ms after the panel windows are removed.
     */
    private Handler mHandler = new Handler();

    private Button ethernet_Btn;
    private Button wifi_Btn;
    private Button settings_Btn;
    private Button timer_Btn;
    private Button capture_Btn;
    private Button localCapture_Btn;
    private Button hotspot_Btn;
    private Button lockScreen_Btn;
    private ImageView mBacklightView;
    private SeekBar mBacklightProgBar;
    private ImageView mVolumeView;
    private SeekBar mVolumeProgBar;
    private LinearLayout mNaviSettingLayout;
    private CheckBox mBacklightAuto;
    private TextView mTxt_Times_Week;
    private TextView mTxt_Times_Date;
    private TextView mTxt_Times_Time;

    private Context mContext;

    /**
     * Fixed for the view's lifetime; picks the background, the enter and exit animations, which
     * show flag onClick checks, and the side of the timer window.
     */
    private boolean isLeftSide;

    /**
     * Enter animation for a left-side panel: starts one own width to the left (-1 relative to
     * self) and ends at its laid-out position.
     */
    private TranslateAnimation animationLToR = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF,
            0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);

    /**
     * Enter animation for a right-side panel: starts one own width to the right (+1) and ends at
     * rest.
     */
    private TranslateAnimation animationRToL = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF,
            0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);

    /**
     * Exit animation for a right-side panel: moves from rest to one own width to the right, off
     * its edge.
     */
    private TranslateAnimation exitanimationLToR = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF,
            1, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);

    /**
     * Exit animation for a left-side panel: moves from rest to one own width to the left.
     */
    private TranslateAnimation exitanimationRToL = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF,
            -1, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);

    private InfoListAdapter mAdapter;
    /**
     * The same list object is handed to the adapter, so changing it and then calling
     * notifyDataSetChanged is what redraws the list.
     */
    private List<NoticeBean> mInfoList;
    private ListView mNotificationListView;

    /**
     * Set true only when the matching enter animation ends and cleared when an animation starts;
     * onClick ignores every click while the flag for this side is false.
     */
    private boolean isLeftShow;
    private boolean isRightShow;
    private static final String SHOWSOURCE_SETTING_ACTION = "com.lango.action.showSourceSetting";

    /**
     * Time of the last click clickTime accepted; starts at 0, so the first click is always
     * accepted.
     */
    private long oldClickTime;

    public static final String PACKAGE_NAME_XBH_LOCK = "com.talrarex.unlock";
    /**
     * UPDATE_NOTICE, UPDATE_NOTICE_POST and UPDATE_NOTICE_REMOVE are received by
     * NotificationReceiver; the REQ actions are sent by this view to ask for a fresh list, one
     * removal by key, or removal of all.
     */
    public static final String UPDATE_NOTICE = "com.talrarex.noticeservice.update";
    public static final String UPDATE_NOTICE_POST = "com.talrarex.noticeservice.update.post";
    public static final String UPDATE_NOTICE_REMOVE = "com.talrarex.noticeservice.update.remove";
    public static final String UPDATE_NOTICE_REQ = "com.talrarex.noticeservice.update.req";
    public static final String UPDATE_NOTICE_REQ_REMOVE = "com.talrarex.noticeservice.update.req_remove";
    public static final String UPDATE_NOTICE_REQ_REMOVE_ALL = "com.talrarex.noticeservice.update.req_remove_all";

    /**
     * Extra keys read from incoming notice broadcasts; NOTICE_KEY is also put on the
     * single-removal request.
     */
    public static final String NOTICE_ID = "notice_id";
    public static final String NOTICE_KEY = "notice_key";
    public static final String NOTICE_VIEW = "notice_view";
    public static final String NOTICE_PENDINGINTENT = "notice_pendingIntent";
    public static final String NOTICE_FLAG = "notice_flag";
    public static final String NOTICE_WHEN = "notice_when";

    /**
     * Registered in initView and unregistered at the end of either exit animation; setting it to
     * null there keeps a second exit from unregistering it again.
     */
    private NotificationReceiver mNoticeRecv;

    private TextView mNoticeIgnoreAll;

    /**
     * Static, so one polling subscription is shared by every instance: a start call while one is
     * running does nothing, and any instance's stop ends it.
     */
    private static Subscription refreshBrightSeekbarTimer;

    /**
     * Assigned only when the light-sensor system value is something other than "0".
     */
    private Integer autoLightDevId;

    /**
     * Creating the view has side effects: initView registers a receiver and starts the enter
     * animation right away.
     */
    public NaviSettingView(Context context, boolean isLeft) {
        super(context);
        mContext = context;
        isLeftSide = isLeft;
        initView();
    }

    private void initView() {
        Utils.closeTpUsbData();
        //注册广播
        mNoticeRecv = new NotificationReceiver();
        // ACTION_TIME_TICK arrives once a minute, which is enough for the HH:mm clock that
        // setTimesParam writes.
        IntentFilter noticeFilter = new IntentFilter();
        noticeFilter.addAction(UPDATE_NOTICE);
        noticeFilter.addAction(UPDATE_NOTICE_POST);
        noticeFilter.addAction(UPDATE_NOTICE_REMOVE);
        noticeFilter.addAction(Intent.ACTION_TIME_TICK);
        mContext.registerReceiver(mNoticeRecv, noticeFilter);
        inflate(getContext(), R.layout.navisetting_view, this);
        View view = findViewById(R.id.navisetting_root);
        // A touch outside the panel's visible rectangle removes the background window and starts
        // the exit animation; returning false leaves the event unconsumed. mNaviSettingLayout is
        // assigned below but is read only when a touch arrives, after initView has finished.
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                Rect rect = new Rect();
                mNaviSettingLayout.getGlobalVisibleRect(rect);
                if (!rect.contains(x, y)) {
                    NaviIconWindowManager.getInstance().removeSettingViewBg();
                    hideNaviSettingView();
                }
                return false;
            }
        });
        mNaviSettingLayout = (LinearLayout) findViewById(R.id.navi_setting_bg);
        // The background image matches the edge the panel is attached to.
        if (isLeftSide) {
            mNaviSettingLayout.setBackgroundResource(R.mipmap.navi_left_setting_bg);
        } else {
            mNaviSettingLayout.setBackgroundResource(R.mipmap.navi_right_setting_bg);
        }

        //NotificationList
        mNotificationListView = (ListView) findViewById(R.id.navisetting_noticelist);
        mNoticeIgnoreAll = (TextView) findViewById(R.id.navisetting_ignore_all);
        mNoticeIgnoreAll.setOnClickListener(this);

        // The animation only runs from the next frame, so the listeners attached further down are
        // in place before it starts or ends.
        if (isLeftSide) {
            animationLToR.setDuration(200);
            mNaviSettingLayout.startAnimation(animationLToR);
        } else {
            animationRToL.setDuration(200);
            mNaviSettingLayout.startAnimation(animationRToL);
        }

        // Starts empty; entries arrive from the notice service after the enter animation sends
        // UPDATE_NOTICE_REQ.
        mInfoList = new ArrayList<>();
        Collections.sort(mInfoList, new NoticeBeanComparatorUtil());
        mAdapter = new InfoListAdapter(mContext, mInfoList);
        mNotificationListView.setAdapter(mAdapter);
        mNotificationListView.setOnItemClickListener(new ListViewItemClick());


        // Enter listener for the left side: the flag stays false while sliding, so clicks made
        // mid-slide are dropped; at the end the list is requested, the shown broadcast goes out
        // with show=true, and polling starts if auto backlight is stored as enabled.
        animationLToR.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                isLeftShow = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 请求重新获取通知列表
                mContext.sendBroadcast(new Intent(UPDATE_NOTICE_REQ));

                isLeftShow = true;
                Intent leftNavigationSettingViewShow = new Intent(Utils.ACTION_XBH_LEFT_NAVIGATION_SETTING_VIEW_SHOW);
                leftNavigationSettingViewShow.putExtra("show", true);
                mContext.sendBroadcast(leftNavigationSettingViewShow);
                Log.d(LOG, "ACTION_XBH_LEFT_NAVIGATION_SETTING_VIEW_SHOW broadcast has send");
                // Only the exact stored string "true" turns polling on; null or any other value
                // gives false.
                boolean backlightAuto = "true".equals(XBHContentProviderImpl.getAutoLightEnableFromContentProvider(mContext));
                startRefreshBrightUiTimer(backlightAuto);
            }
        });

        // Mirror of the left enter listener, for the right side, using isRightShow and the
        // right-side broadcast action.
        animationRToL.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                isRightShow = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 请求重新获取通知列表
                mContext.sendBroadcast(new Intent(UPDATE_NOTICE_REQ));

                isRightShow = true;
                Intent rightNavigationSettingViewShow = new Intent(Utils.ACTION_XBH_RIGHT_NAVIGATION_SETTING_VIEW_SHOW);
                rightNavigationSettingViewShow.putExtra("show", true);
                mContext.sendBroadcast(rightNavigationSettingViewShow);
                Log.d(LOG, "ACTION_XBH_RIGHT_NAVIGATION_SETTING_VIEW_SHOW broadcast has send");

                boolean backlightAuto = "true".equals(XBHContentProviderImpl.getAutoLightEnableFromContentProvider(mContext));
                startRefreshBrightUiTimer(backlightAuto);
            }
        });

        // Exit listener for the right side. The end handler calls mNaviSettingViewListener without
        // a null check, so setOnNaviSettingViewListener must be called before the panel hides.
        exitanimationLToR.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                isRightShow = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d(TAG, "onAnimationEnd: exitanimationLToR");
                mNaviSettingViewListener.onNaviSettingHideListener();
                if (mNoticeRecv != null) {
                    // Unregistering here means notice broadcasts stop reaching this view once it
                    // has slid out.
                    mContext.unregisterReceiver(mNoticeRecv);
                    mNoticeRecv = null;
                }
                isRightShow = false;
                Intent rightNavigationSettingViewShow = new Intent(Utils.ACTION_XBH_RIGHT_NAVIGATION_SETTING_VIEW_SHOW);
                rightNavigationSettingViewShow.putExtra("show", false);
                mContext.sendBroadcast(rightNavigationSettingViewShow);
                Log.d(LOG, "ACTION_XBH_RIGHT_NAVIGATION_SETTING_VIEW_SHOW broadcast has send");
                // Stops the shared static polling timer so it does not keep running after the
                // panel is gone.
                stopRefreshBrightUi();
            }
        });

        // Mirror of the right exit listener for the left side: clears isLeftShow, notifies the
        // listener, unregisters and broadcasts show=false on the left action.
        exitanimationRToL.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                isLeftShow = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d(TAG, "onAnimationEnd: exitanimationRToL");
                mNaviSettingViewListener.onNaviSettingHideListener();
                if (mNoticeRecv != null) {
                    mContext.unregisterReceiver(mNoticeRecv);
                    mNoticeRecv = null;
                }
                isLeftShow = false;
                Intent leftNavigationSettingViewShow = new Intent(Utils.ACTION_XBH_LEFT_NAVIGATION_SETTING_VIEW_SHOW);
                leftNavigationSettingViewShow.putExtra("show", false);
                mContext.sendBroadcast(leftNavigationSettingViewShow);
                Log.d(LOG, "ACTION_XBH_LEFT_NAVIGATION_SETTING_VIEW_SHOW broadcast has send");
                stopRefreshBrightUi();
            }
        });

        //set times
        mTxt_Times_Week = (TextView) findViewById(R.id.txt_times_week);
        mTxt_Times_Date = (TextView) findViewById(R.id.txt_times_date);
        mTxt_Times_Time = (TextView) findViewById(R.id.txt_times_time);
        // Fills the clock once now; the receiver refreshes it on every time tick after that.
        setTimesParam();
        //set volume
        mVolumeView = (ImageView) findViewById(R.id.navisetting_volume_icon);
        mVolumeProgBar = (SeekBar) findViewById(R.id.navisetting_volume);
        mVolumeProgBar.setOnSeekBarChangeListener(this);

        //set backlight
        mBacklightView = (ImageView) findViewById(R.id.navisetting_backlight_icon);
        mBacklightProgBar = (SeekBar) findViewById(R.id.navisetting_backlight);
        mBacklightProgBar.setOnSeekBarChangeListener(this);

        // These run after both sliders have this view as their listener, so a setProgress that
        // changes a bar's value calls onProgressChanged with fromUser false, which writes the same
        // volume or backlight back to the device.
        setVolumeParam();
        setBacklightParam();

        //Btn
        ethernet_Btn = (Button) findViewById(R.id.navi_setting_ethernet);
        wifi_Btn = (Button) findViewById(R.id.navi_setting_wifi);
        settings_Btn = (Button) findViewById(R.id.navi_setting_settings);
        timer_Btn = (Button) findViewById(R.id.navi_setting_timer);
        capture_Btn = (Button) findViewById(R.id.navi_setting_capture);
        localCapture_Btn = (Button) findViewById(R.id.navi_setting_local_capture);

        hotspot_Btn = (Button) findViewById(R.id.navi_setting_hotspot);
        lockScreen_Btn = (Button) findViewById(R.id.navi_setting_lock_screen);

        ethernet_Btn.setOnClickListener(this);
        wifi_Btn.setOnClickListener(this);
        settings_Btn.setOnClickListener(this);
        timer_Btn.setOnClickListener(this);
        capture_Btn.setOnClickListener(this);
        localCapture_Btn.setOnClickListener(this);
        hotspot_Btn.setOnClickListener(this);
        lockScreen_Btn.setOnClickListener(this);

        mBacklightAuto = (CheckBox) findViewById(R.id.navisetting_backlight_auto);
        // Only starts or stops the one-second backlight polling; saving the setting is done by the
        // onClick case for this checkbox.
        mBacklightAuto.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "onCheckedChanged: " + isChecked);
                startRefreshBrightUiTimer(isChecked);
            }
        });

        // Without the service the auto checkbox is hidden, the ethernet icon shows off, and only
        // the Wi-Fi icon reflects the real state.
        try {
            if (NaviIconService.mService == null) {
                mBacklightAuto.setVisibility(View.INVISIBLE);
                ethernet_Btn.setBackgroundResource(R.mipmap.navisetting_ethernet);
                if (WifiStatus.getWifiEnable(mContext)) {
                    wifi_Btn.setBackgroundResource(R.mipmap.navisetting_wifi_focus);
                } else {
                    wifi_Btn.setBackgroundResource(R.mipmap.navisetting_wifi);
                }
            } else {
                // The service's system value defaults to "0"; any other value shows the checkbox
                // and loads its stored state.
                String devId_Str = NaviIconService.mService.getSystemValue("ro.product.lightSensor.support", "0");
                if (devId_Str != null && !"0".equals(devId_Str)) {
                    autoLightDevId = Integer.valueOf(devId_Str.trim());
                    mBacklightAuto.setVisibility(View.VISIBLE);
                    String s = XBHContentProviderImpl.getAutoLightEnableFromContentProvider(mContext);
                    // setChecked(true) fires the change listener above, so polling can start here
                    // during construction, before the enter animation ends.
                    mBacklightAuto.setChecked(s != null && s.equals("true"));
                    // The click handler is attached only when the sensor is supported, so the
                    // onClick case that saves the auto setting is reached only then.
                    mBacklightAuto.setOnClickListener(this);
                } else {
                    mBacklightAuto.setVisibility(View.INVISIBLE);
                }
                boolean ethernetEnabled = NaviIconService.mService.getEthernetEnable();
                // Ethernet and Wi-Fi are shown as exclusive: with ethernet on, the Wi-Fi icon
                // shows off whatever the Wi-Fi state is.
                if (ethernetEnabled) {
                    ethernet_Btn.setBackgroundResource(R.mipmap.navisetting_ethernet_focus);
                    wifi_Btn.setBackgroundResource(R.mipmap.navisetting_wifi);
                } else {
                    if (WifiStatus.getWifiEnable(mContext)) {
                        wifi_Btn.setBackgroundResource(R.mipmap.navisetting_wifi_focus);
                    } else {
                        wifi_Btn.setBackgroundResource(R.mipmap.navisetting_wifi);
                    }
                    ethernet_Btn.setBackgroundResource(R.mipmap.navisetting_ethernet);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (WifiStatus.getWifiApEnable(mContext)) {
            hotspot_Btn.setBackgroundResource(R.mipmap.navisetting_hotspot_focus);
        } else {
            hotspot_Btn.setBackgroundResource(R.mipmap.navisetting_hotspot);
        }
    }

    /**
     * 自动调整亮度时，定时获取亮度值并刷新ui
     *
     * @param isChecked 是否自动调整亮度
     */
    private void startRefreshBrightUiTimer(boolean isChecked) {
        // Emits a tick right away and then every 1000 ms on a new thread, and handles each tick on
        // the main thread; onBackpressureLatest keeps only the newest tick if the main thread
        // falls behind. Each tick reads the backlight from the service and moves the slider only
        // while the slider is on screen. That setProgress comes with fromUser false, so
        // onProgressChanged applies the value and updates the icon without turning auto off.
        if (isChecked) {
            if (refreshBrightSeekbarTimer == null) {
                refreshBrightSeekbarTimer = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
                        .onBackpressureLatest()
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long tick) {
                                try {
                                    if (NaviIconService.mService != null) {
                                        if (NaviIconService.mService.isBacklightEnable()) {
                                            int brightValue = NaviIconService.mService.getBacklight();
                                            if (mBacklightProgBar != null && mBacklightProgBar.isShown()) {
                                                Log.d(TAG, "set backlight auto value : " + brightValue);
                                                mBacklightProgBar.setProgress(brightValue);
                                            }
                                        } else {
                                            Log.d(TAG, "iMiddleWareAidlInterface is null, couldn't get backlight value");
                                        }
                                    } else {
                                        Log.d(TAG, "backlight is enable, couldn't get backlight value");
                                    }
                                } catch (RemoteException e) {
                                    Log.e(TAG, "get bright error: " + e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        } else {
            // An unchecked box, or a false stored setting passed by the enter listeners, stops any
            // running timer.
            stopRefreshBrightUi();
        }
    }

    /**
     * 取消自动调整亮度时ui刷新定时任务
     */
    private void stopRefreshBrightUi() {
        // Clearing the field after unsubscribing lets a later start create a new subscription.
        if (refreshBrightSeekbarTimer != null) {
            refreshBrightSeekbarTimer.unsubscribe();
            refreshBrightSeekbarTimer = null;
            Log.d(TAG, "backlight auto is closed");
        }
    }

    /**
     * Formats one time reading three ways in the default locale: full weekday name, zero-padded
     * year/month/day, and 24-hour time such as 09:05.
     */
    private void setTimesParam() {
        long currentTimeMillis = System.currentTimeMillis();
        Date date = new Date(currentTimeMillis);
        SimpleDateFormat dateFormatWeek = new SimpleDateFormat("EEEE", Locale.getDefault());
        mTxt_Times_Week.setText(dateFormatWeek.format(date));
        SimpleDateFormat dateFormatDate = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        mTxt_Times_Date.setText(dateFormatDate.format(date));
        SimpleDateFormat dateFormatTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
        mTxt_Times_Time.setText(dateFormatTime.format(date));
    }

    /**
     * 设置音量
     */
    private void setVolumeParam() {
        // Reads the music stream, the same stream the volume slider writes in onProgressChanged; a
        // level of 0 gets the mute icon.
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mVolumeProgBar.setProgress(volume);
        if (volume == 0) {
            mVolumeView.setBackgroundResource(R.mipmap.volume_mute);
        } else {
            mVolumeView.setBackgroundResource(R.mipmap.volume);
        }
    }

    /**
     * 设置亮度
     */
    private void setBacklightParam() {
        // Stays 0 when the service is absent or the call throws, so the slider goes to 0 and the
        // lowest icon is shown.
        int backlightValue = 0;
        try {
            if (NaviIconService.mService != null) {
                backlightValue = NaviIconService.mService.getBacklight();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "backlight = " + backlightValue);
        mBacklightProgBar.setProgress(backlightValue);

        // Each band 10 wide picks one icon: 37 is below 40, so it gets the value30 icon; exactly
        // 100 gets value100, negatives get value0, and anything above 100 matches no branch and
        // leaves the icon unchanged.
        if (backlightValue < 10) {
            mBacklightView.setBackgroundResource(R.mipmap.backlight_value0);
        } else if (backlightValue < 20) {
            mBacklightView.setBackgroundResource(R.mipmap.backlight_value10);
        } else if (backlightValue < 30) {
            mBacklightView.setBackgroundResource(R.mipmap.backlight_value20);
        } else if (backlightValue < 40) {
            mBacklightView.setBackgroundResource(R.mipmap.backlight_value30);
        } else if (backlightValue < 50) {
            mBacklightView.setBackgroundResource(R.mipmap.backlight_value40);
        } else if (backlightValue < 60) {
            mBacklightView.setBackgroundResource(R.mipmap.backlight_value50);
        } else if (backlightValue < 70) {
            mBacklightView.setBackgroundResource(R.mipmap.backlight_value60);
        } else if (backlightValue < 80) {
            mBacklightView.setBackgroundResource(R.mipmap.backlight_value70);
        } else if (backlightValue < 90) {
            mBacklightView.setBackgroundResource(R.mipmap.backlight_value80);
        } else if (backlightValue < 100) {
            mBacklightView.setBackgroundResource(R.mipmap.backlight_value90);
        } else if (backlightValue == 100) {
            mBacklightView.setBackgroundResource(R.mipmap.backlight_value100);
        }
    }

    /**
     * Only starts the exit animation; the real teardown (listener call, unregister, broadcast,
     * stop polling) runs in that animation's end handler. A left panel leaves to the left, a right
     * panel to the right.
     */
    public void hideNaviSettingView() {
        Log.d(TAG, "---hideNaviSettingView---: ");
        if (isLeftSide) {
            exitanimationRToL.setDuration(200);
            mNaviSettingLayout.startAnimation(exitanimationRToL);
        } else {
            exitanimationLToR.setDuration(200);
            mNaviSettingLayout.startAnimation(exitanimationLToR);
        }
    }

    public void setOnNaviSettingViewListener(NaviSettingViewListener naviSettingViewListener) {
        mNaviSettingViewListener = naviSettingViewListener;
    }

    /**
     * Accepts a click only if at least 800 ms have passed since the last accepted one; rejected
     * clicks do not move the timestamp. Example: accepted at 1000, a click at 1500 is rejected
     * (500 < 800), one at 1900 is accepted (900). The timestamp is shared, so quick clicks on
     * different toggle buttons also block each other.
     */
    public boolean clickTime() {
        boolean isFlag = false;
        long click_time = System.currentTimeMillis();
        if ((click_time - oldClickTime) < 800) {
            isFlag = false;
        } else {
            oldClickTime = click_time;
            isFlag = true;
        }
        return isFlag;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until the enter animation for this side has finished and after the
        // exit animation has started.
        if (isLeftSide ? isLeftShow : isRightShow) {
            switch (v.getId()) {
                case R.id.navi_setting_ethernet:
                    // Needs both a debounced click and a connected service. If reading the state
                    // throws, it is treated as disabled and enabling is attempted; the icons
                    // change even when the remote call fails.
                    if (clickTime() && NaviIconService.mService != null) {
                        boolean ethernetEnabled = false;
                        try {
                            ethernetEnabled = NaviIconService.mService.getEthernetEnable();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        if (ethernetEnabled) {
                            try {
                                NaviIconService.mService.setEthernetEnable(false);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            ethernet_Btn.setBackgroundResource(R.mipmap.navisetting_ethernet);
                        } else {
                            try {
                                NaviIconService.mService.setEthernetEnable(true);
                                // Turning ethernet on also turns Wi-Fi off, matching how initView
                                // shows the two as exclusive.
                                if (WifiStatus.getWifiEnable(mContext)) {
                                    WifiStatus.setWifiEnable(mContext, false);
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            ethernet_Btn.setBackgroundResource(R.mipmap.navisetting_ethernet_focus);
                            wifi_Btn.setBackgroundResource(R.mipmap.navisetting_wifi);
                        }
                    }

                    break;
                case R.id.navi_setting_wifi:
                    // Turning Wi-Fi on also turns ethernet off through the service when it is on;
                    // the hotspot icon is reset to off only when the access point is not running.
                    if (clickTime()) {
                        if (WifiStatus.getWifiEnable(mContext)) {
                            WifiStatus.setWifiEnable(mContext, false);
                            wifi_Btn.setBackgroundResource(R.mipmap.navisetting_wifi);
                        } else {
                            WifiStatus.setWifiEnable(mContext, true);
                            try {
                                if (NaviIconService.mService != null && NaviIconService.mService.getEthernetEnable()) {
                                    NaviIconService.mService.setEthernetEnable(false);
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            wifi_Btn.setBackgroundResource(R.mipmap.navisetting_wifi_focus);
                            ethernet_Btn.setBackgroundResource(R.mipmap.navisetting_ethernet);
                            if (!WifiStatus.getWifiApEnable(mContext)) {
                                hotspot_Btn.setBackgroundResource(R.mipmap.navisetting_hotspot);
                            }
                        }
                    }

                    break;
                case R.id.navi_setting_settings:
                    // All panel windows are closed first. When the top app or top activity is one
                    // of the two TV packages checked here, a source-settings broadcast is sent;
                    // otherwise the system settings app is launched unless it is already on top.
                    NaviIconWindowManager.getInstance().removeAllView();
                    String packageName = Utils.getTopApp(mContext);
                    if ("com.hisilicon.atv".equals(packageName)
                            || "com.hisilicon.dtv.DTVActivity".equals(Utils.getTopActivityName(mContext))) {
                        mContext.sendBroadcast(new Intent(SHOWSOURCE_SETTING_ACTION));
                    } else {
                        if (!"com.talrarex.systemsetting".equals(packageName)) {
                            PackageUtils.startAppForPackageName(mContext, "com.talrarex.systemsetting");
                        }
                    }
                    break;
                case R.id.navi_setting_timer:
                    NaviIconWindowManager.getInstance().removeAllView();
                    // 延时200毫秒后显示
                    mHandler.postDelayed(ShowTimer, 200);
                    break;

                case R.id.navi_setting_capture:
                    NaviIconWindowManager.getInstance().removeAllView();
                    // 延时200毫秒后截屏
                    mHandler.postDelayed(ScreenCap, 200);
                    break;

                case R.id.navi_setting_local_capture:

                    NaviIconWindowManager.getInstance().removeAllView();
                    // 延时200毫秒后截屏
                    mHandler.postDelayed(ScreenCapLocal, 200);
                    break;

                case R.id.navi_setting_hotspot:
                    // Without second Wi-Fi support, the access point and station Wi-Fi are kept
                    // exclusive: stopping the hotspot turns Wi-Fi back on, and starting it turns
                    // Wi-Fi off. With that support, Wi-Fi is left as it is.
                    if (clickTime()) {
                        if (WifiStatus.getWifiApEnable(mContext)) {
                            if (!WifiStatus.isWifi2Support()) {
                                if (!WifiStatus.getWifiEnable(mContext)) {
                                    WifiStatus.setWifiEnable(mContext, true);
                                }
                                wifi_Btn.setBackgroundResource(R.mipmap.navisetting_wifi_focus);
                            }
                            WifiStatus.setWifiApDisable(mContext);
                            hotspot_Btn.setBackgroundResource(R.mipmap.navisetting_hotspot);
                        } else {
                            if (!WifiStatus.isWifi2Support()) {
                                if (WifiStatus.getWifiEnable(mContext)) {
                                    WifiStatus.setWifiEnable(mContext, false);
                                }
                                wifi_Btn.setBackgroundResource(R.mipmap.navisetting_wifi);
                            }
                            WifiStatus.setWifiApEnable(mContext);
                            hotspot_Btn.setBackgroundResource(R.mipmap.navisetting_hotspot_focus);
                        }
                    }
                    break;

                case R.id.navi_setting_lock_screen:
                    // Need to check first whether the app is existed.
                    boolean isExisted = isAppInstalled(mContext, PACKAGE_NAME_XBH_LOCK);
                    if (isExisted) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ComponentName componentName = new ComponentName(PACKAGE_NAME_XBH_LOCK,
                                PACKAGE_NAME_XBH_LOCK + ".MainActivity");
                        intent.setComponent(componentName);
                        mContext.startActivity(intent);
                    } else {
                        Toast.makeText(mContext, R.string.app_no_Installed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.navisetting_backlight_auto:
                    // 自动背光亮度
                    boolean backlightHasCheck = mBacklightAuto.isChecked();
                    Log.d(TAG, "navisetting_backlight_auto check = " + backlightHasCheck);
                    if (NaviIconService.mService != null) {
                        try {
                            NaviIconService.mService.setAutoBacklightEnable(backlightHasCheck);
                            XBHContentProviderImpl.setAutoLightEnable(mContext, backlightHasCheck);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.navisetting_ignore_all: {
                    // Clears the local list right away and then asks the notice service to drop
                    // everything.
                    if (mInfoList != null && mAdapter != null) {
                        mInfoList.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    mContext.sendBroadcast(new Intent(UPDATE_NOTICE_REQ_REMOVE_ALL));
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * @param context     上下文
     * @param packageName 应用包名
     */
    private static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Two keys match when both split on "|" into at least three fields and fields 1 and 2 are
     * equal. Example: "a|b|c|d" and "x|b|c|e" match; "a|b" never matches anything; a null key
     * matches nothing.
     */
    private static boolean isSameNotice(String key1, String key2) {
        if (key1 == null || key2 == null) {
            return false;
        }
        String[] parts1 = key1.split("\\|");
        String[] parts2 = key2.split("\\|");
        return parts1.length > 2 && parts2.length > 2
                && parts1[1].equals(parts2[1]) && parts1[2].equals(parts2[2]);
    }

    /**
     * Called once at the end of either exit animation, after the panel has slid out.
     */
    public interface NaviSettingViewListener {
        void onNaviSettingHideListener();
    }

    /**
     * Global screen capture through the service; nothing happens if the service is absent, and a
     * RemoteException is only printed.
     */
    Runnable ScreenCap = new Runnable() {

        @Override
        public void run() {
            try {
                if (NaviIconService.mService != null) {
                    NaviIconService.mService.screenCaptureGlobal();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same as ScreenCap but calls the service's local capture method.
     */
    Runnable ScreenCapLocal = new Runnable() {

        @Override
        public void run() {
            try {
                if (NaviIconService.mService != null) {
                    NaviIconService.mService.screenCaptureLocal();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Posted 200 ms after the panel windows are removed; opens the timer window on the panel's own
     * side.
     */
    Runnable ShowTimer = new Runnable() {

        @Override
        public void run() {
            if (isLeftSide) {
                TimerWindowManager.getInstance().addTimerViewLeft(mContext);
            } else {
                TimerWindowManager.getInstance().addTimerViewRight(mContext);
            }

        }
    };

    /**
     * Runs for user drags and for programmatic setProgress calls (initial values and backlight
     * polling). The volume is written to the music stream with flags 0, so no system volume UI or
     * sound is added. The backlight is pushed to the service, and the icon uses the same 10-wide
     * bands as setBacklightParam.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.navisetting_volume) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
            if (seekBar.getProgress() == 0) {
                mVolumeView.setBackgroundResource(R.mipmap.volume_mute);
            } else {
                mVolumeView.setBackgroundResource(R.mipmap.volume);
            }
        } else if (seekBar.getId() == R.id.navisetting_backlight) {
            if (NaviIconService.mService != null) {
                try {
                    // Only a user drag turns auto backlight off; polling updates come with
                    // fromUser false and leave it on.
                    if (fromUser && mBacklightAuto.isChecked()) {
                        // setChecked(false) fires the checkbox change listener, which stops the
                        // polling timer before the manual value is applied.
                        mBacklightAuto.setChecked(false);
                        NaviIconService.mService.setAutoBacklightEnable(false);
                        XBHContentProviderImpl.setAutoLightEnable(mContext, false);
                    }
                    NaviIconService.mService.setBacklight(seekBar.getProgress());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            if (seekBar.getProgress() < 10) {
                mBacklightView.setBackgroundResource(R.mipmap.backlight_value0);
            } else if (seekBar.getProgress() < 20) {
                mBacklightView.setBackgroundResource(R.mipmap.backlight_value10);
            } else if (seekBar.getProgress() < 30) {
                mBacklightView.setBackgroundResource(R.mipmap.backlight_value20);
            } else if (seekBar.getProgress() < 40) {
                mBacklightView.setBackgroundResource(R.mipmap.backlight_value30);
            } else if (seekBar.getProgress() < 50) {
                mBacklightView.setBackgroundResource(R.mipmap.backlight_value40);
            } else if (seekBar.getProgress() < 60) {
                mBacklightView.setBackgroundResource(R.mipmap.backlight_value50);
            } else if (seekBar.getProgress() < 70) {
                mBacklightView.setBackgroundResource(R.mipmap.backlight_value60);
            } else if (seekBar.getProgress() < 80) {
                mBacklightView.setBackgroundResource(R.mipmap.backlight_value70);
            } else if (seekBar.getProgress() < 90) {
                mBacklightView.setBackgroundResource(R.mipmap.backlight_value80);
            } else if (seekBar.getProgress() < 100) {
                mBacklightView.setBackgroundResource(R.mipmap.backlight_value90);
            } else if (seekBar.getProgress() == 100) {
                mBacklightView.setBackgroundResource(R.mipmap.backlight_value100);
            }
        }
    }

    /**
     * Left empty: each progress change is already applied in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private class ListViewItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            try {
                // The notice's PendingIntent is sent first; if it was cancelled, the exception
                // skips the rest, so the entry stays in the list.
                if (mInfoList.get(position).pendingIntent != null) {
                    mInfoList.get(position).pendingIntent.send();
                }

                int flags = mInfoList.get(position).flags;
                final String key = mInfoList.get(position).key;

                // 常驻且不可清除的通知保留在列表中
                boolean isNoClear = (flags & Notification.FLAG_NO_CLEAR) != 0;
                boolean isOngoing = (flags & Notification.FLAG_ONGOING_EVENT) != 0;
                if (isNoClear && isOngoing) {
                    return;
                }

                // The entry is removed locally, the list re-sorted and redrawn, and then the
                // notice service is asked to remove the same key.
                mInfoList.remove(position);
                Collections.sort(mInfoList, new NoticeBeanComparatorUtil());
                mAdapter.notifyDataSetChanged();
                Intent intent = new Intent(UPDATE_NOTICE_REQ_REMOVE);
                intent.putExtra(NOTICE_KEY, key);
                mContext.sendBroadcast(intent);
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registered without a Handler, so onReceive runs on the main thread, the same thread that
     * changes mInfoList through the adapter and clicks. Missing extras read as 0 or null. Post and
     * update rebuild a NoticeBean, drop entries whose keys match, add the new one, sort and scroll
     * to the top. Remove drops matches only. The time tick refreshes the clock.
     */
    class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(UPDATE_NOTICE) || action.equals(UPDATE_NOTICE_POST)) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }
                int id = bundle.getInt(NOTICE_ID);
                String key = bundle.getString(NOTICE_KEY);
                RemoteViews remoteViews = bundle.getParcelable(NOTICE_VIEW);
                PendingIntent pendingIntent = bundle.getParcelable(NOTICE_PENDINGINTENT);
                int flags = bundle.getInt(NOTICE_FLAG);
                long when = bundle.getLong(NOTICE_WHEN);
                NoticeBean noticeBean = new NoticeBean();
                noticeBean.id = id;
                noticeBean.key = key;
                noticeBean.remoteViews = remoteViews;
                noticeBean.pendingIntent = pendingIntent;
                noticeBean.flags = flags;
                noticeBean.when = when;
                // Entries isSameNotice treats as the same notice are dropped first, so an update
                // replaces the old row instead of adding a second one.
                for (int i = 0; i < mInfoList.size(); i++) {
                    NoticeBean nb = mInfoList.get(i);
                    if (isSameNotice(nb.key, noticeBean.key)) {
                        mInfoList.remove(i);
                    }
                }
                mInfoList.add(noticeBean);

                // After the new entry is added, the list is sorted with NoticeBeanComparatorUtil
                // and the view jumps to the first row.
                Collections.sort(mInfoList, new NoticeBeanComparatorUtil());
                mAdapter.notifyDataSetChanged();
                mNotificationListView.setSelection(0);
            } else if (action.equals(UPDATE_NOTICE_REMOVE)) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }
                int id = bundle.getInt(NOTICE_ID);
                String key = bundle.getString(NOTICE_KEY);
                RemoteViews remoteViews = bundle.getParcelable(NOTICE_VIEW);
                PendingIntent pendingIntent = bundle.getParcelable(NOTICE_PENDINGINTENT);
                int flags = bundle.getInt(NOTICE_FLAG);
                long when = bundle.getLong(NOTICE_WHEN);
                // The bean is built only so its key can be compared against the list; it is never
                // added.
                NoticeBean noticeBean = new NoticeBean();
                noticeBean.id = id;
                noticeBean.key = key;
                noticeBean.remoteViews = remoteViews;
                noticeBean.pendingIntent = pendingIntent;
                noticeBean.flags = flags;
                noticeBean.when = when;
                for (int i = 0; i < mInfoList.size(); i++) {
                    NoticeBean nb = mInfoList.get(i);
                    if (isSameNotice(nb.key, noticeBean.key)) {
                        mInfoList.remove(i);
                    }
                }

                // Re-sorts and redraws after the removal, without changing the scroll position.
                Collections.sort(mInfoList, new NoticeBeanComparatorUtil());
                mAdapter.notifyDataSetChanged();
            } else if (action.equals(Intent.ACTION_TIME_TICK)) {
                setTimesParam();
            }
        }
    }

}
