/*
 * Shows the input-source list as a view that fades in, hides itself after 10 s without input, and
 * switches source when an item is tapped. A presenter supplies the list through updateSourceList
 * and carries out source changes. Hiding always goes through the NBSourceListener set by the
 * owner, which must remove the view. Attach and detach toggle a system property and the
 * presenter's change receiver. A key listener also watches for a six-digit key sequence that opens
 * a factory menu.
 */
package com.talrarex.navisetting.sourcelist.view;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talrarex.navisetting.R;
import com.talrarex.navisetting.common.utils.LogUtil;
import com.talrarex.navisetting.common.utils.TouchUtil;
import com.talrarex.navisetting.common.utils.Utils;
import com.talrarex.navisetting.receiver.HomeKeyDownReceiver;
import com.talrarex.navisetting.sourcelist.adapter.SourceAdapter;
import com.talrarex.navisetting.sourcelist.presenter.NBSourceListPresenter;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 信号源列表的view
 */
public class NBSourceListView extends LinearLayout implements ISourceListView {
	/**
	 * Length in characters, not keys: the queue stores key codes as decimal digits.
	 */
	private static final int KEY_QUEUE_LENGTH = 6;
	/**
	 * KeyEvent.KEYCODE_2, _5, _8 and _0 are 9, 12, 15 and 7, so this string is "912157", six
	 * characters, matching KEY_QUEUE_LENGTH.
	 */
	private static final String FACTORY_KEY_CODES = String.valueOf(KeyEvent.KEYCODE_2)
			+ KeyEvent.KEYCODE_5 + KeyEvent.KEYCODE_8 + KeyEvent.KEYCODE_0;
	private final String TAG = "NBSourceListView";
	private Context mContext;//上下文
	private SourceAdapter sourceAdapter;//数据适配器
	private List<Map<String, Object>> mSourceList;//数据列表
	private HomeKeyDownReceiver keyDownReceiver;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				hideSourceList();
			}
		}
	};

	private LinearLayout rootLinearLayout;
	private ListView mSourceListView;
	private NBSourceListener mNBSourceListener;

	public NBSourceListView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	//初始化控件
	private void initView() {
		//加载布局
		inflate(mContext, R.layout.nb_source_list_view_layout, this);

		rootLinearLayout = findViewById(R.id.source_list_view);
		//信号源列表
		mSourceListView = findViewById(R.id.input_source_list);
		// Created before the adapter, because the adapter takes the presenter.
		nbSLPresenter = new NBSourceListPresenter(mContext, this);

		//为信号源列表设置数据适配器
		sourceAdapter = new SourceAdapter(mContext, nbSLPresenter);
		mSourceListView.setAdapter(sourceAdapter);

		//为信号源列表某个选项设置点击监听事件
		mSourceListView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
			LogUtil.d(TAG, "onItemClick: " + position);
			if (mSourceList != null) {
				if (position < mSourceList.size()) {
					// Each entry map must hold an Integer under "id", or the unboxing cast throws.
					int sourceId = (int) mSourceList.get(position).get("id");
					nbSLPresenter.changeToSource(sourceId);
				}
			}
		});

		//给信号源列表设置按键监听
		mSourceListView.setOnKeyListener(new MyKeyListener());
		startShowAnimation();
		// Starts the 10 s auto-hide countdown; any later touch or key-down restarts it.
		mHandler.sendEmptyMessageDelayed(1, 10 * 1000);

		nbSLPresenter.getSourceList();
		//注册home键广播的监听
		registerHomeKey();
	}

	//显示动画
	public void startShowAnimation() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(500);
		alphaAnimation.setFillAfter(true);
		rootLinearLayout.startAnimation(alphaAnimation);
	}

	private NBSourceListPresenter nbSLPresenter;

	@Override
	protected void onDetachedFromWindowInternal() {
		super.onDetachedFromWindowInternal();
		// Paired with onAttachedToWindow: "1" while attached, "0" once detached.
		SystemProperties.set("sys.sourcemenu.resume", "0");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event except the release restarts the timer, so holding a key or finger keeps the
		// list open.
		if (ev.getAction() != MotionEvent.ACTION_UP) {
			restAutoHideTime();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() != KeyEvent.ACTION_UP) {
			restAutoHideTime();
		}
		return super.dispatchKeyEvent(event);
	}

	private void restAutoHideTime() {
		LogUtil.d(TAG, "restAutoHideTime");
		mHandler.removeCallbacksAndMessages(null);
		mHandler.sendEmptyMessageDelayed(1, 10 * 1000);
	}


	@Override
	public void updateSourceList() {
		sourceAdapter.notifyDataSetChanged();
	}

	@Override
	public void hideSourceList() {
		// Unlike the other callers, this does not check for null, so setOnNBSourceListener must
		// run before the first auto-hide timeout.
		mNBSourceListener.onHideSourceList();
	}

	//隐藏信号源列表的回调接口
	public interface NBSourceListener {
		void onHideSourceList();
	}

	@Override
	public void updateSourceList(List<Map<String, Object>> sourceList) {
		mSourceList = sourceList;
		sourceAdapter.setSourceList(sourceList);
		// Selection is applied 10 ms later on the main thread, after the adapter has been given
		// the new list.
		Flowable.empty().delay(10, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
				.doOnComplete(() -> {
					mSourceListView.setSelection(sourceAdapter.getFirstAvaliableInput());
				}).subscribe();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		SystemProperties.set("sys.sourcemenu.resume", "1");
		if (nbSLPresenter != null && mContext != null) {
			nbSLPresenter.registerChangeResourceReceiver(mContext);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removes every pending message, so no auto-hide fires once the view has left the window.
		mHandler.removeCallbacksAndMessages(null);
		TouchUtil.removeTouchRegion(TouchUtil.NAVI_EXPAND_TOUCH_REGION_ID);
		if (nbSLPresenter != null && mContext != null) {
			nbSLPresenter.unRegisterChangeResourceReceiver(mContext);
		}
	}

	private class MyKeyListener implements View.OnKeyListener {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (mNBSourceListener != null) {
					mNBSourceListener.onHideSourceList();
				}
				// Returns false, so the back key still reaches the rest of the dispatch chain
				// after the hide request.
				return false;
			}
			// Channel keys are turned into D-pad keys on release, so they move the list selection.
			if ((keyCode == KeyEvent.KEYCODE_CHANNEL_UP) && ((event.getAction()) == KeyEvent.ACTION_UP)) {
				Utils.sendKeyEvent(KeyEvent.KEYCODE_DPAD_UP);
			}
			if ((keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) && ((event.getAction()) == KeyEvent.ACTION_UP)) {
				Utils.sendKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN);
			}

			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				mKeyQueue.append(keyCode);
				// 只保留最近输入的按键码
				if (mKeyQueue.length() > KEY_QUEUE_LENGTH) {
					// Keeps only the last six digits. Example: with "91215" queued, pressing
					// KEYCODE_0 (7) gives "912157", which matches.
					mKeyQueue.delete(0, mKeyQueue.length() - KEY_QUEUE_LENGTH);
				}
				if (mKeyQueue.length() == KEY_QUEUE_LENGTH) {
					LogUtil.d(TAG, "onKey: " + mKeyQueue.toString() + " " + FACTORY_KEY_CODES);
					if (mKeyQueue.toString().equals(FACTORY_KEY_CODES)) {
						// The factory menu opens only when the user is not a monkey test run.
						if (!ActivityManager.isUserAMonkey()) {
							mKeyQueue.delete(0, mKeyQueue.length());
							Intent intent = new Intent("mstar.tvsetting.factory.intent.action.MainmenuActivity");
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
							if (mNBSourceListener != null) {
								mNBSourceListener.onHideSourceList();
							}
							return true;
						}
					} else {
						// On a mismatch, one digit is dropped, leaving five, so the next key-down
						// compares a fresh window.
						mKeyQueue.deleteCharAt(0);
					}
				}
			}

			return false;
		}
	}

	/**
	 * Rolling digit buffer used by MyKeyListener; it is only changed on key-down.
	 */
	private StringBuilder mKeyQueue = new StringBuilder();

	/**
	 * The owner must set this; it is how the view asks to be hidden.
	 */
	public void setOnNBSourceListener(NBSourceListener nbSourceListener) {
		this.mNBSourceListener = nbSourceListener;
	}

	/**
	 * 注册HomeKey
	 */
	private void registerHomeKey() {
		keyDownReceiver = new HomeKeyDownReceiver(mContext);
		keyDownReceiver.registerHomeKeyReceiver(new HomeKeyDownReceiver.HomeKeyListener() {
			@Override
			public void onHomeKeyDown() {
				if (mNBSourceListener != null) {
					mNBSourceListener.onHideSourceList();
				}
			}
		});
	}

	/**
	 * 取消注册HomeKey
	 */
	public void unRegisterHomeKey() {
		// Undoes the registration made in initView; the owner has to call it, because detaching
		// does not.
		keyDownReceiver.unregisterHomeKeyReceiver();
	}
}
