/*
 * Places and removes the floating parts of an on-screen navigation bar through the system
 * WindowManager: a small open icon on each screen edge, a full bar on each edge, and three pop-up
 * pages (source list, shutdown options, control panel) opened from a bar. It is a single shared
 * instance, and init() must run before any other call because it stores the Context and
 * WindowManager that every add path uses. init() also wires a content observer that resets the
 * layout whenever the stored source index changes. Each bar's add method creates the bar only
 * while its field is null, and the bar's hide listener clears that field again, so the fields
 * mirror what is on screen. Every window change is paired with a TouchUtil touch-region update,
 * and opening a pop-up page widens the region 200 ms later through TouchHandler.
 */
package com.talrarex.navisetting.appstart.presenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.talrarex.navisetting.R;
import com.talrarex.navisetting.appstart.interfaces.NBListener;
import com.talrarex.navisetting.appstart.interfaces.NBViewChangeListener;
import com.talrarex.navisetting.appstart.receiver.KeyEventReceiver;
import com.talrarex.navisetting.appstart.receiver.NBActionReceiver;
import com.talrarex.navisetting.appstart.receiver.NBReceiver;
import com.talrarex.navisetting.appstart.receiver.XBHContentObserver;
import com.talrarex.navisetting.appstart.view.NavigationBarView;
import com.talrarex.navisetting.appstart.view.OpenNBIconView;
import com.talrarex.navisetting.common.constant.Constant;
import com.talrarex.navisetting.common.constant.SystemPropertiesConstant;
import com.talrarex.navisetting.common.provider.XBHContentProviderImpl;
import com.talrarex.navisetting.common.utils.ActivityUtil;
import com.talrarex.navisetting.common.utils.LockAppUtils;
import com.talrarex.navisetting.common.utils.LogUtil;
import com.talrarex.navisetting.common.utils.SystemPropertiesUtils;
import com.talrarex.navisetting.common.utils.TouchUtil;
import com.talrarex.navisetting.common.utils.Utils;
import com.talrarex.navisetting.controlpanel.common.widget.ChildLockTipView;
import com.talrarex.navisetting.controlpanel.view.NBControlPanelView;
import com.talrarex.navisetting.shutdownoptions.view.NBShutdownOptionsView;
import com.talrarex.navisetting.sourcelist.view.NBSourceListView;

import java.lang.ref.WeakReference;

public class NBWindowManager {

    /**
     * volatile is required for the double-checked locking in getInstance(), so no thread can see a
     * reference to a partly built instance.
     */
    private static volatile NBWindowManager mNBWindowManager;
    /**
     * Stays null until init() runs; init() also uses a non-null value here to ignore a second
     * call.
     */
    private WindowManager mWindowManager;
    private Context mContext;
    /**
     * Null whenever that side's bar is not added: each bar's onHideNBView listener removes its
     * window and nulls the field, and the add methods build a new bar only while the field is
     * null.
     */
    private NavigationBarView mNBViewLeft;
    private NavigationBarView mNBViewRight;
    /**
     * Created once and then kept; show and hide only switch visibility between VISIBLE and
     * INVISIBLE and never remove the window.
     */
    private OpenNBIconView mOpenNBIconLeft;
    private OpenNBIconView mOpenNBIconRight;
    /**
     * A new page object is built on every add call, and its field is nulled when its own close
     * listener or removeAllAddedViews() takes it down.
     */
    private NBSourceListView mNBSourceListView;
    private NBShutdownOptionsView mNBShutdownOptionsView;
    private NBControlPanelView mNBControlPanelView;
    private NBReceiver mNBReceiver;
    private KeyEventReceiver keyEventReceiver;
    private ChildLockTipView childLockTipView;
    private XBHContentObserver xbhContentObserver;


    /**
     * The what code of the delayed touch-expansion message; the four keys below carry that
     * rectangle's left, top, right and bottom in its Bundle.
     */
    private static final int MSG_EXPAND_TOUCH_REGION_ID = 0;
    private static final String LX = "lx";
    private static final String LY = "ly";
    private static final String RX = "rx";
    private static final String RY = "ry";

    /**
     * Built in the constructor with Handler's no-argument form, so it binds to the Looper of the
     * thread that first calls getInstance(), and that thread must have one.
     */
    private TouchHandler mTouchHandler;
    private final String TAG = "NBWindowManager";
    /**
     * A snapshot of isTvPlayRuning() taken at the end of init(); the two switch methods take a
     * parameter with the same name, which hides this field inside them.
     */
    private  boolean isCurInTvSource ;
    /**
     * Holds the last value passed to showNavigation(); when a bar hides itself, the open icon on
     * that edge comes back only if this is true.
     */
    private boolean isShowOpenNBIcon = true;
    /**
     * Toggle state for switchNBFirstLevelPanelStateFormAndroidKey: it becomes true on a call that
     * shows the right bar and false on the next call, which closes it.
     */
    private boolean isAndroidKeyPadShow = false;


    private NBWindowManager() {
        this.mTouchHandler = new TouchHandler(this);
    }

