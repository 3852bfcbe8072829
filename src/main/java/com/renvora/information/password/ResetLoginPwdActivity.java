/*
 * Resets the login password in two steps shown on the same screen. First, a verification code sent
 * for the account (by SMS request or by voice call) is checked with the server. Then a new
 * password is entered twice and submitted. The two RelativeLayout panels swap visibility, and
 * isFirstStep records which one is showing so the back button can step back. A successful code
 * check yields a token, kept in tokenID, that updateLoginPwd passes with the FIND_PWD request. A
 * 60-second TimeCount locks the get-code button between requests; it is cancelled on a request
 * error and in onDestroy.
 */
package com.renvora.information.password;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.MessageVertifyCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetLoginPwdActivity extends BaseActivity implements View.OnClickListener{
	private String title;
	private RelativeLayout rl_first_step;
	private TextView step1_tv1;
	private TextView step1_tv2;
	private EditText setp1_verticode_ed;
	private Button step1_get_vertified_code_btn;
	private Button step1_next;
	private TextView var_voice;
	
	private RelativeLayout rl_second_step;
	private EditText new_pwd_ed;
	private EditText ensuere_pwd_ed;
	private Button sure;
	/**
	 * Countdown for the get-code button, created once in onCreate and restarted by each
	 * getVerification call.
	 */
	private TimeCount time;
	/**
	 * Token returned by a successful CHK_IDENTCODE check; it stays null until then and is sent as
	 * the request token with FIND_PWD.
	 */
	private String tokenID;
	/**
	 * True while the code panel is visible; it becomes false only when the code check returns a
	 * non-empty token.
	 */
	private boolean isFirstStep = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_update_login_pwd_activity);
		// The screen title comes from the TITLE extra of the launching intent, so callers must put
		// extras on it.
		title = getIntent().getExtras().getString("TITLE");
		findView();
		init();
		// 60000 ms in total with a 1000 ms interval gives a countdown in one-second steps lasting
		// about a minute.
		time = new TimeCount(60000, 1000);
	}

	private void findView(){
		//第一部分
		rl_first_step = (RelativeLayout) findViewById(R.id.first_step);
		step1_tv1 = (TextView) findViewById(R.id.step1_tv1);
		step1_tv2 = (TextView) findViewById(R.id.step1_tv2);
		setp1_verticode_ed = (EditText) findViewById(R.id.setp1_verticode_ed);
		step1_get_vertified_code_btn = (Button) findViewById(R.id.setp1_get_vertified_code_btn);
		step1_next = (Button) findViewById(R.id.step1_next);
		var_voice = (TextView) findViewById(R.id.var_voice);
		
		//第二部分
		rl_second_step = (RelativeLayout) findViewById(R.id.update_pwd);
		new_pwd_ed = (EditText) findViewById(R.id.new_pwd_ed);
		ensuere_pwd_ed = (EditText) findViewById(R.id.ensuere_pwd_ed);
		sure = (Button) findViewById(R.id.sure);
		
	}
	
	private void init(){
		step1_tv1.setText(R.string.check_code_send_to_phone);
		// Shows the account user name with characters replaced by '*', using
		// Util.replaceCharInString with arguments 3 and 4; the same user name is sent as USERMP in
		// every request below.
		step1_tv2.setText(Util.replaceCharInString(AccountManager.getInstance().getUserName(), 3, 4, '*'));
		((TextView)findViewById(R.id.title)).setText(title);
		((ImageView)findViewById(R.id.back_btn)).setOnClickListener(this);
		
		step1_get_vertified_code_btn.setOnClickListener(this);
		step1_next.setOnClickListener(this);
		sure.setOnClickListener(this);
		var_voice.setOnClickListener(this);
		//重新设置键盘Enter点击事件
		setp1_verticode_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || 
                        (event!=null&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                	if(TextUtils.isEmpty(setp1_verticode_ed.getText().toString())){
    					toastLong(getResources().getString(R.string.informatoin_verticode_not_be_null));
    				}else{
    					checkIdentcode();
    				}
                    return true;
                }
                return false;
            }
		});
		// Done or Enter in the confirm field submits the same way the sure button does, and only
		// after checkPwd passes.
		ensuere_pwd_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || 
                        (event!=null&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if(checkPwd()){
                    	updateLoginPwd();
                    }
                    return true;
                }
                return false;
            }
		});
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// From step two, back returns to step one and clears both password fields; tokenID is
			// kept, and a later successful code check overwrites it.
			if(!isFirstStep){
				isFirstStep = true;
				rl_second_step.setVisibility(View.GONE);
				rl_first_step.setVisibility(View.VISIBLE);
				new_pwd_ed.setText("");
				ensuere_pwd_ed.setText("");
			}else{
				finish();
			}
			break;
		case R.id.setp1_get_vertified_code_btn://获取验证码
				getVerification();
			break;
		case R.id.step1_next:
			if(TextUtils.isEmpty(setp1_verticode_ed.getText().toString())){
				toastLong(getResources().getString(R.string.informatoin_verticode_not_be_null));
			}else{
				checkIdentcode();
			}
			break;
		case R.id.var_voice:
			// Asks for the code by voice call for the same user name; this path does not start the
			// countdown.
			MessageVertifyCodeUtil.getVoiceVerificationByPhone(AccountManager.getInstance().getUserName(), this);
			break;
		case R.id.sure:
			if(checkPwd()){
				updateLoginPwd();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取验证码
	 */
	public void getVerification() {
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", AccountManager.getInstance().getUserName());
			json.put("IDENTTYPE", "1");
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		// Builds the GET_IDENTCODE request with IDENTTYPE 1, the same type checkIdentcode sends
		// with the entered code.
		JSONObject entity = WebJsonHelper.webJson(CommandBean.GET_IDENTCODE, json);
		showProgress(ResetLoginPwdActivity.this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				toastLong(ErrorMsg);
				// cancel does not call onFinish, so the button label and enabled state are
				// restored here by hand.
				time.cancel();
				step1_get_vertified_code_btn.setEnabled(true);
				step1_get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
				dismissProgress();
				toastLong(getResources().getString(R.string.verticode_sended));
			}
		});
		// The countdown starts as soon as the request is queued, not when it succeeds; an error
		// response stops it through onResponse_Error.
		time.start();
	}
	
	
	private void checkIdentcode() {
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", AccountManager.getInstance().getUserName());
			json.put("IDENTTYPE", "1");
			json.put("VERIFYNUM", setp1_verticode_ed.getText().toString());
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		JSONObject entity = WebJsonHelper.webJson(CommandBean.CHK_IDENTCODE, json);
		showProgress(ResetLoginPwdActivity.this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				toastLong(ErrorMsg);
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
				dismissProgress();
				// Only a non-empty token advances to step two; an empty one leaves the user on
				// step one with no message.
				if(!TextUtils.isEmpty(TokenID)){
					tokenID = TokenID;
					rl_first_step.setVisibility(View.GONE);
					rl_second_step.setVisibility(View.VISIBLE);
					isFirstStep = false;
				}
			}
		});
	}
	
	/**
	 * Checks in order: non-empty, format by Util.isLoginPwd, then equality with the confirm field.
	 * The first failure shows its message and returns false.
	 */
	private boolean checkPwd(){
		boolean flag = false;
		 if(TextUtils.isEmpty(new_pwd_ed.getText().toString())){
			toastLong(getResources().getString(R.string.information_new_pwd_not_be_null));
		}else if(!Util.isLoginPwd(new_pwd_ed.getText().toString())){ 
			toastLong(getResources().getString(R.string.information_new_pwd_type));
		}else if(!new_pwd_ed.getText().toString().equals(ensuere_pwd_ed.getText().toString())){
			toastLong(getResources().getString(R.string.information_ensure_pwd_not_equals_old_pwd));
		}else{
			flag =  true;
		}
		 return flag;
	}
	
	public void updateLoginPwd() {
		JSONObject jb = new JSONObject();
		try {
			jb.put("USERMP", AccountManager.getInstance().getUserName());
			// The new password is sent as Util.MD5_BASE64 of the plain text, while the copy stored
			// locally on success uses Util.MD5, so the two forms differ.
			jb.put("NEWPWD", Util.MD5_BASE64(new_pwd_ed.getText().toString()));
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		// The tokenID from the code check goes with this FIND_PWD request; the final argument is
		// an empty string here.
		JSONObject entity = WebJsonHelper.webJsonObject(CommandBean.FIND_PWD, tokenID, jb, "");
		showProgress(ResetLoginPwdActivity.this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				toastShort(ErrorMsg);
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,JSONObject body) throws JSONException {
				dismissProgress();
				// Reads the password field again inside the callback, so it stores whatever text
				// the field holds when the response arrives.
				AccountManager.getInstance().setUserPwd(Util.MD5(new_pwd_ed.getText().toString()));
				String result = "";
				try {
					result = body.getString("MESSAGE");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// If MESSAGE is missing, the toast shows an empty string; the screen closes either
				// way.
				toastShort(result);
				finish();
			}
		});
	}
	
	 /* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// After the full minute, restores the get-code label and re-enables both step-one
			// buttons.
			step1_get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));
			step1_get_vertified_code_btn.setEnabled(true);
			step1_next.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Disables the button on each tick and shows the remaining whole seconds by integer
			// division; for example, 42700 ms left shows 42.
			step1_get_vertified_code_btn.setEnabled(false);
			step1_get_vertified_code_btn.setText(ResetLoginPwdActivity.this.getResources().getString(R.string.send_vercode_bengin) + millisUntilFinished / 1000 + ResetLoginPwdActivity.this.getResources().getString(R.string.send_vercode_content));
		}
	}
	
	@Override
	protected void onDestroy() {
	   super.onDestroy();
	   isFirstStep = true;
	   AppForegroundStateManager.getInstance().removeExcludeActivity(ResetLoginPwdActivity.class);
	   // Cancelling stops further ticks from updating views of the destroyed activity.
	   if (time != null) {
		   time.cancel();
	   }
	}
}
