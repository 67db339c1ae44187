/*
 * Builds the bottom navigation bar for an accessibility service. It inflates a row of buttons,
 * slides the row up when created and down when dismissed, and routes each press to a key event, an
 * app launch, a service start or a callback. The owner registers a NaviBottomBarHideListener. That
 * listener hears from onHideBar when the exit slide ends, and from onShowInputSource when the
 * input-source button is pressed. Which buttons are visible is set separately by
 * hideBottomNaviAppsIcon, from a content-provider setting, and by updateNoteButtonStatus, from the
 * foreground app.
 */
package com.talrarex.navisetting.view;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talrarex.navisetting.R;
import com.talrarex.navisetting.common.provider.XBHContentProviderImpl;
import com.talrarex.navisetting.utils.Constant;
import com.talrarex.navisetting.utils.PackageUtils;
import com.talrarex.navisetting.utils.Utils;

public class NaviBarViewBottom extends FrameLayout implements View.OnClickListener {
    private String TAG = "NaviBarViewBottom";

    private LinearLayout mNaviBarLayout;
    private Button mButtonRetract;
    private Button mButtonReturn;
    private Button mButtonHome;
    private Button mButtonFileManager;
    private Button mButtonEBoard;
    private Button mButtonMoreApp;
    private Button mButtonInputSource;
    private Button mButtonBrowser;
    private Button mButtonEshare;
    private Button mButtonSettings;
    private Button mButtonAnnotation;


    private AccessibilityService mService;
    private Context mContext;
    private NaviBottomBarHideListener mNaviBottomBarHideListener;

    /**
     * Two-entry coordinate arrays sent as the xPosition and yPosition extras when the annotation
     * service starts; each annotation press overwrites both entries.
     */
    private final float[] mDownX = new float[2];
    private final float[] mDownY = new float[2];


    public NaviBarViewBottom(Context context) {
        super(context);
        mContext = context;
        // The context must be an AccessibilityService, or this cast throws ClassCastException.
        mService = (AccessibilityService) context;

        // Field initializers have already run at this point, so both slide animations exist when
        // initView uses them.
        initView();
    }

