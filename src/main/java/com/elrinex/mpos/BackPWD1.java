/*
 * Sends two requests through asyClient, both built on the same body(). getCode asks for the code
 * to be sent, and onNext returns the typed code as VERIFYNUM. On success, onNext starts the next
 * screen with the TokenID from the response.
 */
package com.elrinex.mpos;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码修改第一步：短信验证身份。The code sent to the login phone is checked (CHK_IDENTCODE);
 * the TokenID it gives goes to the login-password screen ("where" 1) or the pay-password screen
 * ("where" 2), which close this one when they are done.
 */
public class BackPWD1 extends BaseActivity {

    private EditText code_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.back_pwd1);
        code_et = (EditText) findViewById(R.id.code_et);
        ((TextView) findViewById(R.id.title)).setText("身份验证");
        ((TextView) findViewById(R.id.phone_tv)).setText(AccountManager.getInstance().getUserName());
    }

    public void getCode(View v) {
        asyClient.postAsyncHttpClient(WebJsonHelper.webJsonString(CommandBean.GET_IDENTCODE, body()),
                new MyAsyncHttpResponseHandler(this) {
                    @Override
                    public void onResponse_Body(int CommandID, String TokenID, JSONObject body) {
                        toastLong("验证码已发送");
                    }
                });
    }

    public void onNext(View v) {
        // Only an empty code is rejected here; its length and format are left to the server to
        // check.
        if (TextUtils.isEmpty(code_et.getText().toString())) {
            toastLong("验证码不得为空");
            return;
        }
        JSONObject json = body();
        // If put fails, the error is only logged and the check request still goes out without
        // VERIFYNUM.
        try {
            json.put("VERIFYNUM", code_et.getText().toString());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        StringEntity entity = WebJsonHelper.webJsonString(CommandBean.CHK_IDENTCODE, json);
        asyClient.postAsyncHttpClient(entity, new MyAsyncHttpResponseHandler(this) {
            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) {
                // Any "where" other than "2", including a missing extra, opens the login-password
                // screen.
                Intent intent = new Intent(BackPWD1.this, "2".equals(getIntent().getStringExtra("where"))
                        ? ModifyPayPWDActivity.class : ModifyLoginPWDActivity.class);
                // The next screen gets the TokenID from the check response.
                intent.putExtra("TokenID", TokenID);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the fields both requests share: the stored user name as USERMP and IDENTTYPE "1". It
     * returns a new object on each call, so VERIFYNUM added in onNext never reaches a getCode
     * request.
     */
    private JSONObject body() {
        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", AccountManager.getInstance().getUserName());
            json.put("IDENTTYPE", "1");
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return json;
    }
}
