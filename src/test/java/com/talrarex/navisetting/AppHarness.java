/*
 * Test helper that brings the whole program up under Robolectric and then lets tests inspect and
 * drive its windows. start() clears static state by reflection and registers the provider. It then
 * runs MainActivity, and creates and starts each service the activity queued, in the order they
 * were asked for, before draining the main looper. The window helpers read the views held by the
 * shadow WindowManager, and texts() walks a view tree. Call start() once at the top of each test,
 * because the other helpers read state it sets up.
 */
package com.talrarex.navisetting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.talrarex.navisetting.appstart.function.PowerActionManager;
import com.talrarex.navisetting.appstart.presenter.NBWindowManager;
import com.talrarex.navisetting.common.utils.ClickUtil;
import com.talrarex.navisetting.controlpanel.presenter.TimerWindowManager;
import com.talrarex.navisetting.sourcelist.model.SourceHelperImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import xbh.platform.middleware.StandInMiddleWare;
import xbh.platform.middleware.contentprovider.XBHContentProvider;

/**
 * Starts the program as the device does: the middleware's provider, MainActivity, then each
 * service it asked for. The program keeps singletons in static fields, which outlive one
 * Robolectric test, so they are cleared first.
 */
public final class AppHarness {

    /**
     * Services in the order start() created them. Each one has already been through onCreate and
     * onStartCommand.
     */
    public final List<Service> services = new ArrayList<>();

    public static AppHarness start() {
        // This must come first, or singletons left over from an earlier test in the same JVM would
        // be reused by the activity and services started below.
        resetStatics();
        // Registered before the activity, so that reads and writes through XBHContentProviderImpl
        // during start-up reach it.
        Robolectric.setupContentProvider(XBHContentProvider.class, XBHContentProvider.AUTHORITY);
        // MainActivity finishes in onCreate, so the system takes it straight to onDestroy.
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).create();
        if (activity.get().isFinishing()) activity.destroy();
        AppHarness harness = new AppHarness();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // getNextStartedService removes each intent as it returns it, so the loop ends when the
        // queue is empty. A service that starts another during its own start is picked up by this
        // same loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = serviceClass(intent);
            // startCommand(0, 1) passes flags 0 and start id 1, as for a first start.
            harness.services.add(Robolectric.buildService(type, intent).create().startCommand(0, 1).get());
        }
        // Runs work the services posted while starting, before the test looks at the state.
        idle();
        return harness;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        try {
            // Only explicit intents are expected here, because the class is looked up from the
            // component's class name.
            return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // If a queued service class is not on the test class path, the test fails at once.
            throw new AssertionError(e);
        }
    }

    /** Another installed app, which does not hold this app's NAVIGATION_BAR permission. */
    public static Context otherApp() throws Exception {
        // The installed package requests nothing. Its package context lets a test send broadcasts
        // as that app.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(other);
        return app.createPackageContext(other.packageName, 0);
    }

    public static void idle() {
        // Drains the main looper so that posted messages and broadcasts are delivered before the
        // test checks anything. NavigationBarKit.click explains why some tests avoid this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static StandInMiddleWare middleware() {
        // Read straight from the static field. The cast assumes the field holds a
        // StandInMiddleWare, which records calls such as the touch zones the tests check.
        return (StandInMiddleWare) NBApplication.mMiddleWareAidlInterface;
    }

    /** The views added to the window manager, in order. */
    public static List<View> windows() {
        // Copied into a new list, so a test can add or remove windows while looping over the
        // result.
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService("window");
        ShadowWindowManagerImpl shadow = Shadow.extract(wm);
        return new ArrayList<>(shadow.getViews());
    }

    /** Takes a window off the screen and puts it back with its own layout parameters. */
    public static void reattach(View window) {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService("window");
        // The params are taken before removal so the window comes back with the same position,
        // size and flags. The view goes through a detach and an attach, so its attach callbacks
        // run again.
        ViewGroup.LayoutParams params = window.getLayoutParams();
        wm.removeView(window);
        wm.addView(window, params);
    }

    /** The first window of the given class that is attached, or null. */
    public static <T extends View> T window(Class<T> type) {
        for (View v : windows()) {
            // Matches are checked in the order of windows(), so the earliest added one wins.
            if (type.isInstance(v) && v.isAttachedToWindow()) return type.cast(v);
        }
        return null;
    }

    /** Every visible text in a view tree. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden or gone view hides its whole subtree, so nothing below it is collected.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            // Depth-first in child index order, so the texts come out in tree order.
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(texts(g.getChildAt(i)));
        }
        return out;
    }

    /**
     * Puts each static into a fresh state: singleton holders null, click guard at time 0 and
     * button -1, animation and annotation flags cleared. The PowerActionManager instance is kept,
     * but its context is pointed at this test's application.
     */
    private static void resetStatics() {
        set(NBWindowManager.class, null, "mNBWindowManager", null);
        set(TimerWindowManager.class, null, "timerWindowManager", null);
        set(SourceHelperImpl.class, null, "sourceHelperImpl", null);
        set(ClickUtil.class, null, "lastClickTime", 0L);
        set(ClickUtil.class, null, "lastButtonId", -1);
        set(com.talrarex.navisetting.sourcelist.presenter.NBSourceListPresenter.class, null, "mCurSourceId", -1);
        set(com.talrarex.navisetting.sourcelist.receiver.SourceReceiver.class, null, "mDownDialogYes", null);
        set(com.talrarex.navisetting.appstart.view.NavigationBarView.class, null, "animationInState", false);
        set(com.talrarex.navisetting.appstart.view.NavigationBarView.class, null, "animationOutState", false);
        set(com.talrarex.navisetting.appstart.view.OpenNBIconView.class, null, "animationState", false);
        set(com.talrarex.navisetting.appstart.receiver.NBActionReceiver.class, null, "annotationFlag", 0);
        set(com.talrarex.navisetting.common.utils.ToastUtil.class, null, "toast", null);
        set(com.talrarex.navisetting.common.utils.ToastUtil.class, null, "oldMsg", null);
        set(PowerActionManager.class, PowerActionManager.getInstance(), "mContext", RuntimeEnvironment.getApplication());
    }

    /**
     * Pass a null target for static fields and the object for instance fields. Only fields
     * declared by type itself are found, not inherited ones, and a misspelled name fails the test
     * with an AssertionError.
     */
    public static void set(Class<?> type, Object target, String field, Object value) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
