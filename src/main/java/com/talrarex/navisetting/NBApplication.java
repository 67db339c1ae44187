/*
 * Application startup logs build info, then asks for the middleware API asynchronously and keeps
 * it in a static field once it arrives. It also sets the shared screen size constants from the 4K
 * check.
 */
package com.talrarex.navisetting;

import com.talrarex.navisetting.appstart.presenter.NBWindowManager;
import com.talrarex.navisetting.common.utils.GitUtils;
import com.talrarex.navisetting.common.utils.Utils;
import com.talrarex.sdk.client.ApiApplication;

import xbh.platform.middleware.IMiddleWareAidlInterface;

public class NBApplication extends ApiApplication {

    /**
     * Stays null until the getApi callback runs; PowerActionManager catches NullPointerException
     * to cover that window.
     */
    public static IMiddleWareAidlInterface mMiddleWareAidlInterface;

    @Override
    public void onCreate() {
        super.onCreate();
        GitUtils.showApkInfo(this);
        ApiApplication.getApi(api -> {
            mMiddleWareAidlInterface = api;
            //更新一级菜单打开时信源图标的触摸设置
            NBWindowManager.getInstance().updateOpenNBIconSourceTouch();
        });

        initConstant();
    }

    private void initConstant() {
        boolean is4k = Utils.is4k();
        // Example: is4k true gives 3840 x 2160, false gives 1920 x 1080.
        Utils.SCREEN_WIDTH = is4k ? 3840 : 1920;
        Utils.SCREEN_HEIGHT = is4k ? 2160 : 1080;
    }

}
