package com.talrarex.navisetting.controlpanel.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrarex.navisetting.R;

/**
 * A floating tip added directly to the WindowManager instead of a parent layout. params hold the
 * window position passed to the x/y constructor.
 */
public class ChildLockTipView extends LinearLayout {
    public Context mContext;
    public WindowManager mWindowManager;
    public WindowManager.LayoutParams params;
    public TextView ecoTitle;
    public TextView ecoMode;
    private boolean isShowing = false;

    public ChildLockTipView(int layoutX, int layoutY, Context aContext) {
        super(aContext);
        initView(layoutX, layoutY, aContext);
    }

    public ChildLockTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // When inflated from XML, the tip is placed at window position 0, 0.
        initView(0, 0, context);
    }

    @SuppressLint("WrongConstant")
    private void initView(int layoutX, int layoutY, Context aContext) {
        inflate(aContext, R.layout.childlock_view, this);
        this.mContext = aContext;
        this.mWindowManager = (WindowManager) aContext.getSystemService(Context.WINDOW_SERVICE);
        this.params = new WindowManager.LayoutParams();
        this.params.x = layoutX;
        this.params.y = layoutY;
        this.params.width = -2;
        this.params.height = -2;
        this.params.gravity = 51;
        this.params.type = 2009;
        this.params.format = 1;
        this.params.flags = 32 | 8;
        setLayoutParams(this.params);
    }

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * This adds the view without checking isShowing, so call it only while hidden: adding a view
     * that is already attached throws.
     */
    public void show() {
        isShowing = true;
        mWindowManager.addView(this, this.params);
    }

    public void hide() {
        isShowing = false;
        // Removal only happens while attached, so calling hide() before show(), or twice in a row,
        // just clears the flag.
        if (this != null && this.isAttachedToWindow()) {
            mWindowManager.removeView(this);
        }

    }
}
