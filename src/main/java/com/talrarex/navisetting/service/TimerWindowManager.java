/*
 * Lazy singleton that shows one floating countdown window at a time, anchored to either the
 * top-left or the top-right of the screen. It moves, animates, resizes and closes that window in
 * response to callbacks from its TimerView. Each add method builds the view and wires a listener
 * that edits that side's LayoutParams and pushes them through the shared WindowManager. It then
 * adds the window at wrap-content size. Closing clears the view field, and that is what allows
 * either side to be opened again.
 */
package com.talrarex.navisetting.service;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.talrarex.navisetting.R;
import com.talrarex.navisetting.view.TimerView;

public class TimerWindowManager {
    private static final String TAG = "TimerWindowManager";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static TimerWindowManager timerWindowManager;
    /**
     * Cached from the first context passed in; contexts passed on later calls are not consulted.
     */
    private WindowManager mWindowManager;

    private TimerView timerViewLeft;
    private TimerView timerViewRight;

    /**
     * Fields because the listener callbacks change these same objects and hand them back to the
     * WindowManager; each add call replaces them.
     */
    private WindowManager.LayoutParams leftParams;
    private WindowManager.LayoutParams rightParams;

    private TimerWindowManager() {

    }

    /**
     * 单例模式
     *
     * @return TimerWindowManager实例
     */
    public static TimerWindowManager getInstance() {

        if (timerWindowManager == null) {
            timerWindowManager = new TimerWindowManager();
        }
        return timerWindowManager;
    }

