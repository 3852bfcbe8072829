/*
 * Assigns LogListActivity's RecyclerView field from a layout, searching the window's decor view
 * when no source view is given, and clears the field again on unbind. A second unbind throws
 * IllegalStateException because the target reference is dropped on the first call.
 */
package com.renvora.mpos.ui.log;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvora.mpos.R;

public class LogListActivity_ViewBinding implements Unbinder {

    private LogListActivity target;

    public LogListActivity_ViewBinding(LogListActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public LogListActivity_ViewBinding(LogListActivity target, View source) {
        this.target = target;

        target.rv_log_list = Utils.findRequiredViewAsType(source, R.id.rv_log_list, "field 'rv_log_list'", RecyclerView.class);

    }

    @Override
    public void unbind() {
        LogListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rv_log_list = null;

    }
}
