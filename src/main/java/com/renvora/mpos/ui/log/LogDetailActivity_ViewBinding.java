/*
 * Connects LogDetailActivity's view fields and its share click to the views of a layout, and
 * undoes this on unbind. The one-argument constructor searches the window's decor view. Each
 * lookup uses a required-view helper, and the string passed with it names the field for the error
 * message when a view is missing. The title-right view is kept so that unbind can remove its
 * listener, and its clicks pass through a debouncing listener before share is called.
 */
package com.renvora.mpos.ui.log;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvora.mpos.R;

public class LogDetailActivity_ViewBinding implements Unbinder {

    private LogDetailActivity target;

    private View titleRightView;

    public LogDetailActivity_ViewBinding(LogDetailActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public LogDetailActivity_ViewBinding(LogDetailActivity target, View source) {
        this.target = target;

        target.tv_log_detail = Utils.findRequiredViewAsType(source, R.id.tv_log_detail, "field 'tv_log_detail'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.tv_title_right, "field 'tv_title_right' and method 'share'");
        target.tv_title_right = Utils.castView(view, R.id.tv_title_right, "field 'tv_title_right'", TextView.class);
        titleRightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.share();
            }
        });
        target.scrollview = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollview'", ScrollView.class);

    }

    @Override
    public void unbind() {
        LogDetailActivity target = this.target;
        // The first call nulls target, so a second unbind fails this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_log_detail = null;
        target.tv_title_right = null;
        target.scrollview = null;

        // Removing the listener drops the reference that the anonymous listener holds to the
        // activity.
        titleRightView.setOnClickListener(null);
        titleRightView = null;
    }
}
