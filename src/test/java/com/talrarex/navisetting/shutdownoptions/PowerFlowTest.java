/*
 * Exercises the shutdown options' power-off and restart flows under Robolectric. The
 * PowerTestClock rule provides helpers that open the options view, click an item, find the shown
 * dialog and list its texts, and clock.run moves time forward in milliseconds. Each test sets
 * StandInMiddleWare fields or system properties, clicks an item, then steps the clock. It checks
 * the dialog texts in order, the middleware flags and touch state, and the last-used source that
 * XBHContentProviderImpl stores. The timings used are a 5 s confirmation countdown, then a
 * progress dialog, then the middleware request about one second later.
 */
package com.talrarex.navisetting.shutdownoptions;

import static com.talrarex.navisetting.shutdownoptions.PowerTestClock.click;
import static com.talrarex.navisetting.shutdownoptions.PowerTestClock.dialog;
import static com.talrarex.navisetting.shutdownoptions.PowerTestClock.openOptions;
import static com.talrarex.navisetting.shutdownoptions.PowerTestClock.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.os.SystemProperties;

import com.talrarex.navisetting.AppHarness;
import com.talrarex.navisetting.R;
import com.talrarex.navisetting.common.provider.XBHContentProviderImpl;
import com.talrarex.navisetting.shutdownoptions.common.widget.CountDownDialogYes;
import com.talrarex.navisetting.shutdownoptions.view.NBShutdownOptionsView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import xbh.platform.middleware.StandInMiddleWare;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class PowerFlowTest {
    /**
     * The first text of every dialog in these flows.
     */
    private static final String TITLE = "System prompt";

    @Rule
    public final PowerTestClock clock = new PowerTestClock();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void powerOffCountsDownThenPowersOffKeepingTheTvSource() {
        NBShutdownOptionsView options = openOptions();
        StandInMiddleWare mw = AppHarness.middleware();
        // Stores source 10 and sets the resume property before the click; the end of the test
        // checks that 10 is still stored.
        XBHContentProviderImpl.setCurSourceToContentProvider(app, 10);
        SystemProperties.set("sys.tvplay.resume", "1");
        click(options, R.id.shutdown_item);
        assertEquals(List.of(TITLE, "The display will power off.", "OK (5)", "Cancel"), shownTexts());
        // Set while the confirmation dialog shows; the cancel test sees it go back to "false".
        assertEquals("true", SystemProperties.get("sys.power.PowerDialogShow"));
        // At 4.5 s the button reads 1, so the label drops by one each second from 5.
        clock.run(4500);
        assertEquals("OK (1)", shownTexts().get(2));
        // At 5.5 s the countdown has committed: the progress dialog shows and touch type 2 reads
        // 1, but power-off is not yet requested.
        clock.run(1000);
        assertEquals(List.of(TITLE, "Powering off…"), shownTexts());
        assertEquals(1, mw.getTouchStateByType(2));
        assertFalse(mw.powerOffRequested);
        // The request follows about one second after the progress dialog appears.
        clock.run(1000);
        assertTrue(mw.powerOffRequested);
        assertEquals(10, lastUsedSource());
        assertFalse(mw.rebootRequested);
        clock.run(10_000); // the "Powering off…" dialog counts 10 s, then goes
        assertEquals(List.of(), shownTexts());
        // Touch state 2 returns to 0 once the progress dialog goes.
        assertEquals(0, mw.getTouchStateByType(2));
    }

    @Test
    public void cancelStopsThePowerOffAndClearsTheDialogProperty() {
        NBShutdownOptionsView options = openOptions();
        StandInMiddleWare mw = AppHarness.middleware();
        click(options, R.id.shutdown_item);
        // Cancel mid-countdown; 20 s later nothing has fired and no dialog is left.
        clock.run(2500);
        dialog().findViewById(R.id.dialog_cancel).performClick();
        assertEquals("false", SystemProperties.get("sys.power.PowerDialogShow"));
        clock.run(20_000);
        assertEquals(List.of(), shownTexts());
        assertFalse(mw.powerOffRequested);
        assertEquals(0, mw.getTouchStateByType(2));
    }

    @Test
    public void rebootEndsInRebootAndStoresAndroidWhenTvIsNotInFront() {
        NBShutdownOptionsView options = openOptions();
        StandInMiddleWare mw = AppHarness.middleware();
        XBHContentProviderImpl.setCurSourceToContentProvider(app, 10);
        click(options, R.id.reboot_item);
        assertEquals(List.of(TITLE, "The display will restart.", "OK (5)", "Cancel"), shownTexts());
        clock.run(5500);
        assertEquals(List.of(TITLE, "Restarting…"), shownTexts());
        clock.run(1000);
        assertTrue(mw.rebootRequested);
        assertFalse(mw.powerOffRequested);
        // sys.tvplay.resume is not set in this test, and the stored 10 is replaced by 16.
        assertEquals(16, lastUsedSource());
    }

    @Test
    public void powerOffWithTheOpsOnTurnsTheOpsOffFirst() {
        NBShutdownOptionsView options = openOptions();
        StandInMiddleWare mw = AppHarness.middleware();
        mw.opsConnected = true;
        mw.opsOn = true;
        click(options, R.id.shutdown_item);
        assertEquals(List.of(TITLE, "The OPS computer is on. It will be shut down before the display powers off.",
                "Power off (5)", "Cancel"), shownTexts());
        // Countdown done at 5.5 s; away from source 14 the OPS is switched off 2 s later.
        clock.run(5500);
        assertTrue(mw.opsOn); // off the OPS source, the OPS is asked 2 s after the countdown
        clock.run(2000);
        assertFalse(mw.opsOn);
        assertEquals(List.of(TITLE, "Shutting down the OPS computer…"), shownTexts());
        clock.run(1000 + 6000); // polled each second; Android follows 6 s after the OPS is off
        assertEquals(List.of(TITLE, "The display will power off.", "OK (5)", "Cancel"), shownTexts());
        // The follow-up power-off dialog runs its own 5 s countdown, then about 1 s more before
        // the request.
        clock.run(6000);
        assertTrue(mw.powerOffRequested);
    }

    @Test
    public void anOpsThatStaysOnIsForcedDownAfterNinetySecondsAndItsDialogCloses() {
        NBShutdownOptionsView options = openOptions();
        StandInMiddleWare mw = AppHarness.middleware();
        mw.opsConnected = true;
        mw.opsOn = true;
        mw.curSourceId = 14;
        click(options, R.id.reboot_item);
        assertEquals("Restart (5)", shownTexts().get(2));
        clock.run(5500);
        assertFalse(mw.opsOn); // on the OPS source it is asked at once
        assertEquals(1, mw.getTouchStateByType(2)); // under the OPS closing dialog
        mw.opsOn = true; // and ignores it
        // 89 s plus 1 s is 90 s after the OPS request; only at that point is it forced off and the
        // restart confirmation shown.
        clock.run(89_000);
        assertEquals(List.of(TITLE, "Shutting down the OPS computer…"), shownTexts());
        clock.run(1000);
        assertFalse(mw.opsOn);
        assertEquals(List.of(TITLE, "The display will restart.", "OK (5)", "Cancel"), shownTexts());
        dialog().findViewById(R.id.dialog_cancel).performClick();
        // Cancel leaves no dialog showing, including the OPS one.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
        assertFalse(mw.rebootRequested);
    }

    @Test
    public void countDownDialogCommitsAtZeroAndBlocksSourceTouchWhileShown() {
        openOptions();
        StandInMiddleWare mw = AppHarness.middleware();
        AtomicInteger commits = new AtomicInteger();
        CountDownDialogYes dialog = new CountDownDialogYes(app, "T", "C", 0, R.string.dialog_reboot_num);
        dialog.setCustomOnCommitListener(commits::incrementAndGet);
        // Counts from 3 instead of the 5 the shutdown items use.
        dialog.showDialog(3);
        AppHarness.idle();
        assertEquals(List.of("T", "C", "Restart (3)", "Cancel"), shownTexts());
        assertEquals(1, mw.getTouchStateByType(2));
        // At 2.5 s the label reads 1 with no commit; the commit comes at 3.5 s, closes the dialog
        // and resets touch state 2.
        clock.run(2500);
        assertEquals("Restart (1)", shownTexts().get(2));
        assertEquals(0, commits.get());
        clock.run(1000);
        assertEquals(1, commits.get());
        assertFalse(dialog.isShowing());
        assertEquals(0, mw.getTouchStateByType(2));
    }

    private int lastUsedSource() {
        // Reads only the first row of USER_ALL_URI, so a row must already exist.
        try (Cursor c = app.getContentResolver().query(XBHContentProviderImpl.USER_ALL_URI, null, null, null, null)) {
            c.moveToFirst();
            return c.getInt(c.getColumnIndex(XBHContentProviderImpl.LAST_USED_SOURCE_INDEX));
        }
    }
}
