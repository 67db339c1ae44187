/*
 * Listens for input-source broadcasts, remembers which source was active before the latest switch,
 * and offers a way back to it when the signal is lost. Registration happens in the constructor, so
 * an instance starts receiving broadcasts as soon as it is built. A no-signal broadcast shows a
 * shared countdown dialog whose confirm action calls backToLastSource. That method sets
 * backToSourceId before switching, so the source-change broadcast that follows is recognised as
 * the return trip and is not recorded as a new previous source. Plug-in/out events, and a signal
 * status of SIGSTAT_SUPPORT, close the dialog if it is showing.
 */
package com.talrarex.navisetting.sourcelist.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;

import com.talrarex.navisetting.NBApplication;
import com.talrarex.navisetting.R;
import com.talrarex.navisetting.common.provider.XBHContentProviderImpl;
import com.talrarex.navisetting.common.utils.LogUtil;
import com.talrarex.navisetting.shutdownoptions.common.widget.CountDownDialogYes;
import com.talrarex.navisetting.sourcelist.presenter.NBSourceListPresenter;

public class SourceReceiver extends BroadcastReceiver {
	private final String TAG = "SourceReceiver";
	Context mContext;
	private static final String ACTION_CHANGED_SOURCE = "xbh.intent.action.CHANGE_SOURCE";
	private static final String ACTION_SOURCE_SIGNAL_STATUS_CHANGED = "xbh.intent.action.ACTION_SOURCE_SIGNAL_STATUS_CHANGED";
	private static final String SOURCE_PLUGIN_OR_OUT_ACTION = "android.intent.action.SourceStub.SourcePlugInOrOut";
	/**
	 * 导航信号切换后的信号源
	 */
	private static final String CURSOURCEID_KEY = "curSourceId";
	/**
	 * 导航信号已改变
	 */
	public static final String ACTION_SOURCE_CHANGED = "xbh.intent.action.CHANGE_SOURCE_INPUT";
	/**
	 * 导航信号丢失,发此广播
	 */
	public static final String ACTION_SOURCE_NO_SIGNAL = "xbh.intent.action.ACTION_SOURCE_NO_SIGNAL";
	/**
	 * 导航信号丢失，但不显示提示框，发此广播
	 */
	public static final String ACTION_SOURCE_NO_SIGNAL_NOSHOWING = "xbh.intent.action.ACTION_SOURCE_NO_SIGNAL_HASSHOWING";
	/**
	 * 导航信号切换前的信号源
	 */
	private static final String LASTSOURCEID_KEY = "lastSourceId";

	/**
	 * 当前显示的信号状态
	 */
	private static final String KEY_SOURCE_SIGNAL_STATUS = "source_signal_status";
	/**
	 * 当前显示的信号状态 SUPPORT支持显示，本来是有信号的，可显示图像，为0
	 */
	private static final int SIGSTAT_SUPPORT = 0;

	/**
	 * Static, so every instance shares one dialog; it is created lazily on the first no-signal
	 * broadcast and reused afterwards.
	 */
	private static CountDownDialogYes mDownDialogYes;

	/**
	 * Source that was active before the last recorded switch; -1 means there is nothing to return
	 * to, and backToLastSource resets it to -1 after every use.
	 */
	private int mLastSourceId = -1;
	/**
	 * Target of a return switch started by backToLastSource; the next CHANGE_SOURCE broadcast
	 * compares its current source against this value.
	 */
	private int backToSourceId = -1;
	/**
	 * One-shot flag: set by the NOSHOWING broadcast, it suppresses the next no-signal dialog and
	 * is then cleared.
	 */
	private boolean dialogHasShowing = false;

	public SourceReceiver(Context context) {
		this.mContext = context;
		registerBroadCast();
	}

