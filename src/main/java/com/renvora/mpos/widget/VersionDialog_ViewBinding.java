/*
 * Connects VersionDialog's annotated fields to views in the inflated layout and wires both buttons
 * to its onClicked method. The constructor runs when ButterKnife.bind is called: it looks up each
 * view by ID, stores it in the target, and attaches debouncing click listeners. unbind undoes this
 * exactly once, clearing the target's fields and detaching the listeners from the saved button
 * views.
 */
package com.renvora.mpos.widget;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvora.mpos.R;

public class VersionDialog_ViewBinding implements Unbinder {
  private VersionDialog target;

  /**
   * This holds the close button view so unbind can detach its click listener after the target's
   * fields are cleared.
   */
  private View view2131296370;

  private View view2131296402;

  @UiThread
  public VersionDialog_ViewBinding(final VersionDialog target, View source) {
    this.target = target;

    View view;
    // A required lookup fails at bind time if the layout lacks the ID or the view has the wrong
    // type; the quoted text names the field in that error.
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    target.tvDes = Utils.findRequiredViewAsType(source, R.id.tv_des, "field 'tvDes'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_update, "field 'btnUpdate' and method 'onClicked'");
    target.btnUpdate = Utils.castView(view, R.id.btn_update, "field 'btnUpdate'", Button.class);
    view2131296402 = view;
    // Both buttons call the same onClicked, which tells them apart by view ID.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close, "field 'btnClose' and method 'onClicked'");
    target.btnClose = Utils.castView(view, R.id.btn_close, "field 'btnClose'", Button.class);
    view2131296370 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VersionDialog target = this.target;
    // Clearing target first makes a repeated unbind fail here, before any listener is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvVersion = null;
    target.tvDes = null;
    target.btnUpdate = null;
    target.btnClose = null;

    view2131296402.setOnClickListener(null);
    view2131296402 = null;
    view2131296370.setOnClickListener(null);
    view2131296370 = null;
  }
}
