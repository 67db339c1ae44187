/*
 * Creates, positions and removes the floating overlay windows of a side and bottom navigation UI,
 * all through one shared WindowManager. Each window lives in its own field, and in most cases a
 * non-null field means that window is currently added. Invisible edge strips open a left or right
 * settings panel over a full-screen background layer. Side icons toggle side bars, and a bottom
 * icon opens a bottom bar with its own background layer. Many windows leave through listener
 * callbacks fired by the views themselves, which call removeView and null the field, so a window
 * can be re-added only after that callback has run; broadcasts report bottom-bar and bottom
 * input-source visibility, and lock and unLock switch the icons for the locked state.
 */
package com.talrarex.navisetting.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.talrarex.navisetting.R;
import com.talrarex.navisetting.receiver.NoteSwitchReceiver;
import com.talrarex.navisetting.utils.Utils;
import com.talrarex.navisetting.view.HotsportSettingView;
import com.talrarex.navisetting.view.NaviBarView;
import com.talrarex.navisetting.view.NaviBarViewBottom;
import com.talrarex.navisetting.view.NaviBarViewBottomBg;
import com.talrarex.navisetting.view.NaviIconView;
import com.talrarex.navisetting.view.NaviIconViewBottom;
import com.talrarex.navisetting.view.NaviInputSourceView;
import com.talrarex.navisetting.view.NaviInputSourceViewBottom;
import com.talrarex.navisetting.view.NaviSettingView;
import com.talrarex.navisetting.view.NaviSettingViewBg;
import com.talrarex.navisetting.view.NaviTouchDetectCatchView;

public class NaviIconWindowManager {

	private String TAG = "NaviIconWindowManager"; 
	/**
	 * Separate tag used only for the logs written after each input-source visibility broadcast.
	 */
	private static final String LOG = "window";
	/**
	 * Four transparent edge strips, two per side; the 0 and 1 variants differ only in the position
	 * state and the height dimension passed to setState.
	 */
	private NaviTouchDetectCatchView mNaviTouchViewLeft0;
	private NaviTouchDetectCatchView mNaviTouchViewLeft1;
	
	private NaviTouchDetectCatchView mNaviTouchViewRight0;
	private NaviTouchDetectCatchView mNaviTouchViewRight1;
	
	/**
	 * Settings panels; each field is cleared only by that panel's own hide callback, so calling
	 * hideNaviSettingView alone leaves the field set until the callback runs.
	 */
	private NaviSettingView mNaviSettingViewLeft;
	private NaviSettingView mNaviSettingViewRight;
	
	private NaviIconView mNaviIconViewLeft;
	private NaviIconView mNaviIconViewRight;
	/**
	 * Public so other classes can reach the bottom icon and bar directly; lock and unLock also
	 * change both.
	 */
	public NaviIconViewBottom mNaviIconViewBottom;
	private NaviBarView mNaviBarViewLeft;
	private NaviBarView mNaviBarViewRight;
	public NaviBarViewBottom mNaviBarViewBottom;
	private NaviBarViewBottomBg mNaviBarViewBottomBg;
	private NaviSettingViewBg mNaviSettingViewBg;
	private NaviInputSourceViewBottom mNaviInputSourceViewBottom;
	private NaviInputSourceView mNaviInputSourceView;
	private HotsportSettingView mHotsportSettingView;
	/**
	 * Static and filled by the first getWindowManager call; listener callbacks use this field
	 * directly, which relies on an add method having set it before the view firing them was built.
	 */
	private static WindowManager mWindowManager;
	/**
	 * Bound to the looper of whichever thread first builds the singleton; used only to delay
	 * hiding the note icon.
	 */
	private Handler mHandler = new Handler();
	private static NaviIconWindowManager mNaviIconWindowManager;
	/**
	 * Lazily creates the single shared instance on its first call and returns that same instance
	 * on every later call.
	 */
	public static NaviIconWindowManager getInstance(){
		if(mNaviIconWindowManager == null){
			mNaviIconWindowManager = new NaviIconWindowManager();
		}
		return mNaviIconWindowManager;
	}
	
	/**
	 * left0
	 * 添加最左边的透明触摸检测条
	 * @param context
	 */
	public void addNaviTouchDetectAreaLeft0(final Context context) {
		// Only the first call builds the strip; later calls do nothing, and nothing in this class
		// clears the field, so the strip is never rebuilt.
		if(mNaviTouchViewLeft0 == null){
			Log.d(TAG, "addNaviTouchDetectAreaLeft");
			//获得WindowManager  
			WindowManager windowManager = getWindowManager(context);
			mNaviTouchViewLeft0 = new NaviTouchDetectCatchView(context,null,windowManager);
			// Position state LEFT0 with zeros for the next two arguments, width
			// navi_touch_area_width and height detect_panel_height0; getDimensionPixelSize rounds
			// these to whole pixels.
			mNaviTouchViewLeft0.setState(Utils.POSITION_STATE_LEFT0,0,0,
					context.getResources().getDimensionPixelSize(R.dimen.navi_touch_area_width),
					context.getResources().getDimensionPixelSize(R.dimen.detect_panel_height0));
			mNaviTouchViewLeft0.show();
			
			// The listener is attached after show(); when the strip fires it, the right panel is
			// hidden and the left settings panel is opened.
			mNaviTouchViewLeft0.setOnNaviSettingViewShowListener(new NaviTouchDetectCatchView.NaviSettingViewShowListener() {
				@Override
				public void onChangeShowNaviSetting() {
					showSettingViewOfLeft(context);
				}
			});
		}
	}
	
