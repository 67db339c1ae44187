/*
 * Drives the navigation bars under Robolectric. Each test starts the app through AppHarness, taps
 * bar buttons or edge icons with NavigationBarKit, and runs the main looper with idle. It then
 * checks which bar views are attached, which icons show, and which touch zones the middleware
 * holds. Zones come back as {lx, ly, rx, ry} in a space that runs to 3840 by 2160. The timing
 * checks rest on the bar being added about half a second into start, and on an eight-second
 * auto-hide that each button press restarts.
 */
package com.talrarex.navisetting.appstart;

import static com.talrarex.navisetting.appstart.NavigationBarKit.click;
import static com.talrarex.navisetting.appstart.NavigationBarKit.icon;
import static com.talrarex.navisetting.appstart.NavigationBarKit.idle;
import static com.talrarex.navisetting.appstart.NavigationBarKit.nb;
import static com.talrarex.navisetting.appstart.NavigationBarKit.nextAppLockStart;
import static com.talrarex.navisetting.appstart.NavigationBarKit.topActivity;
import static com.talrarex.navisetting.appstart.NavigationBarKit.topProcess;
import static com.talrarex.navisetting.appstart.NavigationBarKit.zone;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemProperties;
import android.text.Spanned;
import android.text.style.ScaleXSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.talrarex.navisetting.AppHarness;
import com.talrarex.navisetting.InjectedKeys;
import com.talrarex.navisetting.R;
import com.talrarex.navisetting.appstart.custom.ChangeTextViewSpace;
import com.talrarex.navisetting.appstart.view.NavigationBarView;
import com.talrarex.navisetting.common.provider.XBHContentProviderImpl;
import com.talrarex.navisetting.controlpanel.common.widget.ChildLockTipView;
import com.talrarex.navisetting.controlpanel.view.NBControlPanelView;
import com.talrarex.navisetting.shutdownoptions.view.NBShutdownOptionsView;
import com.talrarex.navisetting.sourcelist.view.NBSourceListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Landscape 1920 by 1080 dp at mdpi. InjectedKeys is installed as a shadow so the HOME and BACK
 * test can read back the key events the bar injects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi", shadows = InjectedKeys.class)
public class NavigationBarTest {

    /** Zones of the middleware: left 2, right 3, a panel 8; {lx, ly, rx, ry}. */
    private static final int[] LEFT_BAR = {0, 334, 48, 334 + 524};
    /**
     * The left bar mirrored: 48 wide, from 3840 - 48 = 3792 to 3840, over the same 334 to 858
     * height.
     */
    private static final int[] RIGHT_BAR = {3840 - 48, 334, 3840, 334 + 524};
    /**
     * The collapsed left icon is 38 wide and covers the third 66-pixel step below the bar's top,
     * from 334 + 132 = 466 to 334 + 198 = 532.
     */
    private static final int[] LEFT_ICON = {0, 334 + 2 * 66, 38, 334 + 3 * 66};

    @Test
    public void openIconSlidesInItsBarAndTheOtherBarGoes() {
        AppHarness.start();
        // Opening the right bar replaces the left bar that start shows; after the one-second
        // slide, its layout's translationX is back at 0.
        click(icon(false), R.id.open_nb_ic_btn_right);
        idle(1000);
        NavigationBarView right = nb().getNBViewRight();
        assertTrue(right.isAttachedToWindow());
        assertEquals(0f, right.findViewById(R.id.navigation_bar_layout).getTranslationX(), 0f);
        assertNull(nb().getNBViewLeft());
        assertEquals(View.GONE, icon(false).getVisibility());
        // Zone 3 takes the whole right bar, while zone 2 falls back to the left icon's small
        // rectangle.
        assertArrayEquals(RIGHT_BAR, zone(3));
        assertArrayEquals(LEFT_ICON, zone(2));

        click(icon(true), R.id.open_nb_ic_btn_left);
        idle(1000);
        assertTrue(nb().getNBViewLeft().isAttachedToWindow());
        assertNull(nb().getNBViewRight());
        assertEquals(View.GONE, icon(true).getVisibility());
        assertArrayEquals(LEFT_BAR, zone(2));
    }

