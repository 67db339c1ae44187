/*
 * Sends the broadcasts the app's receivers take and checks what reaches the bars, panels, app
 * lock, power handling and service. Each test starts the app through AppHarness and delivers an
 * intent with NavigationBarKit.broadcast. It then asserts on attached bar views, shown icons,
 * harness windows, recorded app-lock starts, toasts, dialogs and the app's own outgoing
 * broadcasts. Sections follow the receiver under test, ending with ProtectService's binder.
 * Positions reuse NavigationBarTest.assertAppLockStart, so the left bar reports x = 48 and the
 * right bar 2791.
 */
package com.talrarex.navisetting.appstart;

import static com.talrarex.navisetting.appstart.NavigationBarKit.app;
import static com.talrarex.navisetting.appstart.NavigationBarKit.broadcast;
import static com.talrarex.navisetting.appstart.NavigationBarKit.click;
import static com.talrarex.navisetting.appstart.NavigationBarKit.icon;
import static com.talrarex.navisetting.appstart.NavigationBarKit.idle;
import static com.talrarex.navisetting.appstart.NavigationBarKit.nb;
import static com.talrarex.navisetting.appstart.NavigationBarKit.nextAppLockStart;
import static com.talrarex.navisetting.appstart.NavigationBarKit.topActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemProperties;
import android.view.KeyEvent;

