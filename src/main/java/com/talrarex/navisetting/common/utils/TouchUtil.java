/*
 * Sends touch-region and touch-state commands to the middleware service in
 * NBApplication.mMiddleWareAidlInterface. A region is a rectangle given as left, top, right and
 * bottom pixels and keyed by one of the integer IDs declared here. setThroughZoom takes the ID and
 * coordinates, and deleteThroughZoom takes only the ID. Two method pairs change a touch state,
 * passing 1 to disable and 0 to restore, with a fixed first argument of 2 or 5. Every call catches
 * NullPointerException, raised while the service field is null, and RemoteException, and only logs
 * or prints them, so callers get no sign of failure.
 */
package com.talrarex.navisetting.common.utils;

import android.os.RemoteException;

import com.talrarex.navisetting.NBApplication;

public class TouchUtil {
    private static final String TAG = "TouchUtil";

    /**
     * The IDs are distinct integers from 0 to 8. Each named update or remove method below is tied
     * to one of them, while removeTouchRegion takes any ID.
     */
    public static final int FULL_SCREEN_TOUCH_REGION_ID = 0;            //全屏拉伸
    public static final int FLOAT_BALL_TOUCH_REGION_ID = 1;             //悬浮球点座区域
    public static final int NAVI_LEFT_TOUCH_REGION_ID = 2;              //左侧点座区域
    public static final int NAVI_RIGHT_TOUCH_REGION_ID = 3;             //右侧点座区域
    public static final int NAVI_SETTING_TOUCH_REGION_ID = 4;           //设置界面点座区域
    public static final int NAVI_TIMER_TOUCH_REGION_ID = 5;             //时钟界面点座区域
    public static final int SCREENCAP_TOUCH_REGION_ID = 6;              //截屏返回键点座区域
    public static final int NAVI_FILEMANAGER_TOUCH_REGION_ID = 7;       //文件管理界面点座区域
    public static final int NAVI_EXPAND_TOUCH_REGION_ID = 8;            //收缩界面点座区域

    /** ****************** 左侧区域相关 ****************************/
    /**
     * 更新左侧控制区域
     * @param lx        区域的左边位置(像素为单位)
     * @param ly        区域的顶部位置(像素为单位)
     * @param rx        区域的右边位置(像素为单位)
     * @param ry        区域的底部位置(像素为单位)
     */
    public static void updateLeftTouchRegion(int lx, int ly, int rx, int ry) {
        // The log comes before the service call, so the requested coordinates appear even when the
        // call fails.
        LogUtil.d(TAG, "updateLeftTouchRegion: " + NAVI_LEFT_TOUCH_REGION_ID + " lX:" + lx + " lY:" + ly + " rX:" + rx + " rY:" + ry);
        try {
            // Coordinates are not checked. For example, (100, 0, 50, 40) is sent as is even though
            // left is greater than right.
            NBApplication.mMiddleWareAidlInterface.setThroughZoom(NAVI_LEFT_TOUCH_REGION_ID, lx, ly, rx, ry);
        } catch (NullPointerException | RemoteException e) {
            LogUtil.e(TAG, "updateLeftTouchRegion: " + e.toString());
        }
    }

    /**
     * 去除左侧控制区域
     */
    public static void removeLeftTouchRegion() {
        LogUtil.d(TAG, "removeLeftTouchRegion: " + NAVI_LEFT_TOUCH_REGION_ID);
        try {
            // Deletion is keyed only by the ID, so no coordinates are needed.
            NBApplication.mMiddleWareAidlInterface.deleteThroughZoom(NAVI_LEFT_TOUCH_REGION_ID);
        } catch (NullPointerException | RemoteException e) {
            LogUtil.e(TAG, "removeLeftTouchRegion: " + e.toString());
        }
    }


    /** ****************** 右侧区域相关 ****************************/
    /**
     * 更新右侧控制区域
     * @param lx    区域的左边位置(像素为单位)
     * @param ly    区域的顶部位置(像素为单位)
     * @param rx    区域的右边位置(像素为单位)
     * @param ry    区域的底部位置(像素为单位)
     */
    public static void updateRightTouchRegion(int lx, int ly, int rx, int ry) {
        LogUtil.d(TAG, "updateRightTouchRegion: " + NAVI_RIGHT_TOUCH_REGION_ID + " lX:" + lx + " lY:" + ly + " rX:" + rx + " rY:" + ry);
        try {
            NBApplication.mMiddleWareAidlInterface.setThroughZoom(NAVI_RIGHT_TOUCH_REGION_ID, lx, ly, rx, ry);
        } catch (NullPointerException | RemoteException e) {
            LogUtil.e(TAG, "updateRightTouchRegion: " + e.toString());
        }
    }

