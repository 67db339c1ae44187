/*
 * Implements a floating timer widget that counts up from zero, or down from a time picked on wheel
 * pickers, and can collapse to a small strip or expand to full screen. Ticks arrive as what-0
 * messages on the handler that is passed to TimerTaskUtils. On each tick, changTimerText advances
 * start_Hour, start_Minute and start_Seconds, and setValues copies them into the picker sets.
 * Three picker sets share that time: the setting pickers the user turns, the main display pickers
 * and the full-screen pickers. While a run is going, touches reschedule an AUTO_WINDOW message
 * that collapses the view five seconds after the last touch, and drag deltas and window changes go
 * out through TimerViewListener.
 */
package com.talrarex.navisetting.controlpanel.common.widget.timer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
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
import com.talrarex.navisetting.common.constant.SystemPropertiesConstant;
import com.talrarex.navisetting.common.utils.LogUtil;
import com.talrarex.navisetting.common.utils.RingtoneUtils;
import com.talrarex.navisetting.common.utils.SystemPropertiesUtils;
import com.talrarex.navisetting.common.utils.TimerTaskUtils;

/**
 * Acts as its own click and picker-change listener, so onClick gets events from every registered
 * view and onValueChange gets events from the three setting pickers.
 */
public class TimerView extends LinearLayout implements View.OnClickListener, NumberPickerView.OnValueChangeListener {

    private static final String TAG = "TimerView";
    /**
     * Message id for the delayed auto-collapse; tick messages use what 0 instead.
     */
    private final static int AUTO_WINDOW = 101;
    /**
     * Counting-mode values stored in flag; timeStart picks one based on whether the set time is
     * all zero.
     */
    private static final String FLAG_COUNT_DOWN = "countDown";
    private static final String FLAG_COUNT_UP = "suitableTime";
    private final Context mContext;
    private final TimerTaskUtils timerTaskUtils;
    private TimerViewListener timerViewListener;
    /**
     * Main display pickers; timeClose sets them to null, and the tick handler checks for that
     * before updating.
     */
    private NumberPickerView picker_hour, picker_minute, picker_seconds;
    private LinearLayout pickerLayout1;
    private TimerRootLayout pickerLayout2;
    /**
     * Raw screen coordinates of the previous and current move events and their difference, used to
     * stream drag deltas to the listener.
     */
    private float nowY;
    private float nowX;
    private float lastY;
    private float lastX;
    private float tranY;
    private float tranX;
    private final boolean isLeftSide;
    private LinearLayout timerCovRoot;
    private RingtoneUtils ringtoneUtils;
    /**
     * Set when a run reaches its limit; it stops ticks from changing the final time and makes the
     * next touch silence the alarm.
     */
    private boolean timeEnd = false;
    private ImageView iv_close, iv_alarm, iv_pause, iv_reset, iv_start, iv_screen;
    /**
     * isStart gates sendMessages, so the auto-collapse is only scheduled while counting.
     */
    private boolean isStart = false;
    private boolean isPause = true;
    private RelativeLayout timer_root, topLayout;
    private LinearLayout bottomLayout;
    private RelativeLayout full_screen_root;
    private NumberPickerView picker_hour_full, picker_minute_full, picker_seconds_full;
    private NumberPickerView pickerHourMove, pickerMinuteMove, pickerSecondsMove;
    /**
     * Receives both the timer ticks and the delayed collapse message, and runs them on the thread
     * it was created on; timeClose sets it to null.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A tick is ignored after timeClose has cleared the pickers, and also after the
                // run has ended, so the final time stays on screen.
                case 0:
                    if (picker_hour == null || picker_minute == null || picker_seconds == null) {
                        return;
                    } else {
                        if (!timeEnd) {
                            changTimerText();
                        }
                    }
                    break;
                case AUTO_WINDOW:
                    autoMinWindow();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Time currently shown and advanced each tick. It is loaded from the userSet values only on
     * the first start of a run, so a pause and resume carries on from here.
     */
    private int start_Hour;
    private int start_Minute;
    private int start_Seconds;
    /**
     * Read on every tick to choose the direction; timeReset also uses it to decide whether the
     * alarm toggle stays enabled.
     */
    private String flag = FLAG_COUNT_UP; //TIMER 'suitableTime' 匹配时间  countDown倒计时

