/*
 * Static helpers for the navigation bar tests, built on AppHarness. They click views past
 * ClickUtil's guard, advance the main looper by a set time, and send broadcasts and run them. They
 * also find the open icon windows, set what ActivityManager reports as the top task and foreground
 * process, and take the next AppLockService start from the started-service queue. Call
 * AppHarness.start() first, because the helpers read the windows, middleware and singletons it
 * sets up.
 */
package com.talrarex.navisetting.appstart;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManagerGlobal;
import android.os.Bundle;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;

import com.talrarex.navisetting.AppHarness;
import com.talrarex.navisetting.appstart.presenter.NBWindowManager;
import com.talrarex.navisetting.appstart.view.OpenNBIconView;
import com.talrarex.navisetting.common.utils.ClickUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** What the navigation bar tests share: clicks, time, the top app, injected keys. */
final class NavigationBarKit {

    /**
     * Package of the keyguard app. Its AppLockService component name is built from it.
     */
    static final String KEYGUARD = "com.talrarex.keyguard";

    private NavigationBarKit() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static NBWindowManager nb() {
        return NBWindowManager.getInstance();
    }

    static int[] zone(int id) {
        // For example, zone(2) gives the array StartTest expects as {0, 334, 48, 858}.
        return AppHarness.middleware().throughZones.get(id);
    }

    /**
     * A click by a finger: ClickUtil's 300 ms guard counts wall time, so the earlier click is made
     * old. Nothing runs on after it: AppHarness.idle() would also run every animation to its end.
     */
    static void click(View root, int id) {
        AppHarness.set(ClickUtil.class, null, "lastClickTime", 0L);
        // performClick runs the click listener at once, without any touch events.
        root.findViewById(id).performClick();
    }

    static void idle(long ms) {
        // Advances the main looper by ms and runs whatever falls due, so a test can stop partway
        // through a delay or an animation.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    static void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        AppHarness.idle();
    }

    /** The open icon windows, left first. */
    static OpenNBIconView icon(boolean left) {
        List<OpenNBIconView> icons = new ArrayList<>();
        for (View v : AppHarness.windows()) {
            if (v instanceof OpenNBIconView && v.isAttachedToWindow()) icons.add((OpenNBIconView) v);
        }
        // Index 0 or 1 follows the order the windows were added. It throws
        // IndexOutOfBoundsException when fewer icons are attached than the index needs.
        return icons.get(left ? 0 : 1);
    }

    /** The activity on top, as ActivityManager.getRunningTasks reports it. */
    static void topActivity(String pkg, String cls) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, cls);
        // Replaces the whole task list with this single task.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** The foreground (top, process state 2) process, as getRunningAppProcesses reports it. */
    static void topProcess(String pkg) {
        // pid 1, with the package also used as the process name and as its only package.
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(pkg, 1, new String[]{pkg});
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        p.processState = 2;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(p));
    }

    /** The bundle of the next service started through the keyguard's AppLockService, or null. */
    static Bundle nextAppLockStart() {
        Intent i;
        // Consumes the queue: services started before the AppLockService one are dropped and
        // cannot be read again.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (new ComponentName(KEYGUARD, KEYGUARD + ".service.AppLockService").equals(i.getComponent())) {
                // The program's extras are inside a bundle under param_bundle, not stored as plain
                // extras.
                return i.getBundleExtra("param_bundle");
            }
        }
        return null;
    }
}
