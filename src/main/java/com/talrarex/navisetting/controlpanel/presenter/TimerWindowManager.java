/*
 * Shows one floating timer overlay, anchored at the top-left or the top-right, through a lazily
 * created singleton. Adding either side is refused while any timer view exists, and closing clears
 * the field so a new one can be added. Each TimerView reports drags, close, minimize and restore,
 * and full-screen toggles to a listener. The listener changes that side's LayoutParams, updates or
 * re-adds the window, and sends the new rectangle to TouchUtil so the touch region follows the
 * window. The expanded size measured on first layout is stored in shared fields and reused for
 * later region updates.
 */
package com.talrarex.navisetting.controlpanel.presenter;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.talrarex.navisetting.R;
import com.talrarex.navisetting.common.constant.SystemPropertiesConstant;
import com.talrarex.navisetting.common.utils.LogUtil;
import com.talrarex.navisetting.common.utils.SystemPropertiesUtils;
import com.talrarex.navisetting.common.utils.TouchUtil;
import com.talrarex.navisetting.common.utils.Utils;
import com.talrarex.navisetting.controlpanel.common.widget.timer.TimerView;

public class TimerWindowManager {
    private static final String TAG = "TimerWindowManager";

    /**
     * Created on the first getInstance call and kept in a static field for the rest of the
     * process.
     */
    private static TimerWindowManager timerWindowManager;
    private TimerView timerViewLeft;
    private TimerView timerViewRight;
    /**
     * Recreated on each add, and mutated in place by the listeners and the full-screen helpers
     * afterwards.
     */
    private WindowManager.LayoutParams leftParams, rightParams;
    private WindowManager mWindowManager;
    /**
     * The WindowManager is cached from the first context passed; later contexts are not used to
     * fetch it again.
     */
    private WindowManager getWindowManager(Context context) {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }
    /**
     * Size of the expanded timer measured at first layout, shared by both sides; minimize uses
     * half of the height, for example 600 becomes 300.
     */
    private int timerViewExpandWidth;
    private int timerViewExpandHeight;

    private TimerWindowManager(){

    }

    public static TimerWindowManager getInstance(){
        if(timerWindowManager == null){
            timerWindowManager = new TimerWindowManager();
        }
        return timerWindowManager;
    }

