/*
 * Shows a background layout and calls its listener on each touch-down; onTouch returns false, so
 * the view does not consume the gesture, and after the down no later events of that gesture reach
 * it.
 */
package com.talrarex.navisetting.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.talrarex.navisetting.R;

public class NaviSettingViewBg extends LinearLayout implements View.OnTouchListener {
    private String TAG = NaviSettingViewBg.class.getSimpleName();
	private NaviSettingViewBgListener mNaviSettingViewBgListener;

	public NaviSettingViewBg(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.navisetting_view_bg, this);
		this.setOnTouchListener(this);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:

			// The listener has no null check and must be set before the first touch.
			mNaviSettingViewBgListener.onBgTouchListener();
			break;
		default:
			break;
		}
		return false;
	}

	public interface NaviSettingViewBgListener {
		void onBgTouchListener();
	}

	public void setOnNaviSettingViewBgListener(NaviSettingViewBgListener l) {
		mNaviSettingViewBgListener = l;
	}
}
