/*
 * Drives the floating timer window end to end under Robolectric. Each test starts the app through
 * AppHarness, opens the control panel from a navigation bar and clicks its timer tile, then acts
 * on the resulting TimerView with clicks, picker drags and taps delivered to the window root. Time
 * passes only through seconds(), which runs due main-looper messages, so countdown ticks, the
 * alarm and the auto-minimise happen at known points. The shown time is read by drawing each
 * picker onto a shadow Canvas. Placement is checked through both the window's LayoutParams and the
 * rectangle the middleware records under ZONE.
 */
package com.talrarex.navisetting.controlpanel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.talrarex.navisetting.AppHarness;
import com.talrarex.navisetting.R;
import com.talrarex.navisetting.common.utils.ClickUtil;
import com.talrarex.navisetting.appstart.presenter.NBWindowManager;
import com.talrarex.navisetting.appstart.view.NavigationBarView;
import com.talrarex.navisetting.appstart.view.OpenNBIconView;
import com.talrarex.navisetting.controlpanel.common.widget.timer.NumberPickerView;
import com.talrarex.navisetting.controlpanel.common.widget.timer.TimerView;
import com.talrarex.navisetting.controlpanel.view.NBControlPanelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The floating timer, opened from the control panel's timer tile. Its ticks and the 5 s
 * auto-minimise are Handler messages on the main looper, so Robolectric's clock drives them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class TimerWindowTest {

    /**
     * Key into the middleware's throughZones map; zone() returns whatever array is stored there,
     * and null once the timer has been closed.
     */
    private static final int ZONE = 5;

    // ---- the jobs ----

    @Test
    public void timerTileOpensTimerBesideTheLeftBarAndHidesTheBar() {
        // The left bar is used, so the window is anchored to the top-left corner.
        TimerView timer = openTimer();

        WindowManager.LayoutParams lp = params(timer);
        assertEquals(Gravity.START | Gravity.TOP, lp.gravity);
        assertEquals(300, lp.x);
        assertEquals(100, lp.y);
        assertNull(NBWindowManager.getInstance().getNBViewLeft());
        assertNull(AppHarness.window(NBControlPanelView.class));
        assertEquals("00:00:00", shown(timer));
        // The zone reads left, top, right, bottom: it starts at the window's x and y and spans 360
        // by 206.
        assertArrayEquals(new int[]{300, 100, 660, 306}, zone());
    }

    @Test
    public void pickersSetTheTimeThatStartPauseAndResetWorkOn() {
        TimerView timer = openTimer();
        // One value up on the hour picker of the settings view sets one hour; the other pickers
        // stay at zero.
        turn(timer, R.id.picker_hour_move, 1);
        assertEquals("01:00:00", shown(timer));

        click(timer, R.id.iv_start);
        seconds(1);
        assertEquals("00:59:59", shown(timer));
        // Three seconds pass while paused and the display does not change, so the tick stops
        // rather than skipping ahead on resume.
        click(timer, R.id.iv_pause);
        seconds(3);
        assertEquals("00:59:59", shown(timer));
        click(timer, R.id.iv_start);
        seconds(1);
        assertEquals("00:59:58", shown(timer));

        // Reset brings back the settings pickers and the time that was set, not the value reached
        // while counting.
        click(timer, R.id.iv_reset);
        assertEquals(View.VISIBLE, timer.findViewById(R.id.picker_layout_2).getVisibility());
        assertEquals("01:00:00", shown(timer));
    }

    @Test
    public void countdownWithAlarmRingsAndBlinksUntilATouch() {
        List<MediaPlayer> players = alarmSoundAvailable();
        TimerView timer = openTimer();
        // Two seconds with the alarm switched on before start, so the countdown ends after two
        // seconds.
        turn(timer, R.id.picker_seconds_move, 2);
        click(timer, R.id.iv_alarm);
        click(timer, R.id.iv_start);

        seconds(2);
        assertEquals("00:00:00", shown(timer));
        // On reaching zero the seconds picker turns red; the sound is only checked ten seconds
        // later, so its exact start is not pinned.
        assertEquals(Color.RED, picker(timer, R.id.picker_seconds).getSelectedTextColor());
        seconds(10);
        assertTrue(ringing(players));

        // A tap anywhere inside the window stops the sound, restores white and clears the blink
        // animation.
        tap(timer, 10, 10);
        assertFalse(ringing(players));
        assertEquals(Color.WHITE, picker(timer, R.id.picker_seconds).getSelectedTextColor());
        assertNull(picker(timer, R.id.picker_seconds).getAnimation());
    }

    @Test
    public void countsUpFromZeroAndMinimisesFiveSecondsAfterStartUntilTapped() {
        // With nothing set, start counts up from zero.
        TimerView timer = openTimer();
        click(timer, R.id.iv_start);
        seconds(3);
        assertEquals("00:00:03", shown(timer));
        assertEquals(View.VISIBLE, timer.findViewById(R.id.top_layout).getVisibility());

        // At 5 s the top layout hides and the window shrinks to 100 high; the zone moves down by
        // 40 to 140 and becomes 103 high, keeping the same left and right.
        seconds(2);
        assertEquals("00:00:05", shown(timer));
        assertEquals(View.GONE, timer.findViewById(R.id.top_layout).getVisibility());
        assertEquals(100, timer.getHeight());
        assertArrayEquals(new int[]{300, 140, 660, 243}, zone());

        // A tap on the minimised window restores the full layout and the original zone.
        tap(timer, 100, 50);
        assertEquals(View.VISIBLE, timer.findViewById(R.id.top_layout).getVisibility());
        assertArrayEquals(new int[]{300, 100, 660, 306}, zone());
    }

    @Test
    public void fullScreenKeepsCountingAndATouchLeavesIt() {
        TimerView timer = openTimer();
        click(timer, R.id.iv_start);
        // Full screen widens the window to MATCH_PARENT, and the zone covers the whole 1920 by
        // 1080 screen set by the qualifiers.
        click(timer, R.id.iv_screen);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params(timer).width);
        assertArrayEquals(new int[]{0, 0, 1920, 1080}, zone());
        View face = timer.findViewById(R.id.full_screen_root);
        assertArrayEquals(new int[]{1920, 1080}, new int[]{face.getWidth(), face.getHeight()});

        // Seven seconds pass, more than the 5 s auto-minimise, yet the top layout is still visible
        // when full screen is left.
        seconds(7);
        assertEquals("00:00:07", shown(timer));
        assertEquals(View.VISIBLE, timer.findViewById(R.id.top_layout).getVisibility());

        // A tap leaves full screen and returns the small window at its earlier position.
        tap(timer, 500, 500);
        assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, params(timer).width);
        assertEquals(View.VISIBLE, timer.findViewById(R.id.timer_root).getVisibility());
        assertArrayEquals(new int[]{300, 100, 660, 306}, zone());
    }

    @Test
    public void dragMovesWindowAndZoneAndCloseRemovesBoth() {
        TimerView timer = openTimer();
        // Dragging the running-picker area by 100, 20 moves the window by exactly that much, and
        // the zone moves with it.
        drag(timer, timer.findViewById(R.id.picker_layout_2), 100, 20);
        assertEquals(400, params(timer).x);
        assertEquals(120, params(timer).y);
        assertArrayEquals(new int[]{400, 120, 760, 326}, zone());

        // Close detaches the window and removes its zone entry.
        click(timer, R.id.iv_close);
        assertFalse(timer.isAttachedToWindow());
        assertNull(zone());
    }

    @Test
    public void localeChangeRetitlesTheOpenTimer() {
        TimerView timer = openTimer();
        TextView title = timer.findViewById(R.id.tv_timerTitle);
        // The title is overwritten first so the assertion proves the broadcast reloaded it.
        title.setText("title in the old language");

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        AppHarness.idle();
        assertEquals("Timer", title.getText().toString());
    }

    // ---- the rules they rest on ----

    @Test
    public void rightSideTimerMirrorsItsDragInTheZone() {
        // The right-side bar opens a timer anchored top-right, so x counts from the right edge and
        // the zone is mirrored against the 1920 width.
        AppHarness.start();
        TimerView timer = openTimerFrom(openBar(R.id.open_nb_ic_btn_right));
        assertEquals(Gravity.END | Gravity.TOP, params(timer).gravity);
        assertArrayEquals(new int[]{1920 - 660, 100, 1920 - 300, 306}, zone());

        // Dragging right by 100 lowers x from 300 to 200, because x is a distance from the right
        // edge.
        drag(timer, timer.findViewById(R.id.picker_layout_2), 100, 20);
        assertEquals(200, params(timer).x);
        assertArrayEquals(new int[]{1920 - 560, 120, 1920 - 200, 326}, zone());
    }

    @Test
    public void aDragTakenFromAPickerCancelsItAndACancelledDragLeavesTheNextTurnToThePicker() {
        TimerView timer = openTimer();
        List<Integer> seen = new ArrayList<>();
        // Returning false lets the picker keep handling every event while the list records what
        // reaches it.
        timer.findViewById(R.id.picker_minute_move).setOnTouchListener((v, e) -> {
            seen.add(e.getActionMasked());
            return false;
        });
        // The drag starts over the pickers but is taken by the window as a move, and the gesture
        // ends in ACTION_CANCEL instead of ACTION_UP.
        drag(timer, timer.findViewById(R.id.picker_layout_2), 100, 20, MotionEvent.ACTION_CANCEL);
        assertEquals(MotionEvent.ACTION_CANCEL, (int) seen.get(seen.size() - 1));
        // After that cancelled gesture, a fresh drag still turns the minute picker.
        turn(timer, R.id.picker_minute_move, 1);
        assertEquals("00:01:00", shown(timer));
    }

    @Test
    public void countdownWithoutAlarmEndsSilentlyAndTheNextStartCountsUp() {
        List<MediaPlayer> players = alarmSoundAvailable();
        TimerView timer = openTimer();
        // One minute set and no alarm switched on.
        turn(timer, R.id.picker_minute_move, 1);
        click(timer, R.id.iv_start);
        seconds(60);
        assertEquals("00:00:00", shown(timer));
        assertFalse(ringing(players));
        // After a silent end the alarm button stays disabled.
        assertFalse(timer.findViewById(R.id.iv_alarm).isEnabled());

        // Starting again from zero counts up, not down.
        click(timer, R.id.iv_start);
        seconds(2);
        assertEquals("00:00:02", shown(timer));
    }

    // ---- a harmless mistake ----

    @Test
    public void timerTileAgainWhileATimerRunsKeepsThatOneTimer() {
        TimerView timer = openTimer();
        click(timer, R.id.iv_start);
        seconds(2);

        // The tile returns the same TimerView rather than adding a second one.
        assertSame(timer, openTimerFrom(openBar(R.id.open_nb_ic_btn_left)));
        int timers = 0;
        for (View v : AppHarness.windows()) if (v instanceof TimerView && v.isAttachedToWindow()) timers++;
        assertEquals(1, timers);
        // Robolectric's clock moves on while the bar and panel open again, so the count went
        // on past 2 s; it keeps counting rather than starting over.
        int counted = Integer.parseInt(shown(timer).substring(6));
        assertTrue(counted >= 3);
        seconds(1);
        // One more second adds exactly one, so the count was not reset by reopening.
        assertEquals(String.format("00:00:%02d", counted + 1), shown(timer));
    }

    // ---- helpers ----

    private static TimerView openTimer() {
        // The left bar is the one AppHarness.start() leaves open.
        AppHarness.start();
        return openTimerFrom(NBWindowManager.getInstance().getNBViewLeft());
    }

    private static TimerView openTimerFrom(NavigationBarView bar) {
        // the bar refuses a click within 300 ms of wall time after the last one
        AppHarness.set(ClickUtil.class, null, "lastClickTime", 0L);
        // Each click is followed by idle so the panel and timer windows are added before they are
        // looked up.
        bar.findViewById(R.id.nb_control_panel).performClick();
        AppHarness.idle();
        AppHarness.window(NBControlPanelView.class).findViewById(R.id.quick_tool_timer_ll).performClick();
        AppHarness.idle();
        return AppHarness.window(TimerView.class);
    }

    /** Clicks the open icon with the given button id (only that side's icon listens to it). */
    private static NavigationBarView openBar(int buttonId) {
        // Every open icon window is clicked with the same id; findViewById returns null in any
        // window that lacks it.
        for (View v : AppHarness.windows()) {
            if (v instanceof OpenNBIconView) v.findViewById(buttonId).performClick();
        }
        // One second of looper time lets the bar appear before it is read from NBWindowManager.
        seconds(1);
        NBWindowManager nb = NBWindowManager.getInstance();
        return buttonId == R.id.open_nb_ic_btn_left ? nb.getNBViewLeft() : nb.getNBViewRight();
    }

    /** The device can sound its default alarm: a tone to play and a non-zero alarm volume. */
    private static List<MediaPlayer> alarmSoundAvailable() {
        List<MediaPlayer> players = new ArrayList<>();
        // Any data source gets an empty MediaInfo, so players created during the test can be
        // prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Collects every MediaPlayer created from here on, so ringing() can inspect them.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        RuntimeEnvironment.getApplication().getSystemService(AudioManager.class)
                .setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        return players;
    }

    private static boolean ringing(List<MediaPlayer> players) {
        for (MediaPlayer p : players) {
            // Only a started and looping player counts as ringing; a one-off playback does not.
            if (shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED && p.isLooping()) return true;
        }
        return false;
    }

    private static void seconds(int s) {
        // Advances Robolectric's clock by s seconds and runs every main-looper message that falls
        // due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    private static void click(View timer, int id) {
        timer.findViewById(id).performClick();
        AppHarness.idle();
    }

    private static NumberPickerView picker(View timer, int id) {
        return timer.findViewById(id);
    }

    /** The time on the picker set in view: settings, running or full screen. */
    private static String shown(View timer) {
        int[] ids;
        // Full screen is checked first; the running pickers come next, and the settings pickers
        // are the fallback.
        if (timer.findViewById(R.id.full_screen_root).getVisibility() == View.VISIBLE) {
            ids = new int[]{R.id.picker_hour_full, R.id.picker_minute_full, R.id.picker_seconds_full};
        } else if (timer.findViewById(R.id.picker_layout_2).getVisibility() == View.VISIBLE) {
            ids = new int[]{R.id.picker_hour_move, R.id.picker_minute_move, R.id.picker_seconds_move};
        } else {
            ids = new int[]{R.id.picker_hour, R.id.picker_minute, R.id.picker_seconds};
        }
        return drawn(picker(timer, ids[0])) + ":" + drawn(picker(timer, ids[1])) + ":" + drawn(picker(timer, ids[2]));
    }

    /** The selected number a picker draws: the middle of its three rows. */
    private static String drawn(NumberPickerView picker) {
        Canvas canvas = new Canvas();
        picker.draw(canvas);
        // Index 1 is the second text drawn, the middle row when the picker draws its three rows
        // from the top down.
        return shadowOf(canvas).getDrawnTextEvent(1).text;
    }

    private static WindowManager.LayoutParams params(View timer) {
        return (WindowManager.LayoutParams) timer.getLayoutParams();
    }

    private static int[] zone() {
        return AppHarness.middleware().throughZones.get(ZONE);
    }

    /** Drags a picker up by one row per value, as a finger turns the wheel forward. */
    private static void turn(View timer, int pickerId, int values) {
        View picker = timer.findViewById(pickerId);
        // A third of the picker's height is one row, and a negative dy drags upward; for a 150 px
        // picker turned by 2, dy is -100.
        drag(timer, picker, 0, -values * picker.getHeight() / 3f);
    }

    private static void drag(View timer, View target, float dx, float dy) {
        drag(timer, target, dx, dy, MotionEvent.ACTION_UP);
    }

    /** A finger drag from the middle of target, in four moves, delivered to the timer window. */
    private static void drag(View timer, View target, float dx, float dy, int lastAction) {
        int[] root = new int[2];
        int[] at = new int[2];
        timer.getLocationOnScreen(root);
        target.getLocationOnScreen(at);
        // The start point is the centre of target, in coordinates relative to the timer's root,
        // because events are dispatched to the root.
        float x = at[0] - root[0] + target.getWidth() / 2f;
        float y = at[1] - root[1] + target.getHeight() / 2f;
        touch(timer, MotionEvent.ACTION_DOWN, x, y);
        // The moves land at quarter steps: for dx 100 at 25, 50, 75 and 100.
        for (int i = 1; i <= 4; i++) touch(timer, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4);
        // The last event repeats the end point with the chosen action, ACTION_UP by default or
        // ACTION_CANCEL.
        touch(timer, lastAction, x + dx, y + dy);
        AppHarness.idle();
    }

    private static void tap(View timer, float x, float y) {
        touch(timer, MotionEvent.ACTION_DOWN, x, y);
        touch(timer, MotionEvent.ACTION_UP, x, y);
        AppHarness.idle();
    }

    private static void touch(View timer, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Every event gets the current uptime as both down time and event time.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        timer.dispatchTouchEvent(e);
        e.recycle();
    }
}
