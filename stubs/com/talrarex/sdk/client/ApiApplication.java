/*
 * Stand-in for the platform maker's client SDK (ApiApplication), which no registry serves. It hands
 * the app the display middleware the way the SDK's service binding does: later, on the main thread,
 * never inside the caller. The middleware it hands out is StandInMiddleWare (see README).
 */
package com.talrarex.sdk.client;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import xbh.platform.middleware.IMiddleWareAidlInterface;
import xbh.platform.middleware.StandInMiddleWare;

public class ApiApplication extends Application {

    private static Context sAppContext;

    public interface ApiCallback {
        void onApiConnected(IMiddleWareAidlInterface api);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static void getApi(ApiCallback callback) {
        IMiddleWareAidlInterface api = new StandInMiddleWare();
        new Handler(Looper.getMainLooper()).post(() -> callback.onApiConnected(api));
    }
}
