/*
 * Holds process-wide handles to three POS device SDKs and the per-user POS serial number. Each
 * getter creates its SDK object with the application context on the first call, runs its one-time
 * setup, and returns that same object afterwards. The serial number is kept in preferences under a
 * key prefixed by the current user id, with the stored UserInfo as a fallback. setPosn and
 * getPOSSN use the same key.
 */
package com.renvora.mpos.moduleimpl.pay;

import android.text.TextUtils;

import com.landicorp.mpos.jialian.JiaLianReader;
import com.renvora.mpos.WXApplication;
import com.renvora.mpos.database.Repository;
import com.renvora.mpos.util.LogUtil;
import com.renvora.mpos.util.SpUtils;
import com.cylalix.tymposapi.DeviceApi;
import com.cylalix.tymposapi.IDeviceApi;

import org.json.JSONException;
import org.json.JSONObject;

import smit.app.lib.Smit;

/**
 * pos通道的一些工具方法
 */

public class PosUtils {

    private static Smit smit;
    private static DeviceApi tyDeviceApi;
    private static JiaLianReader jlreader;

    public static Smit getSmit() {
        if (smit == null) {
            // Smit is built with the JSON from getInit and started once, right after construction.
            smit = new Smit(WXApplication.getAppContext(), getInit());
            smit.start();
        }
        return smit;
    }

    public static IDeviceApi getTyDeviceApi() {

        if (tyDeviceApi == null) {

            tyDeviceApi = new DeviceApi(WXApplication.getAppContext());
            // initDevice runs only on the first call; later callers get the object that is already
            // set up.
            tyDeviceApi.initDevice("BlueToothDevice");
        }
        return tyDeviceApi;
    }

    public static JiaLianReader getJiaLianReader() {
        if (jlreader == null) {

            jlreader = JiaLianReader.getInstance(WXApplication.getAppContext());
            jlreader.setLogCtrl(true);
        }
        return jlreader;
    }

    private static String getInit() {
        JSONObject object = new JSONObject();
        try {
            object.put("communication_mode", 0);
            object.put("customer_id", 9);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public static String getPOSSN() {

        String userId = Repository.getInstance().getUserId();

        // The key is the user id followed by "KEY_POS_SN"; user "42" reads "42KEY_POS_SN", so each
        // account keeps its own serial, and "" means none is saved.
        String posn = SpUtils.getPrefString(userId + "KEY_POS_SN", "");

        LogUtil.d("possnsp  --->" + posn + " userid-->" + userId);

        // An empty preference falls back to pos_sn of the stored UserInfo, so a value saved by
        // setPosn takes precedence.
        if (TextUtils.isEmpty(posn)) {
            posn = Repository.getInstance().getUserInfo().getPos_sn();

            LogUtil.d("possnsp  --->" + posn + " userid-->" + userId);
        }
        return posn;
    }

    /**
     * Case-insensitive substring match: "k100-a" gives true, and null or "" gives false.
     */
    public static boolean isK100Type(String item) {
        return !TextUtils.isEmpty(item) && item.toUpperCase().contains("K100");
    }

    public static boolean isK200Type(String item) {
        // Matches "K102" or any name containing "K20", such as "K205"; null or "" gives false.
        return !TextUtils.isEmpty(item) && (item.toUpperCase().contains("K102") || item.toUpperCase().contains("K20"));
    }

    public static void setPosn(String posSN) {

        String userId = Repository.getInstance().getUserId();

        SpUtils.setPrefString(userId + "KEY_POS_SN", posSN);
        LogUtil.d("setPosn -->" + posSN);
    }
}
