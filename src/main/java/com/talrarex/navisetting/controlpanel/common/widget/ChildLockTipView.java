/*
 * A floating tip view that is added straight to the WindowManager instead of sitting inside an
 * activity layout. initView inflates the childlock_view content into this layout and builds the
 * window parameters once. show adds the view with those parameters, hide removes it, and isShowing
 * records which of the two was called last.
 */
package com.talrarex.navisetting.controlpanel.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrarex.navisetting.R;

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
        initView(0, 0, context);
    }

    @SuppressLint("WrongConstant")
    private void initView(int layoutX, int layoutY, Context aContext) {
        inflate(aContext, R.layout.childlock_view, this);
        this.mContext = aContext;
        this.mWindowManager = (WindowManager) aContext.getSystemService(Context.WINDOW_SERVICE);
        this.params = new WindowManager.LayoutParams();
        this.params.x = layoutX;
        // x and y are pixel offsets from the screen's top-left corner because the gravity below is
        // TOP|LEFT. The attribute-set constructor passes 0, 0.
        this.params.y = layoutY;
        this.params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        this.params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.params.gravity = Gravity.TOP | Gravity.LEFT;
        this.params.type = WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG;
        this.params.format = PixelFormat.RGBA_8888;
        // The window takes no key focus and does not block touches outside its bounds, so the
        // screen beneath keeps working while the tip is up.
        this.params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        setLayoutParams(this.params);
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void show() {
        isShowing = true;
        mWindowManager.addView(this, this.params);
    }

    public void hide() {
        isShowing = false;
        // The view is removed only when it is attached, because the WindowManager rejects removing
        // a view it does not hold. This lets hide be called before show, or twice.
        if (this != null && this.isAttachedToWindow()) {
            mWindowManager.removeView(this);
        }

    }
}
