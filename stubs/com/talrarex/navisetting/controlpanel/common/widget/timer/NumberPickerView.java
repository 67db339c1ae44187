/*
 * Stand-in for a third-party number wheel that no registry serves: only the members the timer
 * calls. It shows the selected value between its neighbours; a vertical drag turns the wheel one
 * row at a time (wrapping) and reports each change. setValue does not report.
 */
package com.talrarex.navisetting.controlpanel.common.widget.timer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class NumberPickerView extends View {

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    private static final int ROWS = 3;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mMinValue;
    private int mMaxValue;
    private int mValue;
    private int mSelectedTextColor = Color.WHITE;
    private OnValueChangeListener mListener;
    private float mLastY;

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMinValue(int minValue) {
        mMinValue = minValue;
        setValue(mValue);
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
        setValue(mValue);
    }

    public void setValue(int value) {
        mValue = Math.max(mMinValue, Math.min(mMaxValue, value));
        invalidate();
    }

    public void setSelectedTextColor(int color) {
        mSelectedTextColor = color;
        invalidate();
    }

    public int getSelectedTextColor() {
        return mSelectedTextColor;
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    private int rowHeight() {
        return Math.max(1, getHeight() / ROWS);
    }

    private int valueAt(int offset) {
        int count = mMaxValue - mMinValue + 1;
        return mMinValue + Math.floorMod(mValue - mMinValue + offset, count);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                int steps = (int) ((mLastY - event.getY()) / rowHeight());
                if (steps != 0) {
                    mLastY -= steps * rowHeight();
                    int oldValue = mValue;
                    mValue = valueAt(steps);
                    invalidate();
                    if (mListener != null && oldValue != mValue) {
                        mListener.onValueChange(this, oldValue, mValue);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int row = rowHeight();
        mPaint.setTextSize(row * 0.6f);
        for (int i = -1; i <= 1; i++) {
            mPaint.setColor(i == 0 ? mSelectedTextColor : Color.GRAY);
            float baseline = row * (i + 1) + row / 2f - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(String.format("%02d", valueAt(i)), getWidth() / 2f, baseline, mPaint);
        }
    }
}
