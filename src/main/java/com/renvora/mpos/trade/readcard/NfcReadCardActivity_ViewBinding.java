/*
 * Binds NfcReadCardActivity's GIF view, status text and read button to its layout and sends button
 * clicks to starReadCard. unbind undoes all of it.
 */
package com.renvora.mpos.trade.readcard;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvora.mpos.R;
import com.renvora.mpos.widget.GifView;

public class NfcReadCardActivity_ViewBinding implements Unbinder {
  private NfcReadCardActivity target;

  private View view2131296386;

  public NfcReadCardActivity_ViewBinding(NfcReadCardActivity target) {
    // When no root is given, the window's decor view is where the views are searched.
    this(target, target.getWindow().getDecorView());
  }

  public NfcReadCardActivity_ViewBinding(final NfcReadCardActivity target, View source) {
    this.target = target;

    View view;
    target.gf_readcard = Utils.findRequiredViewAsType(source, R.id.gf_readcard, "field 'gf_readcard'", GifView.class);
    target.device_status = Utils.findRequiredViewAsType(source, R.id.device_status, "field 'device_status'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_readcard, "field 'readCard' and method 'starReadCard'");
    target.readCard = Utils.castView(view, R.id.btn_readcard, "field 'readCard'", Button.class);
    view2131296386 = view;
    // Debouncing drops a second tap that arrives before the first click has been dispatched, so
    // one tap starts one read.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.starReadCard();
      }
    });
  }

  @Override
  public void unbind() {
    NfcReadCardActivity target = this.target;
    // Only one unbind is allowed. The fields it nulls are the ones showReadCard and
    // showReadCardError test before they touch any view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gf_readcard = null;
    target.device_status = null;
    target.readCard = null;

    view2131296386.setOnClickListener(null);
    view2131296386 = null;
  }
}
