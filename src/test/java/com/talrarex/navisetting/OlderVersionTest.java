/*
 * Robolectric tests of NoticeService, NoticeBeanComparatorUtil and TimerRootLayout, run without
 * AppHarness. The notice tests build the service directly and give it one active notification
 * through its shadow. They then send broadcasts and check three things: requests from another app
 * are ignored, replies carry this app's package, and destroying a service that was never started
 * does not throw. The touch tests put one clickable child in a 200 by 200 root and track what the
 * child receives when the root takes over a horizontal drag.
 */
package com.talrarex.navisetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.talrarex.navisetting.model.NoticeBean;
import com.talrarex.navisetting.service.NoticeService;
import com.talrarex.navisetting.utils.NoticeBeanComparatorUtil;
import com.talrarex.navisetting.view.TimerRootLayout;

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

    /**
     * Base action. The request, remove-all and post actions add a suffix to it.
     */
    private static final String NOTICE = "com.talrarex.noticeservice.update";

    private final Application app = RuntimeEnvironment.getApplication();

    private NoticeService noticeServiceWithOneNotice() {
        // Created and started the way the system would, so the broadcasts below find it running.
        NoticeService service =
                Robolectric.buildService(NoticeService.class).create().startCommand(0, 1).get();
        ShadowNotificationListenerService shadow = Shadow.extract(service);
        // Key com.example.other with id 1. The notification itself is empty, because the tests
        // only count notifications.
        shadow.addActiveNotification("com.example.other", 1, new Notification());
        return service;
    }

    @Test
    public void noticeRequestsFromAppsWithoutThePermissionAreIgnored() throws Exception {
        NoticeService service = noticeServiceWithOneNotice();
        // Sent from the other app first, and the count must stay 1. The same broadcast from this
        // app then clears it, which shows the first one was refused because of its sender.
        AppHarness.otherApp().sendBroadcast(new Intent(NOTICE + ".req_remove_all"));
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
        // Runs the post path by hand with the one active notification, so together with the reply
        // to .req there should be exactly two broadcasts.
        service.onNotificationPosted(service.getActiveNotifications()[0]);
        List<String> sent = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Other broadcasts are skipped. Only the reply and post actions are counted, and each
            // must be addressed to this app's package.
            if (i.getAction().equals(NOTICE) || i.getAction().equals(NOTICE + ".post")) {
                assertEquals(app.getPackageName(), i.getPackage());
                sent.add(i.getAction());
            }
        }
        assertEquals(2, sent.size());
    }

    @Test
    public void noticeServiceDestroyedWithoutAStartCommand() {
        // Passes as long as destroy does not throw, even though onStartCommand never ran.
        Robolectric.buildService(NoticeService.class).create().destroy();
    }

    @Test
    public void noticesWithTheSameTimeCompareEqual() {
        NoticeBean a = new NoticeBean(), b = new NoticeBean();
        NoticeBeanComparatorUtil comparator = new NoticeBeanComparatorUtil();
        // Checked twice: once before any time is set, and once with both times at 5.
        assertEquals(0, comparator.compare(a, b));
        a.when = b.when = 5L;
        assertEquals(0, comparator.compare(a, b));
    }

    /**
     * Actions the child's listener saw, in order. The listener returns false, so each event still
     * reaches the child's own touch handling.
     */
    private final List<Integer> childActions = new ArrayList<>();

    private TimerRootLayout timerRootWithChild() {
        TimerRootLayout root = new TimerRootLayout(app);
        View child = new View(app);
        child.setOnTouchListener((v, e) -> {
            childActions.add(e.getActionMasked());
            return false;
        });
        // After the layout below, the child covers the whole root, so points at y 50 with x 20 or
        // x 120 both land on it.
        root.addView(child, new LinearLayout.LayoutParams(200, 200));
        root.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 200, 200);
        // Made clickable so the child claims the gesture on DOWN and later events are sent to it.
        child.setClickable(true);
        return root;
    }

    private static void touch(View root, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Metastate is 0, and y stays at 50, so only x changes between events.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, 50, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void horizontalDragTakenOverCancelsTheTouchedChild() {
        TimerRootLayout root = timerRootWithChild();
        touch(root, MotionEvent.ACTION_DOWN, 20);
        // Moving from x 20 to x 120 is a 100 px horizontal drag, so the root should take the
        // gesture and the child's last event should be CANCEL.
        touch(root, MotionEvent.ACTION_MOVE, 120);
        assertEquals(MotionEvent.ACTION_CANCEL, (int) childActions.get(childActions.size() - 1));
    }

    @Test
    public void gestureCancelledAfterTakeoverLeavesTheNextOneToTheChild() {
        TimerRootLayout root = timerRootWithChild();
        touch(root, MotionEvent.ACTION_DOWN, 20);
        touch(root, MotionEvent.ACTION_MOVE, 120);
        // After a CANCEL ends the gesture the root took over, the test checks that the next DOWN
        // at x 20 reaches the child again.
        touch(root, MotionEvent.ACTION_CANCEL, 120);
        // Cleared so that only events of the second gesture are checked.
        childActions.clear();
        touch(root, MotionEvent.ACTION_DOWN, 20);
        assertTrue(childActions.contains(MotionEvent.ACTION_DOWN));
    }
}
