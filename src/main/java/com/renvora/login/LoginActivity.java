/*
 * Login screen that reads a user name and a password typed on a PassGuardEdit keyboard, then sends
 * a USER_LOGIN command through VolleyHelper.addSSLTask. On success it stores the name and password
 * digest in AccountManager, passes the response body to BaseApp.setLoginData, and opens
 * MainFragmentActivity with that result. Focus listeners and text watchers together drive the
 * clear buttons beside each field. Before any of this, onCreate makes sure the local file
 * directory exists, and it blocks the app with a dialog if the directory cannot be made.
 */
package com.renvora.login;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.passguard.PassGuardEdit;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.galvevik.bluetooth.BluetoothManageService;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.information.password.ForgetLoginPwdActivity;
import com.renvora.main.MainFragmentActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is registered as the remember_name checkbox listener, but onCheckedChanged has an
 * empty body, so ticking the box does nothing in this class.
 */
public class LoginActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{
	/**
	 * Both are set on each login attempt. user_name is the text exactly as typed, and user_pwd is
	 * the PassGuardEdit MD5 string; the success callback reads both.
	 */
	private String user_name, user_pwd;
	private EditText user_et;
	private PassGuardEdit pwd_et;
	private CheckBox remember_name;
	public static String result_map = "result_map.txt";
	public static final String db_name = "jlacc.db";
	private String TAG = LoginActivity.class.getName();
	private ImageView login_phone_cancel, login_pwd_cancel;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		if(getActionBar()!=null)
			getActionBar().hide();
		
