/*
 * Robolectric tests for the source list opened from the left bar, with the Rx computation
 * scheduler replaced by a TestScheduler that moves only when a test advances it. setUp starts the
 * program and gives HDMI1 and OPS a signal, so by default rows 0 and 3 are styled as available.
 * The helpers open the list, reach each row's name and icon, press keys as down-up pairs and write
 * user settings through the content provider. The tests check row texts, colours, icons,
 * selection, source switching, hiding, and the keys injected for channel up and down.
 */
package com.talrarex.navisetting.sourcelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.hardware.input.InputManagerGlobal;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrarex.navisetting.AppHarness;
import com.talrarex.navisetting.InjectedKeys;
import com.talrarex.navisetting.R;
import com.talrarex.navisetting.appstart.presenter.NBWindowManager;
import com.talrarex.navisetting.common.utils.ClickUtil;
import com.talrarex.navisetting.common.provider.XBHContentProviderImpl;
import com.talrarex.navisetting.sourcelist.view.NBSourceListView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import xbh.platform.middleware.enums.EnumSourceItem;

/**
 * The source list opened from the left bar. The middleware stand-in's default table is HDMI1 (10),
 * HDMI2 (11), DP (15), OPS (14), VGA1 (6) and Android (16).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi", shadows = InjectedKeys.class)
public class SourceListTest {

    /**
     * Text colours the rows are expected to use: AVAIL for a source with a signal, WHITE for one
     * without.
     */
    private static final int AVAIL = 0xFF33B5E5;
    private static final int WHITE = 0xFFFFFFFF;

    private final TestScheduler rx = new TestScheduler();

    @Before
    public void setUp() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> rx);
        InjectedKeys.clear();
        AppHarness.start();
        AppHarness.middleware().signal.addAll(Arrays.asList(EnumSourceItem.HDMI1, EnumSourceItem.OPS));
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private NBSourceListView open() throws ReflectiveOperationException {
        // The bar ignores a click within 300 ms of the last one, in wall-clock time.
        Field lastClick = ClickUtil.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // Setting the static field back to 0 lets every open() click pass the 300 ms guard, even
        // when a test opens the list several times in quick succession.
        lastClick.set(null, 0L);
        NBWindowManager.getInstance().getNBViewLeft().findViewById(R.id.nb_source_list).performClick();
        AppHarness.idle();
        rx.advanceTimeBy(10, TimeUnit.MILLISECONDS); // the list selects its first available row 10 ms later
        AppHarness.idle();
        return AppHarness.window(NBSourceListView.class);
    }

    private static ListView rows(View list) {
        return list.findViewById(R.id.input_source_list);
    }

    private static TextView name(View list, int row) {
        return rows(list).getChildAt(row).findViewById(R.id.source_name);
    }

    private static int icon(View list, int row) {
        View image = rows(list).getChildAt(row).findViewById(R.id.source_image);
        // Compares the resource id that Robolectric records for the drawable the background was
        // created from, rather than comparing the drawables themselves.
        return shadowOf(image.getBackground()).getCreatedFromResId();
    }

    private static void press(View list, int keyCode) {
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        AppHarness.idle();
    }

    private static void writeUserInfo(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        RuntimeEnvironment.getApplication().getContentResolver()
                .update(XBHContentProviderImpl.USER_ALL_URI, values, null, null);
    }

    @Test
    public void barButtonListsSourcesWithCustomNamesStyledBySignal() throws Exception {
        writeUserInfo("custom_source_name_15", "Laptop");
        writeUserInfo("custom_source_name_11", ""); // an empty custom name keeps the built-in one
        View list = open();
        // Five rows from the six sources of the default table: Android (16) is not listed.
        assertEquals(5, rows(list).getCount());
        // Row 2 is DP (15) under its custom name. Row 1 keeps HDMI2 because its custom name is
        // empty.
        assertEquals(Arrays.asList("HDMI1", "HDMI2", "Laptop", "OPS", "VGA1"), AppHarness.texts(list));
        // Rows 0 and 3 are HDMI1 and OPS, the two sources given a signal in setUp.
        int[] colours = {AVAIL, WHITE, WHITE, AVAIL, WHITE};
        int[] icons = {R.mipmap.icon_source_item_hdmi, R.mipmap.icon_source_item_hdmi_not_avail,
                R.mipmap.icon_source_item_dtv_not_avail, R.mipmap.icon_source_item_ops,
                R.mipmap.icon_source_item_vga_not_avail};
        for (int i = 0; i < 5; i++) {
            assertEquals("row " + i, colours[i], name(list, i).getCurrentTextColor());
            assertEquals("row " + i, icons[i], icon(list, i));
        }
        // The first row with a signal is row 0, HDMI1.
        assertEquals(0, rows(list).getSelectedItemPosition());
    }

    @Test
    public void selectionGoesToTheFirstRowWithASignal() throws Exception {
        AppHarness.middleware().signal.clear();
        AppHarness.middleware().signal.addAll(Arrays.asList(EnumSourceItem.DP, EnumSourceItem.VGA));
        // In the default order DP is row 2 and VGA row 4, so the first row with a signal is row 2.
        assertEquals(2, rows(open()).getSelectedItemPosition());
    }

    @Test
    public void anHdmi3SignalMarksTheHdmi3RowAndNotTheFrontHdmiRow() throws Exception {
        // With a table of only HDMI3 (12) and front HDMI (13), a signal on HDMI3 must style row 0
        // and leave row 1 white, so the two are matched separately.
        AppHarness.middleware().sources.clear();
        AppHarness.middleware().sources.put(12, R.string.source_hdmi3);
        AppHarness.middleware().sources.put(13, R.string.source_front_hdmi);
        AppHarness.middleware().signal.clear();
        AppHarness.middleware().signal.add(EnumSourceItem.HDMI3);
        View list = open();
        assertEquals(AVAIL, name(list, 0).getCurrentTextColor());
        assertEquals(WHITE, name(list, 1).getCurrentTextColor());
    }

    @Test
    public void clickingARowSwitchesToThatSourceAndHidesTheList() throws Exception {
        ListView rows = rows(open());
        // Row 1 is HDMI2, id 11. The click must store it in the content provider, switch the
        // middleware to it and close the list.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        AppHarness.idle();
        assertEquals(11, XBHContentProviderImpl.getCurSourceFromContentProvider(RuntimeEnvironment.getApplication()));
        assertEquals(11, AppHarness.middleware().curSourceId);
        assertNull(AppHarness.window(NBSourceListView.class));
    }

    @Test
    public void listHidesAfterTenQuietSecondsOnBackAndOnHome() throws Exception {
        View list = open();
        // These delays advance only the main looper and not the Rx TestScheduler, so the hide
        // timer cannot depend on the Rx computation scheduler.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        press(list, KeyEvent.KEYCODE_DPAD_DOWN); // input restarts the 10 s
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertNotNull(AppHarness.window(NBSourceListView.class));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(AppHarness.window(NBSourceListView.class));

        press(open(), KeyEvent.KEYCODE_BACK);
        assertNull(AppHarness.window(NBSourceListView.class));

        open();
        Intent close = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // The same intent is sent twice. putExtra replaces the reason, so a close with reason
        // recentapps must leave the list, and only the second send, with homekey, hides it.
        RuntimeEnvironment.getApplication().sendBroadcast(close.putExtra("reason", "recentapps"));
        AppHarness.idle();
        assertNotNull(AppHarness.window(NBSourceListView.class));
        RuntimeEnvironment.getApplication().sendBroadcast(close.putExtra("reason", "homekey"));
        AppHarness.idle();
        assertNull(AppHarness.window(NBSourceListView.class));
    }

    @Test
    public void channelKeysMoveTheSelectionAndTwoFiveEightZeroOpensTheFactoryMenu() throws Exception {
        View list = open();
        // A channel key does not move the selection itself. It injects two DPAD events, checked
        // here by key code only, and the test dispatches them into the list itself.
        press(list, KeyEvent.KEYCODE_CHANNEL_DOWN);
        for (int i = 0; i < 2; i++) {
            KeyEvent injected = InjectedKeys.next();
            assertEquals(KeyEvent.KEYCODE_DPAD_DOWN, injected.getKeyCode());
            list.dispatchKeyEvent(injected);
        }
        AppHarness.idle();
        assertEquals(1, rows(list).getSelectedItemPosition());
        press(list, KeyEvent.KEYCODE_CHANNEL_UP);
        for (int i = 0; i < 2; i++) {
            KeyEvent injected = InjectedKeys.next();
            assertEquals(KeyEvent.KEYCODE_DPAD_UP, injected.getKeyCode());
            list.dispatchKeyEvent(injected);
        }
        AppHarness.idle();
        assertEquals(0, rows(list).getSelectedItemPosition());

        // Digits pressed in the order 2, 5, 8, 0 must start the factory menu activity and close
        // the list.
        for (int key : new int[]{KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_0}) {
            press(list, key);
        }
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("mstar.tvsetting.factory.intent.action.MainmenuActivity", started.getAction());
        assertNull(AppHarness.window(NBSourceListView.class));
    }

    @Test
    public void sourceChannelChangedRestylesTheRows() throws Exception {
        View list = open();
        AppHarness.middleware().signal.clear();
        AppHarness.middleware().signal.add(EnumSourceItem.HDMI2);
        // Only the signal set changes, yet the broadcast must restyle the rows in place: HDMI1
        // loses the available style, HDMI2 gains it and OPS at row 3 loses it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.talrarex.SourceChannelChanged"));
        AppHarness.idle();
        assertEquals(WHITE, name(list, 0).getCurrentTextColor());
        assertEquals(R.mipmap.icon_source_item_hdmi_not_avail, icon(list, 0));
        assertEquals(AVAIL, name(list, 1).getCurrentTextColor());
        assertEquals(R.mipmap.icon_source_item_hdmi, icon(list, 1));
        assertEquals(WHITE, name(list, 3).getCurrentTextColor());
    }

    @Test
    public void anEmptySourceTableGivesAnEmptyList() throws Exception {
        // With no sources the list still opens, with zero rows.
        AppHarness.middleware().sources.clear();
        View list = open();
        assertNotNull(list);
        assertEquals(0, rows(list).getCount());
    }
}
