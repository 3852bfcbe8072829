/*
 * Drives the shipping-address screens end to end against the server: from the main screen's tab 2
 * it opens the address list, adds an address through the form and the region picker, edits it to
 * another region and deletes it with a long press. Each step picks up the screen the previous step
 * started, so the steps must run in this order, and the one list row made by the add is the row
 * that is edited and then deleted.
 */
package com.renvora.address.activity;

import android.app.Activity;
import android.widget.ListView;

import com.renvora.deviceOrder.ShopTest;
import com.renvora.mpos.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AddressJobTest extends ShopTest {

    /** Picks a province, city and district row by row from the region database. */
    private static void pickRegion(SelectRegionActivity picker, String... names) {
        ListView regions = picker.findViewById(R.id.lv_address);
        for (String name : names) {
            int row = 0;
            while (!texts(regions.getAdapter().getView(row, null, regions)).equals(name + "\n")) {
                row++;
            }
            regions.performItemClick(null, row, row);
        }
        assertTrue(picker.isFinishing());
    }

    /** Shipping addresses from the mine tab: add (with the region picker), edit (to a region in 四川), delete. */
    @Test
    public void addEditAndDeleteAnAddress() throws Exception {
        Activity main = mainScreen(2);
        click(main, R.id.rl_my_address);
        AddressListActivity list = next(AddressListActivity.class);

        click(list, R.id.btn_add);
        AddAddressActivity1 add = next(AddAddressActivity1.class);
        click(add, R.id.btn_add_addr);
        assertEquals("请填写收货人名称", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_receive_people, "张三");
        type(add, R.id.et_receive_phoneno, "13712345678");
        type(add, R.id.et_detail_addr, "建国路1号");
        click(add, R.id.btn_add_addr);
        // With name, phone and street filled in, the missing region is the next check, so the
        // address cannot be saved until the region picker has been used.
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
        click(add, R.id.rl_select_region);
        SelectRegionActivity picker = next(SelectRegionActivity.class);
        pickRegion(picker, "北京市", "北京市", "朝阳区");
        back(add, picker);
        // The three picked names are joined with no separator.
        assertEquals("北京市北京市朝阳区", text(add, R.id.tv_address_name));
        click(add, R.id.btn_add_addr);
        waitUntil(add::isFinishing);
        back(list, add);

        ListView rows = list.findViewById(R.id.lv_address);
        waitUntil(() -> rows.getAdapter().getCount() == 1);
        assertEquals("张三\n13712345678\n北京市北京市朝阳区建国路1号\n", texts(rows.getAdapter().getView(0, null, rows)));

        rows.performItemClick(null, 0, 0);
        idleFor(20);
        UpdateAddressActivity1 edit = next(UpdateAddressActivity1.class);
        click(edit, R.id.rl_select_region);
        SelectRegionActivity sichuan = next(SelectRegionActivity.class);
        pickRegion(sichuan, "四川省", "成都市", "武侯区");
        back(edit, sichuan);
        assertEquals("四川省成都市武侯区", text(edit, R.id.tv_address_name));
        type(edit, R.id.et_detail_addr, "建国路2号");
        click(edit, R.id.btn_update_addr);
        waitUntil(edit::isFinishing);
        back(list, edit);
        // The row count stays 1 after an edit, so the wait is on the row's text.
        waitUntil(() -> texts(rows.getAdapter().getView(0, null, rows)).equals("张三\n13712345678\n四川省成都市武侯区建国路2号\n"));

        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        confirm("是否确定删除该地址？");
        waitUntil(() -> rows.getAdapter().getCount() == 0);
    }
}
