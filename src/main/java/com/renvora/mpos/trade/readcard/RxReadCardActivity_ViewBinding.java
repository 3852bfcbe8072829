/*
 * Binds the card-reading screen's image, status text and read-card button from a view tree, and
 * sends clicks on that button to starReadCard. unbind drops those references and the listener, and
 * may run only once per binding.
 */
package com.renvora.mpos.trade.readcard;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvora.mpos.R;

public class RxReadCardActivity_ViewBinding implements Unbinder {
  private RxReadCardActivity target;

  private View view2131296360;

  /**
   * Uses the window's decor view as the root, so every id must be found somewhere in the
   * activity's content.
   */
  public RxReadCardActivity_ViewBinding(RxReadCardActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RxReadCardActivity_ViewBinding(final RxReadCardActivity target, View source) {
    this.target = target;

    View view;
    target.im_readcard = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'im_readcard'", ImageView.class);
    target.device_status = Utils.findRequiredViewAsType(source, R.id.device_status, "field 'device_status'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_readcard, "field 'readCard' and method 'starReadCard'");
    target.readCard = Utils.castView(view, R.id.btn_readcard, "field 'readCard'", Button.class);
    // The button is kept here so unbind can detach its click listener after the field on the
    // target is cleared.
    view2131296360 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.starReadCard();
      }
    });
  }

  @Override
  public void unbind() {
    RxReadCardActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing anything twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.im_readcard = null;
    target.device_status = null;
    target.readCard = null;

    view2131296360.setOnClickListener(null);
    view2131296360 = null;
  }
}
