/*
 * Drives a one-second tick on the main looper. Once started, handler_timer reposts its own message
 * each second, and while isStart is true it forwards an empty message with what 0 to the caller's
 * handler.
 */
package com.talrarex.navisetting.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class TimerTaskUtils {

    private final Context context;
    private final Handler handler;
    private Handler handler_timer;

    private static final int MSG_CODE = 2;
    private boolean isStart = false;

    public TimerTaskUtils(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        initHandler();
    }

    private void initHandler() {
        handler_timer = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (handler_timer != null) {
                    // Reposting here keeps the chain alive; pause and onClose end it by removing
                    // the pending message.
                    handler_timer.sendEmptyMessageDelayed(MSG_CODE, 1000);
                    if (TimerTaskUtils.this.handler != null && isStart) {
                        TimerTaskUtils.this.handler.sendEmptyMessage(0);
                    }
                }
            }
        };
    }

    public void onClose() {
        // onClose must come last, because later start, pause or reset calls would dereference the
        // null handler_timer.
        handler_timer.removeMessages(MSG_CODE);
        handler_timer = null;
    }

    public void startTimer() {
        isStart = true;
        handler_timer.removeMessages(MSG_CODE);
        // Sending at once makes the first forward immediate instead of one second later.
        handler_timer.sendEmptyMessage(MSG_CODE);
    }

    public void pauseTimer() {
        isStart = false;
        handler_timer.removeMessages(MSG_CODE);
    }

    public void resetTimer() {
        pauseTimer();
    }
}
