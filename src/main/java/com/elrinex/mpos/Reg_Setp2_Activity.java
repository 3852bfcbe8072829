/*
 * Collects a login password, a withdrawal password and an optional email, then posts USER_REGISTER
 * with the TokenID handed in by the launching intent. The phone number comes from AccountManager
 * rather than from this screen. On a response it opens LoginActivity and removes both registration
 * activities by name.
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
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.login.LoginActivity;
import com.renvora.mpos.R;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class Reg_Setp2_Activity extends BaseActivity {
	private EditText pwd0_et, pay_pwd_et, reg_email_et;
	/**
	 * Starts as "" and is replaced by the launch intent's "TokenID" extra. getStringExtra returns
	 * null when that extra is absent.
	 */
	private String TokenID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_pwd_setting);
		initView();
		if (null != getIntent()) {
			TokenID = getIntent().getStringExtra("TokenID");
		}
	}

	/**
	 * The View parameter is unused. The request goes out only after check_String passes, with both
	 * passwords MD5_BASE64-hashed and the email sent as typed.
	 */
	public void reg_done(View v) {
		if (check_String()) {
			JSONObject jb = new JSONObject();
			try {
				jb.put("USERMP", AccountManager.getInstance().getUserName());
				jb.put("USERPWD", Util.MD5_BASE64(pwd0_et.getText().toString()));
				jb.put("PAYPWD", Util.MD5_BASE64(pay_pwd_et.getText()
						.toString()));
				jb.put("EMAIL", reg_email_et.getText().toString());
			} catch (JSONException e) {
				AppLogger.e(e.toString());
			}
			StringEntity entity = WebJsonHelper.webJsonString(
					CommandBean.USER_REGISTER, TokenID, jb);
			asyClient.postAsyncHttpClient(entity,
					new MyAsyncHttpResponseHandler(this) {
						@Override
						public void onResponse_Body(int CommandID,
								String TokenID, JSONObject body) {
							Intent intent = new Intent(Reg_Setp2_Activity.this,
									LoginActivity.class);
							startActivity(intent);
							RemoveActivity("Reg_Setp1_Activity");
							RemoveActivity("Reg_Setp2_Activity");
						}
					});
		}
	}

	/**
	 * Both passwords must be non-empty and pass Util.isPwd, checked in order. The email is
	 * optional: a badly formed one only shows a warning, and the method still returns true.
	 */
	private boolean check_String() {
		boolean flag = false;
		if (TextUtils.isEmpty(pwd0_et.getText().toString())) {
			toastLong("登录密码不得为空");
		} else if (!Util.isPwd(pwd0_et.getText().toString())) {
			toastLong("登录密码应为6~20位且不含特殊字符(例如：/ , .& %)");
		} else if (TextUtils.isEmpty(pay_pwd_et.getText().toString())) {
			toastLong("提现密码不得为空");
		} else if (!Util.isPwd(pay_pwd_et.getText().toString())) {
			toastLong("提现密码应为6~20位且不含特殊字符(例如：/ , .& %)");
		} else {
			// 邮箱为选填项，格式不对只提示
			if (!TextUtils.isEmpty(reg_email_et.getText().toString())
					&& !Util.isEmail(reg_email_et.getText().toString())) {
				toastLong("邮箱格式不正确(该项不是必填项)");
			}
			flag = true;
		}
		return flag;
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText("设置密码");
		pwd0_et = (EditText) findViewById(R.id.pwd0_et);
		pay_pwd_et = (EditText) findViewById(R.id.pay_pwd_et);
		reg_email_et = (EditText) findViewById(R.id.reg_email_et);
	}
}
