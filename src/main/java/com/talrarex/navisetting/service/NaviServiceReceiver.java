/*
 * Broadcast receiver that hides or restores the floating navigation views. A close broadcast
 * removes every view held by NaviIconWindowManager. A show broadcast re-adds the bottom bar, but
 * only when a bottom icon view already exists. Registration goes through a flag shared by all
 * instances.
 */
package com.talrarex.navisetting.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class NaviServiceReceiver extends BroadcastReceiver {

	private static final String TAG = "NaviServiceReceiver";

	/**
	 * Static, so while one instance is registered, a register call on any other instance does
	 * nothing.
	 */
	private static boolean registerFlag = false;
	private Context mContext;

	/**
	 * 构造器
	 * 
	 * @param context
	 *            上下文
	 */
	public NaviServiceReceiver(Context context) {
		this.mContext = context;
	}

	/**
	 * 接收导航栏关闭和显示广播
	 * 
	 * @param context
	 *            上下文
	 * @param intent
	 *            具体的intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("android.intent.action.NAVIGATION_CLOSE")) {
			NaviIconWindowManager.getInstance().removeAllView();
		} else if (action.equals("XBH_SHOW_NAVIGATION_BAR")) {
			// A show broadcast does nothing unless a bottom icon view has been added. The bar is
			// built with the constructor's context, not the one passed to onReceive.
			if (NaviIconWindowManager.getInstance().mNaviIconViewBottom != null) {
				NaviIconWindowManager.getInstance().addNaviBarViewOfBottom(
						mContext);
			}
		}
	}

	/**
	 * 注册服务广播接收器
	 */
	public void registerNaviServiceRecv() {
		if (registerFlag == false) {
			registerFlag = true;
			IntentFilter filter = new IntentFilter();
			filter.addAction("XBH_SHOW_NAVIGATION_BAR");
			filter.addAction("android.intent.action.NAVIGATION_CLOSE");
			mContext.registerReceiver(NaviServiceReceiver.this, filter);
		}
	}

	/**
	 * 注销服务广播接收器
	 */
	public void unRegisterNaviServiceRecv() {
		if (registerFlag == true) {
			registerFlag = false;
			mContext.unregisterReceiver(NaviServiceReceiver.this);
		}
	}
}
