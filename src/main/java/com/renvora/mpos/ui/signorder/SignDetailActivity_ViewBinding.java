/*
 * Binds SignDetailActivity's annotated fields to views found by id and wires its two click
 * handlers. The constructor looks each id up in the source view, checks its type and assigns it.
 * The views for im_more and tv_title_right also get debounced listeners that call onMore and
 * savePic, and they are kept so unbind can detach those listeners. unbind clears every field and
 * listener and may run only once.
 */
package com.renvora.mpos.ui.signorder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvora.mpos.R;

public class SignDetailActivity_ViewBinding implements Unbinder {
  private SignDetailActivity target;

  private View imMoreView;

  private View titleRightView;

  @UiThread
  public SignDetailActivity_ViewBinding(SignDetailActivity target) {
    // Without a source view, the whole activity window is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignDetailActivity_ViewBinding(final SignDetailActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a wrong view type makes Utils throw, and the message names the field.
    target.tv_account_name = Utils.findRequiredViewAsType(source, R.id.tv_account_name, "field 'tv_account_name'", TextView.class);
    target.tv_account_no = Utils.findRequiredViewAsType(source, R.id.tv_account_no, "field 'tv_account_no'", TextView.class);
    target.tv_terminal_no = Utils.findRequiredViewAsType(source, R.id.tv_terminal_no, "field 'tv_terminal_no'", TextView.class);
    target.tv_bank_name = Utils.findRequiredViewAsType(source, R.id.tv_bank_name, "field 'tv_bank_name'", TextView.class);
    target.tv_card_no = Utils.findRequiredViewAsType(source, R.id.tv_card_no, "field 'tv_card_no'", TextView.class);
    target.tv_order_no = Utils.findRequiredViewAsType(source, R.id.tv_order_no, "field 'tv_order_no'", TextView.class);
    target.tv_date_time = Utils.findRequiredViewAsType(source, R.id.tv_date_time, "field 'tv_date_time'", TextView.class);
    target.tv_amount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tv_amount'", TextView.class);
    target.iv_sign = Utils.findRequiredViewAsType(source, R.id.iv_sign, "field 'iv_sign'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.im_more, "field 'im_more' and method 'onMore'");
    target.im_more = Utils.castView(view, R.id.im_more, "field 'im_more'", ImageView.class);
    imMoreView = view;
    // DebouncingOnClickListener ignores a click that follows too soon after one it has just passed
    // on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMore();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_title_right, "field 'tv_title_right' and method 'savePic'");
    target.tv_title_right = Utils.castView(view, R.id.tv_title_right, "field 'tv_title_right'", TextView.class);
    titleRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.savePic();
      }
    });
    target.scr_sales_slip = Utils.findRequiredViewAsType(source, R.id.scr_sales_slip, "field 'scr_sales_slip'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignDetailActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_account_name = null;
    target.tv_account_no = null;
    target.tv_terminal_no = null;
    target.tv_bank_name = null;
    target.tv_card_no = null;
    target.tv_order_no = null;
    target.tv_date_time = null;
    target.tv_amount = null;
    target.iv_sign = null;
    target.im_more = null;
    target.tv_title_right = null;
    target.scr_sales_slip = null;

    // The listeners are removed so the kept views no longer call into the activity.
    imMoreView.setOnClickListener(null);
    imMoreView = null;
    titleRightView.setOnClickListener(null);
    titleRightView = null;
  }
}