    private void initView() {
        // After inflating, each of the eleven buttons is looked up by id and given this view as
        // its click listener.
        inflate(getContext(), R.layout.navibar_view_bottom, this);
        mNaviBarLayout = (LinearLayout) findViewById(R.id.navi_bar_bottom_layout);
        mButtonRetract = (Button) findViewById(R.id.navi_bt_bottom_retract);
        mButtonHome = (Button) findViewById(R.id.navi_bt_bottom_home);
        mButtonFileManager = (Button) findViewById(R.id.navi_bt_bottom_filemanager);
        mButtonEBoard = (Button) findViewById(R.id.navi_bt_bottom_eboard);
        mButtonMoreApp = (Button) findViewById(R.id.navi_bt_bottom_more);
        mButtonInputSource = (Button) findViewById(R.id.navi_bt_bottom_inputsource);
        mButtonBrowser = (Button) findViewById(R.id.navi_bt_bottom_browser);
        mButtonEshare = (Button) findViewById(R.id.navi_bt_bottom_eshare);
        mButtonSettings = (Button) findViewById(R.id.navi_bt_bottom_settings);
        mButtonReturn = (Button) findViewById(R.id.navi_bt_bottom_return);
        mButtonAnnotation = (Button) findViewById(R.id.navi_bt_bottom_annotation);

        mButtonRetract.setOnClickListener(this);
        mButtonHome.setOnClickListener(this);
        mButtonFileManager.setOnClickListener(this);
        mButtonEBoard.setOnClickListener(this);
        mButtonMoreApp.setOnClickListener(this);
        mButtonInputSource.setOnClickListener(this);
        mButtonBrowser.setOnClickListener(this);
        mButtonEshare.setOnClickListener(this);
        mButtonSettings.setOnClickListener(this);
        mButtonReturn.setOnClickListener(this);
        mButtonAnnotation.setOnClickListener(this);

        // The entry slide plays once, at construction, and lasts 200 ms.
        animationBToT.setDuration(200);
        mNaviBarLayout.startAnimation(animationBToT);

        // onHideBar is called without a null check, so a listener must be registered before any
        // button that hides the bar is pressed.
        exitanimationBToT.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                mNaviBottomBarHideListener.onHideBar();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Every case except return starts the exit slide first. The action then runs at once, so
        // the slide and the launched app overlap.
        switch (view.getId()) {
            case R.id.navi_bt_bottom_retract:
                hideNaviBar();
                break;
            case R.id.navi_bt_bottom_return:
                // Back is injected without hiding the bar.
                Utils.sendKeyEvent(KeyEvent.KEYCODE_BACK);
                break;
            case R.id.navi_bt_bottom_home:
                hideNaviBar();
                Utils.sendKeyEvent(KeyEvent.KEYCODE_HOME);
                break;
            case R.id.navi_bt_bottom_eboard:
                hideNaviBar();
                PackageUtils.startAppForPackageName(mContext, "com.talrarex.whiteboard");
                break;
            case R.id.navi_bt_bottom_browser:
                hideNaviBar();
                PackageUtils.startAppForPackageName(mContext, "com.android.browser");
                break;
            case R.id.navi_bt_bottom_more:
                hideNaviBar();
                // Opens the launcher's apps activity by explicit package and class; the
                // ComponentName is only read back for both names. FLAG_ACTIVITY_NEW_TASK is
                // required because mContext is a service, and Android refuses to start an activity
                // from a non-Activity context without it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                ComponentName componentName = new ComponentName(Constant.PACKAGE_NAME_XBH_LAUNCHER,
                        "com.talrarex.aero.launcher.presentation.view.activity.AppsActivity");
                intent.setClassName(componentName.getPackageName(), componentName.getClassName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                break;
            case R.id.navi_bt_bottom_inputsource:
                hideNaviBar();
                // The input-source list is not opened here. The listener is asked to show it,
                // again without a null check.
                mNaviBottomBarHideListener.onShowInputSource();
                break;
            case R.id.navi_bt_bottom_eshare:
                hideNaviBar();
                PackageUtils.startAppForPackageName(mContext, "com.ecloud.eshare.server");
                break;
            case R.id.navi_bt_bottom_filemanager:
                hideNaviBar();
                PackageUtils.startAppForPackageName(mContext, "com.talrarex.filemanager");
                break;
            case R.id.navi_bt_bottom_annotation:
                hideNaviBar();

                // The service is addressed by action and limited with setPackage, because Android
                // rejects fully implicit service intents.
                Intent intent_service = new Intent();
                intent_service.setAction("com.talrarex.whiteboard.annotation.SuspendService");
                // The first pair is (1580, 950) and the second is (1850, 950); both are sent as
                // float arrays together with show=true.
                mDownX[0] = 1580;
                mDownY[0] = 950;
                mDownX[1] = 1850;
                mDownY[1] = 950;
                intent_service.putExtra("show", true);
                intent_service.putExtra("xPosition", mDownX);
                intent_service.putExtra("yPosition", mDownY);
                intent_service.setPackage("com.talrarex.whiteboard");
                mContext.startService(intent_service);
                break;
            case R.id.navi_bt_bottom_settings:
                hideNaviBar();
                PackageUtils.startAppForPackageName(mContext, "com.talrarex.systemsetting");
                break;
            default:
                hideNaviBar();
                break;
        }
    }

