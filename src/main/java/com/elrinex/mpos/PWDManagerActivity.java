/*
 * Shows the password management menu. Both "modify" entries open BackPWD1 with a "where" extra,
 * "2" for the payment password and "1" for the login password. The handler for recovering the
 * payment password has an empty body.
 */
package com.elrinex.mpos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

/**
 * 
 * 密码管理主页面
 *
 */
public class PWDManagerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.pwd_manager);
        ((TextView)findViewById(R.id.title)).setText("密码管理");
    }

    // 找回支付密码
    public void b_pay_pwd(View v){

    }

    // 修改支付密码
    public void m_pay_pwd(View v){
        Intent intent = new Intent(this, BackPWD1.class);
        // "where" is put as a String, so the receiver must read it with getStringExtra, not as an
        // int.
        intent.putExtra("where", "2");
        startActivity(intent);
    }

    // 修改登录密码
    public void m_login_pwd(View v){
        Intent intent = new Intent(this, BackPWD1.class);
        intent.putExtra("where", "1");
        startActivity(intent);
    }
}
