/*
 * A floating stopwatch and countdown timer widget with three display modes: a normal window, a
 * 100-pixel-high minimized strip and a full-screen view. Ticks arrive as what==0 messages on the
 * handler given to TimerTaskUtils; each one runs changTimerText, which changes the start_ fields
 * and copies them into every picker set through setValues. While the timer runs, each touch
 * re-arms a five-second AUTO_WINDOW message, and when it fires the view shrinks to the minimized
 * strip; a single tap there restores it. The start, pause, reset and close buttons move the
 * userSet_, start_ and reset_ fields between each other, and TimerViewListener lets the host
 * window move, resize or remove the view.
 */
package com.talrarex.navisetting.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrarex.navisetting.R;
import com.talrarex.navisetting.common.utils.RingtoneUtils;
import com.talrarex.navisetting.controlpanel.common.widget.timer.NumberPickerView;
import com.talrarex.navisetting.utils.TimerTaskUtils;

public class TimerView  extends LinearLayout implements View.OnClickListener, NumberPickerView.OnValueChangeListener {
    private static final String TAG = "TimerView";
    //顺计时到了23时59分59秒就会停止，逆计时到了需手动停止
    private boolean timeEnd = false;
    //顺与倒计时
    private String flag = FLAG_COUNT_UP;
    //倒计时与顺计时Flag标志
    private static final String FLAG_COUNT_DOWN = "countDown", FLAG_COUNT_UP = "suitableTime";
    /**
     * Handler message code that triggers autoMinWindow; it is kept apart from tick message 0 so it
     * can be removed and re-sent on its own.
     */
    private static final int AUTO_WINDOW = 101;
    /**
     * Used only by onTouchEvent, and only in the full-screen and minimized modes, where a single
     * tap leaves that mode.
     */
    private final MyGestureDetector myGestureDetector;
    /**
     * Three copies of the clock: the plain pickers show the running time, the _full ones appear
     * only in full screen, and the _move ones let the user set the start time.
     */
    private NumberPickerView picker_hour_full, picker_hour, picker_hour_move,
            picker_minute, picker_minute_full, picker_minute_move,
            picker_seconds, picker_seconds_full, picker_seconds_move;
    private RelativeLayout full_screen_root, timer_root, top_layout;
    private LinearLayout picker_layout_1, bottom_layout, timer_cov_root;
    private TimerRootLayout picker_layout_2;
    private ImageView iv_close, iv_alarm, iv_screen, iv_pause, iv_reset, iv_start;
    private Handler handler;
    /**
     * Built with this view's handler, so it must be created after initHandler.
     */
    private TimerTaskUtils timerTaskUtils;
    private TimerViewListener timerViewListener;
    private RingtoneUtils ringtoneUtils;
    //判断用户是否已开始使用时间控件
    private boolean isStart = false;
    //判断控件是否暂停
    private boolean isPause = true;
    //判断控件是否为最小化窗口
    private boolean isMinWindow = false;
    //判断控件是否为全屏窗口
    private boolean isFullWindow = false;
    //判断控件是否显示暂停、清零、退出上面布局
    private boolean movePickerLayoutIsShow = false;
    /**
     * The value of movePickerLayoutIsShow just before the last showMovePickers or hideMovePickers
     * call; a tap out of the minimized strip uses it to reopen the editing pickers if they were
     * open before.
     */
    private boolean oldMovePickerLayoutIsShow = false;
    //判断用户是否使用过时间控件
    private boolean isFirstStart = true;
    private TextView tv_timerTitle;
    //判断控件窗口位置在屏幕左侧或右侧
    private final boolean isLeftSide;
    private final Context mContext;

