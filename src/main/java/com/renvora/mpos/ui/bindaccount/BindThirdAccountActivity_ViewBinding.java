/*
 * Connects the bind-account screen to its layout. The constructor looks up each view by id under
 * source, stores it in the matching activity field, and attaches click listeners that call the
 * activity's handler methods. unbind reverses this by nulling those fields and detaching every
 * listener. A binding is released once: unbind clears target, and a second call throws
 * IllegalStateException.
 */
package com.renvora.mpos.ui.bindaccount;

import android.view.View;
import android.widget.EditText;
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

public class BindThirdAccountActivity_ViewBinding implements Unbinder {
	/**
	 * Set in the constructor and cleared by unbind; a null value marks the binding as already
	 * released.
	 */
	private BindThirdAccountActivity target;
	
	/**
	 * Views given click listeners, held only so unbind can detach them; the SMS-code view is both
	 * a bound field and a click target.
	 */
	private View view2131297203;
	private View view2131296378;
	private View view2131296379;
	private View view2131296601;
	private View view2131296602;
	private View view2131296374;
	
	public BindThirdAccountActivity_ViewBinding(BindThirdAccountActivity target) {
		// Uses the window's decor view as the search root, so it must be called after the
		// activity's content view is set, or the required lookups fail.
		this(target, target.getWindow().getDecorView());
	}
	
	public BindThirdAccountActivity_ViewBinding(final BindThirdAccountActivity target, View source) {
		this.target = target;
		
		View view;
		// Each required lookup throws if the id is missing or the view has another type; the
		// quoted text names the field or method in that error.
		target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", EditText.class);
		target.et_pwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'et_pwd'", SafeEditText.class);
		target.et_name_sms = Utils.findRequiredViewAsType(source, R.id.et_name_sms, "field 'et_name_sms'", EditText.class);
		target.et_sms = Utils.findRequiredViewAsType(source, R.id.et_sms, "field 'et_sms'", ClearEditText.class);
		// Found once as a plain View so the same instance can be cast into the field and also
		// receive the click listener.
		view = Utils.findRequiredView(source, R.id.tv_get_smg_code, "field 'tv_get_smg_code' and method 'sendSmsCode'");
		target.tv_get_smg_code = Utils.castView(view, R.id.tv_get_smg_code, "field 'tv_get_smg_code'", CountDownTextView.class);
		view2131297203 = view;
		// DebouncingOnClickListener drops clicks that come too soon after an earlier one, so rapid
		// repeated taps do not each fire a handler.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.sendSmsCode();
			}
		});
		target.im_login_type = Utils.findRequiredViewAsType(source, R.id.im_login_type, "field 'im_login_type'", ImageView.class);
		target.tv_regist_hint = Utils.findRequiredViewAsType(source, R.id.tv_regist_hint, "field 'tv_regist_hint'", TextView.class);
		target.layout_bind_account_with_sms = Utils.findRequiredView(source, R.id.layout_bind_account_with_sms, "field 'layout_bind_account_with_sms'");
		target.layout_bind_account_with_pwd = Utils.findRequiredView(source, R.id.layout_bind_account_with_pwd, "field 'layout_bind_account_with_pwd'");
		target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", RelativeLayout.class);
		// Views that have only a click handler and no field are still kept, so unbind can clear
		// their listeners.
		view = Utils.findRequiredView(source, R.id.btn_login, "method 'login'");
		view2131296378 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.login();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_login_sms, "method 'smsLogin'");
		view2131296379 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.smsLogin();
			}
		});
		view = Utils.findRequiredView(source, R.id.ll_auth_with_account, "method 'showBindWithAccount'");
		view2131296601 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.showBindWithAccount();
			}
		});
		view = Utils.findRequiredView(source, R.id.ll_auth_with_sms, "method 'showBindWithSms'");
		view2131296602 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.showBindWithSms();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_forget_pwd, "method 'forgetPwd'");
		view2131296374 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.forgetPwd();
			}
		});
	}
	
	@Override
	public void unbind() {
		BindThirdAccountActivity target = this.target;
		// Guards against a second unbind: target is cleared just below, so any later call hits
		// this check.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;
		
		// Nulling the fields drops the activity's references to the views.
		target.et_name = null;
		target.et_pwd = null;
		target.et_name_sms = null;
		target.et_sms = null;
		target.tv_get_smg_code = null;
		target.im_login_type = null;
		target.tv_regist_hint = null;
		target.layout_bind_account_with_sms = null;
		target.layout_bind_account_with_pwd = null;
		target.rootView = null;
		
		// Detaching the listeners releases the anonymous classes, which hold the activity through
		// the final target parameter.
		view2131297203.setOnClickListener(null);
		view2131297203 = null;
		view2131296378.setOnClickListener(null);
		view2131296378 = null;
		view2131296379.setOnClickListener(null);
		view2131296379 = null;
		view2131296601.setOnClickListener(null);
		view2131296601 = null;
		view2131296602.setOnClickListener(null);
		view2131296602 = null;
		view2131296374.setOnClickListener(null);
		view2131296374 = null;
	}
}