	private void registerBroadCast() {
		IntentFilter intentFilter = new IntentFilter();
		// System-high priority gives this receiver an early place when these broadcasts are
		// delivered in order.
		intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		intentFilter.addAction(ACTION_SOURCE_CHANGED);
		intentFilter.addAction(ACTION_SOURCE_NO_SIGNAL);// 当前显示黑屏，有信号丢失，提示用户
		intentFilter.addAction(ACTION_SOURCE_NO_SIGNAL_NOSHOWING);
		intentFilter.addAction(ACTION_CHANGED_SOURCE);
		intentFilter.addAction(SOURCE_PLUGIN_OR_OUT_ACTION);
		intentFilter.addAction(ACTION_SOURCE_SIGNAL_STATUS_CHANGED);
		mContext.registerReceiver(this, intentFilter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == null) return;
		switch (action) {
			case ACTION_CHANGED_SOURCE:
				// Broadcasts without the previous-source extra leave both fields untouched.
				if (intent.hasExtra(LASTSOURCEID_KEY)) {
					// 切回上一个信号源时不记录切换前的信号源
					int lastSourceId = intent.getIntExtra(LASTSOURCEID_KEY, 16);
					int curSourceId = intent.getIntExtra(CURSOURCEID_KEY, 16);
					LogUtil.i(TAG, "onReceive: lastSourceId:" + lastSourceId + " curSourceId:" + curSourceId + " backToSourceId:" + backToSourceId);
					// Example: switching from 3 to 5 stores mLastSourceId=3. Confirming the dialog
					// sets backToSourceId=3 and switches to 3; the broadcast then carries last=5,
					// cur=3, so the stored value becomes -1 rather than 5, and the dialog cannot
					// bounce between the two sources.
					if (backToSourceId == curSourceId) {
						mLastSourceId = -1;
					} else {
						mLastSourceId = lastSourceId;
					}
					// Cleared after every switch with the extra, so only the first switch after
					// backToLastSource is compared.
					backToSourceId = -1;
				}
				break;
			case ACTION_SOURCE_NO_SIGNAL:// 导航信号丢失，会启动一个10s取消的dialog
				// A NOSHOWING broadcast just before this one cancels exactly one dialog.
				if (!dialogHasShowing) {
					showNoSignalDialog();
				} else {
					dialogHasShowing = false;
				}
				break;
			case ACTION_SOURCE_NO_SIGNAL_NOSHOWING:
				dialogHasShowing = true;
				break;
			case SOURCE_PLUGIN_OR_OUT_ACTION:
				if (mDownDialogYes != null && mDownDialogYes.isShowing()) {
					mDownDialogYes.closedDialog();
					LogUtil.i(TAG, "SOURCE_PLUGIN_OR_OUT_ACTION:closedDialog");
				}
				break;
			case ACTION_SOURCE_SIGNAL_STATUS_CHANGED:
				// A default of -1 means a missing extra can never equal SIGSTAT_SUPPORT and close
				// the dialog.
				int signalstate = intent.getIntExtra(KEY_SOURCE_SIGNAL_STATUS, -1);
				//接收到信号状态改变后的状态消息
				if (signalstate == SIGSTAT_SUPPORT) {
					if (mDownDialogYes != null && mDownDialogYes.isShowing()) {
						mDownDialogYes.closedDialog();
						LogUtil.i(TAG, "ACTION_SOURCE_SIGNAL_STATUS_CHANGED:closedDialog");
					}
				}
				break;
			// Registered in the filter but handled as a no-op.
			case ACTION_SOURCE_CHANGED:
			default:
				break;
		}
	}

	/**
	 * 显示无信号的CountDownDialog弹框
	 */
	private void showNoSignalDialog() {
		if (null == mDownDialogYes) {
			mDownDialogYes = new CountDownDialogYes(mContext, mContext.getResources().getString(R.string.system_prompt), mContext.getString(R.string.system_not_single_tips), 15);
		}

		// The listener is set on every show, so confirming always runs this instance's
		// backToLastSource.
		mDownDialogYes.setCustomOnCommitListener(this::backToLastSource);
		// Dismissing first means a repeated no-signal broadcast restarts the countdown from the
		// beginning instead of leaving the old one running.
		if (mDownDialogYes.isShowing()) {
			mDownDialogYes.dismiss();
		}
		mDownDialogYes.showDialog(10);
	}

	/**
	 * 回到之前的信号源
	 */
	public void backToLastSource() {
		LogUtil.d(TAG, "backToLastSource: " + mLastSourceId + " mCurSourceId :" + NBSourceListPresenter.mCurSourceId);
		backToSourceId = -1;
		backToSourceId = mLastSourceId;
		// The current source comes from the content provider, not from
		// NBSourceListPresenter.mCurSourceId, which is only logged.
		int curSource = XBHContentProviderImpl.getCurSourceFromContentProvider(mContext);
		try {
			// 没有可返回的信号源时切换到信号源16
			if (mLastSourceId == -1 || mLastSourceId == 16 || mLastSourceId == curSource) {
				XBHContentProviderImpl.setLastUsedSourceId(mContext, 16);
				NBApplication.mMiddleWareAidlInterface.changeToSource(16);
				backToSourceId = -1;
			} else {
				// backToSourceId keeps the target, so the resulting CHANGE_SOURCE broadcast can
				// match it.
				NBApplication.mMiddleWareAidlInterface.changeToSource(backToSourceId);
			}
		} catch (NullPointerException | RemoteException e) {
			e.printStackTrace();
		}
		// Cleared whether or not the switch call threw, so a second confirm without a new switch
		// falls back to 16.
		mLastSourceId = -1;
	}
}
