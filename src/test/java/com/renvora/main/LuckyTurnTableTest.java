/*
 * Drives the lucky-wheel screen under Robolectric: it sets the points, opens the screen, taps the
 * start button twice and runs the main looper until the wheel stops. The points read right after
 * opening already include the draw. A balance of 300 reads 200, or 250 when the prize is 50积分,
 * which the toast check ties together.
 */
package com.renvora.main;

import android.content.Intent;
import android.widget.RelativeLayout;

import com.renvora.mpos.R;
import com.renvora.view.LuckyPanView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.MoneyAppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The lucky wheel spins for points and stops on the prize the server drew. */
public class LuckyTurnTableTest extends MoneyAppTest {

    @Test
    public void wheelSpinsAndStopsOnThePrize() throws Exception {
        setPoints(300);
        LuckyTurnTableActivity screen = show(LuckyTurnTableActivity.class, new Intent());
        RelativeLayout table = (RelativeLayout) screen.findViewById(R.id.rl_lucky_layout);
        // The layout holds the wheel at index 0 and the start/stop button at index 1, and the
        // casts and taps below rely on that order.
        assertEquals(2, table.getChildCount());
        LuckyPanView wheel = (LuckyPanView) table.getChildAt(0);
        long after = points();
        assertTrue(String.valueOf(after), after == 200 || after == 250);

        table.getChildAt(1).performClick();
        assertTrue(wheel.isStart());
        table.getChildAt(1).performClick();
        assertTrue(wheel.isShouldEnd());
        assertNull(ShadowToast.getTextOfLatestToast()); // the tap returns at once; the prize shows as the wheel stops
        // Three seconds of looper time lets the stop play out and post the prize toast.
        idleFor(3000);
        String toast = String.valueOf(ShadowToast.getTextOfLatestToast());
        assertTrue(toast, toast.matches("获取奖品(谢谢参与|5元优惠券|20元优惠券|50积分)"));
        assertEquals(after == 250, toast.endsWith("50积分"));

        // A further four seconds lets the wheel settle, after which it no longer reports started.
        idleFor(4000);
        assertFalse(wheel.isStart());
    }
}