    /**
     * Order matters: initView finds every child view before anything uses them, and initHandler
     * must run before TimerTaskUtils receives the handler.
     */
    public TimerView(Context context, boolean isLeftSide) {
        super(context);
        this.mContext = context;
        this.isLeftSide = isLeftSide;
        initView();
        initHandler();
        myGestureDetector = new MyGestureDetector(context);
        timerTaskUtils = new TimerTaskUtils(context, handler);
        //提示音工具类
        ringtoneUtils = new RingtoneUtils(context);
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // One tick. The null checks stop ticks after timeClose has released the
                    // pickers, and timeEnd stops the clock from moving once it has reached its
                    // limit.
                    case 0: {
                        if (picker_hour != null && picker_minute != null &&
                                picker_seconds != null) {
                            if (!timeEnd) {
                                changTimerText();
                            }
                        }
                        break;
                    }
                    // Sent five seconds after the last touch while the timer runs, and removed
                    // again whenever it is paused, goes full screen or is minimized.
                    case AUTO_WINDOW: {
                        autoMinWindow();
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Moves start_Hour, start_Minute and start_Seconds one second in the direction chosen by flag,
     * then shows the result on the pickers.
     */
    private void changTimerText() {
        switch (flag) {
            //逆计时
            case FLAG_COUNT_DOWN: {
                // Counting down, the end test runs after the decrement: from 0:00:01 the seconds
                // reach 0 and the alarm branch runs at once.
                start_Seconds--;
                if (start_Hour == 0 && start_Minute == 0 &&
                        start_Seconds == 0) {
                    start_Seconds = 0;
                    timeEnd = true;
                    Log.i(TAG, "====倒计时结束==");
                    timeEnd();
                    timePause();
                    // The blinking, red text and ringtone happen only if the user turned the alarm
                    // on. The alarm is then switched off and disabled until the pickers are
                    // changed again.
                    if (iv_alarm.isSelected()) {
                        setAlarmColor();
                        startAnimation();
                        startRingtone();
                    }
                    iv_alarm.setSelected(false);
                    iv_alarm.setEnabled(false);
                } else {
                    // Borrow step, for example 1:00:00 becomes seconds -1, which wraps to 59,
                    // minute -1, hour 0, minute 59, giving 0:59:59.
                    if (start_Seconds < 0) {
                        start_Seconds = 59;
                        start_Minute--;
                        if (start_Minute < 0) {
                            start_Hour--;
                            if (start_Hour < 0) {
                                start_Hour = 0;
                                start_Minute = 0;
                            } else {
                                start_Minute = 59;
                            }
                        }
                    }
                }
                setValues();
                break;
            }
            //顺计时
            case FLAG_COUNT_UP: {
                start_Seconds++;
                // Counting up stops at 23:59:59, the largest value the pickers allow, and then
                // always alarms, whatever the alarm button shows.
                if (start_Seconds == 59 && start_Minute == 59 && start_Hour == 23) {
                    start_Seconds = 59;
                    timeEnd = true;
                    Log.i(TAG, "====顺计时结束==");
                    timeEnd();
                    timePause();
                    setAlarmColor();
                    startAnimation();
                    startRingtone();
                    iv_alarm.setSelected(false);
                    iv_alarm.setEnabled(true);
                } else {
                    // Carry step, for example 0:00:59 plus one gives seconds 60, which wraps to 0
                    // and gives 0:01:00; if the hour goes past 23 it is held at 23:59.
                    if (start_Seconds > 59) {
                        start_Seconds = 0;
                        start_Minute++;
                        if (start_Minute > 59) {
                            start_Hour++;
                            if (start_Hour > 23) {
                                start_Hour = 23;
                                start_Minute = 59;
                            } else {
                                start_Minute = 0;
                            }
                        }
                    }
                }
                setValues();
                break;
            }
        }
    }

    /**
     * The full-screen pickers are updated only while full screen is visible; inFullScreen fills
     * them when that mode opens.
     */
    private void setValues() {
        picker_hour.setValue(start_Hour);
        picker_minute.setValue(start_Minute);
        picker_seconds.setValue(start_Seconds);
        picker_hour_move.setValue(start_Hour);
        picker_minute_move.setValue(start_Minute);
        picker_seconds_move.setValue(start_Seconds);
        if (isFullWindow) {
            picker_hour_full.setValue(start_Hour);
            picker_minute_full.setValue(start_Minute);
            picker_seconds_full.setValue(start_Seconds);
        }
    }

    private void initView() {
        flag = FLAG_COUNT_UP;
        inflate(mContext, R.layout.timer_view, this);
        timer_root = (RelativeLayout) findViewById(R.id.timer_root);
        top_layout = (RelativeLayout) findViewById(R.id.top_layout);
        tv_timerTitle = (TextView) findViewById(R.id.tv_timerTitle);
        bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
        full_screen_root = (RelativeLayout) findViewById(R.id.full_screen_root);
        timer_cov_root = (LinearLayout) findViewById(R.id.timer_cov_root);
        picker_layout_1 = (LinearLayout) findViewById(R.id.picker_layout_1);
        picker_layout_2 = (TimerRootLayout) findViewById(R.id.picker_layout_2);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_alarm = (ImageView) findViewById(R.id.iv_alarm);
        iv_pause = (ImageView) findViewById(R.id.iv_pause);
        iv_reset = (ImageView) findViewById(R.id.iv_reset);
        iv_start = (ImageView) findViewById(R.id.iv_start);
        iv_screen = (ImageView) findViewById(R.id.iv_screen);
        picker_hour = (NumberPickerView) findViewById(R.id.picker_hour);
        picker_minute = (NumberPickerView) findViewById(R.id.picker_minute);
        picker_seconds = (NumberPickerView) findViewById(R.id.picker_seconds);
        picker_hour_full = (NumberPickerView) findViewById (R.id.picker_hour_full);
        picker_minute_full = (NumberPickerView) findViewById (R.id.picker_minute_full);
        picker_seconds_full = (NumberPickerView) findViewById (R.id.picker_seconds_full);
        picker_hour_move = (NumberPickerView) findViewById(R.id.picker_hour_move);
        picker_minute_move = (NumberPickerView) findViewById(R.id.picker_minute_move);
        picker_seconds_move = (NumberPickerView) findViewById(R.id.picker_seconds_move);
        //初次进入，显示暂停、清零、退出上面布局
        showMovePickers();
        // The timer has not started yet, so only start and close can be used. Alarm and reset are
        // enabled later by onValueChange when the set time differs from zero or from the reset
        // value.
        iv_pause.setEnabled(false);
        iv_screen.setEnabled(false);
        iv_alarm.setEnabled(false);
        iv_reset.setEnabled(false);
        iv_pause.setVisibility(View.INVISIBLE);
        iv_pause.setOnClickListener(this);
        iv_reset.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        iv_alarm.setOnClickListener(this);
        iv_start.setOnClickListener(this);
        iv_screen.setOnClickListener(this);
        // These containers have no case of their own in onClick; setting the listener makes them
        // clickable, so they consume taps instead of passing them down.
        full_screen_root.setOnClickListener(this);
        timer_cov_root.setOnClickListener(this);
        picker_hour_move.setOnValueChangedListener(this);
        picker_minute_move.setOnValueChangedListener(this);
        picker_seconds_move.setOnValueChangedListener(this);
        picker_layout_2.setOnClickListener(this);
        picker_layout_2.setTouchFlingListenner(new TimerRootLayout.TouchFlingListenner() {
            @Override
            public void onFling(int tranX, int tranY) {
                // Dragging the editing pickers moves the window only in the normal mode and only
                // while they are shown.
                if (!isFullWindow && !isMinWindow) {
                    if (movePickerLayoutIsShow) {
                        if (timerViewListener != null) {
                            timerViewListener.onTouchEvent(
                                    tranX, tranY);
                        }
                    }
                }
            }
        });

        // 设置数据和最小值
        picker_hour.setMinValue(0);
        // 设置数据和最大值
        picker_hour.setMaxValue(23);
        // 设置显示值
        picker_hour.setValue(0);
        picker_minute.setMinValue(0);
        picker_minute.setMaxValue(59);
        picker_minute.setValue(0);
        picker_seconds.setMinValue(0);
        picker_seconds.setMaxValue(59);
        picker_seconds.setValue(0);

        picker_hour_full.setMinValue(0);
        picker_hour_full.setMaxValue(23);
        picker_hour_full.setValue(0);
        picker_minute_full.setMinValue(0);
        picker_minute_full.setMaxValue(59);
        picker_minute_full.setValue(0);
        picker_seconds_full.setMinValue(0);
        picker_seconds_full.setMaxValue(59);
        picker_seconds_full.setValue(0);

        picker_hour_move.setMinValue(0);
        picker_hour_move.setMaxValue(23);
        picker_hour_move.setValue(0);
        picker_minute_move.setMinValue(0);
        picker_minute_move.setMaxValue(59);
        picker_minute_move.setValue(0);
        picker_seconds_move.setMinValue(0);
        picker_seconds_move.setMaxValue(59);
        picker_seconds_move.setValue(0);
    }

    private void showMovePickers() {
        // Saved before the change, so a second call with no effect still records the current
        // state.
        oldMovePickerLayoutIsShow = movePickerLayoutIsShow;
        if (!movePickerLayoutIsShow) {
            picker_layout_1.setVisibility(View.INVISIBLE);
            picker_layout_2.setVisibility(View.VISIBLE);
            timer_cov_root.setVisibility(View.GONE);
            movePickerLayoutIsShow = true;
        }
    }

    /**
     * Shows the plain time pickers and the cover layout in place of the editing pickers; it runs
     * on start and when the view is minimized.
     */
    private void hideMovePickers() {
        oldMovePickerLayoutIsShow = movePickerLayoutIsShow;
        if (movePickerLayoutIsShow) {
            picker_layout_1.setVisibility(View.VISIBLE);
            picker_layout_2.setVisibility(View.INVISIBLE);
            timer_cov_root.setVisibility(View.VISIBLE);
            movePickerLayoutIsShow = false;
        }
    }

    public void setListener(TimerViewListener timerViewListener) {
        this.timerViewListener = timerViewListener;
    }

    /**
     * Runs before any child gets the event. Touching after the end silences the alarm, and the
     * blinking is cleared only if the text was still red, so it is cleared once per alarm.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (timeEnd) {
            clearRingtone();
            if (clearAlarmColor()) {
                clearViewAnimation();
            }
        }
        // In full screen any touch returns to the normal window before being passed on.
        if (isFullWindow) {
            outFullScreen();
            return super.dispatchTouchEvent(ev);
        } else {
            // Minimized, the view handles the touch itself for dragging and tap detection, and
            // returns false so children receive nothing.
            if (isMinWindow) {
                onTouchEvent(ev);
            } else {
                // Each touch in the normal window pushes back the automatic minimize by five
                // seconds; with the editing pickers hidden, the touch also drags the window.
                sendMessages();
                if (!movePickerLayoutIsShow) {
                    onTouchEvent(ev);
                }
            }
            if (!isMinWindow) {
                return super.dispatchTouchEvent(ev);
            } else {
                return false;
            }
        }
    }

    /**
     * Turns raw finger movement into incremental window offsets for the listener; the gesture
     * detector is fed only in the full-screen and minimized modes, for single taps.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        if (isFullWindow) {
            myGestureDetector.onTouchEvent(event);
            result = super.onTouchEvent(event);
        } else {
            if (isMinWindow) {
                myGestureDetector.onTouchEvent(event);
            }
            final int action = event.getAction();
            final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                    >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            switch (action) {
                // Returning true for the down event is what makes the view receive the move events
                // that follow; the raw screen position is the starting point.
                case MotionEvent.ACTION_DOWN: {
                    result = true;
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    return result;
                }
                // Only pointer id 0 drags, so a second finger does not make the window jump.
                case MotionEvent.ACTION_MOVE: {
                    int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == 0) {
                        nowX = event.getRawX();
                        nowY = event.getRawY();
                        // The offset is measured from the last event, not from the down event, for
                        // example lastX 100 and nowX 112 sends tranX 12; the host adds each offset
                        // to the window position.
                        tranX = nowX - lastX;
                        tranY = nowY - lastY;
                        if (timerViewListener != null) {
                            timerViewListener.onTouchEvent(
                                    (int) tranX, (int) tranY);
                        }
                        lastX = nowX;
                        lastY = nowY;
                    }
                    break;
                }
                // Extra-finger events are consumed here so that they never reach the base class
                // handler.
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP: {
                    return true;
                }
            }
            result = super.onTouchEvent(event);
        }
        return result;
    }

    /**
     * Raw screen coordinates of the drag; last holds the previous event's position, now the
     * current one and tran the difference sent to the listener.
     */
    private float nowX;
    private float nowY;
    private float tranX;
    private float tranY;
    private float lastX;
    private float lastY;

    /**
     * Button taps go to the time methods; the alarm button only switches its selected state, which
     * changeTimerText reads when a countdown ends.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close: {
                timeClose();
                break;
            }
            case R.id.iv_alarm: {
                iv_alarm.setSelected(!iv_alarm.isSelected());
                break;
            }
            case R.id.iv_reset: {
                timeReset();
                break;
            }
            case R.id.iv_pause: {
                timePause();
                break;
            }
            case R.id.iv_start: {
                timeStart();
                break;
            }
            case R.id.iv_screen: {
                inFullScreen();
                break;
            }
            default:
        }
    }

    /**
     * The pending auto-minimize is removed so the full-screen view never shrinks; the full-screen
     * pickers get the current time because setValues skipped them while hidden.
     */
    private void inFullScreen() {
        if (handler != null) {
            timer_root.setVisibility(View.GONE);
            full_screen_root.setVisibility(View.VISIBLE);
            isFullWindow = true;
            removeMessages();
            if (isFullWindow) {
                picker_hour_full.setValue(start_Hour);
                picker_minute_full.setValue(start_Minute);
                picker_seconds_full.setValue(start_Seconds);
            }
            timerViewListener.fullScreen();
        }
    }

    /****
     * 设置控件自动最小化窗口
     */
    private void autoMinWindow() {
        // Shrinks the window to a 100-pixel-high strip with only the time, and tells the listener
        // the top bar height as a reference value for the resize.
        if (top_layout != null && bottom_layout != null) {
            top_layout.setVisibility(View.GONE);
            bottom_layout.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = timer_root.getLayoutParams();
            Log.i(TAG, "width:" + layoutParams.width + " height:" + layoutParams.height);
            layoutParams.height = 100;
            timer_root.setLayoutParams(layoutParams);
            if (timerViewListener != null) {
                // When the view is minimized before the first start with the editing pickers open,
                // the plain pickers have not yet received the set time, so it is copied over
                // before they become visible.
                if (movePickerLayoutIsShow) {
                    if (isFirstStart) {
                        picker_hour.setValue(userSet_Hour);
                        picker_seconds.setValue(userSet_Seconds);
                        picker_minute.setValue(userSet_Minute);
                    }
                }
                // The picker state is saved into oldMovePickerLayoutIsShow here, so a tap that
                // restores the window can reopen the editing pickers.
                hideMovePickers();
                removeMessages();
                //控件高度回调，提供参考值
                timerViewListener.minWindow(0, top_layout.getHeight());
            }
            isMinWindow = true;
        }
    }

    //用户初始化控件时的时间值
    private int userSet_Hour, userSet_Minute, userSet_Seconds;
    //开始暂停时记录控件时间值
    private int start_Hour, start_Minute, start_Seconds;
    //重置时记录控件时间值
    private int reset_Hour, reset_Minute, reset_Seconds;

    // 执行过程中监听数值改变
    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
        Log.i(TAG, "====oldv:" + oldVal + " ===newv:" + newVal);
        // Only the _move pickers have this listener, so userSet_ always holds what the user
        // dialed.
        if (picker == picker_hour_move) {
            userSet_Hour = newVal;
        } else if (picker == picker_minute_move) {
            userSet_Minute = newVal;
        } else if (picker == picker_seconds_move) {
            userSet_Seconds = newVal;
        }
        // Posted to the handler so the buttons update after the picker's own change handling.
        // Example: reset values 0:05:00 and a dialed 0:05:00 disable reset, and 0:00:00 disables
        // the alarm.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //如果时间值与重置值相等时，重置按钮不能点击
                    iv_reset.setEnabled(
                            !(reset_Hour == userSet_Hour &&
                                    reset_Seconds == userSet_Seconds &&
                                    reset_Minute == userSet_Minute));
                    //用户设置控件的时间不为0时，闹拎按钮这个才能点击
                    iv_alarm.setEnabled(
                            !(userSet_Hour == 0 && userSet_Seconds == 0 && userSet_Minute == 0));
                }
            });
        }
    }

    /**
     * Fades the visible time digits between 10% and 100% opacity every 250 ms and back, repeating
     * until clearViewAnimation runs.
     */
    private void startAnimation() {
        final AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(250);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        if (isFullWindow) {
            picker_hour_full.startAnimation(alphaAnimation);
            picker_minute_full.startAnimation(alphaAnimation);
            picker_seconds_full.startAnimation(alphaAnimation);
        } else {
            picker_hour.startAnimation(alphaAnimation);
            picker_minute.startAnimation(alphaAnimation);
            picker_seconds.startAnimation(alphaAnimation);
        }
    }

    /**
     * All six time pickers are cleared, whichever set was blinking.
     */
    private void clearViewAnimation() {
        picker_minute.clearAnimation();
        picker_seconds.clearAnimation();
        picker_hour.clearAnimation();
        picker_minute_full.clearAnimation();
        picker_seconds_full.clearAnimation();
        picker_hour_full.clearAnimation();
    }

    private void setAlarmColor() {
        picker_minute.setSelectedTextColor(Color.RED);
        picker_seconds.setSelectedTextColor(Color.RED);
        picker_hour.setSelectedTextColor(Color.RED);
        picker_minute_full.setSelectedTextColor(Color.RED);
        picker_seconds_full.setSelectedTextColor(Color.RED);
        picker_hour_full.setSelectedTextColor(Color.RED);
    }

    /**
     * Returns true only when the text was not white and has been reset, which tells
     * dispatchTouchEvent there is a blink to stop.
     */
    private boolean clearAlarmColor() {
        if (picker_hour.getSelectedTextColor() != Color.WHITE) {
            picker_minute.setSelectedTextColor(Color.WHITE);
            picker_seconds.setSelectedTextColor(Color.WHITE);
            picker_hour.setSelectedTextColor(Color.WHITE);
            picker_minute_full.setSelectedTextColor(Color.WHITE);
            picker_seconds_full.setSelectedTextColor(Color.WHITE);
            picker_hour_full.setSelectedTextColor(Color.WHITE);
            return true;
        }
        return false;
    }

    private void startRingtone() {
        if (ringtoneUtils != null) {
            ringtoneUtils.start();
        }
    }

    private void clearRingtone() {
        if (ringtoneUtils != null) {
            ringtoneUtils.stop();
        }
    }

    /****
     * 顺计时或倒计时结束时，会调用该方法
     */
    private void timeEnd() {
        // The reached time becomes the new set time and isFirstStart makes timeStart reload it.
        // After a countdown reaches 0:00:00 the next start therefore counts up from zero.
        isFirstStart = true;
        //重置数据
        userSet_Hour = start_Hour;
        userSet_Minute = start_Minute;
        userSet_Seconds = start_Seconds;
    }

    /****
     * 开始按钮单击事件
     */
    private void timeStart() {
        // isStart must be true before sendMessages, which arms the auto-minimize only for a
        // running timer.
        isStart = true;
        isPause = false;
        sendMessages();
        //重置时用到的记录值
        reset_Hour = userSet_Hour;
        reset_Minute = userSet_Minute;
        reset_Seconds = userSet_Seconds;
        // The mode comes from the dialed time: all zero counts up from 0:00:00, and any other
        // value counts down to zero.
        if (userSet_Hour == 0 && userSet_Seconds == 0 && userSet_Minute == 0) {
            flag = FLAG_COUNT_UP;
        } else {
            flag = FLAG_COUNT_DOWN;
        }
        // Only a fresh start loads the dialed time; after a pause, start_ is kept so the clock
        // resumes where it stopped.
        if (isFirstStart) {
            Log.i(TAG, "userSet_Hour:" + userSet_Hour + " userSet_Minute:" +
                    userSet_Minute + " userSet_Seconds:" + userSet_Seconds);
            start_Hour = userSet_Hour;
            start_Minute = userSet_Minute;
            start_Seconds = userSet_Seconds;
            isFirstStart = false;
        }
        //更新选择器上的值
        setValues();
        // Starting the ticks that arrive as message 0 is left to TimerTaskUtils.
        if (timerTaskUtils != null) {
            timerTaskUtils.startTimer();
        }
        // Cleared after a previous end so that ticks and end-of-time touch handling work again.
        timeEnd = false;
        //隐藏暂停、清零、退出上面布局
        hideMovePickers();
        iv_reset.setEnabled(true);
        iv_start.setVisibility(View.INVISIBLE);
        iv_start.setEnabled(false);
        iv_pause.setVisibility(View.VISIBLE);
        iv_pause.setEnabled(true);
        iv_screen.setEnabled(true);
    }

    /****
     * 暂停按钮单击事件
     */
    private void timePause() {
        // Pausing also cancels the auto-minimize, because sendMessages will not arm it again until
        // isStart is true.
        isStart = false;
        isPause = true;
        removeMessages();
        iv_pause.setVisibility(View.INVISIBLE);
        iv_pause.setEnabled(false);
        iv_start.setVisibility(View.VISIBLE);
        iv_start.setEnabled(true);
        iv_screen.setEnabled(false);
        if (timerTaskUtils != null) {
            timerTaskUtils.pauseTimer();
        }
    }

    /****
     * 关闭按钮单击事件
     */
    private void timeClose() {
        // Tells the timer helper and the host first, then drops the handler so later sendMessages
        // and removeMessages calls do nothing, then releases the ringtone and the pickers that the
        // tick handler checks.
        if (timerTaskUtils != null) {
            timerTaskUtils.onClose();
        }
        if (timerViewListener != null) {
            timerViewListener.onClose();
        }
        if (handler != null) {
            removeMessages();
            handler = null;
        }
        if (ringtoneUtils != null) {
            ringtoneUtils.close();
            ringtoneUtils = null;
        }
        //释放选择器引用
        picker_hour = null;
        picker_minute = null;
        picker_seconds = null;
    }

    /****
     * 重置按钮单击事件
     */
    private void timeReset() {
        // Pauses first so no tick changes the time while the saved values are being restored.
        timePause();
        iv_alarm.setSelected(false);
        // The alarm can be chosen only for a countdown; a count-up always alarms at its limit.
        iv_alarm.setEnabled(FLAG_COUNT_DOWN.equals(flag));
        iv_reset.setEnabled(false);
        // Restores the time saved by the last timeStart into the plain and editing pickers and
        // into userSet_, and isFirstStart makes the next start begin again from that time.
        isFirstStart = true;
        if (timerTaskUtils != null) {
            timerTaskUtils.resetTimer();
        }
        //更新选择器的值
        picker_minute.setValue(reset_Minute);
        picker_hour.setValue(reset_Hour);
        picker_seconds.setValue(reset_Seconds);
        picker_minute_move.setValue(reset_Minute);
        picker_hour_move.setValue(reset_Hour);
        picker_seconds_move.setValue(reset_Seconds);
        //用户所设置的时间值也更新
        userSet_Hour = reset_Hour;
        userSet_Minute = reset_Minute;
        userSet_Seconds = reset_Seconds;
        Log.i(TAG, "reset_Hour:" + reset_Hour + " reset_Minute:" + reset_Minute +
                " reset_Seconds:" + reset_Seconds);
        //显示暂停、清零、退出上面布局
        showMovePickers();
    }

    /**
     * Returns from full screen to the normal window and re-arms the auto-minimize, which
     * inFullScreen had removed.
     */
    private void outFullScreen() {
        Log.i(TAG, "==========outFullScreen==");
        if (isFullWindow && handler != null) {
            timer_root.setVisibility(View.VISIBLE);
            full_screen_root.setVisibility(View.GONE);
            timerViewListener.outFullScreen();
            isFullWindow = false;
            sendMessages();
        }
    }

    /**
     * Removing before sending leaves at most one pending auto-minimize, so it fires five seconds
     * (5000 ms) after the latest touch.
     */
    private void sendMessages() {
        if (handler != null && isStart) {
            handler.removeMessages(AUTO_WINDOW);
            handler.sendEmptyMessageDelayed(AUTO_WINDOW, 1000 * 5);
        }
    }

    private void removeMessages() {
        if (handler != null) {
            handler.removeMessages(AUTO_WINDOW);
        }
    }

    /**
     * Loads the title text from resources again, for example after the system language changes.
     */
    public void resetTitle() {
        if (tv_timerTitle != null) {
            tv_timerTitle.setText(mContext.getResources().getString(R.string.timer_str));
        }
    }

    /**
     * Only onSingleTapUp acts; the other callbacks return false so no other gesture is taken.
     */
    class MyGestureDetector extends GestureDetector {
        public MyGestureDetector(Context context) {
            this(context, new OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {

                }

                // Minimized, a tap restores the 206-pixel height, both bars and, if they were open
                // before, the editing pickers; otherwise the tap leaves full screen, which does
                // nothing when not in full screen.
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    Log.i(TAG, "==========onSingleTapUp=======");
                    if (isMinWindow) {
                        top_layout.setVisibility(View.VISIBLE);
                        bottom_layout.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams layoutParams = timer_root.getLayoutParams();
                        layoutParams.height = 206;
                        timer_root.setLayoutParams(layoutParams);
                        if (oldMovePickerLayoutIsShow) {
                            showMovePickers();
                        }
                        if (timerViewListener != null) {
                            timerViewListener.outMinWindow(0, top_layout.getHeight ());
                        }
                        isMinWindow = false;
                        sendMessages();
                    } else {
                        outFullScreen();
                    }
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }
            });
        }

        /**
         * Passes the listener built by the one-argument constructor to GestureDetector.
         */
        public MyGestureDetector(Context context, OnGestureListener listener) {
            super(context, listener);
        }
    }

    /**
     * Implemented by the host window: onTouchEvent gives incremental drag offsets in pixels, and
     * the other callbacks report closing and changes of display mode.
     */
    public interface TimerViewListener {
        void onTouchEvent(int tranX, int tranY);

        void onClose();

        void fullScreen();

        void outFullScreen();

        /**
         * Both resize callbacks pass 0 and the top bar height as reference values.
         */
        void minWindow(int x, int y);

        void outMinWindow(int x, int y);
    }
}
