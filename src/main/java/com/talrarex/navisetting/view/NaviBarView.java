/*
 * A side navigation bar built inside an AccessibilityService context. It inflates a left or right
 * layout and slides in from its own edge. Button clicks become injected key events, an
 * input-source request, a side-specific setting panel opened through NaviIconWindowManager, or a
 * service start for whiteboard annotation. A touch outside the bar restores touch status,
 * broadcasts that the icon view should hide, and asks the window manager to close the bar.
 * hideNaviBar plays an exit slide whose end calls NaviBarHideListener.onHideBar. That listener
 * must be set before hideNaviBar or any input-source click.
 */
package com.talrarex.navisetting.view;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talrarex.navisetting.R;
import com.talrarex.navisetting.service.NaviIconWindowManager;
import com.talrarex.navisetting.utils.Utils;

public class NaviBarView extends FrameLayout implements
        android.view.View.OnClickListener, Animation.AnimationListener {
    private Button mButtonReturn;

    private Button mButtonHome;

    private Button mButtonRecent;

    private Button mButtonNote;
    private Button mButtonSetting;
    private Button mButtonInputSource;

    private View flNaviBarRoot;
    private LinearLayout mNaviBarLayout;

    /**
     * The constructor casts the context to AccessibilityService, so passing any other Context
     * throws ClassCastException.
     */
    private AccessibilityService mService;

    private String TAG = "NaviBarView";

    private Context mContext;

    /**
     * Two-point coordinate arrays, refilled with fixed values for each side before being sent in
     * the annotation intent.
     */
    private final float[] mDownX = new float[2];

    private final float[] mDownY = new float[2];

    /**
     * Chooses the layout, which return and input-source button ids are used, and which entry and
     * exit animations play.
     */
    private boolean isLeftSide;

    /**
     * Entry slides: LToR starts one full view width to the left and is used for the left bar. RToL
     * starts one width to the right and is used for the right bar.
     */
    private TranslateAnimation animationLToR = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
    private TranslateAnimation animationRToL = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);

    /**
     * Exit slides: exitanimationLToR moves one width to the right and is used for the right bar.
     * exitanimationRToL moves one width to the left and is used for the left bar.
     */
    private TranslateAnimation exitanimationLToR = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
    private TranslateAnimation exitanimationRToL = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f,
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);

    public NaviBarView(Context context, boolean isleft) {
        super(context);
        mContext = context;
        isLeftSide = isleft;
        mService = (AccessibilityService) context;
        initView();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        if (isLeftSide) {
            // The left and right layouts declare different ids for the return and input-source
            // buttons, which is why those lookups below branch on the side.
            inflate(getContext(), R.layout.navibar_view_left, this);
        } else {
            inflate(getContext(), R.layout.navibar_view_right, this);
        }
        flNaviBarRoot = findViewById(R.id.flNaviBarRoot);
        mNaviBarLayout = (LinearLayout) findViewById(R.id.navi_bar_layout);
        flNaviBarRoot.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                Rect rect = new Rect();
                // The bar's visible bounds are taken fresh on every touch, so the outside test
                // follows the bar as it animates.
                mNaviBarLayout.getGlobalVisibleRect(rect);
                // A touch outside the bar closes it
                if (!rect.contains(x, y)) {
                    // Order on an outside touch: restore touch status through openTpUsbData,
                    // broadcast show=false, then close the bar through the window manager.
                    Utils.openTpUsbData(mContext);
                    Intent intent = new Intent(
                            Utils.ACTION_XBH_NAVIGATION_BAR_ICON_VIEW_SHOW);
                    intent.putExtra("show", false);
                    mContext.sendBroadcast(intent);
                    NaviIconWindowManager.getInstance().closeNaviBarView();
                }
                // Returning false leaves the touch unconsumed.
                return false;
            }
        });

        if (isLeftSide) {
            mButtonReturn = (Button) findViewById(R.id.navi_bt_return_left);
            mButtonReturn.setVisibility(View.VISIBLE);

        } else {
            mButtonReturn = (Button) findViewById(R.id.navi_bt_return_right);
            mButtonReturn.setVisibility(View.VISIBLE);
        }
        mButtonHome = (Button) findViewById(R.id.navi_bt_home);
        mButtonRecent = (Button) findViewById(R.id.navi_bt_recent);
        mButtonNote = (Button) findViewById(R.id.navi_bt_note);
        mButtonSetting = (Button) findViewById(R.id.navi_bt_setting);

        if (isLeftSide) {
            mButtonInputSource = (Button) findViewById(R.id.navi_bt_inputsource_left);
            mButtonInputSource.setVisibility(View.VISIBLE);

        } else {
            mButtonInputSource = (Button) findViewById(R.id.navi_bt_inputsource_right);
            mButtonInputSource.setVisibility(View.VISIBLE);
        }

        mButtonReturn.setOnClickListener(this);
        mButtonHome.setOnClickListener(this);
        mButtonRecent.setOnClickListener(this);
        mButtonNote.setOnClickListener(this);
        mButtonSetting.setOnClickListener(this);
        mButtonInputSource.setOnClickListener(this);

        if (isLeftSide) {
            animationLToR.setDuration(200);
            // The animation begins only on the next draw, so the listener attached a few lines
            // below still receives onAnimationStart.
            mNaviBarLayout.startAnimation(animationLToR);
        } else {
            animationRToL.setDuration(200);
            mNaviBarLayout.startAnimation(animationRToL);
        }
        // Only the entry animations report to this view, so updateNoteButtonStatus runs each time
        // the bar slides in.
        animationLToR.setAnimationListener(this);
        animationRToL.setAnimationListener(this);
        exitanimationRToL.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing the bar is left to the listener once the exit slide ends; onHideBar is
                // called here without a null check.
                mNaviBarHideListener.onHideBar();
            }
        });

        exitanimationLToR.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mNaviBarHideListener.onHideBar();
            }
        });

    }

    /**
     * Hides the note button while any com.talrarex.whiteboard package is on top. A prefix match covers
     * sub-packages, and a "" result keeps the button visible.
     */
    public void updateNoteButtonStatus() {
        String runningApp = Utils.getTopApp(getContext());
        if (runningApp.startsWith("com.talrarex.whiteboard")) {
            mButtonNote.setVisibility(View.GONE);
        } else {
            mButtonNote.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Forces the note button's visibility, bypassing the foreground-package check in
     * updateNoteButtonStatus.
     */
    public void showNaviNoteIcon() {
        if (mButtonNote != null) {
            mButtonNote.setVisibility(View.VISIBLE);
        }
    }

    public void hideNaviNoteIcon() {
        if (mButtonNote != null) {
            mButtonNote.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "MotionEvent.ACTION_DOWN");
        switch (view.getId()) {
            case R.id.navi_bt_return_left:
                // Back, and Recent below, are injected asynchronously through sendKeyEvent and
                // leave the bar open.
                Utils.sendKeyEvent(KeyEvent.KEYCODE_BACK);
                break;
            case R.id.navi_bt_return_right:
                Utils.sendKeyEvent(KeyEvent.KEYCODE_BACK);
                break;
            case R.id.navi_bt_inputsource_right:
                mNaviBarHideListener.onShowInputSource();
                break;
            case R.id.navi_bt_inputsource_left:
                mNaviBarHideListener.onShowInputSource();
                break;
            case R.id.navi_bt_home:
                Utils.sendKeyEvent(KeyEvent.KEYCODE_HOME);
                // Home also resets touch status to 2 through closeTpUsbData, whatever the current
                // source is.
                Utils.closeTpUsbData();
                break;
            case R.id.navi_bt_setting:
                if (isLeftSide) {
                    // Opens the setting panel for the same side as this bar.
                    NaviIconWindowManager.getInstance().showSettingViewOfLeft(
                            mContext);
                } else {
                    NaviIconWindowManager.getInstance()
                            .showSettingViewOfRight(mContext);
                }
                break;
            case R.id.navi_bt_recent:
                Utils.sendKeyEvent(KeyEvent.KEYCODE_APP_SWITCH);
                break;
            case R.id.navi_bt_note:

                // The intent names both an action and a package, which makes the service start
                // explicit, as Android 5 and later require for startService.
                Intent intent = new Intent();
                intent.setAction("com.talrarex.whiteboard.annotation.SuspendService");
                if (isLeftSide) {

                    // Absolute pixel coordinates. Both points share y = 620 and the x pair depends
                    // on the side; they are not scaled through Utils.dpTopx.
                    mDownX[0] = 150;
                    mDownY[0] = 620;
                    mDownX[1] = 280;
                    mDownY[1] = 620;

                } else {
                    mDownX[0] = 1580;
                    mDownY[0] = 620;
                    mDownX[1] = 1850;
                    mDownY[1] = 620;
                }
                // Sends show=true plus the two float arrays as the xPosition and yPosition extras.
                intent.putExtra("show", true);
                intent.putExtra("xPosition", mDownX);
                intent.putExtra("yPosition", mDownY);
                intent.setPackage("com.talrarex.whiteboard");
                mContext.startService(intent);

                break;

            default:
                break;
        }
    }

    /**
     * Only starts the exit slide. The view stays attached until onHideBar runs when the animation
     * ends.
     */
    public void hideNaviBar() {
        if (isLeftSide) {
            exitanimationRToL.setDuration(200);
            mNaviBarLayout.startAnimation(exitanimationRToL);
        } else {
            exitanimationLToR.setDuration(200);
            mNaviBarLayout.startAnimation(exitanimationLToR);
        }
    }

    /**
     * onHideBar fires at the end of either exit slide, and onShowInputSource fires from either
     * side's input-source button.
     */
    public interface NaviBarHideListener {

        public void onHideBar();

        public void onShowInputSource();
    }

    private NaviBarHideListener mNaviBarHideListener;

    public void setOnNaviBarHideListener(NaviBarHideListener listener) {
        mNaviBarHideListener = listener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        updateNoteButtonStatus();
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
