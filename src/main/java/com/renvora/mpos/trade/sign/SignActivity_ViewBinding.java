/*
 * Wires SignActivity's canvas, hint, card, amount and insurance views from a view tree. It
 * attaches debounced click listeners that call startDeal, reSign and showInsuranceTips. Each
 * clickable view is held in its own field so unbind can later remove the listener as well as null
 * the target's view references.
 */
package com.renvora.mpos.trade.sign;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvora.mpos.R;
import com.renvora.mpos.view.DrawView;

public class SignActivity_ViewBinding implements Unbinder {
  private SignActivity target;

  private View view2131296381;

  private View view2131296369;

  private View view2131296542;

  /**
   * Takes the activity's decor view as the root, so all ids are looked up across the whole window.
   */
  public SignActivity_ViewBinding(SignActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SignActivity_ViewBinding(final SignActivity target, View source) {
    this.target = target;

    View view;
    target.drawView = Utils.findRequiredViewAsType(source, R.id.draw_view, "field 'drawView'", DrawView.class);
    target.tv_tips_sign = Utils.findRequiredViewAsType(source, R.id.tv_tips_sign, "field 'tv_tips_sign'", TextView.class);
    target.tv_bankcard_no = Utils.findRequiredViewAsType(source, R.id.tv_bankcard_no, "field 'tv_bankcard_no'", TextView.class);
    target.tv_amount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tv_amount'", TextView.class);
    // btn_ok serves both as the btn_ok field and as the click source for startDeal, so one lookup
    // feeds both.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btn_ok' and method 'startDeal'");
    target.btn_ok = Utils.castView(view, R.id.btn_ok, "field 'btn_ok'", Button.class);
    view2131296381 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startDeal();
      }
    });
    target.rl_insurance = Utils.findRequiredView(source, R.id.rl_insurance, "field 'rl_insurance'");
    target.cb_insurance = Utils.findRequiredViewAsType(source, R.id.cb_insurance, "field 'cb_insurance'", CheckBox.class);
    target.tv_insurance = Utils.findRequiredViewAsType(source, R.id.tv_insurance, "field 'tv_insurance'", TextView.class);
    // btn_clear and im_tips have no matching field on the activity. They are looked up only to
    // attach listeners and are kept here for unbind.
    view = Utils.findRequiredView(source, R.id.btn_clear, "method 'reSign'");
    view2131296369 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reSign();
      }
    });
    view = Utils.findRequiredView(source, R.id.im_tips, "method 'showInsuranceTips'");
    view2131296542 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showInsuranceTips();
      }
    });
  }

  @Override
  public void unbind() {
    SignActivity target = this.target;
    // Refuses a second call, because target is nulled on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawView = null;
    target.tv_tips_sign = null;
    target.tv_bankcard_no = null;
    target.tv_amount = null;
    target.btn_ok = null;
    target.rl_insurance = null;
    target.cb_insurance = null;
    target.tv_insurance = null;

    // Listeners are removed after the target's fields are nulled, so a late click cannot reach a
    // released activity.
    view2131296381.setOnClickListener(null);
    view2131296381 = null;
    view2131296369.setOnClickListener(null);
    view2131296369 = null;
    view2131296542.setOnClickListener(null);
    view2131296542 = null;
  }
}