    /**
     * The first null check skips locking once the instance exists; the second check inside the
     * lock stops two racing threads from each building one.
     */
    public static NBWindowManager getInstance() {
        if (mNBWindowManager == null) {
            synchronized (NBWindowManager.class) {
                if (mNBWindowManager == null) {
                    mNBWindowManager = new NBWindowManager();
                }
            }
        }
        return mNBWindowManager;
    }

    /**
     * The public size helpers use getDimensionPixelSize, which rounds to whole pixels; the private
     * helpers further down use getDimension and truncate the result.
     */
    public static int getNavigationBarIconWidth(Context mContext){
        return mContext.getResources().getDimensionPixelSize(R.dimen.x48);
    }


    public static int getNavigationBarItemHeight(Context mContext){
        return mContext.getResources().getDimensionPixelSize(R.dimen.y66);
    }

    public static int getNavigationBarItemWidth(Context mContext){
        return mContext.getResources().getDimensionPixelSize(R.dimen.x48);
    }

    /**
     * The icon's top edge is the bar's top margin plus two item heights; for example, a margin of
     * 334 px and an item height of 66 px put it at 466 px.
     */
    public static int getOpenNBIconMarginTop(Context mContext){
      return getNavigationBarMarginTop(mContext) + getNavigationBarItemHeight(mContext)*2;
    }

    public static int getNavigationBarMarginTop(Context mContext){
        return mContext.getResources().getDimensionPixelSize(R.dimen.y334);
    }

    public static int getSourceListViewWidth(Context mContext){
        return mContext.getResources().getDimensionPixelSize(R.dimen.x334);
    }

    public static int getControlPanelViewWidth(Context mContext){
        return mContext.getResources().getDimensionPixelSize(R.dimen.x500);
    }


    /**
     * Returns true only when the system property sys.tvplay.resume reads exactly "1"; when the
     * property is unset it defaults to "0", which gives false.
     */
    private boolean isTvPlayRuning(){
        return  "1".equals(SystemProperties.get("sys.tvplay.resume", "0"));
    }

    /**
     * Callers may invoke this repeatedly; only the first call does anything, because the later
     * ones find mWindowManager already set.
     */
    public void init(Context context) {
        if (this.mWindowManager != null) {
            return;
        }
        mContext = context;
        this.mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mNBReceiver = new NBReceiver(mContext);
        keyEventReceiver = new KeyEventReceiver(mContext);
        // Observes only USER_SOURCE_INDEX_URI itself, not child URIs, and delivers callbacks on
        // the main looper. On each change it resets all pages and bars and shows the edge icons
        // only while TV play is running.
        xbhContentObserver = new XBHContentObserver.Builder(mContext)
                .addHandler(new Handler(Looper.getMainLooper()))
                .addUri(XBHContentProviderImpl.USER_SOURCE_INDEX_URI)
                .setNotifyForDescendents(false)
                .setOnDatabaseChangeListenner((uri, selfChange) -> {
                    LogUtil.i(TAG, "init: DFZY Observer source change >>>>> curSourceID:" + XBHContentProviderImpl.getCurSourceFromContentProvider(mContext));
                    if(isTvPlayRuning()){
                        showNavigation(true);
                    } else {
                        showNavigation(false);
                    }
                }).build();
        // Read after the observer is built, so the snapshot reflects the state at the end of
        // init().
        isCurInTvSource = isTvPlayRuning();
    }

    /**
     * Does nothing once the left icon exists, so repeat calls neither add a second window nor
     * replace the listener.
     */
    public void addOpenNBIconViewOfLeft() {
        if (mOpenNBIconLeft == null) {
            LogUtil.d(TAG, "addOpenNBIconViewOfLeft: ");
            this.mOpenNBIconLeft = new OpenNBIconView(mContext, true);
            mOpenNBIconLeft.setOnNBViewChangeListener(new NBViewChangeListener() {
                @Override
                public void onChangeShowBar(boolean flag) {
                    // 刷新 NavigationBar据此对应
                    if (flag){
                        // The icon's flag=true path first hides the right bar (false selects the
                        // right side in removeNavigationBarView) and then adds the left one, so
                        // only one bar is open at a time; false hides the left bar.
                        removeNavigationBarView(false);
                        addNavigationBarViewOfLeft();
                    }else{
                        removeNavigationBarView(true);
                    }
                }

                @Override
                public void removeAddedViews() {
                    NBWindowManager.this.removeAllAddedViews();
                }
            });
            // The window is not focusable and not touch-modal, so touches outside the icon's
            // bounds still reach the windows behind it.
            WindowManager.LayoutParams paramsLeft = new WindowManager.LayoutParams();
            paramsLeft.x = 0;
            paramsLeft.y =getOpenNBIconMarginTop(mContext);
            paramsLeft.width = WindowManager.LayoutParams.WRAP_CONTENT;
            paramsLeft.height = WindowManager.LayoutParams.WRAP_CONTENT;
            paramsLeft.gravity = Gravity.START|Gravity.TOP;
            paramsLeft.type = WindowManager.LayoutParams.TYPE_PHONE;
            paramsLeft.format = PixelFormat.RGBA_8888;
            paramsLeft.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            this.mOpenNBIconLeft.setLayoutParams(paramsLeft);
            this.mWindowManager.addView(this.mOpenNBIconLeft, paramsLeft);

            // The left touch region matches the icon rectangle: x from 0 to the icon width, y from
            // the icon's top to that top plus the icon height.
            TouchUtil.updateLeftTouchRegion(0,getOpenNBIconMarginTop(mContext),getOpenNBIconWidth(mContext),getOpenNBIconMarginTop(mContext)+getOpenNBIconHeight(mContext));
        }
    }