		// A touch anywhere on the root layout hides the soft keyboard. The listener returns true,
		// consuming the touch, only when a view has focus and the keyboard was actually hidden.
		findViewById(R.id.root_layout).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				return getCurrentFocus() != null && imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		});
		// 初始化
		initView();
		// 应用目录初始化
		boolean isIinit = initMkdirs(Constants.local_file);
		// If the directory cannot be created, the only button on the dialog kills the process, so
		// the user never reaches login.
		if (!isIinit) {
			// 弹出提示，确认后退出
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.sdCard_not_allow));
			builder.setTitle(getResources().getString(R.string.waring));
			builder.setPositiveButton(
					getResources().getString(R.string.ensure),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}).create().show();
		}
		
		// A non-empty stored name means a name was kept from an earlier login, so the box starts
		// ticked.
		if(!TextUtils.isEmpty(AccountManager.getInstance().getUserName())){
			remember_name.setChecked(true);
		}
		// Setting the text fires user_ed_watcher, which shows the clear button for any non-empty
		// name. The next line hides it again until the field is edited or focused.
		user_et.setText(AccountManager.getInstance().getUserName());
		((ImageButton)findViewById(R.id.login_phone_cancel)).setVisibility(View.GONE);
	}
	
	private void hideInput(){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// isActive() with no view reports whether any view is taking input. toggleSoftInput flips
		// the keyboard's current state rather than forcing it hidden.
		if (imm.isActive()) {
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * When the user field gains focus, the password clear button is hidden. The user clear button
	 * shows only while this field has focus and holds text, so losing focus always hides it.
	 */
	private View.OnFocusChangeListener user_ed_listener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			
			if(hasFocus){
				ImageView pwd_cancel = (ImageView) findViewById(R.id.login_pwd_cancel);
				pwd_cancel.setVisibility(View.GONE);
			}
			
			if (hasFocus
					&& !(TextUtils.isEmpty(user_et.getText().toString()))) {
				ImageView cancel = (ImageView) findViewById(R.id.login_phone_cancel);
				cancel.setVisibility(View.VISIBLE);
			} else {
				ImageView cancel = (ImageView) findViewById(R.id.login_phone_cancel);
				cancel.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Mirrors user_ed_listener for the password field: gaining focus hides the user clear button,
	 * and this field's button needs both focus and text.
	 */
	private View.OnFocusChangeListener pwd_ed_listener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			
			if(hasFocus){
				ImageView user_cancel = (ImageView) findViewById(R.id.login_phone_cancel);
				user_cancel.setVisibility(View.GONE);
			}
			if (hasFocus && !(TextUtils.isEmpty(pwd_et.getText().toString()))) {
				ImageView cancel = (ImageView) findViewById(R.id.login_pwd_cancel);
				cancel.setVisibility(View.VISIBLE);
			} else {
				ImageView cancel = (ImageView) findViewById(R.id.login_pwd_cancel);
				cancel.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * 文本编辑监听
	 */
	private TextWatcher user_ed_watcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// Reacts to text only, not focus. Typing into an empty field shows the button, and
		// clearing the field hides it.
		public void afterTextChanged(Editable s) {
			if (!TextUtils.isEmpty(s.toString())) {
				((ImageButton)findViewById(R.id.login_phone_cancel)).setVisibility(View.VISIBLE);
			} else {
				((ImageButton)findViewById(R.id.login_phone_cancel)).setVisibility(View.GONE);
			}
		}
	};

	private TextWatcher pwd_ed_watcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {
			
			// Same rule as the user watcher, applied to the password clear button.
			if (!TextUtils.isEmpty(s.toString())) {
				((ImageButton)findViewById(R.id.login_pwd_cancel)).setVisibility(View.VISIBLE);
			} else {
				((ImageButton)findViewById(R.id.login_pwd_cancel)).setVisibility(View.GONE);
			}
		}
	};


	/*********初始化输入控件及监听器***********/
	private void initView() {
		// The field references are null until they are looked up here, so onCreate calls this
		// before it touches user_et or remember_name.
		user_et = (EditText) findViewById(R.id.user_name);
		user_et.addTextChangedListener(user_ed_watcher);
		user_et.setOnFocusChangeListener(user_ed_listener);
		pwd_et = (PassGuardEdit) findViewById(R.id.user_pwd);
		//初始化密码安全控件
		PassGuardEdit.setLicense("YOUR_PASSGUARD_LICENSE");
		pwd_et.useNumberPad(false);
		pwd_et.setMaxLength(20);
		pwd_et.setLongClickable(false);
		pwd_et.setWatchOutside(true);
		pwd_et.setButtonPress(true);	
		pwd_et.setButtonPressAnim(true);
		pwd_et.setReorder(PassGuardEdit.KEY_NONE_CHAOS);
		pwd_et.initPassGuardKeyBoard();
		// 记住用户名
		remember_name = (CheckBox) findViewById(R.id.remember_name);
		// The watcher and focus listener go on after the keyboard is initialised.
		pwd_et.addTextChangedListener(pwd_ed_watcher);
		pwd_et.setOnFocusChangeListener(pwd_ed_listener);
		remember_name.setOnCheckedChangeListener(this);
	}

	/**
	 * 
	 * setAppUnable: disable the login button
	 * 
	 */
	public void setAppUnable() {
		((Button) findViewById(R.id.login)).setEnabled(false);
	}

	/**
	 * Returns true when the directory already exists or mkdirs creates it along with any missing
	 * parents. It returns false when creation fails or throws, for example with a
	 * SecurityException.
	 */
	private boolean initMkdirs(String mkdirs) {
		boolean ready = false;
		try {
			File mk = new File(mkdirs);
			if (!mk.exists()) {
				ready = mk.mkdirs();
			} else {
				ready = true;
			}
		} catch (Exception e) {
			ready = false;
		}
		return ready;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	public void phoneCancel(View v){
		// The empty text makes user_ed_watcher hide this clear button.
		user_et.setText("");
	}
	
	public void pwdCancel(View v){
		// Clearing the field makes pwd_ed_watcher hide the password clear button.
		pwd_et.clear();
	}

	/**
	 * 用户登录处理 Function to login user
	 */
	public void login(View v) {
		login();
	}

	private void login(){
		user_name = user_et.getText().toString();

		// The raw MD5 string is what AccountManager stores later, while the request carries it
		// after Util.MD5str2Base64 conversion.
		user_pwd = pwd_et.getMD5();

		// Only the password length is checked. The user name is sent as typed, even when empty.
		if (pwd_et.getLength()<=0) {
			toastShort(getResources().getString(R.string.information_login_pwd_not_be_null));
		} else {
			JSONObject jsonObject = WebJsonHelper.webJson(
					CommandBean.USER_LOGIN,
					WebJsonHelper.loginJson(user_name,
							Util.MD5str2Base64(user_pwd)));
			// The progress indicator stays up until one of the two callbacks dismisses it.
			showProgress(this);
			VolleyHelper.getInstance().addSSLTask(jsonObject,
					new VolleyCallBack() {

						@Override
						public void onResponse_Body(int CommandID,
								String TokenID, JSONObject body)
								throws JSONException {
							dismissProgress();
							AppLogger.d("<========1234=========>"+body.toString());
							try {
								 // The comparison has to run before setUserName overwrites the
								 // stored name. A different user than last time causes the
								 // previous account's bInfo to be cleared.
								 String storedName = AccountManager.getInstance().getUserName();
								 if(!user_name.equals(storedName)){
									 AccountManager.getInstance().bInfo.clear();
								 }
								// 设置用户名 密码
								AccountManager.getInstance().setUserName(user_name);
								AccountManager.getInstance().setUserPwd(user_pwd);
								// 设置个人资料信息
								JSONObject JSONSTR = BaseApp.setLoginData(body);
								
								// Pairing with the Bluetooth service is attempted only when
								// Bluetooth is already enabled; navigation happens either way.
								if(BluetoothManageService.enableBuletooth()){
									macthBluetoothManageService(getApplicationContext());
								} 
								toMainFragment(JSONSTR);
							} catch (Exception e) {
								AppLogger.e(e.toString());
								toastShort(getResources().getString(
										R.string.data_parse_error));
							}
						}

						@Override
						public void onResponse_Error(String RetCode,
								String ErrorMsg) {
							dismissProgress();
							// The server's message is shown and the password is wiped so it can be
							// typed again, while the user name is kept.
							toastLong(ErrorMsg);
							pwd_et.clear();
							pwd_et.setFocusable(true);
						}
					});
		}
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 goes to the main screen whatever the result code, with no APPISUPDATE
		// extra.
		if(1 == requestCode){
			toMainFragment(null);
		}else if(ENABLE_BLUETOOTH == requestCode){
			// The toast appears when the user declined or Bluetooth is still off; an approved
			// request does nothing further.
			if(RESULT_OK == resultCode && BluetoothManageService.enableBuletooth()){
				
			}else{
				toastLong("蓝牙权限被拒绝，无法与POS机通讯");
			}
		}
	}

	private void toMainFragment(JSONObject JSONSTR) {
		
		Intent intent = new Intent(this, MainFragmentActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is added before starting the main screen, and
		// RemoveActivity("LoginActivity") then drops this screen by name.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A null JSONSTR, as passed from onActivityResult, adds no extra, so the main screen
		// receives no APPISUPDATE value.
		if(null!=JSONSTR&&!TextUtils.isEmpty(JSONSTR.toString())){
			intent.putExtra("APPISUPDATE", JSONSTR.toString());
		}
		AppLogger.i("TAG", "JSONSTR______"+String.valueOf(JSONSTR));
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		RemoveActivity("LoginActivity");
	}
	
	public void reg(View v) {
		Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
		startActivity(intent);
		switchPage();
	}
	
	public void backpwd(View v) {
		// ForgetLoginPwdActivity is added to the AppForegroundStateManager exclude list before it
		// is started, and the TITLE extra supplies its heading.
		AppForegroundStateManager.getInstance().addExcludeActivity(ForgetLoginPwdActivity.class);
		Intent intent = new Intent(LoginActivity.this, ForgetLoginPwdActivity.class);
		intent.putExtra("TITLE", getResources().getString(R.string.forget_pwd));
		startActivity(intent);
	    switchPage();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
		
	}
	
	/**
	 * 获取应用程序名称
	 */
	private String getApplicationName() {
	        PackageManager packageManager = null;
	        ApplicationInfo applicationInfo = null;
	        // The label is read from the PackageManager entry for this app's own package.
	        try {
	            packageManager = getApplicationContext().getPackageManager();
	            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
	        } catch (PackageManager.NameNotFoundException e) {
	            applicationInfo = null;
	        }
	        String applicationName =
	            (String) packageManager.getApplicationLabel(applicationInfo);
	        return applicationName;
	    }
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The back key is routed to onBackPressed and consumed; every other key gets the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}	
		return super.onKeyDown(keyCode, event);
	}
	
}
