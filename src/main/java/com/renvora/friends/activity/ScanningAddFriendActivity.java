/*
 * The QR scanner is launched as soon as the activity is created, and onActivityResult builds an
 * ADD_FRIEND request from the logged-in user name and the scanned text and sends it through the
 * SSL Volley queue. A progress indicator covers the request. Either reply dismisses it and
 * finishes the activity, and only a body reply sets RESULT_OK.
 */
package com.renvora.friends.activity;

import android.content.Intent;
import android.os.Bundle;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.user.AccountManager;
import com.google.zxing.client.android.CaptureActivity;
import com.renvora.base.BaseActivity;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫一扫加好友: scans another merchant's invitation QR code (the URL that his "my QR code" screen
 * shows) and sends it with ADD_FRIEND; RESULT_OK once the server has added the friend.
 */
public class ScanningAddFriendActivity extends BaseActivity {

    private static final int REQUEST_SCAN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout is set. The activity only carries the scan and the request, so the scanner
        // starts straight away.
        startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_SCAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or missing data ends the activity at once, with no request sent and the
        // result left at its default.
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", AccountManager.getInstance().getUserName());
            json.put("CODE", data.getStringExtra(CaptureActivity.EXTRA_TEXT));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(WebJsonHelper.webJson(CommandBean.ADD_FRIEND, json), new VolleyCallBack() {
            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                toastLong(ErrorMsg);
                finish();
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) {
                dismissProgress();
                toastShort(body.optString("MESSAGE"));
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