    /**
     * 添加计时器悬浮窗左边
     */
    public void addTimerViewLeft(final Context context) {
        // This check on both fields means at most one timer window is ever added.
        if(timerViewLeft != null || timerViewRight != null){
            return;
        }
        LogUtil.i(TAG, "===addTimerViewLeft===");
        final WindowManager windowManager = getWindowManager(context);
        // With the 4K2K property set, the drag bounds use twice the reported size, for example
        // 1920x1080 becomes 3840x2160.
        boolean enable4K2K = SystemPropertiesUtils.getBoolean(SystemPropertiesConstant.PERSIST_SYS_DISPLAY_4K2K, false);
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        if (enable4K2K) {
            width *= 2;
            height *= 2;
        }

        final int finalWidth = width;
        final int finalHeight = height;
        timerViewLeft = new TimerView(context,true);
        timerViewLeft.setListener(new TimerView.TimerViewListener() {
            @Override
            public void onTouchEvent(int dx, int dy) {
                int decorViewW = timerViewLeft.getWidth();
                int decorViewH = timerViewLeft.getHeight();

                // The furthest x and y that still keep the whole view on screen, for example 1920
                // - 400 = 1520.
                int maxW = finalWidth - decorViewW;
                int maxH = finalHeight - decorViewH;

                int x = leftParams.x;
                int y = leftParams.y;

                // 窗口移动范围控制在屏幕内
                if (x >= 0 && x <= maxW) {
                    leftParams.x += dx;
                } else if (x < 0) {
                    leftParams.x = 0;
                } else {
                    leftParams.x = maxW;
                }

                if (y >= 0 && y <= maxH) {
                    leftParams.y += dy;
                } else if (y < 0) {
                    leftParams.y = 0;
                } else {
                    leftParams.y = maxH;
                }
                windowManager.updateViewLayout(timerViewLeft, leftParams);
                // With START|TOP gravity, params x and y are already screen coordinates, so the
                // touch region is the view's measured box at that point.
                TouchUtil.updateTimerTouchRegion(leftParams.x,leftParams.y,leftParams.x + timerViewLeft.getMeasuredWidth(),leftParams.y + timerViewLeft.getMeasuredHeight());
            }

            @Override
            public void onClose() {
                // The close animation is applied to the window before it is removed, so the
                // removal uses timer_animation.
                leftParams.windowAnimations = R.style.timer_animation;
                windowManager.updateViewLayout(timerViewLeft, leftParams);
                if(timerViewLeft != null && timerViewLeft.isAttachedToWindow()){
                    windowManager.removeView(timerViewLeft);
                }
                // Clearing the field both marks the timer as closed and lets addTimerViewLeft or
                // addTimerViewRight run again.
                timerViewLeft = null;
                TouchUtil.removeTimerTouchRegion();
            }

            @Override
            public void minWindow(int dx , int dy) {
                // The window is removed and added again instead of updated, so the
                // timer_animation_2 style applies; the touch region covers half the expanded
                // height.
                if(timerViewLeft != null && timerViewLeft.isAttachedToWindow()){
                    windowManager.removeView(timerViewLeft);
                }
                leftParams.y += dy;
                leftParams.windowAnimations = R.style.timer_animation_2;
                windowManager.addView(timerViewLeft, leftParams);
                TouchUtil.updateTimerTouchRegion(leftParams.x,leftParams.y,leftParams.x+timerViewExpandWidth,leftParams.y+timerViewExpandHeight/2);
            }

            @Override
            public void outMinWindow(int dx , int dy) {
                if(timerViewLeft != null && timerViewLeft.isAttachedToWindow()){
                    windowManager.removeView(timerViewLeft);
                }
                // Subtracting dy undoes the shift made by minWindow, and the region goes back to
                // the full expanded height.
                leftParams.y -= dy;
                leftParams.windowAnimations = R.style.timer_animation_2;
                windowManager.addView(timerViewLeft, leftParams);
                TouchUtil.updateTimerTouchRegion(leftParams.x,leftParams.y,leftParams.x+timerViewExpandWidth,leftParams.y+timerViewExpandHeight);
            }

            @Override
            public void fullScreen() {
                inFullScreen(windowManager,timerViewLeft,leftParams);
                // In full screen the touch region is the whole screen size from Utils, not the
                // 4K2K-adjusted size.
                TouchUtil.updateTimerTouchRegion(0,0,Utils.SCREEN_WIDTH,Utils.SCREEN_HEIGHT);
            }

            @Override
            public void outFullScreen() {
                TimerWindowManager.outFullScreen(windowManager,timerViewLeft,leftParams);
                TouchUtil.updateTimerTouchRegion(leftParams.x,leftParams.y,leftParams.x+timerViewExpandWidth,leftParams.y+timerViewExpandHeight);
            }
        });

        leftParams = new WindowManager.LayoutParams();
        // Start offset from the anchored corner; the right-side window uses the same dimensions
        // measured from the right edge.
        leftParams.x = context.getResources().getDimensionPixelSize(R.dimen.x300);//起始位置
        leftParams.y = context.getResources().getDimensionPixelSize(R.dimen.y100);//起始位置
        leftParams.gravity = Gravity.START | Gravity.TOP;
        // The measured size is only known after the first layout pass; the listener removes itself
        // so it runs only once.
        timerViewLeft.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                timerViewLeft.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                timerViewExpandWidth = timerViewLeft.getMeasuredWidth();
                timerViewExpandHeight = timerViewLeft.getMeasuredHeight();
                TouchUtil.updateTimerTouchRegion(leftParams.x,leftParams.y,leftParams.x+timerViewLeft.getMeasuredWidth(),leftParams.y+timerViewLeft.getMeasuredHeight());
            }
        });
        // The listener and layout params must be set before this call, since the window is shown
        // immediately.
        addWindowView(windowManager, leftParams, timerViewLeft);
    }

    /**
     * 添加计时器悬浮窗右边
     */
    public void addTimerViewRight(final Context context) {
        if(timerViewRight != null || timerViewLeft != null){
            return;
        }
        LogUtil.i(TAG, "===addTimerViewRight===");
        final WindowManager windowManager = getWindowManager(context);
        boolean enable4K2K = SystemPropertiesUtils.getBoolean(SystemPropertiesConstant.PERSIST_SYS_DISPLAY_4K2K, false);
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        if (enable4K2K) {
            width *= 2;
            height *= 2;
        }

        final int finalWidth = width;
        final int finalHeight = height;
        timerViewRight = new TimerView(context,false);
        timerViewRight.setListener(new TimerView.TimerViewListener() {
            @Override
            public void onTouchEvent(int dx, int dy) {
                int decorViewW = timerViewRight.getWidth();
                int decorViewH = timerViewRight.getHeight();

                int maxW = finalWidth - decorViewW;
                int maxH = finalHeight - decorViewH;

                int x = rightParams.x;
                int y = rightParams.y;

                // 窗口移动范围控制在屏幕内
                if (x >= 0 && x <= maxW) {
                    // With END gravity, x is the distance from the right edge, so a rightward drag
                    // (positive dx) must reduce x.
                    rightParams.x -= dx;
                } else if (x < 0) {
                    rightParams.x = 0;
                } else {
                    rightParams.x = maxW;
                }

                if (y >= 0 && y <= maxH) {
                    rightParams.y += dy;
                } else if (y < 0) {
                    rightParams.y = 0;
                } else {
                    rightParams.y = maxH;
                }
                windowManager.updateViewLayout(timerViewRight, rightParams);
                // The right-anchored x is turned into left-based bounds: with SCREEN_WIDTH 1920, x
                // 300 and width 400, the region spans 1220 to 1620.
                TouchUtil.updateTimerTouchRegion((Utils.SCREEN_WIDTH - (rightParams.x + timerViewRight.getMeasuredWidth())),rightParams.y,(Utils.SCREEN_WIDTH - rightParams.x),rightParams.y+timerViewRight.getMeasuredHeight());
            }

            @Override
            public void onClose() {
                rightParams.windowAnimations = R.style.timer_animation;
                windowManager.updateViewLayout(timerViewRight, rightParams);
                if(timerViewRight != null && timerViewRight.isAttachedToWindow()){
                    windowManager.removeView(timerViewRight);
                }
                timerViewRight = null;
                TouchUtil.removeTimerTouchRegion();
            }

            @Override
            public void minWindow(int dx , int dy) {
                if(timerViewRight != null && timerViewRight.isAttachedToWindow()){
                    windowManager.removeView(timerViewRight);
                }
                rightParams.y += dy;
                rightParams.windowAnimations = R.style.timer_animation_2;
                windowManager.addView(timerViewRight, rightParams);
                // Same right-edge conversion as in the drag handler, using the stored expanded
                // width and half the expanded height.
                TouchUtil.updateTimerTouchRegion((Utils.SCREEN_WIDTH - (rightParams.x + timerViewExpandWidth)),rightParams.y,(Utils.SCREEN_WIDTH - rightParams.x),(rightParams.y+timerViewExpandHeight/2));
            }

            @Override
            public void outMinWindow(int dx , int dy) {
                if(timerViewRight != null && timerViewRight.isAttachedToWindow()){
                    windowManager.removeView(timerViewRight);
                }
                rightParams.y -= dy;
                rightParams.windowAnimations = R.style.timer_animation_2;
                windowManager.addView(timerViewRight, rightParams);
                TouchUtil.updateTimerTouchRegion((Utils.SCREEN_WIDTH - (rightParams.x + timerViewExpandWidth)),rightParams.y,(Utils.SCREEN_WIDTH - rightParams.x),(rightParams.y+timerViewExpandHeight));
            }

            @Override
            public void fullScreen() {
                inFullScreen(windowManager,timerViewRight,rightParams);
                TouchUtil.updateTimerTouchRegion(0,0,Utils.SCREEN_WIDTH,Utils.SCREEN_HEIGHT);
            }

            @Override
            public void outFullScreen() {
                TimerWindowManager.outFullScreen(windowManager,timerViewRight,rightParams);
                TouchUtil.updateTimerTouchRegion((Utils.SCREEN_WIDTH - (rightParams.x + timerViewExpandWidth)),rightParams.y,(Utils.SCREEN_WIDTH - rightParams.x),(rightParams.y+timerViewExpandHeight));
            }
        });

        rightParams = new WindowManager.LayoutParams();
        rightParams.x = context.getResources().getDimensionPixelSize(R.dimen.x300);
        rightParams.y = context.getResources().getDimensionPixelSize(R.dimen.y100);
        rightParams.gravity = Gravity.END | Gravity.TOP;
        timerViewRight.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                timerViewRight.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                timerViewExpandWidth = timerViewRight.getMeasuredWidth();
                timerViewExpandHeight = timerViewRight.getMeasuredHeight();
                TouchUtil.updateTimerTouchRegion((Utils.SCREEN_WIDTH - (rightParams.x + timerViewExpandWidth)),rightParams.y,(Utils.SCREEN_WIDTH - rightParams.x),(rightParams.y+timerViewExpandHeight));
            }
        });
        addWindowView(windowManager, rightParams, timerViewRight);
    }

    /**
     * Passes the reset on to whichever timer view currently exists; it does nothing when none is
     * shown.
     */
    public void resetTitle(){
        if (timerViewLeft != null) {
            timerViewLeft.resetTitle();
        }
        if (timerViewRight != null) {
            timerViewRight.resetTitle();
        }
    }

    /**
     * Every timer window starts wrap-sized as a system alert overlay. It is not focusable and not
     * touch modal, so touches outside it reach the windows behind and key input is not taken.
     */
    private static void addWindowView(WindowManager windowManager, WindowManager.LayoutParams params, TimerView timerView){
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.windowAnimations = R.style.timer_animation;
        windowManager.addView(timerView, params);
    }

    /**
     * The window is re-added rather than updated so the new animation applies; x and y are kept,
     * so the same params can later restore the old spot.
     */
    private static void inFullScreen(WindowManager windowManager,TimerView timerView,WindowManager.LayoutParams params){
        if(timerView != null && timerView.isAttachedToWindow()){
            windowManager.removeView(timerView);
        }
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.windowAnimations = R.style.timer_animation_2;
        windowManager.addView(timerView, params);
    }

    /**
     * Only the size goes back to wrap content; x and y never changed in full screen, so the window
     * comes back where it was before.
     */
    private static void outFullScreen(WindowManager windowManager,TimerView timerView,WindowManager.LayoutParams params){
        if(timerView != null && timerView.isAttachedToWindow()){
            windowManager.removeView(timerView);
        }
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.windowAnimations = R.style.timer_animation_2;
        windowManager.addView(timerView, params);
    }

}
