/*
 * Test rule that sends RxJava's computation and io work to one TestScheduler for each test and has
 * the main-thread scheduler post to the main looper; the plugins are restored afterwards. run
 * moves the Rx virtual clock and the Robolectric main looper forward together, so delays set on
 * either side fire close to the order they would on a device. The static helpers open the shutdown
 * panel and read the latest dialog. openOptions records openedAt so that tests can measure
 * timeouts from the click.
 */
package com.talrarex.navisetting.shutdownoptions;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;

import com.talrarex.navisetting.AppHarness;
import com.talrarex.navisetting.R;
import com.talrarex.navisetting.appstart.presenter.NBWindowManager;
import com.talrarex.navisetting.shutdownoptions.view.NBShutdownOptionsView;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * One clock for the shutdown tests: RxJava's computation and io work runs on a TestScheduler that
 * moves with Robolectric's main looper, 100 ms at a time; the main-thread scheduler is the main
 * looper. Also opens the shutdown options from the left bar.
 */
public class PowerTestClock extends ExternalResource {
    private final TestScheduler rx = new TestScheduler();

    @Override
    protected void before() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> rx);
        RxJavaPlugins.setIoSchedulerHandler(s -> rx);
        // Rx work sent to the main thread goes through the looper, so it runs only when run or
        // AppHarness.idle drains the looper.
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> AndroidSchedulers.from(Looper.getMainLooper()));
    }

    @Override
    protected void after() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /** Uptime of the last click that opened the shutdown options. */
    public static long openedAt;

    public void run(long ms) {
        // Stepping in slices keeps the two clocks within 100 ms of each other, e.g. run(250)
        // advances 100, 100 and then 50. A zero or negative ms, as runUntil gives for a time
        // already past, advances nothing.
        for (long step; ms > 0; ms -= step) {
            step = Math.min(ms, 100);
            rx.advanceTimeBy(step, TimeUnit.MILLISECONDS);
            ShadowLooper.idleMainLooper(step, TimeUnit.MILLISECONDS);
        }
    }

    public void runUntil(long uptimeMillis) {
        run(uptimeMillis - SystemClock.uptimeMillis());
    }

    /** Starts the program and clicks the left bar's shutdown options button. */
    public static NBShutdownOptionsView openOptions() {
        AppHarness.start();
        openedAt = SystemClock.uptimeMillis();
        NBWindowManager.getInstance().getNBViewLeft().findViewById(R.id.nb_shutdown_options).performClick();
        AppHarness.idle();
        return AppHarness.window(NBShutdownOptionsView.class);
    }

    public static void click(NBShutdownOptionsView options, int row) {
        options.findViewById(row).performClick();
        AppHarness.idle();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The visible texts of the latest dialog, or an empty list when no dialog shows. */
    public static List<String> shownTexts() {
        Dialog d = dialog();
        return d == null || !d.isShowing() ? List.of() : AppHarness.texts(d.getWindow().getDecorView());
    }
}