    /**
     * 去除右侧控制区域
     */
    public static void removeRightTouchRegion() {
        LogUtil.d(TAG, "removeRightTouchRegion: " + NAVI_RIGHT_TOUCH_REGION_ID);
        try {
            NBApplication.mMiddleWareAidlInterface.deleteThroughZoom(NAVI_RIGHT_TOUCH_REGION_ID);
        } catch (NullPointerException | RemoteException e) {
            LogUtil.e(TAG, "removeRightTouchRegion: " + e.toString());
        }
    }


    /** ****************** 左侧/右侧区域相关 *************************/
    /**
     * 禁止按键穿透
     */
    public static void disableSourceTouch() {
        LogUtil.d(TAG, "disableSourceTouch: ");
        try {
            // The first argument 2 is shared with restoreSourceTouch, which sends 0 instead of 1
            // as the second argument.
            NBApplication.mMiddleWareAidlInterface.updateTouchState(2, 1);
        } catch (NullPointerException | RemoteException e) {
            LogUtil.e(TAG, "disableSourceTouch: " + e.toString());
        }
    }

    /**
     * 恢复按键穿透
     */
    public static void restoreSourceTouch() {
        LogUtil.d(TAG, "restoreSourceTouch: ");
        try {
            NBApplication.mMiddleWareAidlInterface.updateTouchState(2, 0);
        } catch (NullPointerException | RemoteException e) {
            LogUtil.e(TAG, "restoreSourceTouch: " + e.toString());
        }
    }


    /** ****************** 自定义区域相关 **************************/
    /**
     * 时钟触屏区域
     * @param lx    区域的左边位置(像素为单位)
     * @param ly    区域的顶部位置(像素为单位)
     * @param rx    区域的右边位置(像素为单位)
     * @param ry    区域的底部位置(像素为单位)
     */
    public static void updateTimerTouchRegion(int lx, int ly, int rx, int ry) {
        try {
            // Unlike the left and right methods, this one logs neither the request nor a failure
            // through LogUtil; errors only print a stack trace.
            NBApplication.mMiddleWareAidlInterface.setThroughZoom(NAVI_TIMER_TOUCH_REGION_ID, lx, ly, rx, ry);
        } catch (NullPointerException | RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 去掉时钟触屏区域
     */
    public static void removeTimerTouchRegion() {
        try {
            NBApplication.mMiddleWareAidlInterface.deleteThroughZoom(NAVI_TIMER_TOUCH_REGION_ID);
        } catch (NullPointerException | RemoteException e) {
            LogUtil.e(TAG, "removeTouchRegion: " + e.toString());
        }
    }
    /**
     * 新增自定义触屏区域
     * @param lx        区域的左边位置(像素为单位)
     * @param ly        区域的顶部位置(像素为单位)
     * @param rx        区域的右边位置(像素为单位)
     * @param ry        区域的底部位置(像素为单位)
     */
    public static void addTouchRegion(int lx, int ly, int rx, int ry) {
        try {
            LogUtil.d(TAG, "addTouchRegion: " + NAVI_EXPAND_TOUCH_REGION_ID + " lX:" + lx + " lY:" + ly + " rX:" + rx + " rY:" + ry);
            // Every call uses the same ID, 8, no matter the coordinates. To undo it, call
            // removeTouchRegion(NAVI_EXPAND_TOUCH_REGION_ID).
            NBApplication.mMiddleWareAidlInterface.setThroughZoom(NAVI_EXPAND_TOUCH_REGION_ID, lx, ly, rx, ry);
        } catch (NullPointerException | RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 去掉自定义触屏区域
     * @param touchRegionId     自定义触摸区域的ID
     */
    public static void removeTouchRegion(int touchRegionId) {
        try {
            LogUtil.d(TAG, "removeTouchRegion: " + touchRegionId);
          // Any ID is accepted. For example, removeTouchRegion(2) sends the same delete as
          // removeLeftTouchRegion.
          NBApplication.mMiddleWareAidlInterface.deleteThroughZoom(touchRegionId);
        } catch (NullPointerException | RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 禁止按键穿透
     */
    public static void disableChildLockTouch() {
        LogUtil.d(TAG, "disableChildLockTouch: ");
        try {
            // Uses first argument 5, with 1 here and 0 in restoreChildLockTouch.
            NBApplication.mMiddleWareAidlInterface.updateTouchState(5, 1);
        } catch (NullPointerException | RemoteException e) {
            LogUtil.e(TAG, "disableSourceTouch: " + e.toString());
        }
    }

    /**
     * 恢复按键穿透
     */
    public static void restoreChildLockTouch() {
        LogUtil.d(TAG, "restoreChildLockTouch: ");
        try {
            NBApplication.mMiddleWareAidlInterface.updateTouchState(5, 0);
        } catch (NullPointerException | RemoteException e) {
            LogUtil.e(TAG, "restoreSourceTouch: " + e.toString());
        }
    }
}
