/*
 * Runs the phone-number sign-up screen. It checks whether a typed number is free, requests a
 * verification code behind a 60-second resend countdown, validates the form and registers the
 * account. Each server call is built with WebJsonHelper.webJson and queued with
 * VolleyHelper.addSSLTask. A progress dialog is shown before each call and dismissed in both of
 * its callbacks. A successful registration leads straight into login(), which stores the account,
 * may offer gesture-lock setup, then opens the main screen; a failed login opens the login screen
 * instead.
 */
package com.renvora.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.gestureLock.activity.SetGestureLockActivity;
import com.renvora.gestureLock.utils.LockPatternUtils;
import com.renvora.main.MainFragmentActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.setting.ServiceProtolActivity;
import com.renvora.utils.MessageVertifyCodeUtil;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 注册
* */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The form inputs are read afresh at every step and never cached, so text edited while a
     * request is in flight changes what later steps such as login() send.
     */
    private EditText phoneET, verification_et, new_pwd_ed, ensuere_pwd_ed;
    private Button verification_check_btn, get_vertified_code_btn;
    private Context mContext;
    private CheckBox fuwu_book_cb;
    private RadioButton phone_number_state_rb;
    private TextView user_service_tv, reg_voice;
    /**
     * This countdown locks the get-code button after a request. It is created in onCreate and set
     * to null in onDestroy, which is why its callers check it for null.
     */
    private TimeCount time;
    private String TAG = RegisterActivity.class.getName();
    /**
     * Holds the update data returned by BaseApp.setLoginData after login, so onActivityResult can
     * still pass it on once the gesture-lock screen returns.
     */
    private JSONObject mUpdateJSON;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verification);
        // initView must run before init, because init attaches listeners to the views that
        // initView looks up.
        initView();
        init();
        mContext = this;
        // A 60000 ms total with a 1000 ms interval gives about one onTick per second, then
        // onFinish re-enables the button.
        time = new TimeCount(60000, 1000);

        // Adds this screen to the inherited mStackList, the same base-class state that RemoveAll()
        // is called on when the screen leaves.
        mStackList.add(this);

    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.register));
        phoneET = (EditText) findViewById(R.id.phone_num_et);
        verification_et = (EditText) findViewById(R.id.verification_et);
        verification_check_btn = (Button) findViewById(R.id.verification_check_btn);
        fuwu_book_cb = (CheckBox) findViewById(R.id.fuwu_book_cb);
        phone_number_state_rb = (RadioButton) findViewById(R.id.phone_number_state_rb);
        get_vertified_code_btn = (Button) findViewById(R.id.get_vertified_code_btn);
        new_pwd_ed = (EditText) findViewById(R.id.new_pwd_ed);
        ensuere_pwd_ed = (EditText) findViewById(R.id.ensuere_pwd_ed);
        user_service_tv = (TextView) findViewById(R.id.reg_service_information);
        reg_voice = (TextView) findViewById(R.id.reg_voice);
    }

    private void init() {
        phoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a length of exactly 11 characters triggers the server availability check.
                // Any other length hides the status indicator, so deleting one digit from a full
                // number clears the earlier result.
                if (s.toString().length() == 11) {
                    checkPhoneNumberIsAble();
                } else {
                    phone_number_state_rb.setVisibility(RadioButton.GONE);
                }
            }
        });
        fuwu_book_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The agreement checkbox gates the register button, and the Done-key handler below
                // reads that button's enabled state as the agreement flag.
                if (isChecked) {
                    verification_check_btn.setEnabled(true);
                } else {
                    verification_check_btn.setEnabled(false);
                }
            }
        });
        // The listener is attached first, so checking the box here also enables the register
        // button, as long as the layout did not already leave it checked.
        fuwu_book_cb.setChecked(true);
        get_vertified_code_btn.setOnClickListener(this);
        verification_check_btn.setOnClickListener(this);
        user_service_tv.setOnClickListener(this);
        ensuere_pwd_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the soft keyboard, or Enter on a key event, submits the form, but only
                // while the register button is enabled. Returning true consumes the action either
                // way.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (verification_check_btn.isEnabled()) {
                        reg();
                    } else {
                        toastShort("请查看并同意《立刷服务条款》");
                    }
                    return true;
                }
                return false;
            }
        });
        reg_voice.setOnClickListener(this);
    }

    /**
     * 校验用户名是否可用
     */
    private void checkPhoneNumberIsAble() {
        // The status RadioButton's selected state works as a valid/invalid marker. It is false for
        // an empty, malformed or taken number and true only when the server reports the number as
        // free; the get-code button is enabled only in that last case.
        if (TextUtils.isEmpty(phoneET.getText().toString())) {
            phone_number_state_rb.setSelected(false);
            phone_number_state_rb.setText(getResources().getString(R.string.information_phonenumber_not_be_null));
            get_vertified_code_btn.setEnabled(false);
            phone_number_state_rb.setVisibility(RadioButton.VISIBLE);
        } else if (!Util.isPhone(phoneET.getText().toString())) {
            phone_number_state_rb.setSelected(false);
            phone_number_state_rb.setText(getResources().getString(R.string.informatoin_is_not_right));
            get_vertified_code_btn.setEnabled(false);
            phone_number_state_rb.setVisibility(RadioButton.VISIBLE);
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("USERMP", phoneET.getText().toString());
                json.put("TYPE", "1");
            } catch (JSONException e) {
                AppLogger.e(e.toString());
            }
            // The lookup is sent as a QUERY_USERINFO command with the number under USERMP and TYPE
            // set to "1".
            JSONObject entity = WebJsonHelper.webJson(CommandBean.QUERY_USERINFO, json);
            showProgress(this);
            VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

                @Override
                public void onResponse_Error(String RetCode, String ErrorMsg) {
                    // On error only the message is shown; the indicator and the get-code button
                    // keep whatever state they had before.
                    dismissProgress();
                    toastLong(ErrorMsg);
                }

                @Override
                public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                    dismissProgress();
                    // Any EXIST value other than "1" counts as available, including a missing
                    // field, for which optString returns an empty string.
                    if ("1".equals(body.optString("EXIST"))) {//1存在
                        phone_number_state_rb.setSelected(false);
                        phone_number_state_rb.setText(getResources().getString(R.string.phone_is_registered));
                        get_vertified_code_btn.setEnabled(false);
                    } else {
                        phone_number_state_rb.setSelected(true);
                        phone_number_state_rb.setText(getResources().getString(R.string.phone_is_able));
                        get_vertified_code_btn.setEnabled(true);
                    }
                    phone_number_state_rb.setVisibility(RadioButton.VISIBLE);
                }
            });
        }
    }

    /**
     * The checks run in order and stop at the first failure, so one attempt shows one toast; true
     * comes back only when every check passes.
     */
    public boolean checkInfo() {
        if (!Util.isPhone(phoneET.getText().toString())) {
            toastLong(getResources().getString(R.string.informatoin_is_not_right));
            return false;
        } else if (TextUtils.isEmpty(phoneET.getText().toString())) {
            toastLong(getResources().getString(R.string.information_phonenumber_not_be_null));
            return false;
        } else if (TextUtils.isEmpty(verification_et.getText().toString())) {
            toastLong(getResources().getString(R.string.informatoin_verticode_not_be_null));
            return false;
        } else if (!fuwu_book_cb.isChecked()) {
            toastLong(getResources().getString(R.string.agree_service));
            return false;
        } else if (TextUtils.isEmpty(new_pwd_ed.getText().toString())) {
            toastLong(getResources().getString(R.string.information_new_pwd_not_be_null));
            return false;
        } else if (!Util.isLoginPwd(new_pwd_ed.getText().toString())) {
            toastLong(getResources().getString(R.string.information_new_pwd_type));
            return false;
        } else if (!new_pwd_ed.getText().toString().equals(ensuere_pwd_ed.getText().toString())) {
            toastLong(getResources().getString(R.string.information_ensure_pwd_not_equals_old_pwd));
            return false;
        }
        return true;
    }

    private void reg() {
        // Nothing is sent unless checkInfo passes, whether reg() was reached from the button or
        // from the keyboard's Done action.
        if (!checkInfo()) {
            return;
        }
        JSONObject jb = new JSONObject();
        try {
            jb.put("USERMP", phoneET.getText().toString());
            // The password goes out as Util.MD5_BASE64 of the typed text, and login() computes the
            // same value, so both requests carry the same credential.
            jb.put("USERPWD", Util.MD5_BASE64(new_pwd_ed.getText().toString()));
            jb.put("CAPTCHA", verification_et.getText().toString());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject entity = WebJsonHelper.webJson(CommandBean.USER_REGISTER, jb);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                toastLong(ErrorMsg);
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                dismissProgress();
                // login() starts right after the server's MESSAGE is shown, without looking at any
                // other field of the body.
                toastLong((String) body.opt("MESSAGE"));
                login();
            }
        });
    }

    /**
     * 注册成功后自动登录，并更新
     */
    private void login() {
        // Login reads the phone and password fields again and hashes the password as reg() did, so
        // values edited after registering are the ones sent.
        JSONObject entity = WebJsonHelper.webJson(CommandBean.USER_LOGIN, WebJsonHelper.loginJson(phoneET.getText().toString(), Util.MD5_BASE64(new_pwd_ed.getText().toString())));
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                // Any login failure opens the login screen rather than showing the error, since
                // the account was created by the request before.
                dismissProgress();
                toLoginActivity();
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                dismissProgress();
                try {
                    String phone = phoneET.getText().toString();
                    String oldUserName = AccountManager.getInstance().getUserName();
                    // When the number differs from the stored user name, AccountManager's bInfo is
                    // cleared so the previous account's data is not carried over. Logging in with
                    // the same number keeps it.
                    if (!phoneET.getText().toString().equals(AccountManager.getInstance().getUserName())) {
                        AccountManager.getInstance().bInfo.clear();
                    }
                    AccountManager.getInstance().setUserName(phoneET.getText().toString());
                    // The stored password uses Util.MD5, which is a different encoding from the
                    // MD5_BASE64 value sent to the server.
                    AccountManager.getInstance().setUserPwd(Util.MD5(new_pwd_ed.getText().toString()));
                    final JSONObject updateJSON = BaseApp.setLoginData(body); // 置用户登录信息
                    // The same object is kept in a final local for the dialog's callback and in
                    // the field for onActivityResult, because either path may continue to the main
                    // screen.
                    mUpdateJSON = updateJSON;
                    AccountManager.getInstance().setFirst(false);
                    // The gesture prompt appears at most once, because the allow-tip flag is
                    // cleared before the dialog is built; later logins from here go straight to
                    // the main screen.
                    if (LockPatternUtils.getAllowTip(RegisterActivity.this)) {
                        LockPatternUtils.setAllowTip(RegisterActivity.this, false);
                        CustomDialog.Builder builder = new CustomDialog.Builder(RegisterActivity.this);
                        builder.setMessage(getResources().getString(R.string.Reg_step1_Activity_tip_set_gesture));
                        builder.setTitle(getResources().getString(R.string.noti));
                        builder.setNegativeButton(getResources().getString(R.string.main_setting), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(RegisterActivity.this, SetGestureLockActivity.class);
                                // Request code 1 is the value onActivityResult matches in order to
                                // continue to the main screen after gesture setup.
                                startActivityForResult(intent, 1);
                            }
                        });
                        builder.setPositiveButton(getResources().getString(R.string.later_on),
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        toMainFragment(updateJSON);
                                    }
                                });

                        builder.create().show();
                    } else {
                        toMainFragment(updateJSON);
                    }
                    AppLogger.e("------------------------------------------------------");
                } catch (Exception e) {
                    // Any exception in this handler, including one from setLoginData, is only
                    // logged. The user then stays on this screen with the progress dialog already
                    // gone.
                    AppLogger.e(e.toString());
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A return from request 1 continues to the main screen whatever the resultCode, a
        // cancelled setup included.
        if (1 == requestCode) {
            toMainFragment(mUpdateJSON);
        }
    }

    private void toMainFragment(final JSONObject isUpdate) {
        Intent intent = new Intent(RegisterActivity.this, MainFragmentActivity.class);
        // The update extra is added only for a non-null object, while isFromRegister is set on
        // every call.
        if (isUpdate != null && !TextUtils.isEmpty(isUpdate.toString())) {
            intent.putExtra("APPISUPDATE", isUpdate.toString());
        }
        intent.putExtra("isFromRegister", true);
        startActivity(intent);
        // Both exit paths call RemoveAll() right after startActivity.
        RemoveAll();
    }

    private void toLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        RemoveAll();
    }

    public void getVerification() {
        // The number is checked for emptiness first, then for format, and only then is a
        // GET_IDENTCODE request sent with IDENTTYPE "1".
        if (TextUtils.isEmpty(phoneET.getText().toString())) {
            toastLong(getResources().getString(R.string.information_phonenumber_not_be_null));
            return;
        } else if (!Util.isPhone(phoneET.getText().toString())) {
            toastLong(getResources().getString(R.string.informatoin_is_not_right));
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", phoneET.getText().toString());
            json.put("IDENTTYPE", "1");
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject entity = WebJsonHelper.webJson(CommandBean.GET_IDENTCODE, json);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                // The null check covers a response that arrives after onDestroy has set time to
                // null.
                if (time != null) {
                    time.cancel();
                }
                // Cancelling the timer and restoring the label lets the user retry at once after a
                // failed request.
                get_vertified_code_btn.setEnabled(true);
                get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                dismissProgress();
                toastLong(getResources().getString(R.string.verticode_sended));
            }
        });
        // The countdown starts as soon as the request is queued, before any response comes back;
        // only the error callback stops it early.
        time.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.verification_check_btn:
                reg();
                break;
            case R.id.reg_service_information:
                Intent intent = new Intent(this, ServiceProtolActivity.class);
                startActivity(intent);
                break;
            case R.id.get_vertified_code_btn:// 获取验证码
                getVerification();
                break;
            case R.id.reg_voice:
                // Unlike the get-code button, the voice-code path checks format before emptiness
                // and does not start the countdown. It passes the number and this activity to
                // MessageVertifyCodeUtil.
                if (!Util.isPhone(phoneET.getText().toString())) {
                    toastLong(getResources().getString(R.string.informatoin_is_not_right));
                    return;
                } else if (TextUtils.isEmpty(phoneET.getText().toString())) {
                    toastLong(getResources().getString(R.string.information_phonenumber_not_be_null));
                    return;
                }
                MessageVertifyCodeUtil.getVoiceVerificationByPhone(phoneET.getText().toString(), this);
                break;
        }
    }

    /**
     * An inner class, so its callbacks can reach the activity's get-code button, resources and TAG
     * directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            Log.d(TAG, "onFinish ");
            // Once the countdown ends the button is enabled again, whatever the availability check
            // last decided.
            get_vertified_code_btn.setEnabled(true);
            get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Disabling on every tick keeps the button locked even if the availability check's
            // response enabled it during the countdown.
            get_vertified_code_btn.setEnabled(false);
            // The label puts whole seconds left between two string resources, and integer division
            // truncates: 59999 ms shows as 59.
            get_vertified_code_btn.setText(getResources().getString(R.string.send_vercode_bengin) + millisUntilFinished / 1000 + getResources().getString(R.string.send_vercode_content));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops any pending ticks that would otherwise update this screen's button
        // after it is destroyed.
        if (time != null) {
            time.cancel();
            time = null;
        }
    }
}
