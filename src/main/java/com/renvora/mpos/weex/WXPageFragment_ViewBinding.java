/*
 * Connects WXPageFragment's container field to the view with that id and makes a click on it call
 * retryLoadUrl through a debouncing listener. unbind clears the field and the listener, and it can
 * run only once.
 */
package com.renvora.mpos.weex;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvora.mpos.R;

public class WXPageFragment_ViewBinding implements Unbinder {
  private WXPageFragment target;

  private View retryClickView;

  public WXPageFragment_ViewBinding(final WXPageFragment target, View source) {
    this.target = target;

    View view;
    // The container serves as both a field and the retry click target; it is kept in
    // retryClickView so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.container, "field 'container' and method 'retryLoadUrl'");
    target.container = Utils.castView(view, R.id.container, "field 'container'", RelativeLayout.class);
    retryClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.retryLoadUrl();
      }
    });
  }

  @Override
  public void unbind() {
    WXPageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;

    retryClickView.setOnClickListener(null);
    retryClickView = null;
  }
}
