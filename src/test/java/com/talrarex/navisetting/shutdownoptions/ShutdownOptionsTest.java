/*
 * Robolectric tests for the shutdown options panel opened from the left bar, with PowerTestClock
 * as the rule so that Rx timers and the main looper advance together. They cover the ten-second
 * auto-hide and its restart on a touch, closing by the back key or a home broadcast, and the sleep
 * row injecting a power key pair. They also cover the OPS-off flow against the StandInMiddleWare
 * flags, with its toasts, polling and forced timeout. Assertions read the panel's attachment, the
 * latest dialog's visible texts and the middleware fields.
 */
package com.talrarex.navisetting.shutdownoptions;

import static com.talrarex.navisetting.shutdownoptions.PowerTestClock.click;
import static com.talrarex.navisetting.shutdownoptions.PowerTestClock.openOptions;
import static com.talrarex.navisetting.shutdownoptions.PowerTestClock.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.input.IInputManager;
import android.hardware.input.InputManagerGlobal;
import android.os.SystemClock;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talrarex.navisetting.AppHarness;
import com.talrarex.navisetting.InjectedKeys;
import com.talrarex.navisetting.R;
import com.talrarex.navisetting.shutdownoptions.common.widget.ShutdownDialog;
import com.talrarex.navisetting.shutdownoptions.view.NBShutdownOptionsView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import xbh.platform.middleware.StandInMiddleWare;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi", shadows = InjectedKeys.class)
public class ShutdownOptionsTest {

    @Rule
    public final PowerTestClock clock = new PowerTestClock();

    @Test
    public void barButtonOpensFourRowsThatHideAfterTenSecondsWithoutInput() {
        NBShutdownOptionsView options = openOptions();
        assertEquals(List.of("Power off", "Restart", "Sleep", "OPS off"), AppHarness.texts(options));
        // 9500 and 10500 bracket the ten-second timeout with half a second of margin on each side,
        // counted from the uptime recorded just before the click.
        clock.runUntil(PowerTestClock.openedAt + 9500);
        assertTrue(options.isAttachedToWindow());
        clock.runUntil(PowerTestClock.openedAt + 10500);
        assertFalse(options.isAttachedToWindow());
    }

    @Test
    public void aTouchRestartsTheTenSeconds() {
        NBShutdownOptionsView options = openOptions();
        clock.runUntil(PowerTestClock.openedAt + 6000);
        long now = SystemClock.uptimeMillis();
        // The touch comes 6 s after opening. After 9.5 s more (15.5 s since opening) the panel
        // must still show, although a timer counted from the click would have fired. One second
        // later it is past 10 s from the touch.
        options.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        clock.run(9500);
        assertTrue(options.isAttachedToWindow());
        clock.run(1000);
        assertFalse(options.isAttachedToWindow());
    }

    @Test
    public void aPanelAttachedAgainHidesTenSecondsAfterATouch() {
        NBShutdownOptionsView options = openOptions();
        // Checks that the timeout still works for a panel that was detached and attached again.
        AppHarness.reattach(options);
        long now = SystemClock.uptimeMillis();
        options.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        clock.run(10500);
        assertFalse(options.isAttachedToWindow());
    }

    @Test
    public void backHidesThePanelOnKeyUp() {
        NBShutdownOptionsView options = openOptions();
        options.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHarness.idle();
        assertTrue(options.isAttachedToWindow());
        options.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHarness.idle();
        assertFalse(options.isAttachedToWindow());
    }

    @Test
    public void homeHidesThePanel() {
        NBShutdownOptionsView options = openOptions();
        home();
        assertFalse(options.isAttachedToWindow());
        home(); // its receiver is gone with it
        assertNull(AppHarness.window(NBShutdownOptionsView.class));
    }

    private static void home() {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        AppHarness.idle();
    }

