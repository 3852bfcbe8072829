/*
 * Connects WXPageActivity's title-bar fields to the views found under a root view and routes
 * clicks on four of them to the activity's handlers through DebouncingOnClickListener. Each
 * clickable view is also kept in a field of its own, so unbind can remove its listener after
 * clearing the activity's fields.
 */
package com.renvora.mpos.weex;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvora.mpos.R;

public class WXPageActivity_ViewBinding implements Unbinder {
  private WXPageActivity target;

  private View titleClickView;
  private View backClickView;
  private View rightTextClickView;
  private View moreClickView;

  public WXPageActivity_ViewBinding(WXPageActivity target) {
    // Uses the window's decor view as the root, so every lookup searches the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  public WXPageActivity_ViewBinding(final WXPageActivity target, View source) {
    this.target = target;

    View view;
    target.titlelayout = Utils.findRequiredView(source, R.id.titlelayout, "field 'titlelayout'");
    // The title view serves as both a field and a click target; it is kept in titleClickView for
    // unbind.
    view = Utils.findRequiredView(source, R.id.title, "field 'title' and method 'onTitleClick'");
    target.title = Utils.castView(view, R.id.title, "field 'title'", TextView.class);
    titleClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTitleClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.im_back, "field 'im_back' and method 'onBackClick'");
    target.im_back = Utils.castView(view, R.id.im_back, "field 'im_back'", ImageView.class);
    backClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    // The right text and the more icon both call onMoreClick and pass the clicked view.
    view = Utils.findRequiredView(source, R.id.tv_title_right, "field 'tv_title_right' and method 'onMoreClick'");
    target.tv_title_right = Utils.castView(view, R.id.tv_title_right, "field 'tv_title_right'", TextView.class);
    rightTextClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.im_more, "field 'im_more' and method 'onMoreClick'");
    target.im_more = Utils.castView(view, R.id.im_more, "field 'im_more'", ImageView.class);
    moreClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreClick(p0);
      }
    });
    target.title_underline = Utils.findRequiredView(source, R.id.title_underline, "field 'title_underline'");
  }

  @Override
  public void unbind() {
    WXPageActivity target = this.target;
    // Unbinding can happen only once; a second call throws because target has already been
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlelayout = null;
    target.title = null;
    target.im_back = null;
    target.tv_title_right = null;
    target.im_more = null;
    target.title_underline = null;

    // Removing the listeners leaves the views with no references to the activity.
    titleClickView.setOnClickListener(null);
    titleClickView = null;
    backClickView.setOnClickListener(null);
    backClickView = null;
    rightTextClickView.setOnClickListener(null);
    rightTextClickView = null;
    moreClickView.setOnClickListener(null);
    moreClickView = null;
  }
}