	/**
	 * left1
	 * 添加最左边的透明触摸检测条
	 * @param context
	 */
	public void addNaviTouchDetectAreaLeft1(final Context context) {
		if(mNaviTouchViewLeft1 == null){
			Log.d(TAG, "addNaviTouchDetectAreaLeft");
			//获得WindowManager  
			WindowManager windowManager = getWindowManager(context);
			mNaviTouchViewLeft1 = new NaviTouchDetectCatchView(context,null,windowManager);
			// Same as left0 except for POSITION_STATE_LEFT1 and detect_panel_height1; it also
			// opens the left panel.
			mNaviTouchViewLeft1.setState(Utils.POSITION_STATE_LEFT1,0,0,
					context.getResources().getDimensionPixelSize(R.dimen.navi_touch_area_width),
					context.getResources().getDimensionPixelSize(R.dimen.detect_panel_height1));
			mNaviTouchViewLeft1.show();
			
			mNaviTouchViewLeft1.setOnNaviSettingViewShowListener(new NaviTouchDetectCatchView.NaviSettingViewShowListener() {
				@Override
				public void onChangeShowNaviSetting() {
					showSettingViewOfLeft(context);
				}
			});
		}
	}
	
	/**
	 * right0
	 * 添加最右边的透明触摸检测条
	 * @param context
	 */
	public void addNaviTouchDetectAreaRight0(final Context context) {
		if(mNaviTouchViewRight0 == null){
			//获得WindowManager  
			Log.d(TAG, "addNaviTouchDetectAreaRight");
			WindowManager windowManager = getWindowManager(context);
			mNaviTouchViewRight0 = new NaviTouchDetectCatchView(context,null,windowManager);
			// Right strips use the same width and heights as the left ones; only the position
			// state differs, and their callback opens the right panel.
			mNaviTouchViewRight0.setState(Utils.POSITION_STATE_RIGHT0,0,0,
					context.getResources().getDimensionPixelSize(R.dimen.navi_touch_area_width),
					context.getResources().getDimensionPixelSize(R.dimen.detect_panel_height0));
			mNaviTouchViewRight0.show();
			mNaviTouchViewRight0.setOnNaviSettingViewShowListener(new NaviTouchDetectCatchView.NaviSettingViewShowListener() {
				@Override
				public void onChangeShowNaviSetting() {
					showSettingViewOfRight(context);
				}
			});
		}
	}
	
	/**
	 * right1
	 * 添加最右边的透明触摸检测条
	 * @param context
	 */
	public void addNaviTouchDetectAreaRight1(final Context context) {
		if(mNaviTouchViewRight1 == null){
			//获得WindowManager  
			Log.d(TAG, "addNaviTouchDetectAreaRight");
			WindowManager windowManager = getWindowManager(context);
			mNaviTouchViewRight1 = new NaviTouchDetectCatchView(context,null,windowManager);
			mNaviTouchViewRight1.setState(Utils.POSITION_STATE_RIGHT1,0,0,
					context.getResources().getDimensionPixelSize(R.dimen.navi_touch_area_width),
					context.getResources().getDimensionPixelSize(R.dimen.detect_panel_height1));
			mNaviTouchViewRight1.show();
			mNaviTouchViewRight1.setOnNaviSettingViewShowListener(new NaviTouchDetectCatchView.NaviSettingViewShowListener() {
				@Override
				public void onChangeShowNaviSetting() {
					showSettingViewOfRight(context);
				}
			});
		}
	}
	
	public void showSettingViewOfLeft(Context context) {
		// Hides the opposite panel first so one side's panel is closed before the other opens;
		// mNaviSettingViewRight stays set until that panel's hide callback removes it.
		if(mNaviSettingViewRight != null){
			mNaviSettingViewRight.hideNaviSettingView();
		}
		addNaviSettingViewOfLeft(context);
		
	}
	
	public void showSettingViewOfRight(Context context) {
		// Mirror of showSettingViewOfLeft: the left panel is asked to hide before the right one is
		// added.
		if(mNaviSettingViewLeft != null){
			mNaviSettingViewLeft.hideNaviSettingView();
		}
		addNaviSettingViewOfRight(context);
	}
	
	
	/**
	 * 添加设置界面
	 * @param context
	 */
	public void addNaviSettingViewOfLeft(final Context context) {
		// Closes side bars, the side input-source window, side icon states and the hotspot view
		// before the panel appears, so an open bar is dismissed first.
		removeNaviBarAndIconView();
		// The full-screen background layer is shared by both panels; whichever side opens first
		// creates it and the other side reuses it.
		if(mNaviSettingViewBg == null){
			WindowManager windowManager = getWindowManager(context);
			mNaviSettingViewBg = new NaviSettingViewBg(context);
			// A tap on the background removes it and asks both panels to hide, so one tap
			// dismisses whichever side is open.
			mNaviSettingViewBg.setOnNaviSettingViewBgListener(new NaviSettingViewBg.NaviSettingViewBgListener() {
				@Override
				public void onBgTouchListener() {
					//消除透明层
					if(mNaviSettingViewBg != null){
						mWindowManager.removeView(mNaviSettingViewBg);
						mNaviSettingViewBg = null;
					}
					//消除设置页
					if(mNaviSettingViewRight != null){
						mNaviSettingViewRight.hideNaviSettingView();
					}
					if(mNaviSettingViewLeft != null){
						mNaviSettingViewLeft.hideNaviSettingView();
					}
				}
			});
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.x = 0;
			params.y = 0;
			// Full screen so the layer catches taps anywhere outside the panel; NOT_FOCUSABLE
			// keeps key focus with the app below.
			params.width = WindowManager.LayoutParams.MATCH_PARENT;   
			params.height = WindowManager.LayoutParams.MATCH_PARENT;  
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.type = WindowManager.LayoutParams.TYPE_PHONE;  
			params.format = PixelFormat.TRANSLUCENT;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			mNaviSettingViewBg.setLayoutParams(params);
			windowManager.addView(mNaviSettingViewBg, params);
		}
		
		// The panel is added after the background, so as the later window of the same type it lies
		// above the layer and receives touches on its own area.
		if(mNaviSettingViewLeft == null){
			Log.d(TAG, "addNaviSettingViewOfLeft");
			//获得WindowManager  
			WindowManager windowManager = getWindowManager(context);
			mNaviSettingViewLeft = new NaviSettingView(context,true);
			mNaviSettingViewLeft.setOnNaviSettingViewListener(new NaviSettingView.NaviSettingViewListener() {
				
				@Override
				public void onNaviSettingHideListener() {
					// Removing and nulling here is the only way this field is cleared, which lets
					// the next showSettingViewOfLeft build a fresh panel.
					mWindowManager.removeView(mNaviSettingViewLeft);
					mNaviSettingViewLeft = null;
				}
			});
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.x = 0;
			params.y = 0;
			// WRAP_CONTENT width with LEFT|TOP gravity and x = 0 pins the panel to the left edge
			// at full screen height.
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;   
			params.height = WindowManager.LayoutParams.MATCH_PARENT;  
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.type = WindowManager.LayoutParams.TYPE_PHONE;  
			params.format = PixelFormat.RGBA_8888;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			mNaviSettingViewLeft.setLayoutParams(params);
			windowManager.addView(mNaviSettingViewLeft, params);
		}
	}
	