    @Test
    public void sleepInjectsThePowerKey() throws Exception {
        InjectedKeys.clear();
        click(openOptions(), R.id.sleep_item);
        KeyEvent down = InjectedKeys.next();
        KeyEvent up = InjectedKeys.next();
        // The two events taken from InjectedKeys must be a down and then an up, both with the
        // power key code.
        assertEquals(KeyEvent.KEYCODE_POWER, down.getKeyCode());
        assertEquals(KeyEvent.ACTION_DOWN, down.getAction());
        assertEquals(KeyEvent.KEYCODE_POWER, up.getKeyCode());
        assertEquals(KeyEvent.ACTION_UP, up.getAction());
    }

    @Test
    public void opsOffTurnsOnlyTheOpsOffInADialogWithoutCancel() {
        NBShutdownOptionsView options = openOptions();
        StandInMiddleWare mw = AppHarness.middleware();
        mw.opsConnected = true;
        mw.opsOn = true;
        click(options, R.id.ops_off_item);
        assertEquals(List.of("Shutting down the OPS computer…"), shownTexts());
        clock.run(2000); // the OPS is asked 2 s after the dialog opens (1 s on the OPS source)
        assertFalse(mw.opsOn);
        assertEquals(List.of("Shutting down the OPS computer…"), shownTexts());
        clock.run(2000); // and polled every 2 s
        assertEquals(List.of(), shownTexts());
        // The OPS-off row must not request a full power off or a reboot.
        assertFalse(mw.powerOffRequested || mw.rebootRequested);
    }

    @Test
    public void backOnAPowerOffDialogCancelsThePowerOffAsItsButtonDoes() {
        AppHarness.start();
        StandInMiddleWare mw = AppHarness.middleware();
        mw.opsConnected = true;
        mw.opsOn = true;
        // The dialog is built in power-off mode without the panel, and back is pressed at once.
        // The 4 s that follow let any timers the dialog set run before the test checks that it is
        // gone and that no power off was requested.
        ShutdownDialog dialog = new ShutdownDialog(RuntimeEnvironment.getApplication(), ShutdownDialog.OPTIONS_SHUTDOWN);
        dialog.show();
        dialog.onBackPressed();
        clock.run(4000);
        assertFalse(dialog.isShowing());
        assertFalse(mw.powerOffRequested);
    }

    @Test
    public void opsOffToastsWhenNoOpsIsConnectedOrItIsAlreadyOff() {
        NBShutdownOptionsView options = openOptions();
        StandInMiddleWare mw = AppHarness.middleware();
        mw.opsOn = true; // not connected: the stand-in reports off
        click(options, R.id.ops_off_item);
        assertEquals("No OPS computer is installed", ShadowToast.getTextOfLatestToast());
        mw.opsConnected = true;
        mw.opsOn = false;
        click(options, R.id.ops_off_item);
        assertEquals("The OPS computer is already off", ShadowToast.getTextOfLatestToast());
        // Neither click opened a dialog; each case ends with a toast only.
        assertEquals(List.of(), shownTexts());
    }

    @Test
    public void opsOffForcesAnOpsThatStaysOnDownAfterTheTimeout() {
        NBShutdownOptionsView options = openOptions();
        StandInMiddleWare mw = AppHarness.middleware();
        mw.opsConnected = true;
        mw.opsOn = true;
        mw.curSourceId = 14;
        click(options, R.id.ops_off_item);
        clock.run(1000);
        mw.opsOn = true; // the OPS ignores the request
        // The first second covers the delay before the OPS is asked. From there, 180 polls of 2 s
        // less one 100 ms step stop just short of the timeout, and the last 100 ms step crosses
        // it, which forces the OPS off and closes the dialog.
        clock.run(180 * 2000 - 100);
        assertTrue(mw.opsOn);
        assertEquals(List.of("Shutting down the OPS computer…"), shownTexts());
        clock.run(100);
        assertFalse(mw.opsOn);
        assertEquals(List.of(), shownTexts());
    }
}