    /**
     * Creates the icon on first use, then makes it visible and restores the touch region that
     * hideOpenNBIconViewOfLeft() removed.
     */
    private void showOpenNBIconViewOfLeft() {
        if (mOpenNBIconLeft == null){
            addOpenNBIconViewOfLeft();
        }
        mOpenNBIconLeft.setVisibility(View.VISIBLE);
        TouchUtil.updateLeftTouchRegion(0,getOpenNBIconMarginTop(mContext),getOpenNBIconWidth(mContext),getOpenNBIconMarginTop(mContext)+getOpenNBIconHeight(mContext));

    }


    public void hideOpenNBIconViewOfLeft() {
        // isShown() is false for an icon that is already invisible or detached, so in those cases
        // the touch region is not removed a second time.
        if (mOpenNBIconLeft != null && mOpenNBIconLeft.isShown()) {
            mOpenNBIconLeft.setVisibility(View.INVISIBLE);
            /**
             * 消除触摸区域
             * */
            TouchUtil.removeLeftTouchRegion();

        }
    }

    /**
     * Mirrors the left icon but anchors to the right edge: with Gravity.END, x = 0 places the
     * window flush against that edge.
     */
    public void addOpenNBIconViewOfRight() {
        if (this.mOpenNBIconRight == null) {
            LogUtil.d(TAG, "addOpenNBIconViewOfRight: ");
            this.mOpenNBIconRight = new OpenNBIconView(mContext, false);
            mOpenNBIconRight.setOnNBViewChangeListener(new NBViewChangeListener() {
                @Override
                public void onChangeShowBar(boolean flag) {
                    // flag=true hides the left bar before adding the right bar; false hides the
                    // right bar.
                    if (flag) {
                        removeNavigationBarView(true);
                        addNavigationBarViewOfRight();
                    }else {
                        removeNavigationBarView(false);
                    }

                }

                @Override
                public void removeAddedViews() {
                    NBWindowManager.this.removeAllAddedViews();
                }
            });
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.x = 0;
            params.y = getOpenNBIconMarginTop(mContext);
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.END|Gravity.TOP;
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
            params.format = PixelFormat.RGBA_8888;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            this.mOpenNBIconRight.setLayoutParams(params);
            this.mWindowManager.addView(this.mOpenNBIconRight, params);
            // The right region is set through the shared helper, which the middleware path can
            // also call on its own.
            updateOpenNBIconSourceTouch();
        }
    }


    public void updateOpenNBIconSourceTouch(){
        // The middleware can connect before the service has called init(); the zone is then set
        // by addOpenNBIconViewOfRight().
        if (mContext == null) return;

        // The region runs horizontally from 3840 minus the icon width up to 3840; for example, an
        // icon width of 38 px gives 3802 to 3840, and vertically it covers the same span as the
        // left icon.
        TouchUtil.updateRightTouchRegion(3840 - getOpenNBIconWidth(mContext),getOpenNBIconMarginTop(mContext),3840,getOpenNBIconMarginTop(mContext)+getOpenNBIconHeight(mContext));
    }

    /**
     * Same order as the left side: create if missing, make visible, then re-add the right touch
     * region.
     */
    private void showOpenNBIconViewOfRight() {
        if (mOpenNBIconRight == null){
            addOpenNBIconViewOfRight();
        }
        mOpenNBIconRight.setVisibility(View.VISIBLE);
        TouchUtil.updateRightTouchRegion(3840 - getOpenNBIconWidth(mContext),getOpenNBIconMarginTop(mContext),3840,getOpenNBIconMarginTop(mContext)+getOpenNBIconHeight(mContext));

    }


    public void hideOpenNBIconViewOfRight() {
        if (mOpenNBIconRight != null && mOpenNBIconRight.isShown()) {
            mOpenNBIconRight.setVisibility(View.INVISIBLE);
            /**
             * 消除触摸区域
             * */
            TouchUtil.removeRightTouchRegion();
        }
    }


