/*
 * Buys a temporary VIP level with points: the position screen leads to the buying screen, whose
 * pager holds a day, week and month tab, each a grid of offers. Points are set first, because the
 * offer a tab lets you choose and the state of the buy button depend on the balance, and the
 * remaining points and the bought level are read back at the end.
 */
package com.renvora.buyOfficialPosition;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.renvora.buyOfficialPosition.activity.BuyOffPosActivity;
import com.renvora.buyOfficialPosition.activity.OfficalInfoActivity;
import com.renvora.buyOfficialPosition.fragment.DayFragment;
import com.renvora.buyOfficialPosition.fragment.MonthFragment;
import com.renvora.buyOfficialPosition.fragment.WeekFragment;
import com.renvora.mpos.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.MoneyAppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Buy an official position with points on the day, week or month tab. */
public class OfficialPositionTest extends MoneyAppTest {

    /**
     * Indexed by the pager position that pick is given, so this order must match the order of the
     * pager's tabs.
     */
    private static final Class<?>[] tabs = {DayFragment.class, WeekFragment.class, MonthFragment.class};

    /** Opens the position screen, goes on to the buying screen and picks the offer on a tab. */
    private BuyOffPosActivity pick(int tab, int offer) throws Exception {
        OfficalInfoActivity info = show(OfficalInfoActivity.class, fromMainScreen(R.id.module1_rl6));
        info.buyOffical(null);
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(BuyOffPosActivity.class.getName(), next.getComponent().getClassName());
        BuyOffPosActivity buy = show(BuyOffPosActivity.class, next);
        ViewPager pager = (ViewPager) buy.findViewById(R.id.viewpager);
        pager.setCurrentItem(tab);
        idleFor(100);
        GridView grid = null;
        for (Fragment f : buy.getSupportFragmentManager().getFragments()) {
            // The fragment of the wanted tab supplies the grid; if no fragment matches, grid stays
            // null and the next line fails.
            grid = tabs[tab].isInstance(f) ? (GridView) f.getView().findViewById(R.id.buy_offer_gridview) : grid;
        }
        View item = grid.getAdapter().getView(offer, null, grid);
        grid.performItemClick(item, offer, offer);
        return buy;
    }

    @Test
    public void weekOfAPositionIsBoughtWithPoints() throws Exception {
        setPoints(2000);
        BuyOffPosActivity buy = pick(1, 1);
        assertEquals("选中了VIP2", ShadowToast.getTextOfLatestToast());
        buy.buy_offer_btn.performClick();
        // Week offer 1 costs 1400 of the 2000 points, which leaves the 600 checked after the
        // purchase.
        assertEquals("您确定使用1400积分购买VIP21周，是否确认购买？", dialogMessage());
        confirmDialog();

        waitUntil(buy::isFinishing);
        assertEquals("购买成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(600, points());
        assertEquals(2, tempLevel());
    }

    @Test
    public void anOfferAboveThePointsCannotBeChosenAndTooFewPointsCloseTheShop() throws Exception {
        setPoints(1000);
        // The first month offer is over the 1000 points, so picking it only shows a toast and
        // keeps the buy button off.
        BuyOffPosActivity buy = pick(2, 0);
        assertEquals("可用积分不足", ShadowToast.getTextOfLatestToast());
        assertFalse(buy.buy_offer_btn.isEnabled());

        // At 50 points the position screen refuses before any buying screen is started.
        setPoints(50);
        OfficalInfoActivity info = show(OfficalInfoActivity.class, new Intent());
        info.buyOffical(null);
        assertEquals("积分不足，暂不能购买官职", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(info).getNextStartedActivity());
    }
}
