/*
 * Shows a centered system overlay that swallows key input and counts down once a second. Pressing
 * OK, or letting the count run out, removes the overlay and asks the navigation service to switch
 * source. All state is static, so at most one overlay exists, and isShown stops a second add. Each
 * show and each hide broadcasts ACTION_XBH_DISABLE_AM40_VIEW_SHOW with a show extra that carries
 * the new visibility.
 */
package com.talrarex.navisetting.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.talrarex.navisetting.R;
import com.talrarex.navisetting.service.NaviIconService;

public class DisableAM40Util {

    private final static String TAG = "DisableAM40Util";
    private static final String LOG = "window";

    private static View mView = null;
    private static WindowManager mWindowManager = null;
    private static Context mContext = null;
    /**
     * Set before addView and cleared only when a view is actually removed; it is the only guard
     * against a second show.
     */
    public static Boolean isShown = false;

    private static Handler mHandler;
    private static MyRunnable mRunnable;
    private static TextView textView;
    /**
     * Reset to 10 on each show. The text counts from 10 down to 0, one step per second, and the
     * tick after 0 closes the window, about 12 s after it appeared.
     */
    private static int countDown = 10;

    public static void showDisableAM40Window(Context context) {
        if (!isShown) {
            isShown = true;
            DisableAM40Util.mContext = context.getApplicationContext();
            mWindowManager = (WindowManager) DisableAM40Util.mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            // hide sets mView to null, so each show inflates a fresh view and rebinds textView.
            if (mView == null) {
                mView = initView(DisableAM40Util.mContext);
            }
            mView.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return true;
                }
            });

            LayoutParams params = new LayoutParams();
            params.type = LayoutParams.TYPE_SYSTEM_ALERT;
            params.flags = LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            params.format = PixelFormat.TRANSLUCENT;
            params.width = LayoutParams.WRAP_CONTENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            params.windowAnimations = android.R.style.Animation_Dialog;

            mWindowManager.addView(mView, params);

            if (mRunnable == null) {
                mRunnable = new MyRunnable();
            }

            if (mHandler == null) {
                // The no-argument Handler binds to the looper of the calling thread, so a show
                // that follows a hide must run on a thread with a looper.
                mHandler = new Handler();
            }
            countDown = 10;
            // Removing first keeps a single countdown chain running; the first tick comes after
            // one second.
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 1000);

            Intent closeUsbData = new Intent(Utils.ACTION_XBH_DISABLE_AM40_VIEW_SHOW);
            closeUsbData.putExtra("show", true);
            DisableAM40Util.mContext.sendBroadcast(closeUsbData);
            Log.d(LOG, "ACTION_XBH_DISABLE_AM40_VIEW_SHOW broadcast has send");
        }
    }

    public static void hideDisableAM40Window(Context context) {
        // Stopping the ticks before the view is removed keeps a pending tick from updating a
        // detached view; nulling both makes the next show create them again.
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(DisableAM40Util.mRunnable);
            mHandler = null;
            mRunnable = null;
        }
        if (mView != null) {
            mWindowManager.removeView(mView);
            isShown = false;
            mView = null;
        }

        Intent closeUsbData = new Intent(Utils.ACTION_XBH_DISABLE_AM40_VIEW_SHOW);
        closeUsbData.putExtra("show", false);
        context.sendBroadcast(closeUsbData);
        Log.d(LOG, "ACTION_XBH_DISABLE_AM40_VIEW_SHOW broadcast has send");
    }

    /**
     * Requests Utils.SOURCE_MEDIA through NaviIconService.mService; nothing happens when that is
     * null, and a RemoteException is only printed.
     */
    private static void changeSourceToLauncher() {
        if (NaviIconService.mService != null) {
            try {
                NaviIconService.mService.changeToSource(Utils.SOURCE_MEDIA);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private static View initView(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_disable_am40_window, null);
        Button positiveBtn = (Button) view.findViewById(R.id.bt_ok);
        textView = (TextView) view.findViewById(R.id.tv_error_msg);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding comes before the source change, so the overlay is gone even if the remote
                // call throws.
                hideDisableAM40Window(DisableAM40Util.mContext);
                changeSourceToLauncher();
            }
        });
        return view;
    }

    private static class MyRunnable implements Runnable {
        @Override
        public void run() {
            if (textView != null) {
                // The text shows countDown and then decrements it; reposting goes through
                // mHandler, so once hide nulls it the chain stops.
                if (countDown >= 0) {
                    textView.setText(mContext.getString(R.string.disable_am40_window_msg) + "\n" + countDown + " s");
                    countDown--;
                    if (mHandler != null) {
                        mHandler.postDelayed(this, 1000);
                    }
                } else {
                    // Clearing the handler here means hide skips its own stop block and only
                    // removes the view and broadcasts.
                    if (mHandler != null && mRunnable != null) {
                        mHandler.removeCallbacks(mRunnable);
                        mHandler = null;
                        mRunnable = null;
                    }
                    hideDisableAM40Window(mContext);
                    changeSourceToLauncher();
                }
            }
        }
    }

}
