/*
 * Computes, once at construction, the screen point from which the system settings and file manager
 * apps are launched, then passes that point to LockAppUtils with each launch request. The
 * constructor reads the display metrics and dimension resources for the chosen side into xLocation
 * and yLocation. Every open method reuses those two fields, so a presenter keeps the position
 * worked out for its side even if the display changes later.
 */
package com.talrarex.navisetting.appstart.presenter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.talrarex.navisetting.R;
import com.talrarex.navisetting.common.utils.LockAppUtils;
import com.talrarex.navisetting.common.utils.LogUtil;

public class NavigationBarPresenter {
    private final String TAG = "NavigationBarPresenter";

    private Context mContext;

    private boolean isLeftSide;

    private int xLocation;
    private int yLocation;

    public NavigationBarPresenter(Context mContext, boolean isLeftSide) {
        this.mContext = mContext;
        this.isLeftSide = isLeftSide;
        initXAndYLocation();
    }

    /**
     * The left side uses x48 as x directly, while the right side starts from twice the display
     * width and subtracts x48 and x1001. For example, with widthPixels 1920, x48 at 48 and x1001
     * at 1001, x is 3840 - 48 - 1001 = 2791. Both sides use y334 for y.
     */
    private void initXAndYLocation() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        if (isLeftSide) {
            xLocation = mContext.getResources().getDimensionPixelSize(R.dimen.x48);
            yLocation = mContext.getResources().getDimensionPixelSize(R.dimen.y334);
        } else {
            xLocation = 2 * outMetrics.widthPixels
                    - mContext.getResources().getDimensionPixelSize(R.dimen.x48)
                    - mContext.getResources().getDimensionPixelSize(R.dimen.x1001);
            yLocation = mContext.getResources().getDimensionPixelSize(R.dimen.y334);
        }
    }

    public void openSystemSetting() {
        if (isLeftSide) {
            LockAppUtils.startAppByPackageName(mContext, LockAppUtils.JYJ_SETTING_PACKAGE_NAME, xLocation, yLocation);
        } else {
            LockAppUtils.startAppByPackageName(mContext, LockAppUtils.JYJ_SETTING_PACKAGE_NAME, xLocation, yLocation);
        }
    }

    public void openSystemSettingWithBundle(String model) {
        if (isLeftSide) {
            LockAppUtils.openSysSettingWithModel(mContext, xLocation, yLocation,model);
        } else {
            LockAppUtils.openSysSettingWithModel(mContext, xLocation, yLocation,model);
        }
    }

    /**
     * Uses the same stored point as the settings launch; the log line shows which point the
     * request carries.
     */
    public void openFileManager() {
        LogUtil.d(TAG, "xLocation=" + xLocation + ",yLocation=" + yLocation);
        LockAppUtils.startAppByPackageName(mContext, LockAppUtils.JYJ_FILEMANAGER_PACKAGE_NAME, xLocation, yLocation);
    }

}
