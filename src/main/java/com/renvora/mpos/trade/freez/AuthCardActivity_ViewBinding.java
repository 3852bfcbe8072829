/*
 * Binds AuthCardActivity's annotated view fields to the views in a layout, and routes clicks on
 * the card image and the OK button to tackPicBankCard and summit. Clicks go through
 * DebouncingOnClickListener, so rapid repeated taps are filtered. unbind reverses all of this and
 * may be called only once.
 */
package com.renvora.mpos.trade.freez;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvora.mpos.R;

public class AuthCardActivity_ViewBinding implements Unbinder {
  private AuthCardActivity target;

  private View imBankCardClickView;
  private View btnOkClickView;

  /**
   * With no explicit root given, views are looked up under the activity window's decor view.
   */
  public AuthCardActivity_ViewBinding(AuthCardActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup is required, so a layout lacking one of these ids fails here rather than leaving
   * a null field.
   */
  public AuthCardActivity_ViewBinding(final AuthCardActivity target, View source) {
    this.target = target;

    target.tv_bank_card = Utils.findRequiredViewAsType(source, R.id.tv_bank_card, "field 'tv_bank_card'", TextView.class);
    target.et_id_card_no = Utils.findRequiredViewAsType(source, R.id.et_id_card_no, "field 'et_id_card_no'", EditText.class);
    target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", EditText.class);
    View view;
    // The card image serves both as a bound field and as a click target, so it is fetched once,
    // cast, and kept for unbinding.
    view = Utils.findRequiredView(source, R.id.im_bank_card, "field 'im_bank_card' and method 'tackPicBankCard'");
    target.im_bank_card = Utils.castView(view, R.id.im_bank_card, "field 'im_bank_card'", ImageView.class);
    imBankCardClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.tackPicBankCard();
      }
    });
    target.tv_tips_click_upload = Utils.findRequiredViewAsType(source, R.id.tv_tips_click_upload, "field 'tv_tips_click_upload'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'summit'");
    btnOkClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.summit();
      }
    });
  }

  @Override
  public void unbind() {
    AuthCardActivity target = this.target;
    // A second call finds target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_bank_card = null;
    target.et_id_card_no = null;
    target.et_name = null;
    target.im_bank_card = null;
    target.tv_tips_click_upload = null;

    // Click listeners are removed so the views no longer hold references back to the activity.
    imBankCardClickView.setOnClickListener(null);
    imBankCardClickView = null;
    btnOkClickView.setOnClickListener(null);
    btnOkClickView = null;
  }
}
