/*
 * Shows a fixed-size dialog for one of three options and hands the work to
 * NBShutdownOptionsPresenter, which onCreate creates with this dialog as its IShutdownOptions
 * view. Options 1 and 2 start shutdownWithOps or rebootWithOps and keep a cancel button that calls
 * cancelOptions, as cancel() does. Option 3 hides that button and calls shutdownOps after one or
 * two seconds, depending on isInOpsSource. The opsOffFinish callback dismisses the dialog.
 */
package com.talrarex.navisetting.shutdownoptions.common.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.talrarex.navisetting.R;
import com.talrarex.navisetting.shutdownoptions.presenter.NBShutdownOptionsPresenter;
import com.talrarex.navisetting.shutdownoptions.view.IShutdownOptions;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class ShutdownDialog extends AlertDialog implements IShutdownOptions, View.OnClickListener {
    private final String TAG = "ShutdownDialog";

    /**
     * The constructor's option takes one of these values, which selects the presenter call made in
     * onCreate.
     */
    public static final int OPTIONS_SHUTDOWN = 1;
    public static final int OPTIONS_REBOOT = 2;
    public static final int OPTIONS_SHUTDOWN_OPS = 3;

    private Context mContext;
    private NBShutdownOptionsPresenter mNBSOPresenter;

    private int shutdownOption;

    public ShutdownDialog(Context context, int option) {
        super(context);
        mContext = context;
        shutdownOption = option;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shutdown_dialog_layout);

        Button cancelButton = this.findViewById(R.id.shutdown_dialog_cancel_button);
        TextView contentTextView = this.findViewById(R.id.shutdown_dialog_content);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(this);
        // Back cancels the action as the cancel button does, where the dialog shows that button.
        this.setOnCancelListener(dialog -> {
            if (cancelButton.getVisibility() == View.VISIBLE) {
                mNBSOPresenter.cancelOptions();
            }
        });

        // The listeners above read this field only when they fire, after onCreate returns, so
        // assigning it after them still gives them the presenter.
        mNBSOPresenter = new NBShutdownOptionsPresenter(this);
        // For any other option value no branch runs: no presenter action starts, the content keeps
        // the layout's text and the cancel button stays visible.
        if (shutdownOption == OPTIONS_SHUTDOWN) {
            contentTextView.setText(mContext.getResources().getString(R.string.shutdown_dialog_content_text));
            mNBSOPresenter.shutdownWithOps();
        } else if (shutdownOption == OPTIONS_REBOOT) {
            contentTextView.setText(mContext.getResources().getString(R.string.shutdown_dialog_reboot_content_text));
            mNBSOPresenter.rebootWithOps();
        } else if (shutdownOption == OPTIONS_SHUTDOWN_OPS) {
            cancelButton.setVisibility(View.GONE);
            if (!mNBSOPresenter.isInOpsSource()) {
                // Outside the OPS source the wait is two seconds, one longer than in the other
                // branch. The delayed completion runs shutdownOps on the main thread.
                Flowable.empty()
                        .delay(2, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete(() -> mNBSOPresenter.shutdownOps())
                        .doOnError(throwable -> throwable.printStackTrace())
                        .subscribe();
                contentTextView.setText(mContext.getResources().getString(R.string.shutdown_content_ops_closing));
            } else {
                Flowable.empty()
                        .delay(1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete(() -> mNBSOPresenter.shutdownOps())
                        .doOnError(throwable -> throwable.printStackTrace())
                        .subscribe();
                contentTextView.setText(mContext.getResources().getString(R.string.shutdown_content_ops_closing));
            }

        }
        // Outside touches do not cancel, but back still can, because the dialog stays cancelable;
        // back reaches the cancel listener above.
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancels and then dismisses; dismiss does not fire the cancel listener, so cancelOptions
        // runs once.
        if (id == R.id.shutdown_dialog_cancel_button) { // 取消按钮
            mNBSOPresenter.cancelOptions();
            this.dismiss();
        }
    }

    @Override
    public void opsOffFinish() {
        this.dismiss();
    }

    @Override
    public void show() {
        // The window type, flags and size are applied on every show, before super.show adds the
        // window.
        Window window = getWindow();
        window.setType(WindowManager.LayoutParams.TYPE_STATUS_BAR_PANEL);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams params = window.getAttributes();
        // Names the window after this class, so the window can be told apart from other windows.
        params.setTitle(this.getClass().getSimpleName());
        params.gravity = Gravity.CENTER;
        params.width = mContext.getResources().getDimensionPixelSize(R.dimen.x360);
        params.height = mContext.getResources().getDimensionPixelSize(R.dimen.x215);
        window.setAttributes(params);
        window.setBackgroundDrawableResource(R.drawable.dialog_countdown_bg_shape);
        super.show();
    }

}