    @Test
    public void openIconIsIgnoredDuringAnAnimationAndUnderKeyguardOrOta() {
        AppHarness.start();
        View rightIcon = icon(false);
        // Each refusal is checked without idling: first the keyguard as top process, then the OTA
        // force-update activity on top.
        topProcess(NavigationBarKit.KEYGUARD);
        click(rightIcon, R.id.open_nb_ic_btn_right);
        topProcess("com.android.launcher3");
        topActivity("com.lango.ota", "com.lango.ota.ui.OTAForceUpdateActivity");
        click(rightIcon, R.id.open_nb_ic_btn_right);
        assertNull(nb().getNBViewRight());

        topActivity("com.android.launcher3", "com.android.launcher3.Launcher");
        // With a normal launcher on top, only the running slide-out of the left bar blocks the
        // tap.
        click(nb().getNBViewLeft(), R.id.nb_close_ic_left); // the left bar starts sliding out
        click(rightIcon, R.id.open_nb_ic_btn_right);
        assertNull(nb().getNBViewRight());
        assertTrue(rightIcon.isShown());
    }

    @Test
    public void closeButtonSlidesTheBarOutAndBringsItsIconBack() {
        AppHarness.start();
        NavigationBarView left = nb().getNBViewLeft();
        click(left, R.id.nb_close_ic_left);
        // Zone 2 is dropped as soon as the slide-out starts, and comes back, as the icon's
        // rectangle, only once the bar is removed.
        assertNull(zone(2));
        idle(1000);
        assertFalse(left.isAttachedToWindow());
        assertNull(nb().getNBViewLeft());
        assertTrue(icon(true).isShown());
        assertArrayEquals(LEFT_ICON, zone(2));
    }

    @Test
    public void homeAndBackInjectTheirKeyAndRestartTheAutoHide() throws Exception {
        InjectedKeys.clear();
        AppHarness.start();
        NavigationBarView left = nb().getNBViewLeft();
        // Each press comes five seconds into the bar's life, so 0.5 + 5 + 5 = 10.5 s would already
        // pass the eight-second hide without a restart.
        idle(5000);
        click(left, R.id.nb_system_home);
        assertKeyDownUp(KeyEvent.KEYCODE_HOME);
        idle(5000);
        click(left, R.id.nb_system_back);
        assertKeyDownUp(KeyEvent.KEYCODE_BACK);
        // 7.9 s after the BACK press the bar is still there; 8.9 s after it, the bar is gone.
        idle(7900);
        assertSame(left, nb().getNBViewLeft());
        idle(1000);
        assertNull(nb().getNBViewLeft());
    }

    /**
     * Reads the next two events the InjectedKeys shadow recorded and requires a down, then an up,
     * of the same key in that order.
     */
    private static void assertKeyDownUp(int keyCode) throws InterruptedException {
        KeyEvent down = InjectedKeys.next();
        KeyEvent up = InjectedKeys.next();
        assertEquals(keyCode, down.getKeyCode());
        assertEquals(KeyEvent.ACTION_DOWN, down.getAction());
        assertEquals(keyCode, up.getKeyCode());
        assertEquals(KeyEvent.ACTION_UP, up.getAction());
    }

    @Test
    public void aRebuiltHideTimerStillHidesTheBar() {
        AppHarness.start();
        NavigationBarView left = nb().getNBViewLeft();
        // Cancelling and then toggling auto-hide off and on must leave a working timer; nine
        // seconds is more than the eight-second hide.
        left.cancelHideHandler();
        left.onAutoHideChange(false); // builds a new timer
        left.onAutoHideChange(true);
        idle(9000);
        assertNull(nb().getNBViewLeft());
    }

    @Test
    public void barHidesItselfAfterEightSecondsUnlessSettingOrFileManagerIsOnTop() {
        AppHarness.start();
        NavigationBarView left = nb().getNBViewLeft(); // added at the start, about 0.5 s ago
        // 0.5 + 7 = 7.5 s, so the bar is not yet hidden; at 9.5 s it is gone and the left icon is
        // back.
        idle(7000);
        assertSame(left, nb().getNBViewLeft());
        idle(2000);
        assertNull(nb().getNBViewLeft());
        assertTrue(icon(true).isShown());

        // With the setting or file-manager app on top, a fresh bar survives nine seconds. It is
        // then closed by hand, and the slide-out finishes before the next package.
        for (String pkg : new String[]{"com.talrarex.jyjsetting", "com.talrarex.filemanager"}) {
            topActivity(pkg, pkg + ".MainActivity");
            click(icon(true), R.id.open_nb_ic_btn_left);
            idle(9000);
            assertNotNull(pkg, nb().getNBViewLeft());
            click(nb().getNBViewLeft(), R.id.nb_close_ic_left);
            idle(1000);
        }
    }

    @Test
    public void settingAndFileManagerStartTheAppLockServiceAtTheBarsSide() {
        AppHarness.start();
        // The left bar passes its inner edge, x = 48, and its top, y = 334, to the app-lock start.
        click(nb().getNBViewLeft(), R.id.nb_system_setting);
        assertAppLockStart("com.talrarex.jyjsetting", 48);

        click(icon(false), R.id.open_nb_ic_btn_right);
        idle(1000);
        click(nb().getNBViewRight(), R.id.nb_file_manager);
        // From the right bar, x is 3840 - 48 - 1001 = 2791, to the left of the bar.
        assertAppLockStart("com.talrarex.filemanager", 2 * 1920 - 48 - 1001);
    }

