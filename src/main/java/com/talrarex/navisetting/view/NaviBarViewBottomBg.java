/*
 * Background layer for the bottom bar that reports each new touch to a registered listener without
 * consuming it.
 */
package com.talrarex.navisetting.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.talrarex.navisetting.R;

/**
 * 导航栏布局
 */
public class NaviBarViewBottomBg extends LinearLayout implements View.OnTouchListener {
    private String TAG = "NaviBarViewBottomBg";

    public NaviBarViewBottomBg(Context context) {
        super(context);
        initView();
    }

    private NaviBarViewBottomBgListener mNaviBarViewBottomBgListener;

    private void initView() {
        inflate(getContext(), R.layout.navibar_view_bottom_bg, this);
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // getActionMasked strips the pointer index, so only the first finger's down fires the
        // callback. The listener must already be set, since it is called without a null check.
        final int action = event.getActionMasked();
        if(action==MotionEvent.ACTION_DOWN){
            mNaviBarViewBottomBgListener.onBgTouchListener();
        }
        // Returning false leaves the event unconsumed.
        return false;
    }

    public interface NaviBarViewBottomBgListener {
        void onBgTouchListener();
    }

    public void setOnNaviBarViewBottomBgListener(NaviBarViewBottomBgListener l) {
        mNaviBarViewBottomBgListener = l;
    }
}