    /**
     * Moves the time one second in the direction of flag, carrying between seconds, minutes and
     * hours. Counting up from 0:59:59 makes seconds 60, so seconds go to 0 and minutes to 60, then
     * hours go to 1 and minutes to 0, showing 1:00:00.
     */
    private void changTimerText() {
        switch (flag) {
            case FLAG_COUNT_UP:
                start_Seconds++;
                // The run ends when the increment lands on 23:59:59, the largest value the hour
                // picker can show. Counting up always rings when it ends, unlike counting down,
                // and leaves the alarm toggle enabled.
                if (start_Seconds == 59 && start_Minute == 59 && start_Hour == 23) {
                    start_Seconds = 59;
                    timeEnd = true;//结束顺计时
                    LogUtil.i(TAG, "====顺计时结束==");
                    timeEnd();
                    timePause();
                    setAlarmColor();
                    startAnimation();
                    startRingtone();
                    iv_alarm.setSelected(false);
                    iv_alarm.setEnabled(true);
                } else {
                    if (start_Seconds > 59) {
                        start_Seconds = 0;
                        start_Minute++;
                        if (start_Minute > 59) {
                            start_Hour++;
                            // Clamps at 23:59 so the hour stays within the 0 to 23 picker range.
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
            case FLAG_COUNT_DOWN:
                start_Seconds--;
                // The check comes after the decrement, so starting a tick at 0:00:01 ends the run
                // on that tick and shows 0:00:00.
                if (start_Hour == 0 && start_Minute == 0 && start_Seconds == 0) {
                    start_Seconds = 0;
                    timeEnd = true;//结束倒计时
                    LogUtil.i(TAG, "====倒计时结束==");
                    timeEnd();
                    timePause();
                    // The red digits, blinking and ringtone only happen if the alarm toggle was
                    // on. The toggle is then cleared and disabled until a new non-zero time is
                    // picked.
                    if (iv_alarm.isSelected()) {
                        setAlarmColor();
                        startAnimation();
                        startRingtone();
                    }
                    iv_alarm.setSelected(false);
                    iv_alarm.setEnabled(false);
                } else {
                    // Borrow example: from 1:00:00, seconds become -1, so they wrap to 59 and
                    // minutes go to -1. Hours then drop to 0 with minutes at 59, showing 0:59:59.
                    if (start_Seconds < 0) {
                        start_Seconds = 59;
                        start_Minute--;
                        if (start_Minute < 0) {
                            start_Hour--;
                            // Clamps at zero so hours and minutes never go negative.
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
    }

    /**
     * Pushes the current time into the main and setting pickers on every call. The full-screen set
     * is only updated while it is shown; inFullScreen syncs it on entry.
     */
    private void setValues() {
        picker_hour.setValue(start_Hour);
        picker_minute.setValue(start_Minute);
        picker_seconds.setValue(start_Seconds);
        pickerHourMove.setValue(start_Hour);
        pickerMinuteMove.setValue(start_Minute);
        pickerSecondsMove.setValue(start_Seconds);
        if (isFullWindow) {
            picker_hour_full.setValue(start_Hour);
            picker_minute_full.setValue(start_Minute);
            picker_seconds_full.setValue(start_Seconds);
        }
    }

    /**
     * isMinWindow means the collapsed strip and isFullWindow means full screen; when neither is
     * set, the view is in the normal window.
     */
    private boolean isMinWindow = false;
    private boolean isFullWindow = false;
    /**
     * Tracks whether the setting pickers are shown in place of the display pickers.
     * showMovePickers and hideMovePickers save the previous value in oldMovePickerLayoutIsShow, so
     * a tap that leaves the collapsed strip can restore it.
     */
    private boolean movePickerLayoutIsShow = false;
    private boolean oldMovePickerLayoutIsShow = false;
    /**
     * Time chosen on the setting pickers. onValueChange updates it, and timeEnd and timeReset
     * overwrite it.
     */
    private int userSet_Hour;
    private int userSet_Minute;
    private int userSet_Seconds;
    /**
     * Snapshot of the userSet values taken at each start. Reset returns to this time, and
     * onValueChange compares against it to decide whether the reset button is enabled.
     */
    private int reset_Hour;
    private int reset_Minute;
    private int reset_Seconds;
    private TextView tv_timerTitle;
    /**
     * When true, timeStart reloads the shown time from the userSet values. A start clears it;
     * timeEnd and timeReset set it again.
     */
    private boolean isFirstStart = true;
    private final MyGestureDetector myGestureDetector;

    /**
     * initView runs before the gesture detector and timer helper exist, so it must not use them.
     * The handler already exists from field initialisation when it is passed to TimerTaskUtils.
     */
    public TimerView(Context context, boolean isLeftSide) {
        super(context);
        mContext = context;
        this.isLeftSide = isLeftSide;
        initView();
        myGestureDetector = new MyGestureDetector(context);
        timerTaskUtils = new TimerTaskUtils(mContext, handler);
        ringtoneUtils = new RingtoneUtils(mContext);
    }

    private void initView() {
        flag = FLAG_COUNT_UP;
        inflate(mContext, R.layout.timer_view, this);
        timer_root = findViewById(R.id.timer_root);
        topLayout = findViewById(R.id.top_layout);
        tv_timerTitle = findViewById(R.id.tv_timerTitle);
        bottomLayout = findViewById(R.id.bottom_layout);
        full_screen_root = findViewById(R.id.full_screen_root);
        timerCovRoot = findViewById(R.id.timer_cov_root);
        pickerLayout1 = findViewById(R.id.picker_layout_1);
        pickerLayout2 = findViewById(R.id.picker_layout_2);
        iv_close = findViewById(R.id.iv_close);
        iv_alarm = findViewById(R.id.iv_alarm);
        iv_pause = findViewById(R.id.iv_pause);
        iv_reset = findViewById(R.id.iv_reset);
        iv_start = findViewById(R.id.iv_start);
        iv_screen = findViewById(R.id.iv_screen);
        picker_hour = findViewById(R.id.picker_hour);
        picker_minute = findViewById(R.id.picker_minute);
        picker_seconds = findViewById(R.id.picker_seconds);
        picker_hour_full = findViewById(R.id.picker_hour_full);
        picker_minute_full = findViewById(R.id.picker_minute_full);
        picker_seconds_full = findViewById(R.id.picker_seconds_full);
        pickerHourMove = findViewById(R.id.picker_hour_move);
        pickerMinuteMove = findViewById(R.id.picker_minute_move);
        pickerSecondsMove = findViewById(R.id.picker_seconds_move);

        // Starts in setting mode, so the user picks a time before the first start.
        showMovePickers();

        // Pause, full screen and the alarm toggle stay disabled until a run starts or a non-zero
        // time is picked.
        iv_pause.setEnabled(false);
        iv_screen.setEnabled(false);
        iv_alarm.setEnabled(false);
        //播放状态
        String alarmSound = SystemPropertiesUtils.get(SystemPropertiesConstant.DEFAULT_NAVI_TIMER_SOUND, "false");
        iv_alarm.setSelected("true".equals(alarmSound));

        iv_reset.setEnabled(false);
        iv_pause.setVisibility(View.INVISIBLE);

        iv_pause.setOnClickListener(this);
        iv_reset.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        iv_alarm.setOnClickListener(this);
        iv_start.setOnClickListener(this);
        iv_screen.setOnClickListener(this);
        full_screen_root.setOnClickListener(this);
        timerCovRoot.setOnClickListener(this);

        pickerHourMove.setOnValueChangedListener(this);
        pickerMinuteMove.setOnValueChangedListener(this);
        pickerSecondsMove.setOnValueChangedListener(this);

        pickerLayout2.setOnClickListener(this);
        // With the setting pickers shown in the normal window, dispatchTouchEvent skips
        // onTouchEvent. Drags on this layout reach the listener through this callback instead.
        pickerLayout2.setTouchFlingListenner((x, y) -> {
            //仅在普通窗口且显示设置选择器时转发拖动
            if (!isFullWindow && !isMinWindow && movePickerLayoutIsShow) {
                if (timerViewListener != null) {
                    timerViewListener.onTouchEvent(x, y);
                }
            }
        });

        // All three sets use the same ranges, 0 to 23 for hours and 0 to 59 for minutes and
        // seconds; the carries and clamps in changTimerText keep to these ranges.
        picker_hour.setMinValue(0);
        picker_hour.setMaxValue(23);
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

        pickerHourMove.setMinValue(0);
        pickerHourMove.setMaxValue(23);
        pickerHourMove.setValue(0);
        pickerMinuteMove.setMinValue(0);
        pickerMinuteMove.setMaxValue(59);
        pickerMinuteMove.setValue(0);
        pickerSecondsMove.setMinValue(0);
        pickerSecondsMove.setMaxValue(59);
        pickerSecondsMove.setValue(0);
    }

    /**
     * Showing the setting pickers hides the display layout and the cover over it. If they are
     * already shown, only the previous state is saved.
     */
    private void showMovePickers() {
        //保存上一个状态
        oldMovePickerLayoutIsShow = movePickerLayoutIsShow;
        if (!movePickerLayoutIsShow) {
            pickerLayout1.setVisibility(INVISIBLE);
            pickerLayout2.setVisibility(VISIBLE);
            timerCovRoot.setVisibility(View.GONE);
            movePickerLayoutIsShow = true;
        }
    }

    /**
     * Reverse of showMovePickers: the display pickers and their cover come back, and the setting
     * pickers are hidden.
     */
    private void hideMovePickers() {
        //保存上一个状态
        oldMovePickerLayoutIsShow = movePickerLayoutIsShow;
        if (movePickerLayoutIsShow) {
            pickerLayout1.setVisibility(VISIBLE);
            pickerLayout2.setVisibility(INVISIBLE);
            timerCovRoot.setVisibility(View.VISIBLE);
            movePickerLayoutIsShow = false;
        }
    }

    /**
     * Set this before entering full screen or tapping out of the collapsed strip, because those
     * paths call the listener without a null check.
     */
    public void setListener(TimerViewListener timerViewListener) {
        this.timerViewListener = timerViewListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (timeEnd) {
            clearRingtone();
            if (clearAlarmColor()) {
                clearViewAnimation();
            }
        }
        if (isFullWindow) {
            outFullScreen();
            return super.dispatchTouchEvent(ev);
        } else if (isMinWindow) {
            onTouchEvent(ev);
        } else {
            sendMessages();
            if (!movePickerLayoutIsShow) {
                onTouchEvent(ev);
            }
        }
        return !isMinWindow && super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isFullWindow) {
            myGestureDetector.onTouchEvent(event);
            return super.onTouchEvent(event);
        }
        if (isMinWindow) {
            myGestureDetector.onTouchEvent(event);
        }
        // Pointer index packed into the action bits; a plain ACTION_MOVE carries zero there, so
        // index 0 is looked up.
        int actionIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                //getPointerId(actionIndex)获取当前滑动的是第几个手指
                //若为0则认为是第一个手指滑动
                if (event.getPointerId(actionIndex) == 0) {
                    nowX = event.getRawX();
                    nowY = event.getRawY();
                    // Delta since the previous event: for example, a raw Y of 300 after 280 sends
                    // 20. The base then moves to the current point so the same distance is not
                    // sent twice.
                    tranX = nowX - lastX;
                    tranY = nowY - lastY;
                    if (timerViewListener != null) {
                        timerViewListener.onTouchEvent((int) tranX, (int) tranY);
                    }
                    lastX = nowX;
                    lastY = nowY;
                }
                break;
            // Extra fingers are consumed without moving the window.
            case MotionEvent.ACTION_POINTER_DOWN:
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                return true;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        // full_screen_root, timerCovRoot and pickerLayout2 also use this listener but fall to the
        // default case; registering a listener makes those views clickable.
        switch (v.getId()) {
            case R.id.iv_pause:
                timePause();
                break;
            case R.id.iv_reset:
                timeReset();
                break;
            case R.id.iv_close:
                timeClose();
                break;
            case R.id.iv_alarm:
                // Flips the alarm toggle; its state is read when a countdown ends.
                iv_alarm.setSelected(!iv_alarm.isSelected());
                break;
            case R.id.iv_start:
                timeStart();
                break;
            case R.id.iv_screen:
                inFullScreen();
                break;
            default:
                break;
        }
    }

    /**
     * Swaps the normal root for the full-screen one and cancels the pending collapse. The
     * full-screen pickers are set to the current time here because setValues skips them outside
     * full screen. Does nothing after timeClose.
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

    /**
     * Runs from the AUTO_WINDOW message five seconds after the last touch while running. It hides
     * the title bar and buttons, shrinks the root to the y100 dimension and switches to the
     * display pickers.
     */
    private void autoMinWindow() {
        if (topLayout == null || bottomLayout == null) {
            return;
        }
        topLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);

        ViewGroup.LayoutParams layoutParams = timer_root.getLayoutParams();
        LogUtil.i(TAG, "width:" + layoutParams.width + " height:" + layoutParams.height);
        layoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.y100);
        timer_root.setLayoutParams(layoutParams);
        if (timerViewListener != null) {
            // If the setting pickers are still shown and no run has started, the display pickers
            // are loaded with the set time before they are revealed.
            if (movePickerLayoutIsShow && isFirstStart) {
                picker_hour.setValue(userSet_Hour);
                picker_seconds.setValue(userSet_Seconds);
                picker_minute.setValue(userSet_Minute);
            }
            hideMovePickers();

            removeMessages();
            timerViewListener.minWindow(0, topLayout.getHeight());
        }
        isMinWindow = true;
    }

    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
        LogUtil.i(TAG, "====oldv:" + oldVal + " ===newv:" + newVal);
        if (picker == pickerHourMove) {
            userSet_Hour = newVal;
        } else if (picker == pickerMinuteMove) {
            userSet_Minute = newVal;
        } else if (picker == pickerSecondsMove) {
            userSet_Seconds = newVal;
        }
        if (handler != null) {
            // After timeClose the handler is null, so the button states no longer change.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Reset is enabled when the set time differs from the last start snapshot. The
                    // alarm toggle is enabled only for a non-zero time, which will run as a
                    // countdown.
                    iv_reset.setEnabled(!(reset_Hour == userSet_Hour && reset_Seconds == userSet_Seconds && reset_Minute == userSet_Minute));
                    iv_alarm.setEnabled(!(userSet_Hour == 0 && userSet_Seconds == 0 && userSet_Minute == 0));

                }
            });
        }
    }

