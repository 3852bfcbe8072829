/*
 * Login screen that acts as the view side of LoginContact, with LoginPresenter doing the work
 * behind it. The user picks password login or SMS-code login; these are two layouts toggled in
 * place, and the typed phone number is carried across when switching. The password is
 * AES-encrypted with the configured key and Base64-encoded before the presenter receives it. The
 * presenter calls back into showSendSmsResult, showPrivaceDialog and showMsg. Non-release builds
 * also let a quick double tap on the head image switch environments.
 */
package com.renvora.mpos.ui.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.prisator.connect.utils.AESUtils;
import com.prisator.keyboard.ClearEditText;
import com.prisator.keyboard.KeyboardUtil;
import com.prisator.keyboard.SafeEditText;
import com.prisator.opensdk.location.LocationManager;
import com.renvora.mpos.R;
import com.renvora.mpos.base.BaseActivity;
import com.renvora.mpos.bean.UserInfo;
import com.renvora.mpos.common.AppConfig;
import com.renvora.mpos.database.Repository;
import com.renvora.mpos.thirdlogin.ThirdPlatform;
import com.renvora.mpos.util.Base64Util;
import com.renvora.mpos.util.SpUtils;
import com.renvora.mpos.util.ToastUtils;
import com.renvora.mpos.view.CountDownTextView;
import com.renvora.mpos.view.CustomDialog;
import com.renvora.mpos.webview.H5Activity;
import com.renvora.mpos.weex.WXPageActivity;
import com.renvora.mpos.weex.constant.WxConstants;
import com.tencent.tauth.Tencent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class LoginActivity extends BaseActivity implements LoginContact.View {

    @BindView(R.id.et_name)
    ClearEditText et_name;
    @BindView(R.id.et_pwd)
    SafeEditText et_pwd;
    @BindView(R.id.et_name_sms)
    ClearEditText et_name_sms;
    @BindView(R.id.et_sms)
    ClearEditText et_sms;
    @BindView(R.id.root_view)
    RelativeLayout rootView;
    @BindView(R.id.im_head)
    ImageView im_head;
    @BindView(R.id.tv_get_smg_code)
    CountDownTextView tv_get_smg_code;
    @BindView(R.id.layout_login_with_pwd)
    View layout_login_with_pwd;
    @BindView(R.id.layout_login_with_sms)
    View layout_login_with_sms;
    @BindView(R.id.tv_tips_auto_creat_account)
    TextView tv_tips_auto_creat_account;

    /**
     * Custom keyboard bound to the password field in initSafeKeyBoard.
     */
    private KeyboardUtil keyboardUtil;
    /**
     * Built on the first showPrivaceDialog call and reused by later calls.
     */
    CustomDialog privaceDialog;

    LoginPresenter mPresenter;


    @Override
    public int getResourceId() {
        return R.layout.activity_login;
    }

    @Override
    public void initData() {
        // The click handlers below all call into this presenter.
        mPresenter = new LoginPresenter(this, this);
        mPresenter.start();
    }

    @Override
    public void initView() {
        initSafeKeyBoard();
        // When a stored phone number exists, it is prefilled and focus moves straight to the
        // password field.
        UserInfo userInfo = Repository.getInstance().getUserInfo();
        if(userInfo!=null && !TextUtils.isEmpty( userInfo.getPhone())){
            et_name.setText(userInfo.getPhone());
            et_pwd.requestFocus();
        }
        addTestEnvironent();
        // Both account fields share this listener, so clearing either one wipes the stored user
        // id.
        et_name.setClearListener(onclearListener);
        et_name_sms.setClearListener(onclearListener);
    }

    /*******************  清空账号输入时删除userid  *********************************/
    ClearEditText.OnclearListener onclearListener = new ClearEditText.OnclearListener() {
        @Override
        public void onClear() {
            Repository.getInstance().setUserId("");
        }
    };


    /*****************  安全键盘  **************************************/
    private void initSafeKeyBoard() {
        //登录密码键盘
        keyboardUtil = new KeyboardUtil(this, rootView, null);
        keyboardUtil.setInputType(KeyboardUtil.INPUTTYPE_ABC);
        keyboardUtil.setSafeEdittext(et_pwd);
        // The password field takes at most 20 characters from the ABC keyboard.
        et_pwd.setMaxLength(20);
    }

    @OnClick(R.id.btn_login)
    public void login() {
        //aes加密账户密码
        byte[] srcData = et_pwd.getValue().getBytes();
        byte[] dstData;
        // getBytes without a charset uses the platform default for both the key and the password,
        // and the ciphertext is Base64-encoded so it can be passed on as a string.
        dstData = AESUtils.encrypt(AppConfig.aesKey().getBytes(), srcData);
        final String password = Base64Util.byteToBaseString(dstData);
        //通过p层登录
        mPresenter.login(et_name.getText().toString(), password);
    }
    /**
     * Unlike password login, the SMS code is passed on as typed, without encryption.
     */
    @OnClick(R.id.btn_login_sms)
    public void smsLogin(){
        //通过p层登录
        mPresenter.loginSms(et_name_sms.getText().toString(), et_sms.getText().toString());
    }

    /**
     * Both register buttons, one per layout, share this handler.
     */
    @OnClick({R.id.btn_regist,R.id.btn_regist_sms})
    public void regist() {
        mPresenter.regist();
    }

    @OnClick(R.id.tv_forget_pwd)
    public void forgetPwd() {
        WXPageActivity.newInstance(LoginActivity.this, WxConstants.FORGET_PWD_PAGE);
    }

    @OnClick(R.id.tv_get_smg_code)
    public void sendSmsCode(){
        //发送短信
        mPresenter.sendSms(et_name_sms.getText().toString());
    }

    @Override
    public void showSendSmsResult(boolean result) {
        if(result){
            // On success the button counts down 60 seconds in gray, and when the countdown
            // finishes the blue normal label comes back.
            tv_get_smg_code.startCountDown(60, TimeUnit.SECONDS);
            tv_get_smg_code.setTextColor(getResources().getColor(R.color.font_gray));
            tv_get_smg_code.setOnCountDownTickListener(new CountDownTextView.OnCountDownTickListener() {
                @Override
                public void onTick(long remainSeconds) {
                    // The zero tick is skipped, so the finish listener alone sets the final text.
                    if(remainSeconds>0){
                        tv_get_smg_code.setText(remainSeconds+"秒后申请");
                    }
                }
            }).setOnCountDownFinishListener(new CountDownTextView.OnCountDownFinishListener() {
                @Override
                public void onFinish() {
                    tv_get_smg_code.setTextColor(getResources().getColor(R.color.font_blue));
                    tv_get_smg_code.setNormalText(getString(R.string.get_sms_code));
                }
            });
        }else{
            // On failure the label and color are restored at once, and the button is re-enabled so
            // the user can request again.
            tv_get_smg_code.setTextColor(getResources().getColor(R.color.font_blue));
            tv_get_smg_code.setNormalText(getString(R.string.get_sms_code));
            tv_get_smg_code.setEnabled(true);
        }
    }

    @OnClick({R.id.btn_wechat_login})
    public void loginWechat() {
        mPresenter.startThirdLogin(ThirdPlatform.WEIXIN);
    }

    @OnClick({R.id.btn_qq_login})
    public void loginQQ() {
        mPresenter.startThirdLogin(ThirdPlatform.QQ);
    }

    @OnClick({R.id.btn_alipay_login})
    public void loginAli() {
        mPresenter.startThirdLogin(ThirdPlatform.ALIPAY);
    }

    @OnClick(R.id.tv_msg_login)
    public void changeMsgLogin(){
        // Switching to SMS mode copies the phone number into the SMS field and shows the
        // auto-create-account tip, which only appears in this mode.
        layout_login_with_pwd.setVisibility(View.GONE);
        layout_login_with_sms.setVisibility(View.VISIBLE);
        et_name_sms.setText(et_name.getText().toString());
        tv_tips_auto_creat_account.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.tv_pwd_login)
    public void changePwdLogin(){
        layout_login_with_pwd.setVisibility(View.VISIBLE);
        layout_login_with_sms.setVisibility(View.GONE);
        et_name.setText(et_name_sms.getText().toString());
        tv_tips_auto_creat_account.setVisibility(View.GONE);
    }

    /*******************************  测试环境  **********************************************/
    private void addTestEnvironent() {

        // Release builds never get the environment switch.
        if (AppConfig.isRelease()) {
            return;
        }
        im_head.setOnClickListener(new View.OnClickListener() {
            static final int COUNTS = 2;//点击次数
            static final long DURATION = 1000;//规定有效时间
            // Holds the times of the last COUNTS clicks, oldest first.
            long[] mHits = new long[COUNTS];

            @Override
            public void onClick(View v) {
                // Shifts left to drop the oldest time and then stores the newest at the end. With
                // clicks at 1000 and 1600 ms, mHits is [1000, 1600] and 1000 >= 1600 - 1000 holds,
                // so the switch fires. A second click at 2200 ms instead gives 1000 >= 1200, which
                // fails.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
                    // Clearing the window stops a third quick click from triggering a second
                    // switch.
                    mHits = new long[COUNTS];//重新初始化数组
                    mPresenter.changeEnvironment();
                }
            }
        });
    }

    /****************************  处理隐私信息  **********************************************/
    @Override
    public void showPrivaceDialog() {
        // Showing the dialog again reuses the one already built, so the spannable message is set
        // up only once.
        if (privaceDialog != null) {
            privaceDialog.show();
            return;
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(LoginActivity.this);

        builder.setMessage(getPrivateContent());
        builder.setTitle("温馨提示");

        builder.setPositiveButton("同意",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Agreeing records consent under KEY_AGREE_PRIVATE_PROTOCOL before
                        // starting location; declining only dismisses the dialog and records
                        // nothing.
                        SpUtils.setPrefBoolean("KEY_AGREE_PRIVATE_PROTOCOL",true);
                        LocationManager.with(LoginActivity.this).startLocation();
                    }
                });

        builder.setNegativeButton("暂不使用",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        privaceDialog = builder.create();
        privaceDialog.setCancelable(false);//设置点击对话框外部（无法隐藏）
        // The message view is looked up by R.id.message inside the dialog, and it needs
        // LinkMovementMethod for the ClickableSpans set in getPrivateContent to receive taps.
        TextView textView = (TextView) privaceDialog.findViewById(R.id.message);
        textView.setHighlightColor(getResources().getColor(android.R.color.transparent)); //设置点击后的颜色为透明
        textView.setMovementMethod(LinkMovementMethod.getInstance());	//开始响应点击事件

        privaceDialog.show();
    }

    /**
     * 隐私协议文案
     */
    private SpannableStringBuilder getPrivateContent() {
        // The span offsets below are fixed character positions in the private_protol string: 87 to
        // 92 and 94 to 99 are colored and clickable, with the end index exclusive. If this text
        // changes, the numbers must change with it, and an end beyond the string length makes
        // setSpan throw IndexOutOfBoundsException.
        String string = getResources().getString(R.string.private_protol);
        /**
         * 设置协议文案高亮显示
         */
        SpannableStringBuilder style = new SpannableStringBuilder(string);

        // 用蓝色设置出《 》之间的文本的字体颜色
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#0390FF")), 87, 93,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#0390FF")), 94, 100,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The first range opens the agreement page and the second opens the privacy-policy page,
        // each in H5Activity.
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //这里是点击后的响应事件
                H5Activity.newInstance(LoginActivity.this, "http://static.payapp.example/mpos/h5/agreement.html", null);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                //去掉默认的下划线
                ds.setUnderlineText(false);
            }}, 87, 93, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //这里是点击后的响应事件
                H5Activity.newInstance(LoginActivity.this, "https://s.payapp.example/privacy-policy.html", null);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                //去掉默认的下划线
                ds.setUnderlineText(false);
            }}, 94, 100, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return style;
    }

    @Override
    public void showMsg(String msg) {
        ToastUtils.showToast(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to super first, and only results with request code 11101 are also
        // forwarded to the Tencent SDK.
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode,resultCode,data,null);
        }
    }

    /**
     * 拦截返回按钮，退回到手机桌面
     */
    @Override
    public void onBackPressed() {
        // Launches the home screen instead of finishing, which leaves this activity in place
        // underneath.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The 500 ms delay runs on RxJava's computation scheduler, so observeOn moves the keyboard
        // hiding back to the main thread; this repeats on every resume.
        Observable.just(0).delay(500,TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        hideSoftKeyBoard();
                    }
                });
    }

    private void hideSoftKeyBoard() {
        try {
            View currentView = getCurrentFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Hiding the keyboard needs a focused view's window token, so nothing happens when no
            // view has focus.
            if(currentView!=null &&inputMethodManager !=null){
                inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(),0);
            }
        }catch (Exception e){
            //避免软键盘开关抛异常
        }
    }
}