    /**
     * Builds the left bar once, hands it to NBReceiver as its navigation bar, wires its callbacks,
     * adds the window, and then registers a touch region over the bar's rectangle.
     */
    public void addNavigationBarViewOfLeft() {
        if (this.mNBViewLeft == null) {

            LogUtil.d(TAG, "-------------addNavigationBarViewOfLeft-----------------");
            mNBViewLeft = new NavigationBarView(mContext, true);
            mNBReceiver.setINavigationBar(mNBViewLeft);
            mNBViewLeft.setOnNBListener(new NBListener() {
                @Override
                public void onHideNBView() {
                    // Cancels the bar's pending hide work before removing the window, and removes
                    // only while the bar is still attached, because WindowManager.removeView
                    // rejects a view it does not hold.
                    if (mNBViewLeft != null && mNBViewLeft.isAttachedToWindow()) {
                        mNBViewLeft.cancelHideHandler();
                        mWindowManager.removeView(mNBViewLeft);
                    }
                    // Clearing the field is what allows a later addNavigationBarViewOfLeft() to
                    // build a fresh bar.
                    mNBViewLeft = null;
                    if (isShowOpenNBIcon) {
                        showOpenNBIconViewOfLeft();
                    }
                }
                @Override
                public void closeNBView(boolean isLeft) {
                    // After hiding this bar, and only when TV play is running and the
                    // customer-code property equals Constant.DFZY (the property defaults to
                    // Constant.XBH when unset), it runs the Android-key toggle with true.
                    removeNavigationBarView(isLeft);
                    if (isTvPlayRuning()) {
                        if (Constant.DFZY.equals(SystemPropertiesUtils.get(SystemPropertiesConstant.RO_PRODUCT_CUSTOMER_CODE, Constant.XBH))) {
                            NBWindowManager.this.switchNBFirstLevelPanelStateFormAndroidKey(true);
                        }
                    }
                }
                @Override
                public void showSourceList() {
                    // The left bar opens its pages with isLeft=true, so they are placed just right
                    // of the left edge.
                    NBWindowManager.this.addSourceListView(true);
                }

                @Override
                public void showShutdownOptions() {
                    NBWindowManager.this.addShutdownOptionsView(true);
                }

                @Override
                public void showControlPanel() {
                    NBWindowManager.this.addControlPanelView(true);
                }

                @Override
                public void removeAddedViews() {
                    NBWindowManager.this.removeAllAddedViews();
                }
            });
            // Bars use TYPE_SYSTEM_ALERT while the edge icons use TYPE_PHONE; the other flags are
            // the same non-focusable, non-touch-modal pair.
            WindowManager.LayoutParams paramsLeft = new WindowManager.LayoutParams();
            paramsLeft.x = 0;
            paramsLeft.y = getNavigationBarMarginTop(mContext);
            paramsLeft.width = WindowManager.LayoutParams.WRAP_CONTENT;
            paramsLeft.height = WindowManager.LayoutParams.WRAP_CONTENT;
            paramsLeft.gravity = Gravity.START|Gravity.TOP;
            paramsLeft.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            paramsLeft.format = PixelFormat.RGBA_8888;
            paramsLeft.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            this.mNBViewLeft.setLayoutParams(paramsLeft);
            this.mWindowManager.addView(this.mNBViewLeft, paramsLeft);

            // Covers the bar's rectangle: x from 0 to the bar width, y from the bar's top margin
            // to that margin plus the bar height.
            TouchUtil.updateLeftTouchRegion(0,getNavigationBarMarginTop(mContext),getNavigationBarWidth(mContext),getNavigationBarMarginTop(mContext)+getNavigationBarHeight(mContext));
        }

    }

    /**
     * Same lifecycle as the left bar, anchored to the right edge with Gravity.END; its pages open
     * with isLeft=false.
     */
    public void addNavigationBarViewOfRight() {
        if (this.mNBViewRight == null) {
            LogUtil.d(TAG, "addNaviBarViewOfRight");
            this.mNBViewRight = new NavigationBarView(mContext, false);
            mNBReceiver.setINavigationBar(mNBViewRight);
            mNBViewRight.setOnNBListener(new NBListener() {
                @Override
                public void onHideNBView() {
                    if (mNBViewRight != null && mNBViewRight.isAttachedToWindow()) {
                        mNBViewRight.cancelHideHandler();
                        mWindowManager.removeView(mNBViewRight);
                    }
                    mNBViewRight = null;
                    if (isShowOpenNBIcon) {
                        showOpenNBIconViewOfRight();
                    }
                }
                @Override
                public void closeNBView(boolean isLeft) {
                    removeNavigationBarView(isLeft);
                    if (isTvPlayRuning()) {
                        if (Constant.DFZY.equals(SystemPropertiesUtils.get(SystemPropertiesConstant.RO_PRODUCT_CUSTOMER_CODE, Constant.XBH))) {
                            NBWindowManager.this.switchNBFirstLevelPanelStateFormAndroidKey(true);
                        }
                    }
                }

                @Override
                public void showSourceList() {
                    NBWindowManager.this.addSourceListView(false);
                }

                @Override
                public void showShutdownOptions() {
                    NBWindowManager.this.addShutdownOptionsView(false);

                }

                @Override
                public void showControlPanel() {
                    NBWindowManager.this.addControlPanelView(false);
                }

                @Override
                public void removeAddedViews() {
                    NBWindowManager.this.removeAllAddedViews();
                }
            });
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.x = 0;
            params.y = getNavigationBarMarginTop(mContext);
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity =Gravity.END|Gravity.TOP;
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            params.format = PixelFormat.RGBA_8888;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            this.mNBViewRight.setLayoutParams(params);
            this.mWindowManager.addView(this.mNBViewRight, params);

            // The horizontal span ends at 3840 and starts one bar width before it; for example, a
            // bar 48 px wide covers 3792 to 3840.
            TouchUtil.updateRightTouchRegion(3840- getNavigationBarWidth(mContext),getNavigationBarMarginTop(mContext),3840,getNavigationBarMarginTop(mContext)+getNavigationBarHeight(mContext));
        }
    }


