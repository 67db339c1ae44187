/*
 * Shows a dialog whose confirm button counts down once per second and confirms by itself when the
 * count runs out. showDialog sets the count and starts the handler loop; each tick writes the
 * formatted count into the confirm button and either re-posts itself or calls onCommit. The
 * confirm button, the cancel button, closedDialog and an explicit cancel() reach the custom
 * listeners. show and dismiss pair disabling and restoring source touch through TouchUtil.
 */
package com.talrarex.navisetting.shutdownoptions.common.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrarex.navisetting.R;
import com.talrarex.navisetting.common.utils.TouchUtil;

public class CountDownDialogYes extends AlertDialog {
    private static final int DEFAULT_MSG = 0;
    private Context mContext;
    private View mRootView;
    private String mTitle;
    private String mContent;
    private Button mDialogCancel;
    private Button mDialogCommit;
    private int mCount = 0;
    private CustomOnCommitListener mCustomOnCommitListener;
    private CustomOnCancelListener mCustomOnCancelListener;
    private RelativeLayout mBtnLl;
    private boolean mIsNeedBtn = true;
    private boolean mIsShutdown = false;
    /**
     * -1 selects the default dialog_yes_num format for the confirm label; any other value is used
     * as the string resource id and must take one integer argument.
     */
    private int mYesNumId = -1;

    public CountDownDialogYes(Context context, String title, String content, int count) {
        super(context);
        mContext = context;
        this.mTitle = title;
        this.mContent = content;
        this.mCount = count;
    }

    public CountDownDialogYes(Context context, String title, String content, int count, int yesNumId) {
        super(context);
        mContext = context;
        this.mTitle = title;
        this.mContent = content;
        this.mCount = count;
        this.mYesNumId = yesNumId;
    }

    public CountDownDialogYes(Context context, String title, String content, boolean isNeedBtn) {
        super(context);
        mContext = context;
        this.mTitle = title;
        this.mContent = content;
        this.mIsNeedBtn = isNeedBtn;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();

        // The window type and lock-screen flag are set here in onCreate, before show adds the
        // window, so the dialog can appear over the lock screen.
        window.setType(WindowManager.LayoutParams.TYPE_STATUS_BAR_PANEL);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = mContext.getResources().getDimensionPixelSize(R.dimen.x360);
        params.height = mContext.getResources().getDimensionPixelSize(R.dimen.x215);
        window.setAttributes(params);
        window.setBackgroundDrawableResource(R.drawable.dialog_countdown_bg_shape);
        initView();

        // With cancel disabled, back and outside touches leave the dialog open; only the buttons,
        // the countdown, closedDialog or an explicit cancel() close it.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.setContentView(mRootView);
    }

    private void initView() {
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_countdown_yes, null);
        ((TextView) mRootView.findViewById(R.id.dialog_title)).setText(mTitle);
        TextView textContent = mRootView.findViewById(R.id.text_content);
        // A null or empty content hides its text view instead of showing an empty one.
        if (mContent != null && !mContent.isEmpty()) {
            textContent.setText(mContent);
        } else {
            textContent.setVisibility(View.GONE);
        }
        mBtnLl = mRootView.findViewById(R.id.btn_ll);
        mBtnLl.setVisibility(mIsNeedBtn ? View.VISIBLE : View.GONE);
        mDialogCommit = mRootView.findViewById(R.id.dialog_commit);
        mDialogCommit.setOnClickListener(v -> onCommit());
        mDialogCancel = mRootView.findViewById(R.id.dialog_cancel);
        mDialogCancel.setOnClickListener(v -> {
            onCancel();
            dismiss();
        });
        mDialogCancel.setTextSize(mContext.getResources().getDimension(R.dimen.x8));
        mDialogCommit.setTextSize(mContext.getResources().getDimension(R.dimen.x8));

        mDialogCommit.requestFocus();

        // Routes cancel() to the same listener as the cancel button. The button calls onCancel
        // itself and then dismiss, and dismiss does not fire this listener, so the listener runs
        // once.
        setOnCancelListener(dialog -> {
            onCancel();
        });
    }

    public void showDialog(int counts) {
        // A zero or negative count shows nothing and leaves any running countdown untouched.
        if (counts == 0 || counts <= 0) {
            return;
        }

        // Drops a tick still queued from an earlier run, so only one countdown loop runs at a
        // time.
        mHandler.removeMessages(DEFAULT_MSG);

        this.mCount = counts;
        // The first tick runs as soon as the looper handles it, so the button shows the full count
        // without a one-second wait.
        mHandler.sendEmptyMessage(DEFAULT_MSG);
        show();
    }

    @Override
    public void show() {
        super.show();
        // Every show disables source touch and dismiss restores it, so the two must stay paired.
        TouchUtil.disableSourceTouch();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Resets the count to 10 and relabels the confirm button with it, so a reshown dialog
        // shows that label until its first tick; showDialog overwrites the count before ticking.
        mCount = 10;
        String commitStr = String.format(mContext.getString(mYesNumId != -1 ? mYesNumId : R.string.dialog_yes_num), mCount);
        mDialogCancel.setTextSize(mContext.getResources().getDimension(R.dimen.x8));
        mDialogCommit.setTextSize(mContext.getResources().getDimension(R.dimen.x8));
        mDialogCommit.setText(commitStr);
        // Removing every queued message stops the countdown, so no tick can commit after the
        // dialog closes.
        mHandler.removeCallbacksAndMessages(null);

        TouchUtil.restoreSourceTouch();
    }

    private void onCancel() {
        if (mCustomOnCancelListener != null) {
            mCustomOnCancelListener.onCancel();
        }
    }

    /**
     * The dialog dismisses first, so a next dialog that the listener shows keeps source touch
     * disabled. NullPointerException and RemoteException from the listener are logged. Other
     * exceptions propagate.
     */
    private void onCommit() {
        mHandler.removeCallbacksAndMessages(null);
        dismiss();
        try {
            if (mCustomOnCommitListener != null) {
                mCustomOnCommitListener.onCommit();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the looper of the thread that creates the dialog; each DEFAULT_MSG is one countdown
     * tick.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DEFAULT_MSG) {
                // The label shows the count before the decrement. With showDialog(3), ticks at 0,
                // 1, 2 and 3 seconds show 3, 2, 1 and 0. After 0 is shown the count becomes -1 and
                // onCommit runs.
                String commitStr = String.format(mContext.getString(mYesNumId != -1 ? mYesNumId : R.string.dialog_yes_num), mCount--);
                mDialogCommit.setText(commitStr);
                if (mCount < 0) {
                    onCommit();
                } else {
                    sendEmptyMessageDelayed(DEFAULT_MSG, 1000);
                }
            }
        }
    };

    /**
     * Closes as a cancel: the cancel listener runs before the dismissal.
     */
    public void closedDialog() {
        onCancel();
        dismiss();
    }

    public interface CustomOnCommitListener {
        void onCommit() throws RemoteException;
    }

    public interface CustomOnCancelListener {
        void onCancel();
    }

    public void setCustomOnCommitListener(CustomOnCommitListener listener) {
        mCustomOnCommitListener = listener;
    }

    public void setCustomOnCancelListener(CustomOnCancelListener listener) {
        mCustomOnCancelListener = listener;
    }
}
