/*
 * Robolectric tests for the source receiver's no-signal handling, driven only by broadcasts to the
 * application and by the StandInMiddleWare's fields. sourceChanged mirrors a middleware switch: it
 * sets curSourceId and broadcasts the last and current ids. noSignal broadcasts the no-signal
 * action and returns the latest dialog, which may be null. The tests check the ten-second
 * countdown back to the last source, the switch to Android (16) when there is no last source, the
 * touch state at index 2 and the broadcasts that close the dialog early.
 */
package com.talrarex.navisetting.sourcelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.talrarex.navisetting.AppHarness;
import com.talrarex.navisetting.R;
import com.talrarex.navisetting.common.provider.XBHContentProviderImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import xbh.platform.middleware.StandInMiddleWare;

/** SourceReceiver, registered by NavigationBarService, driven by the middleware's broadcasts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class SourceReceiverTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private StandInMiddleWare mw;

    @Before
    public void setUp() {
        AppHarness.start();
        mw = AppHarness.middleware();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        AppHarness.idle();
    }

    /** What the middleware broadcasts when it has switched source. */
    private void sourceChanged(int last, int cur) {
        mw.curSourceId = cur;
        send(new Intent("xbh.intent.action.CHANGE_SOURCE").putExtra("lastSourceId", last).putExtra("curSourceId", cur));
    }

    private Dialog noSignal() {
        send(new Intent("xbh.intent.action.ACTION_SOURCE_NO_SIGNAL"));
        return ShadowDialog.getLatestDialog();
    }

    private Integer sourceTouch() {
        return mw.touchStates.get(2);
    }

    @Test
    public void noSignalCountsDownTenSecondsThenReturnsToTheLastSource() {
        sourceChanged(10, 11);
        Dialog dialog = noSignal();
        assertTrue(dialog.isShowing());
        assertEquals(1, (int) sourceTouch());
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertTrue(dialog.isShowing());
        assertEquals(11, mw.curSourceId);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(dialog.isShowing());
        assertEquals(10, mw.curSourceId);
        assertEquals(0, (int) sourceTouch());
    }

    @Test
    public void commitWithNoSourceToGoBackToSwitchesToAndroidAndRecordsIt() {
        // No CHANGE_SOURCE was sent, so there is no last source; commit falls back to Android (16)
        // and stores it as the last used source.
        mw.curSourceId = 11;
        noSignal().findViewById(R.id.dialog_commit).performClick();
        AppHarness.idle();
        assertEquals(16, mw.curSourceId);
        assertEquals(16, lastUsedSource());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, (int) sourceTouch());
    }

    @Test
    public void theSourceReturnedFromIsNotRememberedAsTheLastOne() {
        sourceChanged(10, 11);
        noSignal().findViewById(R.id.dialog_commit).performClick();
        // The switch back from 11 to 10 must not record 11 as the source to return to, so the
        // second commit, with 10 current, also ends on Android.
        sourceChanged(11, 10); // the middleware reports the switch back
        noSignal().findViewById(R.id.dialog_commit).performClick();
        assertEquals(16, mw.curSourceId);
    }

    @Test
    public void hasShowingSuppressesOnlyTheNextDialog() {
        send(new Intent("xbh.intent.action.ACTION_SOURCE_NO_SIGNAL_HASSHOWING"));
        // The first no-signal after HASSHOWING opens no dialog, so the latest dialog is still
        // null. The next one shows.
        assertNull(noSignal());
        assertTrue(noSignal().isShowing());
    }

    @Test
    public void plugInOrOutAndSignalBackCloseTheDialogWithoutSwitching() {
        sourceChanged(10, 11);
        Dialog dialog = noSignal();
        send(new Intent("android.intent.action.SourceStub.SourcePlugInOrOut"));
        assertFalse(dialog.isShowing());
        assertEquals(0, (int) sourceTouch());

        noSignal();
        Intent status = new Intent("xbh.intent.action.ACTION_SOURCE_SIGNAL_STATUS_CHANGED");
        send(status.putExtra("source_signal_status", 1));
        // Status 1 leaves the dialog up and status 0 closes it; 20 s later there has still been no
        // switch back to 10.
        assertTrue(dialog.isShowing());
        send(status.putExtra("source_signal_status", 0));
        assertFalse(dialog.isShowing());
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(11, mw.curSourceId);
    }

    private int lastUsedSource() {
        try (Cursor c = app.getContentResolver().query(XBHContentProviderImpl.USER_ALL_URI, null, null, null, null)) {
            c.moveToFirst();
            return c.getInt(c.getColumnIndexOrThrow(XBHContentProviderImpl.LAST_USED_SOURCE_INDEX));
        }
    }
}