    /**
     * Takes the next recorded app-lock start and checks its package and x. y is the bars' top,
     * 334, from either side. ReceiversTest reuses this check.
     */
    static void assertAppLockStart(String pkg, int x) {
        Bundle b = nextAppLockStart();
        assertNotNull(b);
        assertEquals(pkg, b.getString("param_package_name"));
        assertEquals(x, b.getInt("xLocation"));
        assertEquals(334, b.getInt("yLocation"));
    }

    @Test
    public void panelButtonsAddTheirPanelBesideTheBarAndATouchOutsideRemovesIt() {
        AppHarness.start();
        // Each row holds the button id, the panel view type and the panel's width in zone 8, which
        // runs from the bar's edge at 48 down to 2160.
        Object[][] panels = {
                {R.id.nb_source_list, NBSourceListView.class, 334},
                {R.id.nb_control_panel, NBControlPanelView.class, 500},
                {R.id.nb_shutdown_options, NBShutdownOptionsView.class, 334},
        };
        for (Object[] p : panels) {
            @SuppressWarnings("unchecked") Class<? extends View> type = (Class<? extends View>) p[1];
            click(nb().getNBViewLeft(), (Integer) p[0]);
            assertNull(zone(8)); // set 200 ms later
            AppHarness.idle();
            View panel = AppHarness.window(type);
            assertNotNull(type.getSimpleName(), panel);
            assertEquals(48, ((WindowManager.LayoutParams) panel.getLayoutParams()).x);
            // For example, the control-panel row expects {48, 334, 548, 2160}.
            assertArrayEquals(new int[]{48, 334, 48 + (Integer) p[2], 2160}, zone(8));

            // A down at x = -10 lies left of the panel's own bounds; it removes the panel, and
            // zone 8 with it.
            panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -10, 10, 0));
            AppHarness.idle();
            assertFalse(type.getSimpleName(), panel.isAttachedToWindow());
            assertNull(zone(8));
        }
    }

    @Test
    public void aWriteOfTheSourceIndexShowsOrHidesTheNavigationByTvPlay() {
        AppHarness.start();
        // With sys.tvplay.resume at 0, writing source 10 hides the bar and both icons. With 1,
        // writing 16 brings both icons back.
        SystemProperties.set("sys.tvplay.resume", "0");
        XBHContentProviderImpl.setCurSourceToContentProvider(NavigationBarKit.app(), 10);
        idle(1000);
        assertNull(nb().getNBViewLeft());
        assertFalse(icon(true).isShown() || icon(false).isShown());

        SystemProperties.set("sys.tvplay.resume", "1");
        XBHContentProviderImpl.setCurSourceToContentProvider(NavigationBarKit.app(), 16);
        idle(1000);
        assertTrue(icon(true).isShown() && icon(false).isShown());
    }

    @Test
    public void spacedTextKeepsItsLayoutTextAndNarrowsOnlyTheSpacesItInserts() throws Exception {
        // The view is built from XML attributes carrying the text ab1, so the text arrives through
        // the inflation path.
        ChangeTextViewSpace view = new ChangeTextViewSpace(NavigationBarKit.app(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "ab1").build());
        assertEquals("ab1", view.getText().toString());
        view.setSpacing(ChangeTextViewSpace.Spacing.NORMAL);
        // getText still returns ab1, so the displayed text is read by reflection from TextView's
        // private mText.
        Field text = TextView.class.getDeclaredField("mText");
        text.setAccessible(true);
        Spanned shown = (Spanned) text.get(view);
        // Only one no-break space is inserted, at index 2 between b and 1, and it alone carries a
        // ScaleXSpan.
        assertEquals("ab\u00A01", shown.toString());
        ScaleXSpan[] narrowed = shown.getSpans(0, shown.length(), ScaleXSpan.class);
        assertEquals(1, narrowed.length);
        assertEquals(2, shown.getSpanStart(narrowed[0]));
    }

    @Test
    public void childLockTipIsOnTopAtStartWhenTheChildLockIsOn() {
        // The property is set before start, so the tip is added during start and ends up last,
        // that is topmost, in the harness's window list.
        SystemProperties.set("persist.product.childLock", "true");
        AppHarness.start();
        List<View> windows = AppHarness.windows();
        View top = windows.get(windows.size() - 1);
        assertTrue(top instanceof ChildLockTipView);
        assertTrue(top.isAttachedToWindow());
    }
}