    /**
     * Blinks the visible digits: alpha goes from 0.1 to 1 over 250 ms and back, repeating until
     * clearViewAnimation. One animation object is shared by the three pickers, so they blink in
     * step.
     */
    private void startAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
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
     * Clears both picker sets, whichever one was blinking.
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
     * Reports whether the alarm look was on, judged by the hour picker's colour alone.
     * dispatchTouchEvent uses the result so the blinking is cleared once rather than on every
     * touch.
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

    /**
     * After timeClose the ringtone helper is null and this does nothing.
     */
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

    /**
     * Makes the final shown time the new set time and marks the next start as fresh. A countdown
     * ends at 0:00:00, so the next start counts up; a count-up ends at 23:59:59, so the next start
     * counts down from there.
     */
    private void timeEnd() {
        isFirstStart = true;
        userSet_Hour = start_Hour;
        userSet_Minute = start_Minute;
        userSet_Seconds = start_Seconds;
    }

    private void timeStart() {
        isStart = true;
        isPause = false;
        // isStart is set first so that this call actually schedules the collapse.
        sendMessages();
        // The snapshot is taken on every start, resumes included, so a reset returns to the set
        // time of the most recent start.
        reset_Hour = userSet_Hour;
        reset_Minute = userSet_Minute;
        reset_Seconds = userSet_Seconds;
        if (userSet_Hour == 0 && userSet_Seconds == 0 && userSet_Minute == 0) {
            flag = FLAG_COUNT_UP;
        } else {
            flag = FLAG_COUNT_DOWN;
        }
        // On a resume after a pause isFirstStart is false, so the paused time is kept.
        if (isFirstStart) {
            LogUtil.i(TAG, "userSet_Hour:" + userSet_Hour + " userSet_Minute:" + userSet_Minute + " userSet_Seconds:" + userSet_Seconds);
            start_Hour = userSet_Hour;
            start_Minute = userSet_Minute;
            start_Seconds = userSet_Seconds;
            isFirstStart = false;
        }
        setValues();
        if (timerTaskUtils != null) {
            timerTaskUtils.startTimer();
        }
        timeEnd = false;
        hideMovePickers();

        iv_reset.setEnabled(true);
        iv_start.setVisibility(View.INVISIBLE);
        iv_start.setEnabled(false);
        iv_pause.setVisibility(View.VISIBLE);
        iv_pause.setEnabled(true);
        iv_screen.setEnabled(true);
    }