import com.talrarex.navisetting.AppHarness;
import com.talrarex.navisetting.IProtectAidlInterface;
import com.talrarex.navisetting.R;
import com.talrarex.navisetting.appstart.service.ProtectService;
import com.talrarex.navisetting.appstart.view.NavigationBarView;
import com.talrarex.navisetting.controlpanel.common.widget.ChildLockTipView;
import com.talrarex.navisetting.controlpanel.view.NBControlPanelView;
import com.talrarex.navisetting.sourcelist.view.NBSourceListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.shadows.ShadowInputEvent;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The same landscape 1920 by 1080 dp screen as NavigationBarTest, without the key shadow, since
 * keys arrive here as broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class ReceiversTest {

    /**
     * The app extra chooses what to open and isLeft chooses the bar; without an app extra the
     * broadcast does nothing.
     */
    private static final String OPEN_APP = "com.talrarex.action.openNavigationAPP";

    /**
     * Actions of every broadcast the app has sent so far, read from the shadow application; tests
     * only check membership.
     */
    private static List<String> sentActions() {
        List<String> out = new ArrayList<>();
        for (Intent i : shadowOf((Application) app()).getBroadcastIntents()) out.add(i.getAction());
        return out;
    }

    /**
     * True only when both edge icons show, which is the state a restored navigation returns to.
     */
    private static boolean iconsShown() {
        return icon(true).isShown() && icon(false).isShown();
    }

    // NBActionReceiver

    @Test
    public void showNBViewBringsTheLeftBarBack() {
        AppHarness.start();
        // Nine seconds pass the eight-second auto-hide, so the left bar is gone before the
        // broadcast.
        idle(9000);
        assertNull(nb().getNBViewLeft());
        broadcast(new Intent("com.talrarex.showNBView"));
        assertTrue(nb().getNBViewLeft().isAttachedToWindow());
        assertFalse(icon(true).isShown());
    }

    @Test
    public void closeNaviBarSlidesTheBarsOut() {
        AppHarness.start();
        // No idle is needed: right after delivery the bar view is dropped and both icons show.
        broadcast(new Intent("xbh.intent.action.XBH_RECEIVER_CLOSE_NAVI_BAR"));
        assertNull(nb().getNBViewLeft());
        assertTrue(iconsShown());
    }

    @Test
    public void annotationHidesTheNavigationAndShowsItAgain() {
        AppHarness.start();
        // The file manager is on top when annotation starts. Hiding sends the system setting's
        // close action, but not the file manager's.
        topActivity("com.talrarex.filemanager", "com.talrarex.filemanager.MainActivity");
        broadcast(new Intent("xbh.intent.action.ANNOTATION_SHOW").putExtra("show", true).putExtra("flag", 1));
        assertNull(nb().getNBViewLeft());
        assertFalse(icon(true).isShown() || icon(false).isShown());
        assertTrue(sentActions().contains("com.talrarex.systemsetting.CLOSE_ACTION"));
        assertFalse(sentActions().contains("com.talrarex.filemanager.CLOSE_ACTION"));

        // Showing again restores both icons, and only now sends the file manager's close action.
        broadcast(new Intent("xbh.intent.action.ANNOTATION_SHOW").putExtra("show", false));
        assertTrue(iconsShown());
        assertTrue(sentActions().contains("com.talrarex.filemanager.CLOSE_ACTION"));
    }

    @Test
    public void intoSourceShowsOrHidesTheNavigationOnlyForCustomerDfzy() {
        AppHarness.start();
        // Without a customer code the broadcast is ignored and the left bar stays.
        broadcast(new Intent("com.talrarex.intosource").putExtra("show", false));
        assertTrue(nb().getNBViewLeft().isAttachedToWindow());

        // Once the customer code is DFZY, the same broadcast hides the bar and both icons, and
        // show true restores the icons.
        SystemProperties.set("ro.product.customer.code", "DFZY");
        broadcast(new Intent("com.talrarex.intosource").putExtra("show", false));
        assertNull(nb().getNBViewLeft());
        assertFalse(icon(true).isShown() || icon(false).isShown());
        broadcast(new Intent("com.talrarex.intosource").putExtra("show", true));
        assertTrue(iconsShown());
    }

    // NBReceiver

    @Test
    public void openNavigationAppOpensTheAppOrTheSourceListFromTheAskedBar() {
        AppHarness.start();
        // With no isLeft extra, the left bar's position, x = 48, is used.
        broadcast(new Intent(OPEN_APP).putExtra("app", "system_setting"));
        NavigationBarTest.assertAppLockStart("com.talrarex.jyjsetting", 48);

        // A model extra is passed through into the app-lock bundle.
        broadcast(new Intent(OPEN_APP).putExtra("app", "system_setting").putExtra("model", "network"));
        Bundle b = nextAppLockStart();
        assertEquals("com.talrarex.jyjsetting", b.getString("param_package_name"));
        assertEquals("network", b.getString("model"));

        // isLeft false opens the right bar, removes the left one, and places the app at 2791.
        broadcast(new Intent(OPEN_APP).putExtra("app", "file_manager").putExtra("isLeft", false));
        NavigationBarTest.assertAppLockStart("com.talrarex.filemanager", 2 * 1920 - 48 - 1001);
        assertTrue(nb().getNBViewRight().isAttachedToWindow());
        assertNull(nb().getNBViewLeft());

        broadcast(new Intent(OPEN_APP).putExtra("app", "source_menu").putExtra("isLeft", false));
        assertNotNull(AppHarness.window(NBSourceListView.class));
        idle(9000); // a bar opened by a broadcast does not hide itself
        assertTrue(nb().getNBViewRight().isAttachedToWindow());
    }

    @Test
    public void navigationKeysOpenTheirPanelOrAppOnTheRightBar() {
        AppHarness.start();
        // Each navigation key opens the right bar and its own window; a later key replaces the
        // earlier panel.
        broadcast(new Intent("com.talrarex.navigation.inputsource"));
        assertTrue(nb().getNBViewRight().isAttachedToWindow());
        assertNotNull(AppHarness.window(NBSourceListView.class));

        broadcast(new Intent("com.talrarex.navigation.controlpanel"));
        assertNull(AppHarness.window(NBSourceListView.class));
        assertNotNull(AppHarness.window(NBControlPanelView.class));

        broadcast(new Intent("com.talrarex.navigation.settings"));
        assertNull(AppHarness.window(NBControlPanelView.class));
        // The settings key closes the control panel and starts the setting app from the right
        // side, x = 2791.
        NavigationBarTest.assertAppLockStart("com.talrarex.jyjsetting", 2 * 1920 - 48 - 1001);
    }

    @Test
    public void childLockStateShowsOrRemovesTheTipAgainstTouchState3() {
        AppHarness.start();
        // State 1 adds the tip window.
        broadcast(new Intent("com.talrarex.action.CHILD_LOCK_STATE_CHANGE").putExtra("state", 1));
        assertNotNull(AppHarness.window(ChildLockTipView.class));

        // Removal on state 0 is checked with the middleware's touch state 3 set to 1.
        AppHarness.middleware().touchStates.put(3, 1);
        broadcast(new Intent("com.talrarex.action.CHILD_LOCK_STATE_CHANGE").putExtra("state", 0));
        assertNull(AppHarness.window(ChildLockTipView.class));
    }

    @Test
    public void settingOrFileManagerExitRestartsTheAutoHide() {
        AppHarness.start();
        // For each exit action, the test opens the right bar and starts the matching app from it.
        // Nine seconds do not hide the bar while the app runs; after the exit broadcast, the
        // eight-second hide runs again.
        for (String exit : new String[]{"system_setting_exit", "file_manager_exit"}) {
            click(icon(false), R.id.open_nb_ic_btn_right);
            idle(1000);
            NavigationBarView bar = nb().getNBViewRight();
            click(bar, exit.startsWith("system") ? R.id.nb_system_setting : R.id.nb_file_manager);
            idle(9000);
            assertTrue(bar.isAttachedToWindow());
            broadcast(new Intent("com.talrarex.action." + exit));
            idle(9000);
            assertFalse(exit, bar.isAttachedToWindow());
        }
    }

    @Test
    public void childLockToastTellsWhichLock() {
        AppHarness.start();
        // The type extra touchlock_toast picks the touch-lock text; without it, the child-lock
        // text shows.
        broadcast(new Intent("com.talrarex.navigation.childlocktoast").putExtra("type", "touchlock_toast"));
        assertEquals(app().getString(R.string.str_touch_lock), ShadowToast.getTextOfLatestToast());
        broadcast(new Intent("com.talrarex.navigation.childlocktoast"));
        assertEquals(app().getString(R.string.str_child_lock), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void poweroffAndRebootReachThePowerActionManager() throws Exception {
        AppHarness.start();
        SystemProperties.set("sys.power.PowerDialogShow", "false");
        // Sent by another app, the power-off broadcast is ignored: the property stays false and no
        // dialog appears.
        AppHarness.otherApp().sendBroadcast(new Intent("com.talrarex.action.NAVI_POWER_OFF"));
        AppHarness.idle();
        assertEquals("false", SystemProperties.get("sys.power.PowerDialogShow"));
        assertNull(ShadowDialog.getLatestDialog());

        // From the app itself, each action sets sys.power.PowerDialogShow to true and shows a
        // dialog. The dialog is dismissed, so the next round's isShowing check can only pass on a
        // new dialog.
        for (String action : new String[]{"NAVI_POWER_OFF", "NAVI_REBOOT"}) {
            SystemProperties.set("sys.power.PowerDialogShow", "false");
            broadcast(new Intent("com.talrarex.action." + action));
            assertEquals(action, "true", SystemProperties.get("sys.power.PowerDialogShow"));
            assertTrue(action, ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    // KeyEventReceiver

    private static void forwardKey(int action, int keyCode, String device) {
        // Builds a key event whose input device is named through Robolectric's shadow, and sends
        // it with a separate action extra, since the broadcast carries both.
        KeyEvent event = new KeyEvent(action, keyCode);
        ((ShadowInputEvent) Shadow.extract(event)).setDevice(ShadowInputDevice.makeInputDeviceNamed(device));
        broadcast(new Intent("xbh.intent.action.FORWARD_KEYEVENT").putExtra("action", action).putExtra("keyEvent", event));
    }

    @Test
    public void keypadHomeTogglesTheRightBar() {
        AppHarness.start();
        // A down HOME from the device named Hi Keypad opens the right bar; a second one closes it
        // again.
        forwardKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME, "Hi Keypad");
        assertTrue(nb().getNBViewRight().isAttachedToWindow());
        assertFalse(icon(false).isShown());
        forwardKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME, "Hi Keypad");
        assertNull(nb().getNBViewRight());
        assertTrue(icon(false).isShown());
    }

    @Test
    public void remoteHomeRestoresTheNavigationAndMenuOpensTheControlPanel() {
        AppHarness.start();
        // HOME from Hi keyboard instead restores the plain navigation: no left bar and both icons.
        forwardKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME, "Hi keyboard");
        assertNull(nb().getNBViewLeft());
        assertTrue(iconsShown());

        // MENU from either device opens the right bar with the control panel; a keyboard HOME then
        // removes the panel.
        for (String device : new String[]{"Hi Keypad", "Hi keyboard"}) {
            forwardKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, device);
            assertTrue(device, nb().getNBViewRight().isAttachedToWindow());
            assertNotNull(device, AppHarness.window(NBControlPanelView.class));
            forwardKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME, "Hi keyboard");
            assertNull(AppHarness.window(NBControlPanelView.class));
        }
    }

    @Test
    public void aKeyUpAKeyWithoutDeviceOrAnOpenWithoutAppChangesNothing() {
        AppHarness.start();
        // None of three inputs may act: an up HOME, a down HOME with no device set, and an
        // open-app broadcast without an app extra. The start state must stay intact: left bar
        // attached, no right bar, left icon hidden and no app-lock start.
        forwardKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HOME, "Hi keyboard");
        broadcast(new Intent("xbh.intent.action.FORWARD_KEYEVENT").putExtra("action", 0)
                .putExtra("keyEvent", new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        broadcast(new Intent(OPEN_APP).putExtra("isLeft", false));
        assertTrue(nb().getNBViewLeft().isAttachedToWindow());
        assertNull(nb().getNBViewRight());
        assertFalse(icon(true).isShown());
        assertNull(nextAppLockStart());
    }

    // ProtectService

    @Test
    public void protectServiceTellsABoundClientItsName() throws Exception {
        Intent intent = new Intent(app(), ProtectService.class);
        // The service is created and bound directly through Robolectric, and its binder is wrapped
        // with the AIDL stub to call getServiceName.
        IBinder binder = Robolectric.buildService(ProtectService.class, intent).create().get().onBind(intent);
        assertEquals(ProtectService.class.getName(), IProtectAidlInterface.Stub.asInterface(binder).getServiceName());
    }
}
