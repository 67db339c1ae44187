/*
 * Invisible edge strip, added as a system-alert window, that catches swipes and tells its listener
 * to show the navigation settings. setState picks the screen edge, builds the window parameters
 * and fixes the view's measured size; show then adds the window once. A diagonal move beyond the
 * touch slop fires the listener at most once per gesture; every event is consumed, and none acts
 * while the unlock app or a fixed activity name is on top, or when opening is switched off.
 */
package com.talrarex.navisetting.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.talrarex.navisetting.utils.Utils;

public class NaviTouchDetectCatchView extends PositionStateView {
	private static final String TAG = NaviTouchDetectCatchView.class
			.getSimpleName();
	/**
	 * Starts at 2, which is neither constant, so the first qualifying move of the first gesture
	 * still fires; ACTION_UP or ACTION_CANCEL resets it to TOUCH_STATE_REST.
	 */
	private int mTouchState = 2;
	public static final int TOUCH_STATE_REST = 0;
	public static final int TOUCH_STATE_SLIDE = 1;
	private WindowManager.LayoutParams mParams;
	private WindowManager mManager;
	private int mHeight;
	private int mWidth;
	private float mLastX;
	private float mLastY;
	private int mDisplayHeight;
	private int mDisplayWidth;

	/**
	 * Half the system slop: a system value of 16 px gives 8, so a move must pass 8 px on each
	 * axis.
	 */
	public int mTouchSlop;
	private NaviSettingViewShowListener mNaviSettingViewShowListener;
	private boolean isSupportOpenSettins = true;

	public NaviTouchDetectCatchView(Context context) {
		// Passes a null WindowManager, so show does nothing for a view made this way.
		this(context, null, null);
	}

	public NaviTouchDetectCatchView(Context context, AttributeSet attrs,
			WindowManager manager) {
		this(context, attrs, 0, manager);
	}

	public NaviTouchDetectCatchView(Context context, AttributeSet attrs,
			int defStyle, WindowManager manager) {
		super(context, attrs, defStyle);
		mManager = manager;
		mDisplayWidth = context.getResources().getDisplayMetrics().widthPixels;
		mDisplayHeight = context.getResources().getDisplayMetrics().heightPixels;
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop() / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Discards the measured result for the size set in setState; before setState that size is
		// 0 by 0.
		setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The second test is reversed: it matches when the fixed activity name starts with the top
		// app's name, so a top-app name that equals it or is a prefix of it also blocks.
		if (Utils.getTopApp(getContext()).startsWith(Utils.APP_NAME_XBHUNLOCK)
				|| "com.lango.ota.ui.OTAForceUpdateActivity"
						.startsWith(Utils.getTopApp(getContext()))) {
			return true;
		}
		if (!isSupportOpenSettins) {
			return true;
		}
		final int action = event.getAction();
		float newx;
		float newy;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// The down point is the fixed reference; moves are measured from it, not from the
			// previous move.
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			newx = event.getX();
			newy = event.getY();

			// On the left edge x must grow by more than the slop, a rightward swipe; on the right
			// edge either direction counts. In both cases y must also change by more than the
			// slop, so a purely horizontal swipe does nothing.
			if (mPositionState == Utils.POSITION_STATE_LEFT0 || mPositionState == Utils.POSITION_STATE_LEFT1) {
				if ((newx - mLastX) > mTouchSlop) {
					if ((Math.abs(newy - mLastY) > mTouchSlop)) {
						if (mTouchState != TOUCH_STATE_SLIDE) {
							mTouchState = TOUCH_STATE_SLIDE;
							// The listener has no null check and must be set before a slide is
							// possible.
							mNaviSettingViewShowListener
									.onChangeShowNaviSetting();
						}
					}
				}
			} else if (mPositionState == Utils.POSITION_STATE_RIGHT0
					|| mPositionState == Utils.POSITION_STATE_RIGHT1) {
				if ((Math.abs(newx - mLastX) > mTouchSlop)) {
					if ((Math.abs(newy - mLastY) > mTouchSlop)) {

						if (mTouchState != TOUCH_STATE_SLIDE) {
							mTouchState = TOUCH_STATE_SLIDE;
							mNaviSettingViewShowListener
									.onChangeShowNaviSetting();
						}
					}
				}

			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return true;
	}

	public void setSupportOpenSetting(boolean isSupport) {
		isSupportOpenSettins = isSupport;
	}

	private void initManager(int left, int top) {
		mParams = new WindowManager.LayoutParams();
		mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		mParams.format = PixelFormat.RGBA_8888;
		// Not focusable and not touch-modal, so key input and touches outside this window go to
		// the windows behind it.
		mParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mParams.gravity = Gravity.LEFT | Gravity.TOP;

		// States outside these four leave x and y at 0.
		if (mPositionState == Utils.POSITION_STATE_LEFT0 || mPositionState == Utils.POSITION_STATE_LEFT1) {
			mParams.x = 0;
		} else if (mPositionState == Utils.POSITION_STATE_RIGHT0
				|| mPositionState == Utils.POSITION_STATE_RIGHT1) {
			mParams.x = left;
		}

		if (mPositionState == Utils.POSITION_STATE_LEFT0 || mPositionState == Utils.POSITION_STATE_RIGHT0) {
			mParams.y = 0;
		} else if (mPositionState == Utils.POSITION_STATE_LEFT1
				|| mPositionState == Utils.POSITION_STATE_RIGHT1) {
			mParams.y = top;
		}

		mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}

	/**
	 * Position and size must be set before show, which needs mParams. left and top are not passed
	 * on: x and y come from the display size, so on a 1920 by 1080 display RIGHT1 places the
	 * window's top-left at 1920, 1080, where gravity LEFT|TOP anchors it.
	 */
	public void setState(int position, int left, int top, int width, int height) {
		mPositionState = position;
		initManager(mDisplayWidth, mDisplayHeight);
		mWidth = width;
		mHeight = height;
	}

	public boolean isManager() {
		return mManager != null ? true : false;
	}

	public void show() {
		if (isManager()) {
			if (getParent() == null) {
				// The parent check keeps a second show from adding the same view twice.
				mManager.addView(this, mParams);
			}
		}
	}

	public interface NaviSettingViewShowListener {
		void onChangeShowNaviSetting();
	}

	public void setOnNaviSettingViewShowListener(
			NaviSettingViewShowListener listener) {
		mNaviSettingViewShowListener = listener;
	}
}
