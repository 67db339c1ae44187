/*
 * Notification listener that mirrors the system's notifications to this app as package-scoped
 * broadcasts and accepts requests to resend or cancel them. Posted and removed notifications are
 * forwarded at once with the post and remove actions. A req broadcast makes the inner receiver
 * send a snapshot of every active notification, skipping three package keys. req_remove cancels
 * one notification by key, and req_remove_all cancels them all. The receiver is registered on the
 * first start command only, behind the running flag, and is unregistered in onDestroy.
 */
package com.talrarex.navisetting.service;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.talrarex.navisetting.Manifest;

import java.util.ArrayList;
import java.util.List;

public class NoticeService extends NotificationListenerService {
    private String TAG="NoticeService";

    private List<String> mData = new ArrayList<>();


    /**
     * Set on the first onStartCommand, so repeated starts neither re-toggle the component nor
     * register a second receiver; cleared in onDestroy.
     */
    private boolean isNoticeServiceRunning = false;

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();

        isNoticeServiceRunning = false;

        // Null when the service was never started, because the receiver is only created in
        // onStartCommand.
        if (nlservicereciver != null) {
            unregisterReceiver(nlservicereciver);
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        if(isNoticeServiceRunning == false){
            isNoticeServiceRunning = true;
            Log.d(TAG, "onStartCommand");
            toggleNotificationListenerService();

            //注册接收器
            nlservicereciver = new NLServiceReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.talrarex.noticeservice.update.req");
            filter.addAction("com.talrarex.noticeservice.update.req_remove");
            filter.addAction("com.talrarex.noticeservice.update.req_remove_all");
            // The broadcastPermission argument means requests from senders lacking this app's
            // NAVIGATION_BAR permission are not delivered to this receiver.
            registerReceiver(nlservicereciver, filter, Manifest.permission.NAVIGATION_BAR, null);
        }

        return super.onStartCommand(intent, 1, startId);
    }

    /**
     * 设置即时生效
     */
    private void toggleNotificationListenerService() {
        // Disabling and then re-enabling this component makes the system drop and re-establish its
        // binding to the listener; DONT_KILL_APP keeps the process alive across both changes.
        ComponentName thisComponent = new ComponentName(this, NoticeService.class);

        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(thisComponent,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(thisComponent,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Log.d(TAG, "onNotificationPosted");

        Notification notification = sbn.getNotification();

        if (notification != null) {
            // Extras carry the id, key, content RemoteViews, content PendingIntent and flags;
            // setPackage limits delivery to this app's own receivers.
            Intent noticeIntent = new Intent("com.talrarex.noticeservice.update.post");
            noticeIntent.putExtra("notice_id", sbn.getId());
            noticeIntent.putExtra("notice_key", sbn.getKey());
            noticeIntent.putExtra("notice_view",notification.contentView);
            noticeIntent.putExtra("notice_pendingIntent",notification.contentIntent);
            noticeIntent.putExtra("notice_flag", notification.flags);
            noticeIntent.setPackage(getPackageName());
            sendBroadcast(noticeIntent);
        }

    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Log.d(TAG, "onNotificationRemoved");
        Notification notification = sbn.getNotification();

        if (notification != null) {
            // Same extras as a post but under the remove action, so a receiver can match the
            // removal to an earlier post by notice_key or notice_id.
            Intent noticeIntent = new Intent("com.talrarex.noticeservice.update.remove");
            noticeIntent.putExtra("notice_id", sbn.getId());
            noticeIntent.putExtra("notice_key", sbn.getKey());
            noticeIntent.putExtra("notice_view",notification.contentView);
            noticeIntent.putExtra("notice_pendingIntent",notification.contentIntent);
            noticeIntent.putExtra("notice_flag", notification.flags);
            noticeIntent.setPackage(getPackageName());
            sendBroadcast(noticeIntent);
        }
    }

    /**
     * 通知广播接收器
     */
    private NLServiceReceiver nlservicereciver;

    class NLServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.talrarex.noticeservice.update.req")){
                StatusBarNotification[] array = NoticeService.this.getActiveNotifications();

                // A null or empty result sends nothing, so a req answered with no active
                // notifications produces no broadcast at all.
                if (array != null && array.length > 0) {
                    for (StatusBarNotification sbn : array) {
                        // Keys containing any of these three package names are left out of the
                        // snapshot only; onNotificationPosted and onNotificationRemoved still
                        // forward them.
                        if(sbn.getKey().contains("com.ecloud.eairplay") || sbn.getKey().contains("com.ecloud.eshare.server")||sbn.getKey().contains("com.hisilicon.quicksetting")){
                            continue;
                        }

                        Notification notification = sbn.getNotification();

                        if (notification != null) {
                            // Snapshot entries use the plain update action and also carry
                            // notice_when, which the post and remove broadcasts omit.
                            Intent noticeIntent = new Intent("com.talrarex.noticeservice.update");
                            noticeIntent.putExtra("notice_id", sbn.getId());
                            noticeIntent.putExtra("notice_key", sbn.getKey());
                            noticeIntent.putExtra("notice_view",notification.contentView);
                            noticeIntent.putExtra("notice_pendingIntent",notification.contentIntent);
                            noticeIntent.putExtra("notice_flag", notification.flags);
                            noticeIntent.putExtra("notice_when", notification.when);
                            noticeIntent.setPackage(getPackageName());
                            sendBroadcast(noticeIntent);
                        }
                    }
                }
            }else if(action.equals("com.talrarex.noticeservice.update.req_remove")){
                // Uses the same notice_key value that every outgoing broadcast above carries, so a
                // receiver can echo it back to dismiss that notification.
                String key = intent.getExtras().getString("notice_key");
                NoticeService.this.cancelNotification(key);
            }else if(action.equals("com.talrarex.noticeservice.update.req_remove_all")){
                // Cancels every notification the listener is allowed to clear, with no key
                // filtering and no skip list.
                NoticeService.this.cancelAllNotifications();
            }
        }
    }
}