    /**
     * Entry slide: Y goes from 1 to 0 times the layout's own height, so the row rises from just
     * below into place.
     */
    private TranslateAnimation animationBToT = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
            TranslateAnimation.RELATIVE_TO_SELF, 0,
            TranslateAnimation.RELATIVE_TO_SELF, 1,
            TranslateAnimation.RELATIVE_TO_SELF, 0);
    /**
     * Exit slide, the reverse: Y goes from 0 to 1 own height. Its duration is set in hideNaviBar
     * and its end listener in initView.
     */
    private TranslateAnimation exitanimationBToT =new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
            TranslateAnimation.RELATIVE_TO_SELF, 0,
            TranslateAnimation.RELATIVE_TO_SELF, 0,
            TranslateAnimation.RELATIVE_TO_SELF, 1);

    /**
     * Only starts the exit slide and does not hide the view itself. What happens next is left to
     * the listener's onHideBar when the slide ends.
     */
    public void hideNaviBar() {
        exitanimationBToT.setDuration(200);
        mNaviBarLayout.startAnimation(exitanimationBToT);
    }

    public void setOnNaviBottomBarHideListener(NaviBottomBarHideListener l) {
        mNaviBottomBarHideListener = l;
    }

    public interface NaviBottomBarHideListener {
        void onHideBar();

        void onShowInputSource();
    }

    /**
     * A button whose index appears in the setting is made visible, and an unlisted one is made
     * gone. The setting is split on underscores. Each token sets at most one flag, tested by
     * substring in the order 3, 4, 6, 7, 8, 9. For "3_7", the whiteboard and eshare buttons show
     * and the other four hide. A token "38" sets only the whiteboard flag. Retract, return, home,
     * file manager and more are never touched.
     */
    public void hideBottomNaviAppsIcon() {
        //是否显示导航栏的应用图标
        String naviHideApps = XBHContentProviderImpl.getNaviHideAppsIndex(getContext());
        naviHideApps=naviHideApps.trim();
        String[] strArray = null;
        // Every flag stays false unless some token contains its digit, so an empty setting hides
        // all six buttons.
        boolean naviapp_whiteboard = false;//3
        boolean naviapp_browser = false;//4
        boolean naviapp_inputsource = false;//6
        boolean naviapp_eshare = false;//7
        boolean naviapp_annotation = false;//8
        boolean naviapp_settings = false;//9
        if (naviHideApps != null&&!naviHideApps.isEmpty()) {
            strArray = naviHideApps.split("_");
            for (String naviapp : strArray) {
                if (naviapp.contains("3"))
                    naviapp_whiteboard = true;
                else if (naviapp.contains("4"))
                    naviapp_browser = true;
                else if (naviapp.contains("6"))
                    naviapp_inputsource = true;
                else if (naviapp.contains("7"))
                    naviapp_eshare = true;
                else if (naviapp.contains("8"))
                    naviapp_annotation = true;
                else if (naviapp.contains("9"))
                    naviapp_settings = true;
            }
        }
        if (mButtonEBoard != null) {
            if (naviapp_whiteboard) mButtonEBoard.setVisibility(VISIBLE);
            else mButtonEBoard.setVisibility(GONE);
        }
        if (mButtonBrowser != null) {
            if (naviapp_browser) mButtonBrowser.setVisibility(VISIBLE);
            else mButtonBrowser.setVisibility(GONE);
        }
        if (mButtonInputSource != null) {
            if (naviapp_inputsource) {
                mButtonInputSource.setVisibility(VISIBLE);
            }
            else mButtonInputSource.setVisibility(GONE);
        }
        if (mButtonEshare != null) {
            if (naviapp_eshare) mButtonEshare.setVisibility(VISIBLE);
            else mButtonEshare.setVisibility(GONE);
        }
        if (mButtonAnnotation != null) {
            // While the foreground package starts with the whiteboard package name, the annotation
            // button is hidden whatever the setting says; otherwise it follows flag 8.
            if (Utils.getTopApp(getContext()).startsWith("com.talrarex.whiteboard")) {
                mButtonAnnotation.setVisibility(GONE);
            }else
                mButtonAnnotation.setVisibility(naviapp_annotation?VISIBLE:GONE);
        }
        if (mButtonSettings != null) {
            if (naviapp_settings) mButtonSettings.setVisibility(VISIBLE);
            else mButtonSettings.setVisibility(GONE);
        }
    }

    /**
     * Sets only the annotation button, from the foreground app alone, without reading the
     * hide-apps setting. It can therefore show a button that hideBottomNaviAppsIcon hid.
     */
    public void updateNoteButtonStatus() {
        if(mButtonAnnotation!=null){
            if (Utils.getTopApp(getContext()).startsWith("com.talrarex.whiteboard")) {
                mButtonAnnotation.setVisibility(GONE);
            }else
                mButtonAnnotation.setVisibility(VISIBLE);
        }

    }

}
