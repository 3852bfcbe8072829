/*
 * Calls the advance module of a Weex page through the WeexPageTest helpers. Answers given at once
 * are read through call; answers that arrive after a user step are read through the Answers that
 * start returns. The calls covered are the address picker, QR code making, the invite screen, and
 * the start-page ad, which is downloaded from the stub server and kept in preferences. Three
 * further calls are checked only for 00.
 */
package com.renvora.mpos.module;

import android.app.Dialog;
import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import com.renvora.mpos.R;
import com.renvora.mpos.ui.invite.InviteFriendActivity;
import com.renvora.mpos.util.SpUtils;
import com.renvora.mpos.widget.addressSelect.AddressSelectDialog;
import com.renvora.mpos.weex.WeexPageTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdvanceModuleTest extends WeexPageTest {

    @Test
    public void picksAddressesMakesQrCodesAndOpensServices() throws Exception {
        // The codes 440000 and 440300 preselect the province and city, so finishing without a
        // further pick answers with the dialog's current district, 罗湖区.
        Answers address = start("advance", "selectAddress", "{\"province_code\":\"440000\",\"city_code\":\"440300\"}");
        // The picker is a dialog fragment added to the page, and addressDialog finds it once it is
        // shown.
        waitFor(() -> addressDialog() != null);
        Dialog dialog = addressDialog().getDialog();
        dialog.findViewById(R.id.btn_finish).performClick();
        JSONObject picked = address.get(0);
        assertEquals("广东省", picked.getString("province"));
        assertEquals("440300", picked.getString("city_code"));
        assertEquals("罗湖区", picked.getString("area"));

        // The QR code comes back as an encoded picture, so only its length is checked; with no url
        // the call answers -1.
        assertTrue(call("advance", "generateQRCode", "{\"url\":\"https://pay.example/q/1\"}").getString("pic").length() > 100);
        assertEquals("-1", call("advance", "generateQRCode", "{}").getString("ret_code"));

        assertEquals("00", call("advance", "inviteFriend", "{\"act_id\":\"A1\",\"title\":\"来用吧\"}").getString("ret_code"));
        assertEquals(InviteFriendActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The stub server serves the stub.files directory under files/, so the image written here
        // is reachable at files/ads/start.png.
        File ad = new File(System.getProperty("stub.files", "target/stub-files"), "ads/start.png");
        ad.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(ad)) {
            Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals("00", call("advance", "updateStartPage", "{\"img_url\":\"" + server.baseUrl()
                + "files/ads/start.png\",\"img_link\":\"https://pay.example/act\"}").getString("ret_code"));
        // The ad's local path is stored under KEY_ADS_PAGE and its link under that key with the
        // path appended; equal file lengths show the download matches the served file.
        String saved = SpUtils.getPrefString("KEY_ADS_PAGE", "");
        assertEquals(ad.length(), new File(saved).length());
        assertEquals("https://pay.example/act", SpUtils.getPrefString("KEY_ADS_PAGE" + saved, ""));
        // An empty image url sets the saved path to the empty string rather than removing it,
        // since the default x is not returned.
        call("advance", "updateStartPage", "{\"img_url\":\"\"}");
        assertEquals("", SpUtils.getPrefString("KEY_ADS_PAGE", "x"));

        assertEquals("00", call("advance", "cancelHomeWin").getString("ret_code"));
        assertEquals("00", call("advance", "checkUpdate").getString("ret_code"));
        assertEquals("00", call("advance", "checkUpdatePid").getString("ret_code"));
    }

    @Test
    public void closingTheAddressPickerWithBackAnswersCancelled() throws Exception {
        Answers address = start("advance", "selectAddress", "{}");
        waitFor(() -> addressDialog() != null);
        // Pressing back on the dialog cancels without a pick, and the answer comes later, hence
        // the wait on count.
        addressDialog().getDialog().onBackPressed();
        waitFor(() -> address.count() > 0);
        assertEquals("用户取消", address.get(0).getString("ret_msg"));
    }

    /**
     * Returns the first AddressSelectDialog among the page's fragments, or null while the picker
     * is not yet added.
     */
    private AddressSelectDialog addressDialog() {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof AddressSelectDialog) {
                return (AddressSelectDialog) f;
            }
        }
        return null;
    }
}
