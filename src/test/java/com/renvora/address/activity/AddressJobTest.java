package com.renvora.address.activity;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.renvora.deviceOrder.ShopHost;
import com.renvora.mpos.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.renvora.deviceOrder.ShopHost.back;
import static com.renvora.deviceOrder.ShopHost.dialog;
import static com.renvora.deviceOrder.ShopHost.expect;
import static com.renvora.deviceOrder.ShopHost.mainScreen;
import static com.renvora.deviceOrder.ShopHost.next;
import static com.renvora.deviceOrder.ShopHost.press;
import static com.renvora.deviceOrder.ShopHost.show;
import static com.renvora.deviceOrder.ShopHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** N24: shipping addresses from the mine tab, with the region picker over the region database. */
@RunWith(RobolectricTestRunner.class)
public class AddressJobTest {

    @After
    public void tearDown() {
        ShopHost.stop();
    }

    /** Picks 北京市 / 北京市 / 朝阳区 row by row. */
    static void pickRegion(SelectRegionActivity picker) throws Exception {
        ListView regions = picker.findViewById(R.id.lv_address);
        for (String name : new String[] {"北京市", "北京市", "朝阳区"}) {
            int row = 0;
            while (!texts(regions.getAdapter().getView(row, null, regions)).startsWith(name)) {
                row++;
            }
            regions.performItemClick(null, row, row);
        }
        assertTrue(picker.isFinishing());
    }

    @Test
    public void addEditAndDeleteAnAddress() throws Exception {
        Activity main = mainScreen(2);
        main.findViewById(R.id.rl_my_address).performClick();
        AddressListActivity list = next(AddressListActivity.class);
        assertTrue(texts(list.getWindow().getDecorView()).contains("我的收货地址"));

        list.findViewById(R.id.btn_add).performClick();
        AddAddressActivity1 add = next(AddAddressActivity1.class);
        add.findViewById(R.id.btn_add_addr).performClick();
        assertEquals("请填写收货人名称", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_receive_people)).setText("张三");
        ((EditText) add.findViewById(R.id.et_receive_phoneno)).setText("13712345678");
        ((EditText) add.findViewById(R.id.et_detail_addr)).setText("建国路1号");
        add.findViewById(R.id.btn_add_addr).performClick();
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.rl_select_region).performClick();
        SelectRegionActivity picker = next(SelectRegionActivity.class);
        pickRegion(picker);
        back(add, picker);
        expect("北京市北京市朝阳区", add, R.id.tv_address_name);
        add.findViewById(R.id.btn_add_addr).performClick();
        show(add);
        assertTrue(add.isFinishing());
        back(list, add);

        ListView rows = list.findViewById(R.id.lv_address);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("张三\n13712345678\n北京市北京市朝阳区建国路1号\n", texts(rows.getAdapter().getView(0, null, rows)));

        rows.performItemClick(null, 0, 0);
        show(list);
        UpdateAddressActivity1 edit = next(UpdateAddressActivity1.class);
        ((EditText) edit.findViewById(R.id.et_detail_addr)).setText("建国路2号");
        edit.findViewById(R.id.btn_update_addr).performClick();
        show(edit);
        back(list, edit);
        assertEquals("张三\n13712345678\n北京市北京市朝阳区建国路2号\n", texts(rows.getAdapter().getView(0, null, rows)));

        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        press(dialog("是否确定删除该地址？"), android.R.id.button1);
        show(list);
        assertEquals(0, rows.getAdapter().getCount());
    }
}