	/**
	 * 添加设置界面
	 * @param context
	 */
	public void addNaviSettingViewOfRight(final Context context) {
		removeNaviBarAndIconView();
		if(mNaviSettingViewBg == null){
			WindowManager windowManager = getWindowManager(context);
			mNaviSettingViewBg = new NaviSettingViewBg(context);
			mNaviSettingViewBg.setOnNaviSettingViewBgListener(new NaviSettingViewBg.NaviSettingViewBgListener() {
				@Override
				public void onBgTouchListener() {
					//消除透明层
					mWindowManager.removeView(mNaviSettingViewBg);
					mNaviSettingViewBg = null;
					//消除设置页
					if(mNaviSettingViewRight != null){
						mNaviSettingViewRight.hideNaviSettingView();
					}
					if(mNaviSettingViewLeft != null){
						mNaviSettingViewLeft.hideNaviSettingView();
					}
				}
			});
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.x = 0;
			params.y = 0;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;   
			params.height = WindowManager.LayoutParams.MATCH_PARENT;  
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.type = WindowManager.LayoutParams.TYPE_PHONE;  
			params.format = PixelFormat.RGBA_8888;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			mNaviSettingViewBg.setLayoutParams(params);
			windowManager.addView(mNaviSettingViewBg, params);
		}
		
		if(mNaviSettingViewRight == null){
			Log.d(TAG, "addNaviSettingViewOfRight");
			//获得WindowManager  
			WindowManager windowManager = getWindowManager(context);
			// The display width becomes the panel's x offset, e.g. 1920 on a 1920-pixel-wide
			// display, which pushes the window toward the right edge.
			int screenWidth = windowManager.getDefaultDisplay().getWidth(); //手机屏幕的宽度 
			mNaviSettingViewRight = new NaviSettingView(context,false);
			mNaviSettingViewRight.setOnNaviSettingViewListener(new NaviSettingView.NaviSettingViewListener() {
				
				@Override
				public void onNaviSettingHideListener() {
					mWindowManager.removeView(mNaviSettingViewRight);
					mNaviSettingViewRight = null;
				}
			});
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.x = screenWidth;
			params.y = 0;
			// Size, type and flags match the left panel; only x and the constructor flag differ.
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;   
			params.height = WindowManager.LayoutParams.MATCH_PARENT;  
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.type = WindowManager.LayoutParams.TYPE_PHONE;  
			params.format = PixelFormat.RGBA_8888;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			mNaviSettingViewRight.setLayoutParams(params);
			windowManager.addView(mNaviSettingViewRight, params);
		}
	}
	
	/**
	 * 添加IconView
	 * @param context
	 */
	public void addNaviIconViewOfBottom(final Context context) {
		// Adds the bottom icon only once; the trailing hideBottomNaviAppsIcon runs on every call,
		// whether or not the icon was new.
		if(mNaviIconViewBottom == null){
			Log.d(TAG, "addNaviIconViewOfBottom");
			//获得WindowManager  
			WindowManager windowManager = getWindowManager(context);
			mNaviIconViewBottom = new NaviIconViewBottom(context);
			// status true opens the bottom bar and then hides its apps icon; status false does
			// nothing here, since the bar closes through its own callbacks.
			mNaviIconViewBottom.setOnIconChangeListener(new NaviIconViewBottom.NaviIconBottomViewChangeListener() {
				@Override
				public void onChangeShowBar(boolean status) {
					if(status){
						addNaviBarViewOfBottom(context);
						hideBottomNaviAppsIcon();
					}
				}
			});
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;   
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;  
			// No x or y is set, so both stay 0 and the icon sits at the bottom center.
			params.gravity = Gravity.BOTTOM | Gravity.CENTER;
			params.type = WindowManager.LayoutParams.TYPE_PHONE;  
			params.format = PixelFormat.RGBA_8888;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			mNaviIconViewBottom.setLayoutParams(params);
			windowManager.addView(mNaviIconViewBottom, params);
		}
		
		// Has an effect only when the bottom bar already exists; otherwise mNaviBarViewBottom is
		// null and the call returns at once.
		hideBottomNaviAppsIcon();
	}
	
