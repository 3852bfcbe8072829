/*
 * Runs a two-step screen that resets the login password by phone. Step one checks the phone number
 * as soon as 11 characters are typed and asks the server whether the account exists. It then sends
 * an SMS or voice code and verifies the typed code; a successful check saves the returned token
 * and swaps the first panel for the second. Step two checks the new password locally, submits it
 * with that token, saves the new hash in AccountManager and closes the screen. The click handlers
 * and network callbacks share the isFirstStep flag, the token and the 60-second TimeCount, and
 * back returns from step two to step one before it leaves.
 */
package com.renvora.information.password;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

/**
 * 忘记登录密码
 *
 */
public class ForgetLoginPwdActivity extends BaseActivity implements View.OnClickListener {
    private EditText phone_ed,verticode_ed,new_pwd_ed,ensuere_pwd_ed;
    private Button get_vertified_code_btn,next,sure;
    private RelativeLayout rl_first_step;
    private RelativeLayout rl_second_step;
    /**
     * Token returned by a successful code check and sent with the reset request; the second panel
     * holding the sure button is only shown after it has been set.
     */
    private String tokenID;
    /**
     * True while the phone and code panel is shown; the back button uses it to choose between
     * returning to step one and finishing.
     */
    private boolean isFirstStep=true;
    /**
     * Countdown started when a code is requested; it locks the code button and shows the seconds
     * left.
     */
    private TimeCount time;
    /**
     * Screen title from the TITLE extra; when it equals the reset-pwd string, only the logged-in
     * account's phone number is accepted.
     */
    private String title;
    private TextView var_voice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_forget_login_pwd_activity);
        // getExtras() is read without a check, so the starting Intent must carry extras.
        title=getIntent().getExtras().getString("TITLE");
        findView();
        init();
        // Ticks once a second for one minute, which is how long the code button stays locked after
        // a request.
        time = new TimeCount(60000, 1000);
        mStackList.add(this);
    }

    private void findView(){
        rl_first_step=(RelativeLayout)findViewById(R.id.phone_vertif);
        phone_ed=(EditText)findViewById(R.id.phone_ed);
        verticode_ed=(EditText)findViewById(R.id.verticode_ed);
        get_vertified_code_btn=(Button)findViewById(R.id.get_vertified_code_btn);
        next=(Button)findViewById(R.id.next);
        var_voice= (TextView) findViewById(R.id.var_voice);
        rl_second_step=(RelativeLayout)findViewById(R.id.update_pwd);
        new_pwd_ed=(EditText)findViewById(R.id.new_pwd_ed);
        ensuere_pwd_ed=(EditText)findViewById(R.id.ensuere_pwd_ed);
        sure=(Button)findViewById(R.id.sure);
    }

    private void init(){
        TextView titleView=((TextView)findViewById(R.id.title));
        titleView.setText(title);
        ((ImageView) findViewById(R.id.back_btn)).setOnClickListener(this);
        get_vertified_code_btn.setOnClickListener(this);
        next.setOnClickListener(this);
        sure.setOnClickListener(this);
        var_voice.setOnClickListener(this);
        phone_ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The lookup fires whenever the text is exactly 11 characters long, so shorter
                // input never triggers it, and deleting back to 11 characters triggers it again.
                if(s.toString().length()==11){
                    checkPhoneNumberIsAble();
                }
            }
        });
        verticode_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The code field's Done or Enter action only proceeds once next is enabled, which
                // a passed phone lookup grants; otherwise the user is asked to enter the current
                // account's phone.
                if (next.isEnabled()){
                    if (actionId == EditorInfo.IME_ACTION_DONE || (event != null
                            && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        if (TextUtils.isEmpty(phone_ed.getText().toString())) {
                            toastLong(getResources().getString(R.string.information_phonenumber_not_be_null));
                        } else if (TextUtils.isEmpty(verticode_ed.getText().toString())) {
                            toastLong(getResources().getString(R.string.informatoin_verticode_not_be_null));
                        }else {
                            checkIdentcode();
                        }
                        // Any Done or Enter action is reported as handled, even when validation
                        // failed, so the editor does not run its default action.
                        handled = true;
                    }
                }else{
                    toastLong(getResources().getString(R.string.input_current_account_phone_reset_pwd));
                }
                return handled;
            }
        });
        ensuere_pwd_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null
                        && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // This follows the same path as the sure button: the password is submitted
                    // only if checkPwd passes.
                    if(checkPwd()){
                        updateLoginPwd();
                    }
                    flag = true;
                }
                return flag;
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure: empty, phone format, then, in reset mode,
     * a match with the logged-in user name. Only when all of them pass are both buttons enabled
     * and the registration query sent. For example, with the reset title and a valid number that
     * differs from the account's, both buttons are disabled and no request goes out.
     */
    private void checkPhoneNumberIsAble() {
        if (TextUtils.isEmpty(phone_ed.getText().toString())) {
            toastLong(getResources().getString(R.string.information_phonenumber_not_be_null));
        } else if(!Util.isPhone(phone_ed.getText().toString())){
            toastLong(getResources().getString(R.string.informatoin_is_not_right));
        }else if (title.equals(getResources().getString(R.string.information_reset_pwd))&&
                !phone_ed.getText().toString().equals(AccountManager.getInstance().getUserName())) {
            toastLong(getResources().getString(R.string.input_current_account_phone_reset_pwd));
            get_vertified_code_btn.setEnabled(false);
            next.setEnabled(false);
        }else {
            // The buttons are enabled before the lookup answers; the response disables them again
            // if EXIST is not 1.
            get_vertified_code_btn.setEnabled(true);
            next.setEnabled(true);
            JSONObject json = new JSONObject();
            try {
                json.put("USERMP", phone_ed.getText().toString());
                json.put("TYPE", "1");
            } catch (JSONException e) {
                AppLogger.e(e.toString());
            }
            JSONObject entity = WebJsonHelper.webJson(CommandBean.QUERY_USERINFO, json);
            showProgress(ForgetLoginPwdActivity.this);
            VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
                @Override
                public void onResponse_Error(String RetCode, String ErrorMsg) {
                    // A failed lookup only hides the progress, so the buttons stay enabled as set
                    // before the request.
                    dismissProgress();
                }
                @Override
                public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                    dismissProgress();
                    // Any EXIST value other than the string 1, including a missing key, is treated
                    // as unregistered.
                    if (!"1".equals(body.optString("EXIST"))) {
                        toastLong(getResources().getString(R.string.phonenumber_is_unregister));
                        get_vertified_code_btn.setEnabled(false);
                        next.setEnabled(false);
                    } else {
                        get_vertified_code_btn.setEnabled(true);
                        next.setEnabled(true);
                    }
                }
            });
        }
    }

    //获取短信验证码
    public void getVerification() {
        // The phone is checked again when the button is tapped, since its text may have changed
        // since the lookup.
        if (TextUtils.isEmpty(phone_ed.getText().toString())) {
            toastLong(getResources().getString(R.string.information_phonenumber_not_be_null));
        } else if(!Util.isPhone(phone_ed.getText().toString())){
            toastLong(getResources().getString(R.string.informatoin_is_not_right));
        }else {
            JSONObject json = new JSONObject();
            try {
                json.put("USERMP",phone_ed.getText().toString());
                json.put("IDENTTYPE", "1");
            } catch (JSONException e) {
                AppLogger.e(e.toString());
            }

            JSONObject entity = WebJsonHelper.webJson(CommandBean.GET_IDENTCODE, json);
            showProgress(ForgetLoginPwdActivity.this);
            VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
                @Override
                public void onResponse_Error(String RetCode, String ErrorMsg) {
                    dismissProgress();
                    toastLong(ErrorMsg);
                    // On failure the countdown stops and the button is restored at once, so the
                    // user can ask again without waiting out the minute.
                    time.cancel();
                    get_vertified_code_btn.setEnabled(true);
                    get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));
                }
                @Override
                public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                    dismissProgress();
                    toastLong(getResources().getString(R.string.verticode_sended));
                }
            });
            // The countdown starts right after the request is queued, not when the server answers,
            // so the button locks at once; the error callback undoes this.
            time.start();
        }
    }

    //校验验证码
    private void checkIdentcode(){
        // Sends the phone number and the typed code for verification. The panels switch only when
        // the response carries a non-empty token, so a body without one leaves the user on step
        // one with no message.
        JSONObject json = new JSONObject();
        try {
            json.put("USERMP",phone_ed.getText().toString());
            json.put("IDENTTYPE", "1");
            json.put("VERIFYNUM",verticode_ed.getText().toString());
        }catch(JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject entity= WebJsonHelper.webJson(CommandBean.CHK_IDENTCODE, json);
        showProgress(ForgetLoginPwdActivity.this);
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                toastLong(ErrorMsg);
            }
            @Override
            public void onResponse_Body(int CommandID, String TokenID,JSONObject body) throws JSONException {
                dismissProgress();
                if(!TextUtils.isEmpty(TokenID)) {
                    ForgetLoginPwdActivity.this.tokenID = TokenID;
                    rl_first_step.setVisibility(View.GONE);
                    rl_second_step.setVisibility(View.VISIBLE);
                    // From here on the back button returns to step one instead of closing the
                    // screen.
                    isFirstStep=false;
                }
            }
        });
    }

    //点击提交时，判断密码是否符合要求
    private boolean checkPwd(){
        // Checks in order and toasts only the first failure: empty, the Util.isLoginPwd rule, then
        // an exact match with the confirmation field.
        boolean isRight=false;
        if (TextUtils.isEmpty(new_pwd_ed.getText().toString())) {
            toastLong(getResources().getString(R.string.information_new_pwd_not_be_null));
        } else if (!Util.isLoginPwd(new_pwd_ed.getText().toString())) {
            toastLong(getResources().getString(R.string.information_new_pwd_type));
        } else if (!new_pwd_ed.getText().toString().equals(ensuere_pwd_ed.getText().toString())) {
            toastLong(getResources().getString(R.string.information_ensure_pwd_not_equals_old_pwd));
        } else {
            isRight=true;
        }
        return isRight;
    }

    //忘记密码，重置登录密码
    public void updateLoginPwd() {
        // The request carries the Util.MD5_BASE64 form of the new password, while the value saved
        // locally on success uses Util.MD5.
        JSONObject jb = new JSONObject();
        try {
            jb.put("USERMP", phone_ed.getText().toString());
            jb.put("NEWPWD", Util.MD5_BASE64(new_pwd_ed.getText().toString()));
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        // Puts the token saved by checkIdentcode into the request envelope.
        JSONObject entity = WebJsonHelper.webJsonObject(CommandBean.FIND_PWD, tokenID, jb, "");
        showProgress(ForgetLoginPwdActivity.this);
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                toastShort(ErrorMsg);
            }
            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                dismissProgress();
                // The locally remembered password is replaced only after the server accepts the
                // reset.
                AccountManager.getInstance().setUserPwd
                        (Util.MD5(new_pwd_ed.getText().toString()));
                // A body without MESSAGE leaves the toast text empty; the screen closes either
                // way.
                String result="";
                try {
                    result = body.getString("MESSAGE");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                toastShort(result);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.var_voice:
                if (TextUtils.isEmpty(phone_ed.getText().toString())) {
                    toastLong(getResources().getString(R.string.information_phonenumber_not_be_null));
                } else if(!Util.isPhone(phone_ed.getText().toString())){
                    toastLong(getResources().getString(R.string.informatoin_is_not_right));
                } else {
                    MessageVertifyCodeUtil.getVoiceVerificationByPhone(phone_ed.getText().toString(), ForgetLoginPwdActivity.this);
                }
                break;
            case R.id.back_btn:
                // On step two, back returns to the phone panel and clears both password fields
                // instead of leaving; the token and the typed code are kept.
                if(!isFirstStep){
                    isFirstStep=true;
                    rl_second_step.setVisibility(View.GONE);
                    rl_first_step.setVisibility(View.VISIBLE);
                    new_pwd_ed.setText("");
                    ensuere_pwd_ed.setText("");
                }else{
                    finish();
                }
                break;
            case R.id.next:
                if (TextUtils.isEmpty(phone_ed.getText().toString())) {
                    toastLong(getResources().getString(R.string.information_phonenumber_not_be_null));
                } else if (TextUtils.isEmpty(verticode_ed.getText().toString())) {
                    toastLong(getResources().getString(R.string.informatoin_verticode_not_be_null));
                }else {
                    checkIdentcode();
                }
                break;
            case R.id.get_vertified_code_btn:
                getVerification();
                break;
            case R.id.sure:
                 if(checkPwd()){
                    updateLoginPwd();
                 }
                break;
        }
    }

    /**
     * Countdown that drives the code button: each tick disables it and shows the whole seconds
     * left, and onFinish enables it again along with next.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));
            get_vertified_code_btn.setEnabled(true);
            next.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            get_vertified_code_btn.setEnabled(false);
            // With 42500 ms left, 42500 / 1000 gives 42, which is placed between the two label
            // strings.
            get_vertified_code_btn.setText(getResources().getString(R.string.send_vercode_bengin) +
                    millisUntilFinished / 1000 + getResources().getString(R.string.send_vercode_content));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from updating the views of a destroyed activity.
        time.cancel();
        isFirstStep=true;
        AppForegroundStateManager.getInstance().removeExcludeActivity(ForgetLoginPwdActivity.class);
    }
}
