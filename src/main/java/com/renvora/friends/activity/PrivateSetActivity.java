/*
 * Shows and toggles a two-state privacy setting for the logged-in user. On start, getPrivateSet
 * asks the server for the current SETTING value and stores it in publicEarningsSet; each tap on
 * the switch row sends the opposite value through modifyPrivateSet. The local value is flipped
 * only after the server answers successfully, and showIvStatus then redraws the switch icon and
 * tip colour from it, so the screen follows the last state the server confirmed.
 */
package com.renvora.friends.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 隐私设置
 *
 */
public class PrivateSetActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = PrivateSetActivity.class.getSimpleName();
    private String USERMP = AccountManager.getInstance().getUserName();
    private ImageView iv_status;
    private LinearLayout ll_switch;
    private TextView tv_tip;
    /**
     * Only 1 and 2 are meaningful: 1 draws the switch on and 2 draws it off. The initial 1 is used
     * until the server's reply replaces it.
     */
    private int publicEarningsSet = 1;// 隐私设置取值：1 或 2

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends_private_set);
        initTitle();
        findViews();
        setViews();
    }

    private void findViews() {
        iv_status = (ImageView) findViewById(R.id.iv_status);
        ll_switch = (LinearLayout) findViewById(R.id.ll_switch);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
    }

    private void setViews() {
        // The switch row is made clickable before the initial fetch starts, so a tap before the
        // reply arrives sends a value based on the default 1.
        ll_switch.setOnClickListener(this);
        getPrivateSet();
    }

    private void initTitle() {
        ((TextView) findViewById(R.id.title)).setText("隐私设置");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_switch:
            modifyPrivateSet();
            break;
        default:
            break;
        }
    }

    /** 修改隐私设置 */
    private void modifyPrivateSet() {
        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", USERMP);
            // The request carries the opposite of the current value, e.g. a current 1 sends
            // SETTING 2; any other value sends no SETTING field at all.
            switch (publicEarningsSet) {
            case 1:
                json.put("SETTING", 2);
                break;
            case 2:
                json.put("SETTING", 1);
                break;
            default:
                break;
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
        JSONObject entity = WebJsonHelper.webJson(CommandBean.SECRETSETTING, json);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, json);
        // showProgress is paired with dismissProgress at the start of both callbacks below.
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + RetCode + "，ErrorMsg：" + ErrorMsg);

                CustomDialog dialog = new CustomDialog.Builder(PrivateSetActivity.this).setTitle("提示").setMessage(ErrorMsg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                // The dialog is shown only while the activity is not finishing, so it never opens
                // on a closing window; the stored setting stays unchanged on error.
                if (!isFinishing()) {
                    dialog.show();
                }
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                dismissProgress();
                LogUtil.d(TAG, "返回参数：");
                LogUtil.debugJson(TAG, body);

                // The local value is toggled the same way the request was built, e.g. 2 becomes 1,
                // so it matches what was just sent.
                switch (publicEarningsSet) {
                case 1:
                    publicEarningsSet = 2;
                    break;
                case 2:
                    publicEarningsSet = 1;
                    break;
                default:
                    break;
                }
                showIvStatus();
            }
        });
    }

    /** 获取隐私设置 */
    private void getPrivateSet() {
        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", USERMP);
        } catch (JSONException e) {

            e.printStackTrace();
        }
        JSONObject entity = WebJsonHelper.webJson(CommandBean.GETSECRET, json);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, json);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + RetCode + "，ErrorMsg：" + ErrorMsg);

                CustomDialog dialog = new CustomDialog.Builder(PrivateSetActivity.this).setTitle("提示").setMessage(ErrorMsg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                if (!isFinishing()) {
                    dialog.show();
                }
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                dismissProgress();
                LogUtil.d(TAG, "返回参数：");
                LogUtil.debugJson(TAG, body);

                // optInt yields 0 when SETTING is missing or not numeric; 0 matches neither case
                // in showIvStatus, so the icon and tip keep whatever they showed before but still
                // become visible.
                publicEarningsSet = body.optInt("SETTING");
                showIvStatus();
            }
        });
    }

    private void showIvStatus() {
        // A value of 1 shows the on icon with black tip text, and 2 shows the off icon with gray
        // tip text; other values change neither.
        switch (publicEarningsSet) {
        case 1:
            iv_status.setImageResource(R.drawable.gesturelock_on);
            tv_tip.setTextColor(getResources().getColor(R.color.black));
            break;
        case 2:
            iv_status.setImageResource(R.drawable.gesturelock_off);
            tv_tip.setTextColor(getResources().getColor(R.color.gray));
            break;
        default:
            break;
        }
        // Both views are made visible after every update, whichever branch ran.
        iv_status.setVisibility(View.VISIBLE);
        tv_tip.setVisibility(View.VISIBLE);
    }
}