	/**
	 * 添加IconView
	 * @param context
	 */
	public void addNaviIconViewOfLeft(final Context context) {
		if(mNaviIconViewLeft == null){
			Log.d(TAG, "addNaviIconViewOfLeft");
			//获得WindowManager  
			WindowManager windowManager = getWindowManager(context);
			mNaviIconViewLeft = new NaviIconView(context,true);
			// Opening the left bar closes the right bar and resets the right icon, so only one
			// side bar is open at a time; closing hides just the left bar.
			mNaviIconViewLeft.setOnIconChangeListener(new NaviIconView.NaviIconViewChangeListener() {
				@Override
				public void onChangeShowBar(boolean status) {
					if(status){
						addNaviBarViewOfLeft(context);
						removeNaviBarView(false);
						mNaviIconViewRight.changeIconStatus(false);
					}else{
						removeNaviBarView(true);
					}
				}
			});
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.x = 0;
			// Vertical offset from navi_icon_marginTop, truncated to int, so both side icons sit
			// at the same height.
			params.y = getNaviIconMarginTop(context);
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;   
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;  
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.type = WindowManager.LayoutParams.TYPE_PHONE;  
			params.format = PixelFormat.RGBA_8888;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			mNaviIconViewLeft.setLayoutParams(params);
			windowManager.addView(mNaviIconViewLeft, params);
		}
	}
	/**
	 * 添加IconView
	 * @param context
	 */
	public void addNaviIconViewOfRight(final Context context) {
		if(mNaviIconViewRight == null){
			Log.d(TAG, "addNaviIconViewOfRight");
			//获得WindowManager  
			WindowManager windowManager = getWindowManager(context);
			mNaviIconViewRight = new NaviIconView(context,false);
			// Mirror of the left icon: opening the right bar closes the left bar and resets the
			// left icon.
			mNaviIconViewRight.setOnIconChangeListener(new NaviIconView.NaviIconViewChangeListener() {
				
				@Override
				public void onChangeShowBar(boolean status) {
					if(status){
						addNaviBarViewOfRight(context);
						removeNaviBarView(true);
						mNaviIconViewLeft.changeIconStatus(false);
					}else{
						removeNaviBarView(false);
					}
				}
			});
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.x = 0;
			params.y = getNaviIconMarginTop(context);
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;   
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;  
			// RIGHT gravity makes x = 0 measure from the right edge, mirroring the left icon's
			// placement.
			params.gravity = Gravity.RIGHT | Gravity.TOP;
			params.type = WindowManager.LayoutParams.TYPE_PHONE;  
			params.format = PixelFormat.RGBA_8888;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			mNaviIconViewRight.setLayoutParams(params);
			windowManager.addView(mNaviIconViewRight, params);
		}
	}
	
	
	/**
	 * 添加BarView bottom
	 * @param context
	 */
	public void addNaviBarViewOfBottom(final Context context) {
		//添加bar之前先添加透明背景
		if(mNaviBarViewBottomBg == null){
			// Built before the bar so the bar, added later, lies above it while the layer catches
			// taps outside the bar.
			WindowManager windowManager = getWindowManager(context);
			mNaviBarViewBottomBg = new NaviBarViewBottomBg(context);
			// A tap on the layer removes it first and then asks the bar to hide; the bar's
			// onHideBar checks for null, so it does not remove the layer a second time.
			mNaviBarViewBottomBg.setOnNaviBarViewBottomBgListener(new NaviBarViewBottomBg.NaviBarViewBottomBgListener() {
				@Override
				public void onBgTouchListener() {
					//消除透明层
					if(mNaviBarViewBottomBg != null){
						mWindowManager.removeView(mNaviBarViewBottomBg);
						mNaviBarViewBottomBg = null;
					}
					if(mNaviBarViewBottom != null){
						mNaviBarViewBottom.hideNaviBar();
					}
				}
			});
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.x = 0;
			params.y = 0;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;   
			params.height = WindowManager.LayoutParams.MATCH_PARENT;  
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.type = WindowManager.LayoutParams.TYPE_PHONE;  
			params.format = PixelFormat.RGBA_8888;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			mNaviBarViewBottomBg.setLayoutParams(params);
			windowManager.addView(mNaviBarViewBottomBg, params);
		}
		
		if(mNaviBarViewBottom == null){
			Log.d(TAG, "addNaviBarViewOfBottom");
			//获得WindowManager  
			WindowManager windowManager = getWindowManager(context);
			// Screen height becomes y with TOP gravity, e.g. 1080 on a 1080-pixel-tall display,
			// pushing the bar toward the bottom edge.
			int screenHeight = windowManager.getDefaultDisplay().getHeight(); //手机屏幕的高度
			mNaviBarViewBottom = new NaviBarViewBottom(context);
			mNaviBarViewBottom.setOnNaviBottomBarHideListener(new NaviBarViewBottom.NaviBottomBarHideListener() {
				@Override
				public void onHideBar() {
					//隐藏透明层
					if(mNaviBarViewBottomBg != null){
						mWindowManager.removeView(mNaviBarViewBottomBg);
						mNaviBarViewBottomBg = null;
					}
					mWindowManager.removeView(mNaviBarViewBottom);
					mNaviBarViewBottom = null;
					 isHideBottomBar = false;
					 
					 Intent it = new Intent("com.talrarex.navbarBottom.status");
					 it.putExtra("show",false);
					 context.sendBroadcast(it);
				}
				@Override
				public void onShowInputSource() {
					if(mNaviInputSourceView == null){
						addNaviInputSourceViewBottom(context);
					}else{
						mWindowManager.removeView(mNaviInputSourceView);
						mNaviInputSourceView = null;
					}
				}
			});
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.x = 0;
			params.y = screenHeight;
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;   
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;  
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.type = WindowManager.LayoutParams.TYPE_PHONE;  
			params.format = PixelFormat.RGBA_8888;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			mNaviBarViewBottom.setLayoutParams(params);
			windowManager.addView(mNaviBarViewBottom, params);
			
			// Sent only when the bar is newly added, so repeated calls while the bar is open
			// broadcast nothing.
			Intent it = new Intent("com.talrarex.navbarBottom.status");
			it.putExtra("show",true);
			context.sendBroadcast(it);
		}
	}
	
