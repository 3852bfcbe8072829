/*
 * Lists the password settings: login password, trade password and gesture lock, each opening its
 * own screen. The trade-password label and target depend on whether the account already has one,
 * read from AccountManager on every onStart so the label reflects changes made in the child
 * screens. Opening a trade screen depends on the user's status code; statuses outside the allowed
 * set get a notice or a real-name verification dialog instead.
 */
package com.renvora.information.password;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.realname.RealnameBase;
import com.renvora.view.CustomDialog;

/**
 * Description :密码设置界面
 */

public class PasswordSafetyActivity extends BaseActivity implements View.OnClickListener {
    protected static final String TAG = "MainActivity";
    private RelativeLayout layout_update_login_pwd;//修改登录密码
    private RelativeLayout layout_reset_trade_pwd;  //修改交易密码
    private RelativeLayout layout_gesture_password; //手势密码
    private TextView trade_pwd_set_tv;
    /**
     * Cached ISHAVETRADEPWD value, where 1 means a trade password exists; onClick reuses the value
     * read by the last init.
     */
    private String isHaveTradePWD = "";
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_password_safety_activity);
        mContext=this;
        findView();
        mStackList.add(this);
    }

    /**
     * init runs here rather than in onCreate so that returning from a child screen refreshes the
     * trade label; the listeners are set again each time.
     */
    protected void onStart() {
        super.onStart();
        init();
    }

    private void findView() {
        trade_pwd_set_tv = (TextView) findViewById(R.id.trade_pwd_set_tv);
        layout_update_login_pwd = (RelativeLayout) findViewById(R.id.update_login_pwd);
        layout_reset_trade_pwd = (RelativeLayout) findViewById(R.id.reset_trade_pwd);
        layout_gesture_password=(RelativeLayout)findViewById(R.id.gesture_password);
    }

    private void init(){
        ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.information_password_safety));
        isHaveTradePWD = AccountManager.getInstance().bInfo.getISHAVETRADEPWD();
        if (isHaveTradePWD.equals("1")) {
            trade_pwd_set_tv.setText(getResources().getString(R.string.information_reset_trade_pwd));
        } else {
            trade_pwd_set_tv.setText(getResources().getString(R.string.information_set_trade_pwd));
        }
        layout_update_login_pwd.setOnClickListener(this);
        layout_reset_trade_pwd.setOnClickListener(this);
        layout_gesture_password.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.update_login_pwd: //修改登录密码
                Intent intent = new Intent(mContext, ResetLoginPwdActivity.class);
                // Passes the reset-pwd title under TITLE, the same string that
                // ForgetLoginPwdActivity compares against for its current-account check.
                intent.putExtra("TITLE", getResources().getString(R.string.information_reset_pwd));
                mContext.startActivity(intent);
                switchPage();
                break;
            case R.id.reset_trade_pwd://修改交易密码
                String status = AccountManager.getInstance().bInfo.getUSER_STATUS();
                String msg = "";
                // Only these six status codes may open a trade-password screen; the
                // existing-password flag then picks reset by phone or first-time set.
                if (status.equals("01") || status.equals("05") || status.equals("06") || status.equals("11")
                        || status.equals("12") || status.equals("13")) {
                    if (isHaveTradePWD.equals("1")) {
                        Intent intentResetPwd = new Intent(mContext, ResetTradePwdByPhoneActivity.class);
                        mContext.startActivity(intentResetPwd);
                        switchPage();
                    } else {
                        Intent set = new Intent(mContext, SetTradePwdActivity.class);
                        mContext.startActivity(set);
                        switchPage();
                    }
                } else {
                    // Status 02 gets only a short toast and returns. 04 and 03 get a dialog with
                    // their own message, and any other code outside the allowed list also reaches
                    // the dialog with msg still empty.
                    if (status.equals("04")) {
                        msg = mContext.getString(R.string.user_audit_realinfo);
                    } else if (status.equals("02")) {
                        msg = mContext.getString(R.string.user_realinfo_auditing);
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        return;
                    } else if (status.equals("03")) {
                        msg = mContext.getString(R.string.user_realinfo_audit_unpassed);

                    }
                    // The negative button only dismisses the dialog; the positive one opens
                    // real-name verification.
                    CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                    builder.setTitle(R.string.warm_noti);
                    builder.setMessage(msg);
                    builder.setNegativeButton(getString(R.string.unaudit_now),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setPositiveButton(getString(R.string.realname_audit),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(mContext, RealnameBase.class);
                                    startActivity(intent);
                                    switchPage();
                                }
                            });
                    // Any exception from creating or showing the dialog is caught and ignored.
                    try {
                        builder.create().show();
                    } catch (Exception e) {
                    }
                    return;
                }
                break;

            case R.id.gesture_password://手势密码
                Intent intent1=new Intent(mContext, GesturePasswordctivity.class);
                mContext.startActivity(intent1);
                switchPage();
                break;
        }
    }



}
