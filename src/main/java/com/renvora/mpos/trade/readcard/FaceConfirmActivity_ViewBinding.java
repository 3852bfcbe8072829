/*
 * Sends clicks on the start-authentication button to FaceConfirmActivity.confirm through a
 * debouncing listener, and unbind removes that listener again. No fields are bound; only the
 * clicked view is kept so that the listener can be cleared.
 */
package com.renvora.mpos.trade.readcard;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvora.mpos.R;

public class FaceConfirmActivity_ViewBinding implements Unbinder {
  private FaceConfirmActivity target;

  private View view2131296388;

  public FaceConfirmActivity_ViewBinding(FaceConfirmActivity target) {
    // The window's decor view serves as the root for the view lookup.
    this(target, target.getWindow().getDecorView());
  }

  public FaceConfirmActivity_ViewBinding(final FaceConfirmActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_start_auth, "method 'confirm'");
    view2131296388 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirm();
      }
    });
  }

  @Override
  public void unbind() {
    FaceConfirmActivity target = this.target;
    // target is nulled on the first call, so any later unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;


    view2131296388.setOnClickListener(null);
    view2131296388 = null;
  }
}