	/**
	 * 添加BarView left
	 * @param context
	 */
	public void addNaviBarViewOfLeft(final Context context) {
		if(mNaviBarViewLeft == null){
			Log.d(TAG, "addNaviBarViewOfLeft");
			//获得WindowManager  
			WindowManager windowManager = getWindowManager(context);
			mNaviBarViewLeft = new NaviBarView(context,true);
			// The side bar's callbacks own its removal: the field stays set until onHideBar runs.
			mNaviBarViewLeft.setOnNaviBarHideListener(new NaviBarView.NaviBarHideListener() {
				@Override
				public void onHideBar() {
					// Closing the bar also removes the side input-source window, since that window
					// is opened from a bar.
					mWindowManager.removeView(mNaviBarViewLeft);
					mNaviBarViewLeft = null;
					if(mNaviInputSourceView != null){
						mWindowManager.removeView(mNaviInputSourceView);
						mNaviInputSourceView = null;
					}
				}
				@Override
				public void onShowInputSource() {
					// Toggle: opens the input-source window beside the left bar, or removes it if
					// any side window is open, including one opened from the right bar, because
					// both sides share one field.
					if(mNaviInputSourceView == null){
						addNaviInputSourceView(context,true);
					}else{
						mWindowManager.removeView(mNaviInputSourceView);
						mNaviInputSourceView = null;
					}
				}
			});
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.x = 0;
			params.y = 0;
			// Unlike the bottom bar, the side bar window covers the whole screen and has no
			// separate background layer.
			params.width = WindowManager.LayoutParams.MATCH_PARENT;   
			params.height = WindowManager.LayoutParams.MATCH_PARENT;  
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.type = WindowManager.LayoutParams.TYPE_PHONE;  
			params.format = PixelFormat.RGBA_8888;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			mNaviBarViewLeft.setLayoutParams(params);
			windowManager.addView(mNaviBarViewLeft, params);
			
			// When the note icon is switched off, hiding waits 100 ms on mHandler after the bar
			// window is added; the runnable then hides the note icon on every side bar that exists
			// at that moment.
			if(!NoteSwitchReceiver.showNaviNoteIcon){
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						hideNaviNoteIcon();
					}
				}, 100);
			}
		}
	}
	
	/**
	 * 添加BarView right
	 * @param context
	 */
	public void addNaviBarViewOfRight(final Context context) {
		if(mNaviBarViewRight == null){
			Log.d(TAG, "addNaviBarViewOfRight");
			//获得WindowManager  
			WindowManager windowManager = getWindowManager(context);
			mNaviBarViewRight = new NaviBarView(context,false);
			mNaviBarViewRight.setOnNaviBarHideListener(new NaviBarView.NaviBarHideListener() {
				@Override
				public void onHideBar() {
					// Mirror of the left bar's callbacks; the input-source toggle opens the
					// right-side variant.
					mWindowManager.removeView(mNaviBarViewRight);
					mNaviBarViewRight = null;
					if(mNaviInputSourceView != null){
						mWindowManager.removeView(mNaviInputSourceView);
						mNaviInputSourceView = null;
					}
				}
				@Override
				public void onShowInputSource() {
					if(mNaviInputSourceView == null){
						addNaviInputSourceView(context,false);
					}else{
						mWindowManager.removeView(mNaviInputSourceView);
						mNaviInputSourceView = null;
					}
				}
			});
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.x = 0;
			params.y = 0;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;   
			params.height = WindowManager.LayoutParams.MATCH_PARENT;  
			params.gravity = Gravity.RIGHT | Gravity.TOP;
			params.type = WindowManager.LayoutParams.TYPE_PHONE;  
			params.format = PixelFormat.RGBA_8888;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			mNaviBarViewRight.setLayoutParams(params);
			windowManager.addView(mNaviBarViewRight, params);
			
			if(!NoteSwitchReceiver.showNaviNoteIcon){
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						hideNaviNoteIcon();
					}
				}, 100);
			}
		}
	}
	
	
	
	/**
	 * 添加InputSource入口
	 * @param context
	 * @param isLeft 是否为左侧工具栏中的输入源入口
	 */
	public void addNaviInputSourceView(final Context context,final boolean isLeft) {
		// Only one side input-source window exists at a time; a call while it is open does
		// nothing.
		if(mNaviInputSourceView == null){
			Log.d(TAG, "addNaviInputSourceView isLeft ="+isLeft);
			//获得WindowManager  
			WindowManager windowManager = getWindowManager(context);
			int screenHeight = windowManager.getDefaultDisplay().getHeight(); //手机屏幕的高度
			
			mNaviInputSourceView = new NaviInputSourceView(context);
			mNaviInputSourceView.setOnNaviInputSrcHideListener(new NaviInputSourceView.NaviInputSrcHideListener() {
				@Override
				public void onHideInputSource() {
					mWindowManager.removeView(mNaviInputSourceView);
					mNaviInputSourceView = null;
				}
			});
			
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			if(isLeft){
				// x comes from a per-side dimension so the window sits next to the bar that opened
				// it.
				params.x = getNaviInputSourceLeftStart(context);
			}else{
				params.x = getNaviInputSourceRightStart(context);
			}
			// Centers the window vertically: with a 1080-pixel display and a 400-pixel view
			// height, y = (1080 - 400) / 2 = 340.
			params.y = (screenHeight - mNaviInputSourceView.getViewHeight(context))/2;
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;   
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;  
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.type = WindowManager.LayoutParams.TYPE_PHONE;  
			params.format = PixelFormat.RGBA_8888;
			// Only ALT_FOCUSABLE_IM is set, so unlike most windows here this one is focusable and
			// touch modal, meaning touches outside its bounds are still delivered to it.
			params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
			mNaviInputSourceView.setLayoutParams(params);
			
			// Coordinates are view-local and checked against the view's own bounds; any point
			// outside removes the window, and returning false lets the view still handle the
			// event.
			mNaviInputSourceView.setOnTouchListener(new View.OnTouchListener() {
				@Override     
				public boolean onTouch(View v, MotionEvent event) {
					int x = (int) event.getX();
					int y = (int) event.getY(); 
					if(mNaviInputSourceView != null){
						Rect rect = new Rect(mNaviInputSourceView.getLeft(),mNaviInputSourceView.getTop(),mNaviInputSourceView.getRight(),mNaviInputSourceView.getBottom());
						if(!rect.contains(x, y)){
							mWindowManager.removeView(mNaviInputSourceView);
							mNaviInputSourceView = null;
						}
					}
					return false;
				}     
			});
			windowManager.addView(mNaviInputSourceView, params);
		}
	}
	
	/**
	 * 添加InputSource设置入口
	 * @param context
	 */
	public void addNaviInputSourceViewBottom(final Context context) {
		// Does nothing at all while the top app is com.talrarex.unlock.
		if(!Utils.APP_NAME_XBHUNLOCK.equals(Utils.getTopApp(context))){
			// Works as a toggle: with no window it builds and adds one, starts checking and
			// broadcasts show=true; with one open it removes it, stops checking and broadcasts
			// show=false.
			if(mNaviInputSourceViewBottom == null){
				//获得WindowManager  
				WindowManager windowManager = getWindowManager(context);
				
				mNaviInputSourceViewBottom = new NaviInputSourceViewBottom(context);
				mNaviInputSourceViewBottom.setOnNaviInputSrcHideListener(new NaviInputSourceViewBottom.NaviInputSrcBottomHideListener() {
					@Override
					public void onHideInputSource() {
						// The null check keeps a second dismissal, for example from the touch
						// listener, from removing a window that is already gone.
						if(mNaviInputSourceViewBottom != null){
							// Each dismissal path here removes the window, stops the check thread,
							// clears the field and broadcasts show=false, in that order.
							mWindowManager.removeView(mNaviInputSourceViewBottom);
							mNaviInputSourceViewBottom.startCheckSourceThread(false);
							mNaviInputSourceViewBottom = null;
							//发送广播 关闭 输入源界面状态  
							Intent openUsbData = new Intent(Utils.ACTION_XBH_SOURCE_SELECT_VIEW_SHOW); 
							openUsbData.putExtra("show",false);
							context.sendBroadcast(openUsbData);  
							Log.d(LOG, "ACTION_XBH_SOURCE_SELECT_VIEW_SHOW broadcast has send");
						}
					}
				});
				
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				params.x = 17;
				params.y = 17;
				params.width = WindowManager.LayoutParams.WRAP_CONTENT;   
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;  
				// CENTER gravity makes x and y offsets from the screen center rather than from a
				// corner.
				params.gravity = Gravity.CENTER;
				params.type = WindowManager.LayoutParams.TYPE_PHONE;  
				params.format = PixelFormat.RGBA_8888;
				params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
				
				// The standard dialog animation plays as the window appears and disappears.
				params.windowAnimations = android.R.style.Animation_Dialog;
				mNaviInputSourceViewBottom.setLayoutParams(params);
				mNaviInputSourceViewBottom.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int x = (int) event.getX();
						int y = (int) event.getY(); 
						if(mNaviInputSourceViewBottom != null){
							Rect rect = new Rect(mNaviInputSourceViewBottom.getLeft(),mNaviInputSourceViewBottom.getTop(),mNaviInputSourceViewBottom.getRight(),mNaviInputSourceViewBottom.getBottom());
							// Same outside-touch dismissal as the side input-source window, since
							// this window is also touch modal.
							if(!rect.contains(x, y)){
								mWindowManager.removeView(mNaviInputSourceViewBottom);
								mNaviInputSourceViewBottom.startCheckSourceThread(false);
								mNaviInputSourceViewBottom = null;
								//发送广播 关闭 输入源界面状态  
								Intent openUsbData = new Intent(Utils.ACTION_XBH_SOURCE_SELECT_VIEW_SHOW); 
								openUsbData.putExtra("show",false);
								context.sendBroadcast(openUsbData);  
								Log.d(LOG, "ACTION_XBH_SOURCE_SELECT_VIEW_SHOW broadcast has send");
							}
						}
						return false;
					}
				});
				windowManager.addView(mNaviInputSourceViewBottom, params);
				// Checking starts only after addView succeeds and is stopped with false on every
				// removal path in this class.
				mNaviInputSourceViewBottom.startCheckSourceThread(true);
				
				//发送广播 打开 输入源界面状态  
				Intent closeUsbData = new Intent(Utils.ACTION_XBH_SOURCE_SELECT_VIEW_SHOW); 
				closeUsbData.putExtra("show",true);
				context.sendBroadcast(closeUsbData);  
				Log.d(LOG, "ACTION_XBH_SOURCE_SELECT_VIEW_SHOW broadcast has send");
				
			}else{
				mWindowManager.removeView(mNaviInputSourceViewBottom);
				mNaviInputSourceViewBottom.startCheckSourceThread(false);
				mNaviInputSourceViewBottom = null;
				//发送广播 关闭 输入源界面状态  
				Intent openUsbData = new Intent(Utils.ACTION_XBH_SOURCE_SELECT_VIEW_SHOW); 
				openUsbData.putExtra("show",false);
				context.sendBroadcast(openUsbData);  
				Log.d(LOG, "ACTION_XBH_SOURCE_SELECT_VIEW_SHOW broadcast has send");
			}
		}
	}
	
	public void updateBottomSourceInput(){
		// Refreshes only when the window exists and isShown reports it visible.
		if(mNaviInputSourceViewBottom != null && mNaviInputSourceViewBottom.isShown()){
			mNaviInputSourceViewBottom.updateSourceInput();
		}
	}
	public void hideBottomSourceInput(){
		// Removes and stops checking but sends no show=false broadcast, unlike the other dismissal
		// paths.
		if(mNaviInputSourceViewBottom != null && mNaviInputSourceViewBottom.isShown()){
			mWindowManager.removeView(mNaviInputSourceViewBottom);
			mNaviInputSourceViewBottom.startCheckSourceThread(false);
			mNaviInputSourceViewBottom = null;
		}
	}
	
	/**
	 * 添加热点设置界面
	 * @param context
	 */
	public void addHotsportSettingView(final Context context) {
		// Added once; it is removed by its own hide callback, by removeNaviBarAndIconView or by
		// removeAllView.
		if(mHotsportSettingView == null){
			Log.d(TAG, "addHotsportSettingView =");
			//获得WindowManager  
			WindowManager windowManager = getWindowManager(context);
			
			mHotsportSettingView = new HotsportSettingView(context);
			mHotsportSettingView.setOnHotsportSettingViewListener(new HotsportSettingView.HotsportSettingViewListener() {
				@Override
				public void onHideHotsportSettingView() {
					mWindowManager.removeView(mHotsportSettingView);
					mHotsportSettingView = null;
				}
			});
			
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.x = 0;
			params.y = 0;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
			params.type = WindowManager.LayoutParams.TYPE_PHONE;  
			params.format = PixelFormat.RGBA_8888;
			// A focusable, touch-modal, full-screen window, so it takes touches and key focus from
			// the apps below while shown.
			params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
			mHotsportSettingView.setLayoutParams(params);
			windowManager.addView(mHotsportSettingView, params);
		}
	}
	
	
	/**
	 * 移除BarView
	 */
	public void removeNaviBarView(boolean isLeft) {
		// Only asks the chosen bar to hide; the field stays set until that bar's onHideBar
		// callback removes the window.
		if(isLeft){
			if(mNaviBarViewLeft != null){
				mNaviBarViewLeft.hideNaviBar();
			}
		}else{
			if(mNaviBarViewRight != null){
				mNaviBarViewRight.hideNaviBar();
			}
		}
	}
	
	/**
	 * 移除BarView
	 */
	public void removeNaviBarAndIconView() {
		// Closes the side UI: both side bars, the side input-source window, both icon states and
		// the hotspot view; the bottom bar, bottom input source and settings panels stay as they
		// are.
		if(mNaviBarViewLeft != null){
			mNaviBarViewLeft.hideNaviBar();
		}
		if(mNaviBarViewRight != null){
			mNaviBarViewRight.hideNaviBar();
		}
		if(mNaviInputSourceView != null){
			mWindowManager.removeView(mNaviInputSourceView);
			mNaviInputSourceView = null;
		}
		if(mNaviIconViewLeft != null){
			mNaviIconViewLeft.changeIconStatus(false);
		}
		if(mNaviIconViewRight != null){
			mNaviIconViewRight.changeIconStatus(false);
		}
		if(mHotsportSettingView != null){
			mWindowManager.removeView(mHotsportSettingView);
			mHotsportSettingView = null;
		}
	}
	
	/**
	 * 移除所有浮层
	 */
	public void removeAllView() {
		// Does everything removeNaviBarAndIconView does, plus the settings layer and both panels;
		// the bottom bar, bottom input source and edge strips stay.
		removeSettingViewBg();
		//消除设置页
		if(mNaviSettingViewRight != null){
			mNaviSettingViewRight.hideNaviSettingView();
		}
		if(mNaviSettingViewLeft != null){
			mNaviSettingViewLeft.hideNaviSettingView();
		}
		
		if(mNaviBarViewLeft != null){
			mNaviBarViewLeft.hideNaviBar();
		}
		if(mNaviBarViewRight != null){
			mNaviBarViewRight.hideNaviBar();
		}
		if(mNaviInputSourceView != null){
			mWindowManager.removeView(mNaviInputSourceView);
			mNaviInputSourceView = null;
		}
		if(mNaviIconViewLeft != null){
			mNaviIconViewLeft.changeIconStatus(false);
		}
		if(mNaviIconViewRight != null){
			mNaviIconViewRight.changeIconStatus(false);
		}
		if(mHotsportSettingView != null){
			mWindowManager.removeView(mHotsportSettingView);
			mHotsportSettingView = null;
		}
	}
	
	
	/**
	 * 移除背景透明层
	 */
	public void removeSettingViewBg() {
		if(mNaviSettingViewBg != null){
			mWindowManager.removeView(mNaviSettingViewBg);
			mNaviSettingViewBg = null;
		}
	}
	
	public void updateNoteButtonStatus() {
		// Forwards to each of the three bars that currently exists.
		if(mNaviBarViewLeft != null){
			mNaviBarViewLeft.updateNoteButtonStatus();
		}
		if(mNaviBarViewRight != null){
			mNaviBarViewRight.updateNoteButtonStatus();
		}
		if(mNaviBarViewBottom != null){
			mNaviBarViewBottom.updateNoteButtonStatus();
		}
	}
	
	public void setSupportOpenSetting(boolean isSupportOpenSettins) {
		Log.v("dragon", "isSupportOpenSettins==="+isSupportOpenSettins);
		// Only strips already created are changed, and a strip added later is not affected by this
		// call; GONE takes a strip out of layout, while VISIBLE restores it.
		if(mNaviTouchViewLeft0 != null){
			if(isSupportOpenSettins){
				mNaviTouchViewLeft0.setVisibility(View.VISIBLE);
			}else{
				mNaviTouchViewLeft0.setVisibility(View.GONE);
			}
		}
		if(mNaviTouchViewLeft1 != null){
			if(isSupportOpenSettins){
				mNaviTouchViewLeft1.setVisibility(View.VISIBLE);
			}else{
				mNaviTouchViewLeft1.setVisibility(View.GONE);
			}
		}
		if(mNaviTouchViewRight0 != null){
			if(isSupportOpenSettins){
				mNaviTouchViewRight0.setVisibility(View.VISIBLE);
			}else{
				mNaviTouchViewRight0.setVisibility(View.GONE);
			}
		}
		if(mNaviTouchViewRight1 != null){
			if(isSupportOpenSettins){
				mNaviTouchViewRight1.setVisibility(View.VISIBLE);
			}else{
				mNaviTouchViewRight1.setVisibility(View.GONE);
			}
		}
	}

	public void unLock(Context context) {
		// Utils.openTpUsbData runs and the navigation-bar broadcast is sent before any icon is
		// shown again.
		Utils.openTpUsbData(context);
		//发送广播 通知导航栏显示
		Intent openUsbData = new Intent(Utils.ACTION_XBH_NAVIGATION_BAR_VIEW_SHOW); 
		openUsbData.putExtra("show",true);
		context.sendBroadcast(openUsbData);  
		if(mNaviIconViewLeft != null){
			mNaviIconViewLeft.setNaviIconVisibility(View.VISIBLE);
		}
		if(mNaviIconViewRight != null){
			mNaviIconViewRight.setNaviIconVisibility(View.VISIBLE);
		}
		
		try {
			if(NaviIconService.mService != null){
				// The bottom icon returns only if every check passes: the service exists, the
				// system value for SYSTEM_PROPERTIES_KEY_ONLYTV (read with "false" as its default)
				// is not "true", and the top activity name contains neither the unlock activity
				// nor the TV player name.
				if(!"true".equals(NaviIconService.mService.getSystemValue(Utils.SYSTEM_PROPERTIES_KEY_ONLYTV, "false"))){
					if(!(Utils.getTopActivityName(context)).contains(Utils.ACTIVITY_NAME_XBH_UNLOCK)){
						if(!(Utils.getTopActivityName(context).contains(Utils.APP_NAME_TV_PLAYER))){
							if(mNaviIconViewBottom != null){
								mNaviIconViewBottom.setVisibility(View.VISIBLE);
								 Intent it = new Intent("com.talrarex.navbarBottom.status");
								 it.putExtra("show", true);
								 context.sendBroadcast(it);
							}
						}
					}
				}
			}
		} catch (RemoteException e) {
			// A failed remote call only prints the trace; the side icons are already visible by
			// then.
			e.printStackTrace();
		}
		
	}

	public void lock(Context context) {
		if(mNaviIconViewLeft != null){
			// INVISIBLE keeps the side icons in their layout space, while the bottom icon below
			// uses GONE.
			mNaviIconViewLeft.setNaviIconVisibility(View.INVISIBLE);
		}
		if(mNaviIconViewRight != null){
			mNaviIconViewRight.setNaviIconVisibility(View.INVISIBLE);
		}
		if(mNaviIconViewBottom != null){
			mNaviIconViewBottom.setVisibility(View.GONE);
		}
		
		//消除透明层
		if(mNaviBarViewBottomBg != null){
			// Removes the bottom layer and bar directly instead of asking the bar to hide, and
			// broadcasts show=false only when a bar was actually open.
			mWindowManager.removeView(mNaviBarViewBottomBg);
			mNaviBarViewBottomBg = null;
		}
		
		if(mNaviBarViewBottom != null){
			mWindowManager.removeView(mNaviBarViewBottom);
			mNaviBarViewBottom = null;
			 isHideBottomBar = false;
			 
			 Intent it = new Intent("com.talrarex.navbarBottom.status");
			 it.putExtra("show",false);
			 context.sendBroadcast(it);
		}
	}
	
	/**
	 * 获取 WindowManager
	 */
	private WindowManager getWindowManager(Context context) {
		// The first context passed decides which WindowManager every window shares, since the
		// field is static and never reset.
		if(mWindowManager == null){
			mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}
	
	public int getNaviIconMarginTop(Context context){
		// getDimension returns a float that the cast truncates, e.g. 40.7 becomes 40, whereas the
		// edge strips use getDimensionPixelSize, which rounds.
		return (int)context.getResources().getDimension(R.dimen.navi_icon_marginTop);
	}
	public int getNaviIconHeight(Context context){
		// Converts the same way; only navi_icon_marginTop and the two input-source starts are used
		// inside this class.
		return (int)context.getResources().getDimension(R.dimen.navi_bar_icon_height);
	}
	public int getNaviIconBarGap(Context context){
		return (int)context.getResources().getDimension(R.dimen.navi_bar_marginTop);
	}
	public int getNaviInputSourceLeftStart(Context context){
		return (int)context.getResources().getDimension(R.dimen.navi_inputsource_view_left_start);
	}
	public int getNaviInputSourceRightStart(Context context){
		return (int)context.getResources().getDimension(R.dimen.navi_inputsource_view_right_start);
	}
	public int getNaviIconBottomMarginLeft(Context context){
		return (int)context.getResources().getDimension(R.dimen.navi_icon_bottom_arrow_width);
	}
	public void showNaviNoteIcon(){
		// Affects only the side bars; the bottom bar gets no note-icon call here.
		if(mNaviBarViewLeft != null){
			mNaviBarViewLeft.showNaviNoteIcon();
		}
		if(mNaviBarViewRight != null){
			mNaviBarViewRight.showNaviNoteIcon();
		}
	}
	public void hideNaviNoteIcon(){
		if(mNaviBarViewLeft != null){
			mNaviBarViewLeft.hideNaviNoteIcon();
		}
		if(mNaviBarViewRight != null){
			mNaviBarViewRight.hideNaviNoteIcon();
		}
	}
	
	/**
	 * Set to false whenever the bottom bar window is removed, in its hide callback and in lock.
	 */
	private boolean isHideBottomBar = false;
	public void hideBottomNaviAppsIcon() {
		if(mNaviBarViewBottom != null){
			mNaviBarViewBottom.hideBottomNaviAppsIcon();
		}
	}
	
	public void closeNaviBarView() {
		// Delegates to each side icon that exists; the bottom icon is not included.
		if(mNaviIconViewLeft != null){
			mNaviIconViewLeft.closeNaviBarView();
		}
		if(mNaviIconViewRight != null){
			mNaviIconViewRight.closeNaviBarView();
		}
	}
}
