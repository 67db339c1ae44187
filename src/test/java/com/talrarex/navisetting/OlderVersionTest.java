package com.talrarex.navisetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.talrarex.navisetting.model.NoticeBean;
import com.talrarex.navisetting.service.NoticeService;
import com.talrarex.navisetting.utils.NoticeBeanComparatorUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationListenerService;

import java.util.ArrayList;
import java.util.List;

/** Classes from the older version that stay in the build; no job of the program uses them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class OlderVersionTest {

    private static final String NOTICE = "com.talrarex.noticeservice.update";

    private final Application app = RuntimeEnvironment.getApplication();

    private NoticeService noticeServiceWithOneNotice() {
        NoticeService service =
                Robolectric.buildService(NoticeService.class).create().startCommand(0, 1).get();
        ShadowNotificationListenerService shadow = Shadow.extract(service);
        shadow.addActiveNotification("com.example.other", 1, new Notification());
        return service;
    }

    /** Another installed app, which does not hold this app's permission. */
    private Context otherApp() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app.getPackageManager()).installPackage(other);
        return app.createPackageContext(other.packageName, 0);
    }

    @Test
    public void noticeRequestsFromAppsWithoutThePermissionAreIgnored() throws Exception {
        NoticeService service = noticeServiceWithOneNotice();
        otherApp().sendBroadcast(new Intent(NOTICE + ".req_remove_all"));
        AppHarness.idle();
        assertEquals(1, service.getActiveNotifications().length);
        app.sendBroadcast(new Intent(NOTICE + ".req_remove_all"));
        AppHarness.idle();
        assertEquals(0, service.getActiveNotifications().length);
    }

    @Test
    public void noticeRepliesAndPostsGoOnlyToThisApp() {
        NoticeService service = noticeServiceWithOneNotice();
        app.sendBroadcast(new Intent(NOTICE + ".req"));
        AppHarness.idle();
        service.onNotificationPosted(service.getActiveNotifications()[0]);
        List<String> sent = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (i.getAction().equals(NOTICE) || i.getAction().equals(NOTICE + ".post")) {
                assertEquals(app.getPackageName(), i.getPackage());
                sent.add(i.getAction());
            }
        }
        assertEquals(2, sent.size());
    }

    @Test
    public void noticeServiceDestroyedWithoutAStartCommand() {
        Robolectric.buildService(NoticeService.class).create().destroy();
    }

    @Test
    public void noticesWithTheSameTimeCompareEqual() {
        NoticeBean a = new NoticeBean(), b = new NoticeBean();
        NoticeBeanComparatorUtil comparator = new NoticeBeanComparatorUtil();
        assertEquals(0, comparator.compare(a, b));
        a.when = b.when = 5L;
        assertEquals(0, comparator.compare(a, b));
    }
}
