/*
 * Drives a one-second tick on the main looper. startTimer queues MSG_CODE 1000 ms ahead, and each
 * delivery queues the next tick. While isStart is true, each tick also sends an empty message with
 * what 0 to the caller's handler. pauseTimer and resetTimer drop the pending tick. onClose also
 * nulls handler_timer, after which start and pause must not be called.
 */
package com.talrarex.navisetting.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class TimerTaskUtils {

    private static final int MSG_CODE = 2;

    private final Context context;
    private final Handler handler;
    private Handler handler_timer;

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
                if (handler_timer == null) {
                    return;
                }
                // The next tick is queued before the checks below, so the loop keeps running even
                // when the target handler is null.
                handler_timer.sendEmptyMessageDelayed(MSG_CODE, 1000);
                if (handler == null) {
                    return;
                }
                if (isStart) {
                    handler.sendEmptyMessage(0);
                }
            }
        };
    }

    public void onClose() {
        handler_timer.removeMessages(MSG_CODE);
        handler_timer = null;
    }

    public void startTimer() {
        isStart = true;
        // Removing first keeps at most one tick pending, so calling startTimer twice does not
        // double the rate.
        handler_timer.removeMessages(MSG_CODE);
        handler_timer.sendEmptyMessageDelayed(MSG_CODE, 1000);
    }

    public void pauseTimer() {
        isStart = false;
        handler_timer.removeMessages(MSG_CODE);
    }

    public void resetTimer() {
        pauseTimer();
    }
}