    /**
     * 得到WindowManager对象
     *
     * @param context 应用上下文
     * @return WindowManager对象
     */
    private WindowManager getWindowManager(Context context) {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    /**
     * 显示倒计时左侧悬浮窗
     *
     * @param context 应用上下文
     */
    public void addTimerViewLeft(Context context) {

        // Both fields must be null: while either side's timer is showing, neither add method does
        // anything.
        if (timerViewLeft == null && timerViewRight == null) {

            Log.i(TAG, "===addTimerViewLeft===");

            final WindowManager windowManager = getWindowManager(context);

            // Screen size is captured once here and reused by every later drag on this window.
            final int width = windowManager.getDefaultDisplay().getWidth();
            final int height = windowManager.getDefaultDisplay().getHeight();

            timerViewLeft = new TimerView(context, true);
            timerViewLeft.setListener(new TimerView.TimerViewListener() {

                @Override
                public void onTouchEvent(int x, int y) {

                    // The drag bounds are the largest x and y that still keep the whole view on
                    // screen. For example, with a width of 1920 and a 400 px view, widthchazhi is
                    // 1520.
                    int wviewLeft = timerViewLeft.getWidth();
                    int hviewLeft = timerViewLeft.getHeight();

                    int widthchazhi = width - wviewLeft;
                    int heightchazhi = height - hviewLeft;

                    int xvalue = leftParams.x;
                    int yvalue = leftParams.y;

                    // The range check tests the position before this move. At x=1500, a move of 50
                    // gives 1550; the next event finds 1550 above 1520 and snaps x to 1520. A
                    // negative position snaps to 0 in the same way.
                    if (xvalue >= 0 && xvalue <= widthchazhi) {
                        leftParams.x += x;
                    } else if (xvalue < 0) {
                        leftParams.x = 0;
                    } else {
                        leftParams.x = widthchazhi;
                    }

                    if (yvalue >= 0 && yvalue <= heightchazhi) {
                        leftParams.y += y;
                    } else if (yvalue < 0) {
                        leftParams.y = 0;
                    } else {
                        leftParams.y = heightchazhi;
                    }

                    windowManager.updateViewLayout(timerViewLeft, leftParams);
                }

                @Override
                public void onClose() {
                    // The close animation is set and pushed with updateViewLayout before
                    // removeView, so the removal uses it. Nulling the field lets a timer window be
                    // added again.
                    leftParams.windowAnimations = R.style.timer_animation;
                    windowManager.updateViewLayout(timerViewLeft, leftParams);
                    windowManager.removeView(timerViewLeft);
                    timerViewLeft = null;
                }

                @Override
                public void minWindow(int chazhix, int chazhiy) {
                    // Minimizing re-adds the window with y moved down by chazhiy, using the second
                    // animation style. outMinWindow subtracts the same amount, so a matching pair
                    // returns y to where it was. chazhix is not used.
                    windowManager.removeView(timerViewLeft);
                    leftParams.y += chazhiy;
                    leftParams.windowAnimations = R.style.timer_animation_2;
                    windowManager.addView(timerViewLeft, leftParams);
                }

                @Override
                public void outMinWindow(int chazhix, int chazhiy) {
                    windowManager.removeView(timerViewLeft);
                    leftParams.y -= chazhiy;
                    leftParams.windowAnimations = R.style.timer_animation_2;
                    windowManager.addView(timerViewLeft, leftParams);
                }

                @Override
                public void fullScreen() {
                    inFullScreen(windowManager, timerViewLeft, leftParams);
                }

                @Override
                public void outFullScreen() {
                    // Qualified because the listener's own outFullScreen method would otherwise
                    // hide the static helper of the same name, and the call would not compile.
                    TimerWindowManager.outFullScreen(windowManager, timerViewLeft, leftParams);
                }

            });

            leftParams = new WindowManager.LayoutParams();
            // Initial offset: 300 px from the left edge and 100 px from the top.
            leftParams.x = 300;
            leftParams.y = 100;
            leftParams.gravity = Gravity.LEFT | Gravity.TOP;
            addWindowView(windowManager, leftParams, timerViewLeft);
        }
    }

    /**
     * 显示倒计时右侧悬浮窗
     *
     * @param context 应用上下文
     */
    public void addTimerViewRight(Context context) {

        if (timerViewRight == null && timerViewLeft == null) {
            Log.i(TAG, "===addTimerViewRight===");

            final WindowManager windowManager = getWindowManager(context);

            final int width = windowManager.getDefaultDisplay().getWidth();
            final int height = windowManager.getDefaultDisplay().getHeight();

            timerViewRight = new TimerView(context, false);
            timerViewRight.setListener(new TimerView.TimerViewListener() {

                @Override
                public void onTouchEvent(int x, int y) {

                    int wviewRight = timerViewRight.getWidth();
                    int hviewRight = timerViewRight.getHeight();

                    int widthchazhi = width - wviewRight;
                    int heightchazhi = height - hviewRight;

                    int xvalue = rightParams.x;
                    int yvalue = rightParams.y;

                    // With RIGHT gravity, x is measured from the right edge, so a rightward drag
                    // (positive x) has to shrink the offset. That is why this side subtracts x,
                    // unlike the left window.
                    if (xvalue >= 0 && xvalue <= widthchazhi) {
                        rightParams.x -= x;
                    } else if (xvalue < 0) {
                        rightParams.x = 0;
                    } else {
                        rightParams.x = widthchazhi;
                    }
                    if (yvalue >= 0 && yvalue <= heightchazhi) {
                        rightParams.y += y;
                    } else if (yvalue < 0) {
                        rightParams.y = 0;
                    } else {
                        rightParams.y = heightchazhi;
                    }

                    windowManager.updateViewLayout(timerViewRight, rightParams);
                }

                @Override
                public void onClose() {
                    // Same close sequence as the left window; nulling timerViewRight is what lets
                    // either add method run again.
                    rightParams.windowAnimations = R.style.timer_animation;
                    windowManager.updateViewLayout(timerViewRight, rightParams);
                    windowManager.removeView(timerViewRight);
                    timerViewRight = null;
                }

                @Override
                public void minWindow(int chazhix, int chazhiy) {
                    windowManager.removeView(timerViewRight);
                    rightParams.y += chazhiy;
                    rightParams.windowAnimations = R.style.timer_animation_2;
                    windowManager.addView(timerViewRight, rightParams);
                }

                @Override
                public void outMinWindow(int chazhix, int chazhiy) {
                    windowManager.removeView(timerViewRight);
                    rightParams.y -= chazhiy;
                    rightParams.windowAnimations = R.style.timer_animation_2;
                    windowManager.addView(timerViewRight, rightParams);
                }

                @Override
                public void fullScreen() {
                    inFullScreen(windowManager, timerViewRight, rightParams);
                }

                @Override
                public void outFullScreen() {
                    TimerWindowManager.outFullScreen(windowManager, timerViewRight, rightParams);
                }
            });

            rightParams = new WindowManager.LayoutParams();
            // 300 px in from the right edge and 100 px from the top, mirroring the left window.
            rightParams.x = 300;
            rightParams.y = 100;
            rightParams.gravity = Gravity.RIGHT | Gravity.TOP;
            addWindowView(windowManager, rightParams, timerViewRight);
        }
    }

    /**
     * 重置倒计时标题
     */
    public void resetTitle() {
        // Each side is checked on its own; with no window shown this does nothing.
        if (timerViewLeft != null) {
            timerViewLeft.resetTitle();
        }
        if (timerViewRight != null) {
            timerViewRight.resetTitle();
        }
    }

    /**
     * 添加window窗体
     */
    private static void addWindowView(WindowManager windowManager,
                                      WindowManager.LayoutParams params, TimerView view) {
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // TYPE_SYSTEM_ALERT needs the overlay permission. FLAG_NOT_FOCUSABLE leaves key input with
        // the app below, and FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the
        // windows behind it.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;  //设置悬浮窗的Type属性
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // Initial animation; the resize and minimize paths swap in timer_animation_2 for their
        // re-adds.
        params.windowAnimations = R.style.timer_animation;
        windowManager.addView(view, params);
    }

    /**
     * 进入全屏
     */
    private static void inFullScreen(WindowManager windowManager, TimerView view,
                                     WindowManager.LayoutParams params) {
        // Full screen is done by removing the window and adding it again at MATCH_PARENT size. The
        // x and y offsets are left alone so outFullScreen can return to the dragged position.
        windowManager.removeView(view);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.windowAnimations = R.style.timer_animation_2;
        windowManager.addView(view, params);
    }

    /**
     * 退出全屏
     */
    private static void outFullScreen(WindowManager windowManager, TimerView view,
                                      WindowManager.LayoutParams params) {
        // Only size and animation change, so the window comes back at wrap-content size where it
        // was before entering full screen.
        windowManager.removeView(view);
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.windowAnimations = R.style.timer_animation_2;
        windowManager.addView(view, params);
    }
}
