/*
 * Opens the VIP and coupon screens from the main screen with fromMain and checks what they show
 * for ProfileTest's phone. The points come from one share command sent to the server beforehand,
 * and the rights screen, its record and the level table read them back. The coupon test stores one
 * coupon before opening its screen.
 */
package com.renvora.my.vip;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.mpos.bean.CommandBean;
import com.pulltorefresh.library.PullToRefreshListView;
import com.renvora.information.ProfileTest;
import com.renvora.mpos.R;
import com.renvora.my.coupons.MyCouponsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.TestStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MyInterestsActivity3Test extends ProfileTest {

    /** VIP rights with the points earned by sharing, their record and the level table. */
    @Test
    public void vipRightsPointsRecordAndLevels() throws Exception {
        // One SHAREGETSCORE for the phone earns 10 points, so the rights screen shows 10 points,
        // the base level and 1990 still needed, which puts the next level at 10 + 1990 = 2000.
        send(CommandBean.SHAREGETSCORE, new JSONObject().put("USERMP", phone));
        MyInterestsActivity3 vip = (MyInterestsActivity3) fromMain(R.id.rl_vip_rights);
        waitUntil(() -> text(vip, R.id.my_interests_activity_tv2).equals("10积分"));
        assertEquals("普通用户", text(vip, R.id.my_interests_activity_tv1));
        assertEquals("升级还需1990积分", text(vip, R.id.need_integral));

        Activity record = open(vip, R.id.title_tv_amount);
        waitUntil(() -> text(record, R.id.integral_tv).equals("10"));
        ListView rows = ((PullToRefreshListView) record.findViewById(R.id.integral_record_refresh_listview)).getRefreshableView();
        // A ListView counts its header views in the adapter, so they are subtracted to leave the
        // single points row.
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount());

        // lvIntroduction is called directly with a null view; the activity it starts is built and
        // must list nine levels.
        vip.lvIntroduction(null);
        Activity levels = open(nextStarted(vip));
        assertEquals(9, ((RecyclerView) levels.findViewById(R.id.vipintroduction_recyclerview)).getAdapter().getItemCount());
    }

    /** The coupons the server holds for the merchant. */
    @Test
    public void couponsListed() throws Exception {
        // A coupon of 500 shows as ￥5.00, so the amount is stored in hundredths.
        TestStore.coupon(server, phone, 500);
        Activity coupons = fromMain(R.id.rl_my_coupons);
        assertTrue(coupons instanceof MyCouponsActivity);
        ListView list = (ListView) coupons.findViewById(R.id.my_coupons_activity_lv);
        waitUntil(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("￥5.00元", ((TextView) row.findViewById(R.id.my_coupons_one_tv4)).getText().toString());
        // With one coupon listed, the second layout stays hidden.
        assertEquals(View.GONE, coupons.findViewById(R.id.my_coupons_activity_layout2).getVisibility());
    }
}
