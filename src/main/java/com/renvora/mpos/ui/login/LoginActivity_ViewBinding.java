/*
 * Binds the login screen's views to LoginActivity fields and routes their clicks to the activity's
 * handler methods, using ButterKnife helpers. The constructor looks up every view under the given
 * root and stores some of them in activity fields. It also keeps its own reference to every
 * clickable view, so unbind can detach the listeners later. unbind is meant to follow the
 * constructor exactly once, and a second call throws. The tv_regist and tv_regist_sms views both
 * lead to the same regist handler.
 */
package com.renvora.mpos.ui.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prisator.keyboard.ClearEditText;
import com.prisator.keyboard.SafeEditText;
import com.renvora.mpos.R;
import com.renvora.mpos.view.CountDownTextView;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled and whose methods receive clicks; unbind sets it to null,
   * which is how a repeated unbind is detected.
   */
  private LoginActivity target;

  /**
   * Clickable views kept only so unbind can remove their listeners; tv_get_smg_code is held both
   * here and in a field of the target.
   */
  private View tvGetSmgCodeView;

  private View btnLoginView;

  private View btnLoginSmsView;

  private View tvRegistView;

  private View tvRegistSmsView;

  private View btnForgetPwdView;

  private View imWechatView;

  private View imQqView;

  private View imAliView;

  private View tvMsgLoginView;

  private View tvLoginWithPwdView;

  public LoginActivity_ViewBinding(LoginActivity target) {
    // Searches from the window's decor view, so the activity's content must already be set or the
    // required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequired call throws if the id is not found under source, naming the field from the
    // description string; the AsType variant also fails if the view is not of the given class.
    target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", ClearEditText.class);
    target.et_pwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'et_pwd'", SafeEditText.class);
    target.et_name_sms = Utils.findRequiredViewAsType(source, R.id.et_name_sms, "field 'et_name_sms'", ClearEditText.class);
    target.et_sms = Utils.findRequiredViewAsType(source, R.id.et_sms, "field 'et_sms'", ClearEditText.class);
    target.layout_login_with_pwd = Utils.findRequiredView(source, R.id.layout_login_with_pwd, "field 'layout_login_with_pwd'");
    target.layout_login_with_sms = Utils.findRequiredView(source, R.id.layout_login_with_sms, "field 'layout_login_with_sms'");
    target.im_head = Utils.findRequiredViewAsType(source, R.id.im_head, "field 'im_head'", ImageView.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", RelativeLayout.class);
    // This view is both cast into a target field and given a click listener, so the error
    // description names both uses.
    view = Utils.findRequiredView(source, R.id.tv_get_smg_code, "field 'tv_get_smg_code' and method 'sendSmsCode'");
    target.tv_get_smg_code = Utils.castView(view, R.id.tv_get_smg_code, "field 'tv_get_smg_code'", CountDownTextView.class);
    tvGetSmgCodeView = view;
    // The debouncing listener ignores rapid repeat clicks before calling into the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendSmsCode();
      }
    });
    target.tv_tips_auto_creat_account = Utils.findRequiredViewAsType(source, R.id.tv_tips_auto_creat_account, "field 'tv_tips_auto_creat_account'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_login, "method 'login'");
    btnLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.login();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login_sms, "method 'smsLogin'");
    btnLoginSmsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.smsLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_regist, "method 'regist'");
    tvRegistView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.regist();
      }
    });
    // Second register entry, found under a different id, calls the same regist method as
    // tv_regist.
    view = Utils.findRequiredView(source, R.id.tv_regist_sms, "method 'regist'");
    tvRegistSmsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.regist();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_forget_pwd, "method 'forgetPwd'");
    btnForgetPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.forgetPwd();
      }
    });
    view = Utils.findRequiredView(source, R.id.im_wechat, "method 'loginWechat'");
    imWechatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loginWechat();
      }
    });
    view = Utils.findRequiredView(source, R.id.im_qq, "method 'loginQQ'");
    imQqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loginQQ();
      }
    });
    view = Utils.findRequiredView(source, R.id.im_ali, "method 'loginAli'");
    imAliView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loginAli();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_msg_login, "method 'changeMsgLogin'");
    tvMsgLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeMsgLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login_with_pwd, "method 'changePwdLogin'");
    tvLoginWithPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changePwdLogin();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is read and then cleared before any other work, so a second call reaches the null
    // check and throws instead of running again.
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to the bound views.
    target.et_name = null;
    target.et_pwd = null;
    target.et_name_sms = null;
    target.et_sms = null;
    target.layout_login_with_pwd = null;
    target.layout_login_with_sms = null;
    target.im_head = null;
    target.rootView = null;
    target.tv_get_smg_code = null;
    target.tv_tips_auto_creat_account = null;

    // Each listener is removed before its reference is dropped; the anonymous listeners hold the
    // target, so leaving them attached would keep the activity reachable from its views.
    tvGetSmgCodeView.setOnClickListener(null);
    tvGetSmgCodeView = null;
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
    btnLoginSmsView.setOnClickListener(null);
    btnLoginSmsView = null;
    tvRegistView.setOnClickListener(null);
    tvRegistView = null;
    tvRegistSmsView.setOnClickListener(null);
    tvRegistSmsView = null;
    btnForgetPwdView.setOnClickListener(null);
    btnForgetPwdView = null;
    imWechatView.setOnClickListener(null);
    imWechatView = null;
    imQqView.setOnClickListener(null);
    imQqView = null;
    imAliView.setOnClickListener(null);
    imAliView = null;
    tvMsgLoginView.setOnClickListener(null);
    tvMsgLoginView = null;
    tvLoginWithPwdView.setOnClickListener(null);
    tvLoginWithPwdView = null;
  }
}
