/*
 * Exercises the control panel that the left bar's control-panel button opens. It covers reading
 * device state on open; closing on timeout, BACK and HOME; and then volume, brightness, auto
 * brightness, quick-tool tiles, app rows and the child-lock tip. Device state lives in the harness
 * middleware mw, in Robolectric's audio, Wi-Fi and package managers, and in system properties, the
 * provider and preferences. Tests set that state, open the panel with open(), act through click,
 * touch or drag, and assert on views and state. RxJava is rewired so that I/O and main-thread work
 * run inline and the poll advances only with rxClock. open() stores the panel that every helper
 * reads, so open() must come first.
 */
package com.talrarex.navisetting.controlpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.talrarex.navisetting.AppHarness;
import com.talrarex.navisetting.R;
import com.talrarex.navisetting.appstart.presenter.NBWindowManager;
import com.talrarex.navisetting.common.provider.XBHContentProviderImpl;
import com.talrarex.navisetting.common.utils.SPUtil;
import com.talrarex.navisetting.common.utils.WifiApManagers;
import com.talrarex.navisetting.controlpanel.common.widget.ChildLockTipView;
import com.talrarex.navisetting.controlpanel.view.NBControlPanelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import xbh.platform.middleware.StandInMiddleWare;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class ControlPanelTest {

    /**
     * The application the harness runs in; every system service and broadcast below goes through
     * it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's audio manager; its music stream is both set up and checked.
     */
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    /** The computation scheduler: the auto-brightness poll's clock. */
    private final TestScheduler rxClock = new TestScheduler();
    /**
     * The middleware from the harness; its plain fields serve as device state to set and as
     * results to read back.
     */
    private StandInMiddleWare mw;
    /**
     * The panel window from the latest open(). It stays null until then, which lets open() skip
     * its wait.
     */
    private NBControlPanelView panel;

    @Before
    public void setUp() {
        AppHarness.start();
        mw = AppHarness.middleware();
        // The board has an Ethernet port; Robolectric's ConnectivityManager has none by default.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_ETHERNET, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        // Computation work goes to rxClock, so polling waits for advanceTimeBy. The I/O and
        // main-thread schedulers become trampoline, which runs each task at once on the calling
        // thread.
        RxJavaPlugins.setComputationSchedulerHandler(s -> rxClock);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // The plugin handlers are static, so they are reset after each test to keep them out of
        // later tests in the same JVM.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    // ---- job 1: open from the bar, device state, closing ----

    @Test
    public void opensFromBarWithDeviceStateAndClosesAfterTenSecondsOnBackAndOnHome() {
        // State set before opening: music volume 6, backlight 70, eye comfort on and auto light
        // true in the provider. Opening must show each of them.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        mw.backlight = 70;
        mw.eyeConfort = true;
        ContentValues autoOn = new ContentValues();
        autoOn.put("auto_light", "true");
        app.getContentResolver().update(XBHContentProviderImpl.USER_AUTO_LIGHT_URI, autoOn, null, null);

        open();
        assertEquals("1", SystemProperties.get("sys.controlpanel.resume"));
        assertEquals(6, seekBar(R.id.sb_volume_adjust).getProgress());
        assertEquals(70, seekBar(R.id.sb_brightness_adjust).getProgress());
        assertTrue(((Switch) panel.findViewById(R.id.switch_brightness_adjust_auto)).isChecked());
        assertFalse(seekBar(R.id.sb_brightness_adjust).isEnabled());
        assertTrue(on(R.id.tv_quick_tool_wifi_description)); // Robolectric's Wi-Fi starts on
        assertFalse(on(R.id.tv_quick_tool_ethernet_description));
        assertTrue(panel.findViewById(R.id.img_quick_tool_eye_confort).isSelected());
        assertTrue(panel.findViewById(R.id.img_quick_tool_touch_sensing).isSelected());

        // Nine seconds leave the panel open; the tenth closes it and sets the resume property back
        // to 0.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertTrue(panel.isAttachedToWindow());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertClosed();
        assertEquals("0", SystemProperties.get("sys.controlpanel.resume"));

        open();
        back();

        open();
        // HOME reaches the panel as ACTION_CLOSE_SYSTEM_DIALOGS with reason homekey.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        AppHarness.idle();
        assertClosed();
    }

    @Test
    public void touchRestartsTheTenSecondAutoHide() {
        open();
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        // A down at 9 s restarts the timer, so the panel is still open at 18 s and closed at 19 s.
        touch(seekBar(R.id.sb_volume_adjust), MotionEvent.ACTION_DOWN, 0.5f);
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertTrue(panel.isAttachedToWindow());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertClosed();
    }

    @Test
    public void aPanelAttachedAgainHidesTenSecondsAfterATouch() {
        open();
        // After the harness detaches the panel and adds it again, a touch must still arm the
        // ten-second hide.
        AppHarness.reattach(panel);
        touch(seekBar(R.id.sb_volume_adjust), MotionEvent.ACTION_DOWN, 0.5f);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertClosed();
    }

    // ---- job 2: volume ----

    @Test
    public void volumeSliderSetsMusicVolumeMuteZeroesItAndOutsideChangeMovesSlider() {
        open();
        SeekBar volume = seekBar(R.id.sb_volume_adjust);
        // A drag to the middle gives a volume strictly between 0 and the stream maximum, equal to
        // the slider's progress.
        drag(volume, 0.5f);
        int progress = volume.getProgress();
        assertTrue(progress > 0 && progress < audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        assertEquals(progress, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Mute sets the stream to 0 and keeps the panel open.
        click(R.id.img_volume_adjust_mute);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(panel.isAttachedToWindow());

        // A volume change made outside the panel reaches the slider through VOLUME_CHANGED_ACTION.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        app.sendBroadcast(new Intent(AudioManager.VOLUME_CHANGED_ACTION));
        AppHarness.idle();
        assertEquals(9, volume.getProgress());
    }

    // ---- job 3: brightness ----

    @Test
    public void brightnessDragSetsBacklightKeepsItMovesIconAndPausesTouchInduction() {
        open();
        SeekBar brightness = seekBar(R.id.sb_brightness_adjust);
        // While the finger is down at 80 %, touch induction is off in the middleware. Lifting
        // turns it back on, and temp.disable.touch.induction reads 0.
        touch(brightness, MotionEvent.ACTION_DOWN, 0.8f);
        assertFalse(mw.touchInduction);
        touch(brightness, MotionEvent.ACTION_UP, 0.8f);
        assertTrue(mw.touchInduction);
        assertEquals("0", SystemProperties.get("temp.disable.touch.induction"));
        int level = brightness.getProgress();
        // 80 % of the track lands between 75 and 89. The level goes to the backlight and to
        // last_set_backlight, and it selects the 75 icon.
        assertTrue(level >= 75 && level < 90);
        assertEquals(level, mw.backlight);
        assertEquals(level, SPUtil.get(app, "last_set_backlight", -1));
        assertEquals(R.mipmap.icon_brightness_75, brightnessIcon());

        // A drag to the very start sets backlight 1, not 0, and shows the 0 icon.
        drag(brightness, 0f);
        assertEquals(1, mw.backlight);
        assertEquals(R.mipmap.icon_brightness_0, brightnessIcon());
    }

    // ---- job 4: auto brightness ----

    @Test
    public void autoSwitchSetsMiddlewareAndProviderAndSliderFollowsBacklightEveryTwoSeconds() {
        open();
        // The switch writes auto backlight to the middleware and true to the provider, and it
        // disables the slider.
        click(R.id.switch_brightness_adjust_auto);
        assertTrue(mw.autoBacklight);
        assertEquals("true", XBHContentProviderImpl.getAutoLightEnableFromContentProvider(app));
        SeekBar brightness = seekBar(R.id.sb_brightness_adjust);
        assertFalse(brightness.isEnabled());
        mw.backlight = 80;
        // The first poll lands within one second, then one follows every two seconds: 80 shows
        // after 1 s and 40 after 3 s.
        rxClock.advanceTimeBy(1, TimeUnit.SECONDS);
        assertEquals(80, brightness.getProgress());
        mw.backlight = 40;
        rxClock.advanceTimeBy(2, TimeUnit.SECONDS);
        assertEquals(40, brightness.getProgress());

        // Switching off stops the poll: four seconds later, two periods, the slider still shows 40
        // while the backlight is 90.
        click(R.id.switch_brightness_adjust_auto);
        assertFalse(mw.autoBacklight);
        assertEquals("false", XBHContentProviderImpl.getAutoLightEnableFromContentProvider(app));
        assertTrue(brightness.isEnabled());
        mw.backlight = 90;
        rxClock.advanceTimeBy(4, TimeUnit.SECONDS);
        assertEquals(40, brightness.getProgress());
    }

    @Test
    public void closingThePanelStopsThePollEvenWhenTheSwitchRestartedIt() {
        open();
        // After the panel closes with BACK, five more seconds of rxClock leave the slider
        // unchanged.
        click(R.id.switch_brightness_adjust_auto);
        SeekBar brightness = seekBar(R.id.sb_brightness_adjust);
        int shown = brightness.getProgress();
        back();
        mw.backlight = 90;
        rxClock.advanceTimeBy(5, TimeUnit.SECONDS);
        assertEquals(shown, brightness.getProgress());
    }

    // ---- job 5: tiles ----

    @Test
    public void ethernetAndWifiTilesTurnEachOtherOff() {
        open();
        // Turning Ethernet on turns station Wi-Fi off and flips both labels, and the panel stays
        // open.
        click(R.id.quick_tool_ethernet_ll);
        assertTrue(mw.ethernet);
        assertFalse(wifi().isWifiEnabled());
        assertTrue(on(R.id.tv_quick_tool_ethernet_description));
        assertFalse(on(R.id.tv_quick_tool_wifi_description));
        assertTrue(panel.isAttachedToWindow());

        back();
        open();
        assertTrue(on(R.id.tv_quick_tool_ethernet_description));
        // After a reopen shows Ethernet still on, the Wi-Fi tile reverses all of it.
        click(R.id.quick_tool_wifi);
        assertTrue(wifi().isWifiEnabled());
        assertFalse(mw.ethernet);
        assertTrue(on(R.id.tv_quick_tool_wifi_description));
        assertFalse(on(R.id.tv_quick_tool_ethernet_description));
    }

    @Test
    public void hotspotTileUsesTheSecondWifiAndLeavesStationWifiOn() {
        // With wifi2Support, the hotspot goes to the second Wi-Fi's wifiAp2State, so station Wi-Fi
        // stays enabled.
        mw.wifi2Support = true;
        open();
        click(R.id.quick_tool_hotspot_ll);
        assertEquals(StandInMiddleWare.WIFI_AP_STATE_ENABLED, mw.wifiAp2State);
        assertTrue(on(R.id.tv_quick_tool_hotspot_description));
        assertTrue(wifi().isWifiEnabled());

        back();
        open();
        assertTrue(on(R.id.tv_quick_tool_hotspot_description));
        // The icon id quick_tool_hotspot turns the hotspot off just as the row id turned it on.
        click(R.id.quick_tool_hotspot);
        assertEquals(StandInMiddleWare.WIFI_AP_STATE_DISABLED, mw.wifiAp2State);
        assertFalse(on(R.id.tv_quick_tool_hotspot_description));
    }

    @Test
    public void hotspotTileWithoutSecondWifiStopsTheSoftAp() {
        // Without wifi2Support, the tile reads the soft AP from the proxied service: on at open,
        // and off after a tap that calls stopSoftAp.
        boolean[] ap = hotspotOn();
        open();
        assertTrue(on(R.id.tv_quick_tool_hotspot_description));
        click(R.id.quick_tool_hotspot_ll);
        assertFalse(ap[0]);
        assertFalse(on(R.id.tv_quick_tool_hotspot_description));
    }

    @Test
    public void hotspotHelpersStopAndStartTheHotspotAboveLevel26() {
        boolean[] ap = hotspotOn();
        // closeWifiAp stops the proxied soft AP and reports true; openAp then reports true as
        // well.
        assertTrue(WifiApManagers.closeWifiAp(app));
        assertFalse(ap[0]);
        assertTrue(WifiApManagers.openAp(app));
    }

    @Test
    public void hotspotConfigForTheSecuredModeGetAPInfoReportsKeepsItsKey() {
        // The WPA_PSK cipher keeps the password as preSharedKey and sets the WPA2_PSK
        // key-management bit.
        WifiConfiguration secured = WifiApManagers.createWifiCfg("Board", "12345678", WifiApManagers.WIFICIPHER_WPA_PSK);
        assertEquals("12345678", secured.preSharedKey);
        assertTrue(secured.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA2_PSK));
    }

    @Test
    public void screenshotChildLockAndScreenLockTilesActAndClose() {
        open();
        // The screenshot tile closes the panel at once. The shot is counted later, so the loop
        // polls up to 500 times at 10 ms, five seconds in all.
        click(R.id.quick_tool_screenshot_ll);
        assertClosed();
        for (int i = 0; i < 500 && mw.screenshots == 0; i++) pause(10); // taken on a thread of its own
        assertEquals(1, mw.screenshots);

        open();
        // Child lock writes 1 to the middleware's touch state 5 and closes the panel.
        click(R.id.quick_tool_child_lock);
        assertEquals(Integer.valueOf(1), mw.touchStates.get(5));
        assertClosed();

        // The screen-lock tile needs the keyguard package installed. It starts KeyguardService,
        // broadcasts STATUS_LOCK and removes the left bar.
        installPackage("com.talrarex.keyguard");
        open();
        click(R.id.quick_tool_screen_lock_ll);
        assertClosed();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.talrarex.keyguard.service.KeyguardService", started.getComponent().getClassName());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.talrarex.screenLock.STATUS_LOCK".equals(i.getAction())));
        assertNull(NBWindowManager.getInstance().getNBViewLeft());
    }

    @Test
    public void saveEnergySetsBacklight25AndRestoresTheKeptValue() {
        mw.backlight = 70;
        open();
        // Saving energy stores the current 70 in last_set_backlight before dropping the backlight
        // to 25, and it disables the auto switch.
        click(R.id.quick_tool_save_energy_ll);
        assertEquals(25, mw.backlight);
        assertEquals(70, SPUtil.get(app, "last_set_backlight", -1));
        assertEquals("true", Settings.System.getString(app.getContentResolver(), "save_energy_enable"));
        assertTrue(on(R.id.tv_quick_tool_save_energy_description));
        assertFalse(panel.findViewById(R.id.switch_brightness_adjust_auto).isEnabled());

        back();
        open();
        assertTrue(on(R.id.tv_quick_tool_save_energy_description));
        // Turning it off from the icon restores the stored 70.
        click(R.id.quick_tool_save_energy);
        assertEquals(70, mw.backlight);
        assertFalse(on(R.id.tv_quick_tool_save_energy_description));
    }

    @Test
    public void eyeComfortAndTouchSensingTilesToggleTheMiddleware() {
        open();
        // Eye comfort and touch sensing flip the middleware flags and their icons' selected state;
        // neither closes the panel.
        click(R.id.quick_tool_eye_confort_ll);
        assertTrue(mw.eyeConfort);
        assertTrue(panel.findViewById(R.id.img_quick_tool_eye_confort).isSelected());
        click(R.id.img_quick_tool_touch_sensing);
        assertFalse(mw.touchInduction);
        assertFalse(panel.findViewById(R.id.img_quick_tool_touch_sensing).isSelected());
        assertTrue(panel.isAttachedToWindow());
    }

    @Test
    public void recorderTileShowsOnlyWhenTheRecorderIsInstalled() {
        open();
        // The recorder tile is GONE until the recorder package is installed; a new open picks up
        // the install.
        assertEquals(View.GONE, panel.findViewById(R.id.quick_tool_screen_recorder_ll).getVisibility());
        back();
        installPackage("com.talrarex.recorder");
        open();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.quick_tool_screen_recorder_ll).getVisibility());
    }

    @Test
    public void channelSettingsShowsNoticeOnAndroidAndOpensTvSettingsElsewhere() {
        // With source id 16, the channel-settings icon only toasts a notice and leaves the panel
        // open. With 10, the text starts the tvsetting action and closes the panel.
        mw.curSourceId = 16;
        open();
        click(R.id.iv_channel_settings);
        assertEquals(app.getString(R.string.channel_settings_notice), ShadowToast.getTextOfLatestToast());
        assertTrue(panel.isAttachedToWindow());

        back();
        mw.curSourceId = 10;
        open();
        click(R.id.tv_channel_settings);
        assertEquals("com.hisilicon.android.intent.action.tvsetting",
                shadowOf(app).getNextStartedActivity().getAction());
        assertClosed();
    }

    @Test
    public void secondTapWithin800msIsRefusedWithItsToast() {
        open();
        // Two taps with no wait: the second falls inside 800 ms, so Ethernet stays on from the
        // first tap and the reminder toast shows.
        click(R.id.quick_tool_ethernet_ll);
        click(R.id.quick_tool_ethernet_ll);
        assertTrue(mw.ethernet);
        assertEquals(app.getString(R.string.control_panel_click_remind), ShadowToast.getTextOfLatestToast());
    }

    // ---- job 6: app rows ----

    @Test
    public void eachSystemAppLaunchesThroughAppLockService() {
        // Row ids and the package each row must start, matched by index.
        int[] rows = {R.id.control_panel_system_apps_whiteboard_ll, R.id.control_panel_system_apps_calculator_ll,
                R.id.control_panel_system_apps_e_share_ll, R.id.control_panel_system_apps_gallery_ll,
                R.id.control_panel_system_apps_calendar_ll, R.id.control_panel_system_apps_browser_ll};
        String[] packages = {"com.talrarex.whiteboard", "com.android.calculator2", "com.ecloud.eshare.server",
                "com.android.gallery3d", "com.android.calendar", "com.opera.browser"};
        for (int i = 0; i < rows.length; i++) {
            // Each launch closes the panel, so it is opened again; from the second round on,
            // open() waits 350 ms.
            open();
            click(rows[i]);
            assertClosed();
            assertAppLockStarted(packages[i]);
        }
    }

    @Test
    public void userRowListsLauncherAppsLessShortcutsAndUnlistedSystemAppsAndLaunchesTheTappedOne() {
        // Two user apps, two system apps that differ from them only by sourceDir, and one app that
        // already has its own shortcut row.
        addLauncherApp("com.example.notes", "Notes", false);
        addLauncherApp("com.example.paint", "Paint", false);
        addLauncherApp("com.android.music", "Music", true);      // system, in pass_apps
        addLauncherApp("com.android.settings", "Settings", true); // system, not in pass_apps
        addLauncherApp("com.talrarex.whiteboard", "Whiteboard", false); // has its own shortcut
        open();
        RecyclerView row = panel.findViewById(R.id.control_panel_user_apps_recycler_view);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) labels.addAll(AppHarness.texts(row.getChildAt(i)));
        assertTrue(labels.containsAll(Arrays.asList("Notes", "Paint", "Music")));
        assertFalse(labels.contains("Settings"));
        assertFalse(labels.contains("Whiteboard"));

        // indexOf in the gathered labels equals the child index only while each item yields a
        // single text.
        row.getChildAt(labels.indexOf("Paint")).performClick();
        AppHarness.idle();
        assertClosed();
        assertAppLockStarted("com.example.paint");
    }

    // ---- job 9: child-lock tip ----

    @Test
    public void childLockTipShowsAndHidesOnStateBroadcasts() {
        // The same tip flow as in ReceiversTest, sent here straight through the application
        // instead of the kit's broadcast helper.
        app.sendBroadcast(new Intent("com.talrarex.action.CHILD_LOCK_STATE_CHANGE").putExtra("state", 1));
        AppHarness.idle();
        assertNotNull(AppHarness.window(ChildLockTipView.class));

        mw.touchStates.put(3, 1);
        app.sendBroadcast(new Intent("com.talrarex.action.CHILD_LOCK_STATE_CHANGE").putExtra("state", 0));
        AppHarness.idle();
        assertNull(AppHarness.window(ChildLockTipView.class));
    }

    // ---- helpers ----

    private void open() {
        // The bar ignores a tap within 300 ms (wall clock) of its last one: open again later.
        if (panel != null) pause(350);
        // Taps the left bar's control-panel button, runs the looper, and then takes the panel
        // window from the harness.
        NBWindowManager.getInstance().getNBViewLeft().findViewById(R.id.nb_control_panel).performClick();
        AppHarness.idle();
        panel = AppHarness.window(NBControlPanelView.class);
        assertNotNull(panel);
    }

    /**
     * A real sleep, since the tap guard counts wall-clock time; an interrupt becomes a test
     * failure.
     */
    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** BACK as the panel's focused window gets it. */
    private void back() {
        // Down then up, both sent to the panel view. back() asserts the close itself, so every
        // call also checks BACK.
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHarness.idle();
        assertClosed();
    }

    /**
     * Checks both that the view left its window and that the harness no longer lists a panel
     * window.
     */
    private void assertClosed() {
        assertFalse(panel.isAttachedToWindow());
        assertNull(AppHarness.window(NBControlPanelView.class));
    }

    private void click(int id) {
        // performClick, then idle, so work posted to the main looper is done before the test
        // asserts.
        panel.findViewById(id).performClick();
        AppHarness.idle();
    }

    private SeekBar seekBar(int id) {
        return panel.findViewById(id);
    }

    /** Whether a tile's label shows the pressed colour. */
    private boolean on(int labelId) {
        // Equality with nb_quick_tool_tv_press is the only on or off signal read from a tile.
        return ((TextView) panel.findViewById(labelId)).getCurrentTextColor() == app.getColor(R.color.nb_quick_tool_tv_press);
    }

    private int brightnessIcon() {
        // The resource id the brightness icon's drawable was created from, read through its
        // Robolectric shadow.
        return shadowOf(panel.findViewById(R.id.img_brightness_adjust_right).getBackground()).getCreatedFromResId();
    }

    private WifiManager wifi() {
        return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The platform's Wi-Fi service with its soft AP on (state 13) until stopSoftAp: Robolectric's
     * WifiManager keeps no hotspot state. Calls its shadow answers never reach this service.
     */
    private boolean[] hotspotOn() {
        // A one-element array, so the proxy lambda can flip the state and the test can read it.
        boolean[] ap = {true};
        // Replaces WifiManager's private mService by reflection. The proxy returns 13 while on, 11
        // once stopSoftAp has run, and null for any other call.
        ReflectionHelpers.setField(wifi(), "mService", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IWifiManager.class}, (proxy, m, args) -> {
                    switch (m.getName()) {
                        case "getWifiApEnabledState": return ap[0] ? 13 : 11;
                        case "stopSoftAp": ap[0] = false; return true;
                        default: return null;
                    }
                }));
        return ap;
    }

    /** A touch on the panel window at a fraction of a slider's track. */
    private void touch(SeekBar bar, int action, float fraction) {
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // Example: a track 400 wide with padding 16 on each side and fraction 0.5 gives at[0] + 16
        // + 0.5 × 368 = at[0] + 200.
        float x = at[0] + bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = at[1] + bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Sent to the panel root in window coordinates, so normal hit testing delivers it to the
        // slider, and the panel sees the touch too.
        panel.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        AppHarness.idle();
    }

    private void drag(SeekBar bar, float fraction) {
        // Down and up at one point; the slider takes the value where the finger lands.
        touch(bar, MotionEvent.ACTION_DOWN, fraction);
        touch(bar, MotionEvent.ACTION_UP, fraction);
    }

    private void assertAppLockStarted(String pkg) {
        // Consumes the next started service, so calls must follow launch order.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.talrarex.keyguard.service.AppLockService", started.getComponent().getClassName());
        assertEquals(pkg, started.getBundleExtra("param_bundle").getString("param_package_name"));
    }

    private void installPackage(String pkg) {
        // A package with matching application info, enough for the recorder-tile and screen-lock
        // checks above.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void addLauncherApp(String pkg, String label, boolean system) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        ri.activityInfo.applicationInfo = new ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = pkg;
        // Only this path marks a system app: /system/app/ for system, /data/app/ otherwise.
        ri.activityInfo.applicationInfo.sourceDir = (system ? "/system/app/" : "/data/app/") + pkg + "/base.apk";
        ri.nonLocalizedLabel = label;
        // Registered for the MAIN and LAUNCHER intent, the query behind the user-app row.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
    }
}