    /**
     * When the argument is true, it opens the right bar with auto-hide turned off and then asks
     * that bar to open its control panel; otherwise it closes everything and shows both edge
     * icons.
     */
    public void switchNBControlPanelStateFormeHomeKey(boolean isCurInTvSource) {
        if (isCurInTvSource) {
            LogUtil.i(TAG, "switchNBControlPanelStateFormeHomeKey: mNBViewRight:" + mNBViewRight);
            LogUtil.i(TAG, "switchNBControlPanelStateFormeHomeKey: isCurInTvSource:" + isTvPlayRuning());
            getInstance().addRightNBViewFromReceiver();
            // The bar can still be null here if it was not created, so the control-panel request
            // is guarded.
            NavigationBarView navigationBarView = getInstance().getNBViewRight();
            if (navigationBarView != null) {
                navigationBarView.openControlPanelFromKey(false);
            }
        } else {
            showNavigation(true);
        }
    }


    /**
     * Does nothing when the argument is false. Each true call flips isAndroidKeyPadShow, so calls
     * alternate between opening the right bar and closing it again.
     */
    public void switchNBFirstLevelPanelStateFormAndroidKey(boolean isCurInTvSource) {
        if (isCurInTvSource) {
            LogUtil.i(TAG, "switchNBFirstLevelPanelStateFormAndroidKey: mNBViewRight:" + mNBViewRight);
            LogUtil.i(TAG, "switchNBControlPanelStateFormeHomeKey: isCurInTvSource:" + isTvPlayRuning());
            // While TV play runs: a closing call hides every icon and bar through
            // showNavigation(false); an opening call adds the right bar and shows the left icon.
            if (isTvPlayRuning()) {
                if (isAndroidKeyPadShow) {
                    showNavigation(false);
                    isAndroidKeyPadShow = false;
                } else {
                    addNavigationBarViewOfRight();
                    showOpenNBIconViewOfLeft();
                    isAndroidKeyPadShow = true;

                }
            } else {
                // Without TV play: a closing call asks the right bar to close its opened pages, or
                // adds the bar if it has since gone. An opening call hides the right icon, shows
                // the left one and adds the right bar.
                if (isAndroidKeyPadShow) {
                    if (mNBViewRight != null) {
                        mNBViewRight.removeOpenedViews();
                    } else {
                        addNavigationBarViewOfRight();
                    }
                    isAndroidKeyPadShow = false;
                } else {
                    hideOpenNBIconViewOfRight();
                    showOpenNBIconViewOfLeft();

                    addNavigationBarViewOfRight();
                    isAndroidKeyPadShow = true;
                }
            }

        }


    }

