/*
 * Checks what the program shows right after start on a 1920 by 1080 landscape screen: the left
 * navigation bar attached, one open icon shown, and the touch zones the program gave the
 * middleware. The second test calls the icon touch update on a fresh NBWindowManager and passes if
 * nothing throws.
 */
package com.talrarex.navisetting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.talrarex.navisetting.appstart.presenter.NBWindowManager;
import com.talrarex.navisetting.appstart.view.NavigationBarView;
import com.talrarex.navisetting.appstart.view.OpenNBIconView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import xbh.platform.middleware.StandInMiddleWare;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class StartTest {

    @Test
    public void startShowsLeftBarAndRightOpenIconWithTheirTouchZones() {
        AppHarness.start();
        NavigationBarView bar = NBWindowManager.getInstance().getNBViewLeft();
        assertNotNull(bar);
        assertTrue(bar.isAttachedToWindow());
        assertTrue(bar.isLeft());
        int shownIcons = 0;
        for (View v : AppHarness.windows()) {
            if (v instanceof OpenNBIconView && v.isShown()) shownIcons++;
        }
        assertEquals(1, shownIcons);
        StandInMiddleWare mw = AppHarness.middleware();
        // Each array reads as left, top, right, bottom. Zone 2 spans x 0 to 48 and y 334 to 858.
        // Zone 3 spans y 334 + 2*66 = 466 to 532, which is one 66 px step.
        assertArrayEquals(new int[]{0, 334, 48, 334 + 524}, mw.throughZones.get(2));
        assertArrayEquals(new int[]{3840 - 38, 334 + 2 * 66, 3840, 334 + 3 * 66}, mw.throughZones.get(3));
    }

    @Test
    public void middlewareConnectingBeforeTheServiceStartsIsHarmless() {
        // Cleared without calling AppHarness.start(), so getInstance builds a manager with no
        // service behind it.
        AppHarness.set(NBWindowManager.class, null, "mNBWindowManager", null);
        NBWindowManager.getInstance().updateOpenNBIconSourceTouch();
    }
}
