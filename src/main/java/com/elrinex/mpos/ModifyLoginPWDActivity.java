/*
 * Collects the current and new login password, checks both on the device, and posts a MODIFY_PWD
 * command to the server. The command carries the account name, both passwords passed through
 * Util.MD5_BASE64, and the token from the launching intent. onDone sends nothing unless
 * check_String passes. When the reply succeeds, this screen closes and the BackPWD1 screen is
 * removed too.
 */
package com.elrinex.mpos;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改登录密码页面
 *
 */
public class ModifyLoginPWDActivity extends BaseActivity {

    private EditText pwd0_et, pwd1_et;

    /**
     * Starts empty but is replaced by the intent's "TokenID" extra, which is null if the intent
     * lacks it; it goes to WebJsonHelper.webJsonString unchanged.
     */
    private String TokenID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.modify_login_pwd);
        if (this.getIntent() != null) {
            TokenID = this.getIntent().getStringExtra("TokenID");
        }
        pwd0_et = (EditText)findViewById(R.id.pwd0_et);
        pwd1_et = (EditText)findViewById(R.id.pwd1_et);
        ((TextView)findViewById(R.id.title)).setText("登录密码修改");
    }

    public void onDone(View v){
        if(check_String()){
            JSONObject jb = new JSONObject();
            try{
                jb.put("USERMP",AccountManager.getInstance().getUserName());
                // Neither password is sent as typed; each is run through Util.MD5_BASE64 before it
                // goes into the body.
                jb.put("OLDPWD",Util.MD5_BASE64(pwd0_et.getText().toString()));
                jb.put("NEWPWD",Util.MD5_BASE64(pwd1_et.getText().toString()));
            }catch(JSONException e){
                AppLogger.e(e.toString());
            }

            StringEntity entity = WebJsonHelper.webJsonString(CommandBean.MODIFY_PWD, TokenID, jb);

            // Passing this activity makes the handler show a progress dialog during the request.
            // onResponse_Body runs only for a non-NACK reply with RetCode "0", so any error leaves
            // the screen open for another try.
            asyClient.postAsyncHttpClient(entity,new MyAsyncHttpResponseHandler(ModifyLoginPWDActivity.this){
                @Override
                public void onResponse_Body(int CommandID, String TokenID, JSONObject body) {
                    ModifyLoginPWDActivity.this.finish();
                    RemoveActivity("BackPWD1");
                }
            });
        }
    }

    /**验证输入的原密码和新密码
     */
    private boolean check_String(){
        boolean flag = false;
        // Checks stop at the first failure, so only one toast appears; an empty old password with
        // a bad new one reports only the empty old password.
        if(TextUtils.isEmpty(pwd0_et.getText().toString())){
            toastLong("登录密码不得为空");
        }else if(!Util.isPwd(pwd0_et.getText().toString())){
            toastLong("登录密码应为6~20位且不含特殊字符(例如：/ , .& %)");
        }else if(TextUtils.isEmpty(pwd1_et.getText().toString())){
            toastLong("新密码不得为空");
        }else if(!Util.isPwd(pwd1_et.getText().toString())){
            toastLong("新密码应为6~20位且不含特殊字符(例如：/ , .& %)");
        }else{
            flag = true;
        }
        return flag;
    }
}