    /**
     * Also used as the end-of-run step. Cancelling the collapse leaves the view in its current
     * mode, and the full-screen button is disabled while paused.
     */
    private void timePause() {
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

    /**
     * Releases the timer helper and the ringtone and tells the listener the view is closing. The
     * handler and main pickers are set to null, so tick messages and the handler-guarded methods
     * stop having any effect.
     */
    private void timeClose() {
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
        picker_hour = null;
        picker_minute = null;
        picker_seconds = null;
    }

    /**
     * Pauses and restores the time captured at the last start into the display pickers, the
     * setting pickers and the userSet values.
     */
    private void timeReset() {
        timePause();

        iv_alarm.setSelected(false);
        // The alarm toggle stays usable only if the last run was a countdown.
        iv_alarm.setEnabled(FLAG_COUNT_DOWN.equals(flag));

        iv_reset.setEnabled(false);

        isFirstStart = true;
        if (timerTaskUtils != null) {
            timerTaskUtils.resetTimer();
        }
        picker_minute.setValue(reset_Minute);
        picker_hour.setValue(reset_Hour);
        picker_seconds.setValue(reset_Seconds);
        pickerMinuteMove.setValue(reset_Minute);
        pickerHourMove.setValue(reset_Hour);
        pickerSecondsMove.setValue(reset_Seconds);
        userSet_Hour = reset_Hour;
        userSet_Minute = reset_Minute;
        userSet_Seconds = reset_Seconds;
        LogUtil.i(TAG, "reset_Hour:" + reset_Hour + " reset_Minute:" + reset_Minute + " reset_Seconds:" + reset_Seconds);
        // Returns to setting mode so the restored time can be edited.
        showMovePickers();
    }

    /**
     * Does nothing unless in full screen and not yet closed. Restores the normal root and, if a
     * run is going, restarts the collapse delay.
     */
    private void outFullScreen() {
        LogUtil.i(TAG, "==========outFullScreen==");
        if (isFullWindow && handler != null) {
            timer_root.setVisibility(View.VISIBLE);
            full_screen_root.setVisibility(View.GONE);
            timerViewListener.outFullScreen();
            isFullWindow = false;
            sendMessages();
        }
    }

    /**
     * Restarts the five-second collapse timer. Removing the pending message first keeps only one
     * AUTO_WINDOW in the queue, so each touch pushes the collapse back. Does nothing while paused.
     */
    private void sendMessages() {
        if (handler != null && isStart) {
            handler.removeMessages(AUTO_WINDOW);
            handler.sendEmptyMessageDelayed(AUTO_WINDOW, 5 * 1000);
        }
    }

    private void removeMessages() {
        if (handler != null) {
            handler.removeMessages(AUTO_WINDOW);
        }
    }

    /**
     * Callbacks to the code that hosts this view. onTouchEvent receives drag deltas in pixels;
     * minWindow and outMinWindow receive an x of 0 and the title bar's height.
     */
    public interface TimerViewListener {
        void fullScreen();

        void outFullScreen();

        void minWindow(int x, int y);

        void outMinWindow(int x, int y);

        void onTouchEvent(int x, int y);

        void onClose();
    }

    /**
     * Sets the title back to the timer string resource.
     */
    public void resetTitle() {
        if (tv_timerTitle != null) {
            tv_timerTitle.setText(mContext.getResources().getString(R.string.timer_str));
        }
    }

    /**
     * Gesture detector whose only active callback is onSingleTapUp; the others return false or do
     * nothing. It is only fed in full-screen and collapsed modes.
     */
    class MyGestureDetector extends GestureDetector {
        public MyGestureDetector(Context context) {
            this(context, new OnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    LogUtil.i(TAG, "==========onSingleTapUp=======");
                    // A tap on the collapsed strip restores the title bar, the buttons and the
                    // y206 height. It brings back the setting pickers if they were shown before
                    // the collapse and restarts the collapse delay.
                    if (isMinWindow) {
                        topLayout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);

                        ViewGroup.LayoutParams layoutParams = timer_root.getLayoutParams();
                        layoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.y206);
                        timer_root.setLayoutParams(layoutParams);
                        if (oldMovePickerLayoutIsShow) {
                            showMovePickers();
                        }

                        timerViewListener.outMinWindow(0, topLayout.getHeight());
                        isMinWindow = false;
                        sendMessages();
                    } else {
                        // Otherwise the tap leaves full screen; outFullScreen ignores it in any
                        // other mode.
                        outFullScreen();
                    }

                    return false;
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {
                }

            });
        }

        /**
         * Passes the tap listener built by the one-argument constructor on to GestureDetector.
         */
        public MyGestureDetector(Context context, OnGestureListener listener) {
            super(context, listener);
        }
    }
}