    /**
     * Builds a new source list page on every call, places it beside the bar on the given side,
     * adds it as its own window, and schedules a touch-region expansion over it.
     */
    private void addSourceListView(boolean isLeft) {
        LogUtil.d(TAG, "addSourceListView isLeft =" + isLeft);

        // Positions below are computed from twice the display size the WindowManager reports; for
        // example, a reported width of 1920 gives 3840.
        int screenWidth = mWindowManager.getDefaultDisplay().getWidth() * 2;
        int screenHeight = mWindowManager.getDefaultDisplay().getHeight() * 2;

        mNBSourceListView = new NBSourceListView(mContext);
        // The close callback removes the window only while it is attached, clears the field, and
        // then tells both bars that no sub-page is open.
        mNBSourceListView.setOnNBSourceListener(() -> {
            if (mNBSourceListView != null && mNBSourceListView.isAttachedToWindow()) {
                mNBSourceListView.unRegisterHomeKey();
                mWindowManager.removeView(mNBSourceListView);
            }
            mNBSourceListView = null;
            onNBAutoHideStart();
        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Gravity is START on both sides, so x is always measured from the left. On the right, x =
        // 3840 − (48 + 334) = 3458 for a doubled width of 3840, an icon width of 48 and a list
        // width of 334.
        if (isLeft) {
            params.x = getNavigationBarIconWidth(mContext);
        } else {
            params.x = screenWidth - (getNavigationBarIconWidth(mContext) + getSourceListViewWidth(mContext));
        }
        params.y = getNavigationBarMarginTop(mContext);
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // The page runs from the bar's top margin down to the doubled display height.
        params.height = screenHeight - getNavigationBarMarginTop(mContext);
        params.gravity = Gravity.START | Gravity.TOP;
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        // Unlike the bars, this window leaves out FLAG_NOT_FOCUSABLE and so can take key focus.
        params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        mNBSourceListView.setLayoutParams(params);
        mNBSourceListView.setOnTouchListener(new HideOnTouchOutSide());
        mWindowManager.addView(mNBSourceListView, params);

        //Expand touch region
        if (mTouchHandler != null) {
            // Drops any expansion still pending from an earlier page, so only the newest page's
            // rectangle is applied after the 200 ms delay.
            mTouchHandler.removeMessages(MSG_EXPAND_TOUCH_REGION_ID);
            Message msg = Message.obtain();

            Bundle bundle = new Bundle();
            bundle.putInt(LX, params.x);
            bundle.putInt(LY, getNavigationBarMarginTop(mContext));
            bundle.putInt(RX, params.x + getSourceListViewWidth(mContext));
            // The bottom edge of the expanded region is fixed at 2160 instead of being derived
            // from the display size.
            bundle.putInt(RY, 2160);

            msg.what = MSG_EXPAND_TOUCH_REGION_ID;
            msg.obj = bundle;

            mTouchHandler.sendMessageDelayed(msg, 200);
        }

    }

    /**
     * Follows the same layout and touch-expansion steps as the source list. The back key, acted on
     * at ACTION_UP, closes the page through the same path as its own hide callback.
     */
    private void addShutdownOptionsView(boolean isLeft) {
        LogUtil.d(TAG, "addShutdownOptionsView isLeft =" + isLeft);
        int screenWidth = mWindowManager.getDefaultDisplay().getWidth() * 2;
        int screenHeight = mWindowManager.getDefaultDisplay().getHeight() * 2;
        mNBShutdownOptionsView = new NBShutdownOptionsView(mContext);
        mNBShutdownOptionsView.setNBPowerOptionListener(new NBShutdownOptionsView.NBPowerOptionListener() {
            @Override
            public void onHidePowerOption() {
                // Unregisters the home key before removing the window, and removes the window only
                // while it is attached; the field is cleared and the bars' sub-page flag reset
                // either way.
                if (mNBShutdownOptionsView != null) {
                    mNBShutdownOptionsView.unRegisterHomeKey();
                    if (mNBShutdownOptionsView.isAttachedToWindow()) {
                        mWindowManager.removeView(mNBShutdownOptionsView);
                    }
                }
                mNBShutdownOptionsView = null;
                onNBAutoHideStart();
            }

            @Override
            public void onKeyListener(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    onHidePowerOption();
                }
            }
        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (isLeft) {
            params.x = getNavigationBarItemWidth(mContext);
        } else {
            // The right-side x uses the source list width, and the touch region below uses
            // getShutdownOptionsViewWidth; both read the x334 dimension.
            params.x = screenWidth - (getNavigationBarItemWidth(mContext) + getSourceListViewWidth(mContext));
        }
        params.y = getNavigationBarMarginTop(mContext);
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = screenHeight - getNavigationBarMarginTop(mContext);
        params.gravity = Gravity.START | Gravity.TOP;
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        mNBShutdownOptionsView.setLayoutParams(params);
        mNBShutdownOptionsView.setOnTouchListener(new HideOnTouchOutSide());
        mWindowManager.addView(mNBShutdownOptionsView, params);

        //Expand touch region
        if (mTouchHandler != null) {
            mTouchHandler.removeMessages(MSG_EXPAND_TOUCH_REGION_ID);
            Message msg = Message.obtain();

            Bundle bundle = new Bundle();
            bundle.putInt(LX, params.x);
            bundle.putInt(LY, getNavigationBarMarginTop(mContext));
            bundle.putInt(RX, params.x + getShutdownOptionsViewWidth(mContext));
            bundle.putInt(RY, 2160);

            msg.what = MSG_EXPAND_TOUCH_REGION_ID;
            msg.obj = bundle;

            mTouchHandler.sendMessageDelayed(msg, 200);
        }
    }

    //添加显示控制面板的视图
    private void addControlPanelView(boolean isLeft) {
        // The control panel also receives isLeft and has a listener for the back key and for
        // screen lock; it uses Gravity.LEFT, which matches START in a left-to-right layout.
        LogUtil.d(TAG, "addShutdownOptionsView isLeft =" + isLeft);
        int screenWidth = mWindowManager.getDefaultDisplay().getWidth() * 2;
        int screenHeight =mWindowManager.getDefaultDisplay().getHeight() * 2;
        mNBControlPanelView = new NBControlPanelView(mContext,isLeft);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (isLeft) {
            params.x = getNavigationBarItemWidth(mContext);
        } else {
            params.x = screenWidth-(getNavigationBarItemWidth(mContext) + getControlPanelViewWidth(mContext));
        }
        params.y =getNavigationBarMarginTop(mContext);
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = screenHeight- getNavigationBarMarginTop(mContext);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        mNBControlPanelView.setLayoutParams(params);

        mNBControlPanelView.setONNBCPListener(new NBControlPanelView.NBCPListener() {
            @Override
            public void closeNBCPView() {
                if(mNBControlPanelView!=null){
                    mNBControlPanelView.unRegisterHomeKey();

                    if(mNBControlPanelView.isAttachedToWindow()){
                        mWindowManager.removeView(mNBControlPanelView);
                    }
                }
                mNBControlPanelView = null;
                onNBAutoHideStart();
            }

            // Opening the screen lock removes the panel and then hides the bar on the panel's
            // side, instead of re-arming the bars' auto-hide as closeNBCPView() does.
            @Override
            public void openScreenLock() {
                if(mNBControlPanelView!=null){
                    if(mNBControlPanelView.isAttachedToWindow()){
                        mWindowManager.removeView(mNBControlPanelView);
                    }
                }
                mNBControlPanelView = null;
                // isLeft is the captured method argument, so the same side's bar is hidden.
                removeNavigationBarView(isLeft);
            }

            @Override
            public void onKeyListener(KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                    closeNBCPView();
                }
            }
        });
        mNBControlPanelView.setOnTouchListener(new HideOnTouchOutSide());
        mWindowManager.addView(mNBControlPanelView, params);
        //Expand touch region
        if (mTouchHandler != null) {
            mTouchHandler.removeMessages(MSG_EXPAND_TOUCH_REGION_ID);
            Message msg = Message.obtain();

            Bundle bundle = new Bundle();
            bundle.putInt(LX, params.x);
            bundle.putInt(LY, getNavigationBarMarginTop(mContext));
            bundle.putInt(RX, params.x + getControlPanelViewWidth(mContext));
            bundle.putInt(RY, 2160);

            msg.what = MSG_EXPAND_TOUCH_REGION_ID;
            msg.obj = bundle;

            mTouchHandler.sendMessageDelayed(msg, 200);
        }
    }



    /**
     * Hides the left icon and the right bar, then adds the left bar. If a left bar already exists,
     * the add does nothing and the existing bar just receives onAutoHideChange(false).
     */
    public void addLeftNBViewFromReceiver(){

        hideOpenNBIconViewOfLeft();
        removeNavigationBarView(false);
        addNavigationBarViewOfLeft();
        if(mNBViewLeft != null ){
            mNBViewLeft.onAutoHideChange(false);
        }
    }

    /**
     * Mirror of the left version for the right edge; addFirstViewFromReceiver() below runs the
     * same steps.
     */
    public void addRightNBViewFromReceiver(){
        hideOpenNBIconViewOfRight();
        removeNavigationBarView(true);
        addNavigationBarViewOfRight();
        if(mNBViewRight != null ){
            mNBViewRight.onAutoHideChange(false);
        }
    }

    public void addFirstViewFromReceiver(){
        hideOpenNBIconViewOfRight();
        removeNavigationBarView(true);
        addNavigationBarViewOfRight();
        if(mNBViewRight != null ){
            mNBViewRight.onAutoHideChange(false);
        }
    }


    /**
     * Builds the tip view lazily on first call. show() and hide() run only when the current state
     * differs, so repeated calls with the same value do nothing.
     */
    public void updateChildLockViewOnTop(boolean isShow){
        if(childLockTipView  == null){
            childLockTipView = new ChildLockTipView(20,20,mContext);
        }
        if(isShow){
            if(!childLockTipView.isShowing()) {
                childLockTipView.show();
            }
        }else{
            if(childLockTipView.isShowing()) {
                childLockTipView.hide();
            }
        }
    }


    //navigationBar
    private int getNavigationBarHeight(Context mContext) {
        // The bar height reads the x524 dimension and truncates the float result; it feeds the
        // vertical extent of the bar touch regions.
        return (int) mContext.getResources().getDimension(R.dimen.x524);
    }

    private int getNavigationBarWidth(Context mContext) {
        return (int) mContext.getResources().getDimension(R.dimen.x48);
    }


    private int getOpenNBIconWidth(Context mContext) {
        return (int) mContext.getResources().getDimension(R.dimen.x38);
    }

    private int getOpenNBIconHeight(Context mContext) {
        return (int) mContext.getResources().getDimension(R.dimen.y66);
    }
    //shutdown
    private int getShutdownOptionsViewWidth(Context mContext) {
        return (int) mContext.getResources().getDimension(R.dimen.x334);
    }


    /**
     * Asks the bar on the given side to hide and drops that side's touch region. This method
     * neither removes the bar's window nor clears its field; those steps live in the onHideNBView
     * callback set by the add methods.
     */
    private void removeNavigationBarView(boolean isLeft) {
        if (isLeft) {
            if (mNBViewLeft != null){
                mNBViewLeft.hideNavigationBar();
                TouchUtil.removeLeftTouchRegion();

            }

        } else {
            if (mNBViewRight != null){
                mNBViewRight.hideNavigationBar();
                TouchUtil.removeRightTouchRegion();
            }
        }
    }

    /**
     * Runs after any pop-up page closes and tells each existing bar that no sub-page is open.
     */
    private void onNBAutoHideStart() {
        if (mNBViewLeft != null) {
            mNBViewLeft.setHasSubPage(false);
        }
        if (mNBViewRight != null) {
            mNBViewRight.setHasSubPage(false);
        }
    }

    /**
     * Removes each page window that is still attached and clears its field, skipping pages that
     * are null. It then broadcasts the close action for system settings; this needs mContext, so
     * init() must have run first.
     */
    public void removeAllAddedViews() {
        if (mNBSourceListView != null) {
            if (mNBSourceListView.isAttachedToWindow()) {
                mWindowManager.removeView(mNBSourceListView);
            }
            mNBSourceListView = null;
        }

        if (mNBShutdownOptionsView != null) {
            if (mNBShutdownOptionsView.isAttachedToWindow()) {
                mWindowManager.removeView(mNBShutdownOptionsView);
            }
            mNBShutdownOptionsView = null;
        }
        if(mNBControlPanelView != null){
            if (mNBControlPanelView.isAttachedToWindow()) {
                mWindowManager.removeView(mNBControlPanelView);
            }
            mNBControlPanelView = null;
        }
        Intent intent = new Intent(LockAppUtils.JYJ_CLOSE_SYSTEMSETTING_PACKAGE_ACTION);
        mContext.sendBroadcast(intent);
        // The file-manager close broadcast goes out only when the file manager is not V1,
        // NBActionReceiver.annotationFlag is not 1, and the top activity belongs to the file
        // manager. The flag is then reset to 0, so a value of 1 suppresses a single close.
        if (!Utils.isFileManagerV1(mContext) && NBActionReceiver.annotationFlag != 1 && needCloseFile()) {
            Intent fileManagerCloseIntent = new Intent(LockAppUtils.JYJ_CLOSE_FILEMANAGER_PACKAGE_ACTION);
            mContext.sendBroadcast(fileManagerCloseIntent);
        }
        NBActionReceiver.annotationFlag = 0;
    }

    //判断顶层app是否为 com.talrarex.filemanager 开头
    private boolean needCloseFile() {
        String topActivityName = ActivityUtil.getTopActivityName(mContext);
        if (topActivityName.startsWith("com.talrarex.filemanager")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the receiver and observer objects built in init(), so that must have run first.
     */
    public void unRegisterReceiver() {
        mNBReceiver.unRegisterNBReceiver();
        keyEventReceiver.unregisterReceiver();
        xbhContentObserver.unregisterContentObserver();
    }

    public NavigationBarView getNBViewLeft() {
        return mNBViewLeft;
    }

    public NavigationBarView getNBViewRight() {
        return mNBViewRight;
    }

    /**
     * Stores the flag before hiding the bars, so any onHideNBView callback that runs afterwards
     * reads the new value when deciding whether to show the edge icon. It then clears every page,
     * hides both bars, and shows or hides both icons.
     */
    public void showNavigation(boolean isShowOpenNBIcon) {
        this.isShowOpenNBIcon = isShowOpenNBIcon;
        this.removeAllAddedViews();
        removeNavigationBarView(true);
        removeNavigationBarView(false);
        if (isShowOpenNBIcon) {
            showOpenNBIconViewOfLeft();
            showOpenNBIconViewOfRight();
        } else {
            hideOpenNBIconViewOfLeft();
            hideOpenNBIconViewOfRight();
        }
    }

    /**
     * Hides both bars but leaves the edge icons, the pages and isShowOpenNBIcon as they are.
     */
    public void receiverHideBar() {
        removeNavigationBarView(true);
        removeNavigationBarView(false);
    }

    public boolean isShowOpenNBIcon() {
        return isShowOpenNBIcon;
    }

    /**
     * On ACTION_DOWN it compares the event's view-relative x and y with the view's left, top,
     * right and bottom. A touch outside that rectangle removes the window, if still attached, and
     * resets the bars' sub-page flag.
     */
    private class HideOnTouchOutSide implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                Rect r = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                LogUtil.d(TAG, "mNBControlPanelView  !rect.contains(x, y)" + !r.contains(x, y));
                if (!r.contains(x, y)) {
                    if (v != null && v.isAttachedToWindow()) {
                        mWindowManager.removeView(v);
                    }
                    onNBAutoHideStart();
                }
                // Every ACTION_DOWN is consumed whether it lands inside or outside; other actions
                // return false and pass on.
                return true;
            }
            return false;
        }
    }

    /**
     * Static and holding only a weak reference, so a queued message does not keep the manager
     * alive; if the manager is gone, the message is dropped.
     */
    private static class TouchHandler extends Handler {
        private final WeakReference<NBWindowManager> mTarget;

        public TouchHandler(NBWindowManager target) {
            mTarget = new WeakReference<>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any failure, such as an obj that is not a Bundle, is caught and printed, so the
            // expansion is skipped without stopping the looper.
            try {
                NBWindowManager target = mTarget.get();
                if (target == null) {
                    return;
                }
                // Only the expansion code is handled: the four ints saved by the add-page methods
                // become one rectangle passed to TouchUtil.addTouchRegion.
                if (msg.what == MSG_EXPAND_TOUCH_REGION_ID) {
                    Bundle bundle = (Bundle) msg.obj;

                    int lx = bundle.getInt(LX);
                    int ly = bundle.getInt(LY);
                    int rx = bundle.getInt(RX);
                    int ry = bundle.getInt(RY);
                    /**
                     * 扩展触摸区域
                     * */
                    TouchUtil.addTouchRegion(lx, ly, rx, ry);
                }
            }catch ( Exception e){
                e.printStackTrace();
            }
        }
    }

}
