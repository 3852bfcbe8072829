/*
 * Shows the logged-in user's verified name and ID number in masked form. onCreate binds the views
 * first, because the network callback writes into tv2 and tv4. For one fixed phone number it also
 * shows two extra views. It then sends a merchant-info request for that phone number. On success
 * it masks the name and ID number before showing them. On error a dialog offers either a full
 * retry or closing the screen. The button simply goes back.
 */
package com.renvora.realname;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名信息界面
 *
 */
public class RealnameInfo1Activity extends BaseActivity implements View.OnClickListener {
    private TextView tv2, tv4;
    private Button btn1;

    //需要特殊处理的手机号
    public static final String SPECIAL_PHONENO  = "13900000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realname_info1_activity);
        initViews();
        getUserInfos();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.title)).setText("实名信息");
        tv2 = (TextView) findViewById(R.id.realname_info_activity_tv2);
        tv4 = (TextView) findViewById(R.id.realname_info_activity_tv4);
        btn1 = (Button) findViewById(R.id.realname_info_activity_btn1);

        btn1.setOnClickListener(this);

        //特殊账号显示额外的界面内容
        String usermp = AccountManager.getInstance().getUserName();
        // The empty check keeps a null user name out of equals; only an exact match shows the
        // extra line and layout.
        if (!TextUtils.isEmpty(usermp) && usermp.equals(SPECIAL_PHONENO)) {
            findViewById(R.id.tv_special_line).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_special).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.realname_info_activity_btn1:
                onBack(v);
                break;
        }
    }

    /**
     * 获取登录用户实名信息并显示
     */
    private void getUserInfos() {
        String usermp = AccountManager.getInstance().getUserName();
        AppLogger.d("用户手机号usermp: " + usermp);
        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", AccountManager.getInstance().getUserName());
            // Sent as a fixed value with the phone number in every request from this screen.
            json.put("TYPE", "2");

        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject entity = WebJsonHelper.webJson(CommandBean.NEW_MER_INFO, json);
        // Each request opens its own progress indicator, and both callbacks dismiss it first.
        showProgress(getParent());
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                CustomDialog dialog = new CustomDialog.Builder(
                        RealnameInfo1Activity.this)
                        .setTitle(getResources().getString(R.string.realname_wenxin_tishi))
                        .setMessage(ErrorMsg)
                        .setNegativeButton("重试看看", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry re-runs the whole method, so a new progress indicator and
                                // a new request are started each time the user retries.
                                getUserInfos();
                                dialog.cancel();
                            }
                        }).setPositiveButton("暂不查看", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RemoveActivity("RealnameInfo1Activity");
                    }
                }).create();
                dialog.show();
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                dismissProgress();
                try {
                    // optString returns an empty string when the key is absent, so no null reaches
                    // the masking below.
                    String username = body.optString("USERNAME");
                    String strNO = Util.replaceCharInString(body.optString("IDCARDNO"),6, 4, '*');


                    try {
                        // Replaces only the first character with '*', e.g. a three-character name
                        // "ABC" is shown as "*BC". An empty name makes substring(1, 0) throw; the
                        // inner catch logs it, and tv2 keeps its layout text while the ID number
                        // below is still filled in.
                        tv2.setText("*"+username.substring(1, username.length()));
                    } catch (Exception e) {
                        AppLogger.d("姓名出错  " + e.toString());
                    }
                    // If the masking call above throws, the outer catch logs it and tv4 is left as
                    // it was.
                    tv4.setText(strNO);

                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }

        });
    }
}
