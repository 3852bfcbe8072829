/*
 * Connects InputAmountActivity's annotated fields to views in its layout and sends submit-button
 * clicks to onViewClicked. unbind undoes both. The submit view is kept in a field so that its
 * listener can be removed later.
 */
package com.renvora.mpos.trade.inputamount;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvora.mpos.R;

public class InputAmountActivity_ViewBinding implements Unbinder {
  private InputAmountActivity target;

  private View view2131296389;

  public InputAmountActivity_ViewBinding(InputAmountActivity target) {
    // Without an explicit root, the views are looked up under the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public InputAmountActivity_ViewBinding(final InputAmountActivity target, View source) {
    this.target = target;

    View view;
    target.enter_money_et = Utils.findRequiredViewAsType(source, R.id.enter_money_et, "field 'enter_money_et'", EditText.class);
    target.limtTv = Utils.findRequiredViewAsType(source, R.id.limt, "field 'limtTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btn_submit' and method 'onViewClicked'");
    target.btn_submit = Utils.castView(view, R.id.btn_submit, "field 'btn_submit'", Button.class);
    view2131296389 = view;
    // The debouncing listener ignores a click that arrives before the previous one has been
    // dispatched, so a double tap submits only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    InputAmountActivity target = this.target;
    // unbind may run only once, and a second call throws instead of touching fields that are
    // already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.enter_money_et = null;
    target.limtTv = null;
    target.btn_submit = null;

    view2131296389.setOnClickListener(null);
    view2131296389 = null;
  }
}
