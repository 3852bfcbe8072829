package com.renvora.miner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.mpos.bean.RegionBean;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.mpos.R;
import com.renvora.realname.ShadowFileImageDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.renvora.realname.VerifyTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class MimerJobTest {

    static RegionBean region(String id, String name) {
        RegionBean r = new RegionBean();
        r.setREGION_ID(id);
        r.setREGION_NAME(name);
        return r;
    }

    /** Name, region (as the region picker hands it back), address and the second business scope. */
    static MimerApplyActivity2 fillIn(String name) throws Exception {
        MimerApplyActivity1 apply = Robolectric.buildActivity(MimerApplyActivity1.class).setup().get();
        waitFor(() -> !AccountManager.getInstance().getScolseJson().isEmpty()
                && !AccountManager.getInstance().bInfo.getMIMER_STATUS().isEmpty());
        ((EditText) apply.findViewById(R.id.business_account_name_et)).setText(name);
        apply.findViewById(R.id.rl_select_region).performClick();
        Intent picked = new Intent().putExtra("province", region("44", "广东")).putExtra("city", region("4403", "深圳市"));
        shadowOf(apply).receiveResult(shadowOf(apply).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        ((EditText) apply.findViewById(R.id.et_detail_addr)).setText("科技园1号");
        apply.findViewById(R.id.rl_select_scope).performClick();
        AlertDialog scopes = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = scopes.getWindow().findViewById(R.id.rates_lst);
        list.performItemClick(list.getChildAt(1), 1, 1);
        apply.findViewById(R.id.next).performClick();
        return next();
    }

    @Test
    public void applyWithScopeAndPhotosThenShowMerchant() throws Exception {
        login();
        verify("张三", "110101199003074258", "6222020000000000000");
        MimerApplyActivity2 photos = fillIn("张三小店");
        int[] slots = {R.id.realname_photo_activity_iv1, R.id.realname_photo_activity_iv2, R.id.realname_photo_activity_iv3};
        for (int slot : slots) {
            photos.findViewById(slot).performClick();
            takePhoto(photos, 640, 480);
        }
        click(photos.getWindow().getDecorView(), "完成");
        assertEquals("商户认证已通过", message(dialog()));

        Intent info = new Intent(RuntimeEnvironment.getApplication(), MimerInfoActivity.class).putExtra("STATUS", 1);
        MimerInfoActivity shown = Robolectric.buildActivity(MimerInfoActivity.class, info).setup().get();
        TextView scope = shown.findViewById(R.id.small_business_tv3);
        waitFor(() -> "餐饮".equals(scope.getText().toString()));
        assertEquals("张三小店", ((TextView) shown.findViewById(R.id.small_business_tv1)).getText().toString());
        assertEquals("广东深圳市 科技园1号", ((TextView) shown.findViewById(R.id.small_business_tv2)).getText().toString());
        assertEquals("您已成功开通小微商户", ((TextView) shown.findViewById(R.id.apply_mimer_status)).getText().toString());
    }

    @Test
    public void unverifiedMerchantIsRefused() throws Exception {
        login();
        MimerApplyActivity2 photos = fillIn("李四小店");
        click(photos.getWindow().getDecorView(), "完成");
        assertEquals("证件信息不全", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        int[] slots = {R.id.realname_photo_activity_iv1, R.id.realname_photo_activity_iv2, R.id.realname_photo_activity_iv3};
        for (int slot : slots) {
            photos.findViewById(slot).performClick();
            takePhoto(photos, 640, 480);
        }
        click(photos.getWindow().getDecorView(), "完成");
        assertEquals("请先完成实名认证", message(dialog()));
    }
}
