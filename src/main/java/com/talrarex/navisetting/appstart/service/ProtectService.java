/*
 * A sticky service whose AIDL binder, created anew on each bind, answers getServiceName with this
 * class's fully qualified name.
 */
package com.talrarex.navisetting.appstart.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.talrarex.navisetting.IProtectAidlInterface;

public class ProtectService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system restart the service after it is killed.
        return START_STICKY;
    }

    private class MyBinder extends IProtectAidlInterface.Stub {

        @Override
        public String getServiceName() {
            return ProtectService.class.getName();
        }
    }
}
