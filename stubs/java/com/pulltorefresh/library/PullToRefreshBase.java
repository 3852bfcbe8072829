// Stand-in for the pull-to-refresh library's base view (not served by any registry; a plain stand-in): a vertical LinearLayout with a
// label line above the refreshable view. A drag down of 48dp with the view at its top, or with Mode.BOTH a drag up at its bottom, or
// setRefreshing(), calls the refresh listener; onRefreshComplete() ends the refresh.
package com.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    public interface LoadingLayoutProxy {
        void setLastUpdatedLabel(CharSequence label);
    }

    private final TextView labelView;
    private final T refreshableView;
    private Mode mode;
    private OnRefreshListener2<T> refreshListener;
    private boolean refreshing;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        labelView = new TextView(context);
        labelView.setVisibility(GONE);
        addView(labelView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its first content at the top. */
    protected abstract boolean isAtTop();

    /** Whether the refreshable view shows its last content at the bottom. */
    protected abstract boolean isAtBottom();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        refreshListener = listener;
    }

    public LoadingLayoutProxy getLoadingLayoutProxy() {
        return new LoadingLayoutProxy() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                labelView.setText(label);
            }
        };
    }

    /** Starts a pull-down refresh, as a drag down would. */
    public void setRefreshing() {
        startRefresh(true);
    }

    public void onRefreshComplete() {
        refreshing = false;
        labelView.setVisibility(GONE);
    }

    private void startRefresh(boolean pullDown) {
        if (refreshing) {
            return;
        }
        refreshing = true;
        labelView.setVisibility(VISIBLE);
        if (refreshListener != null) {
            if (pullDown) {
                refreshListener.onPullDownToRefresh(this);
            } else {
                refreshListener.onPullUpToRefresh(this);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float pull = event.getY() - downY;
            float distance = 48 * getResources().getDisplayMetrics().density;
            if (pull >= distance && isAtTop()) {
                startRefresh(true);
            } else if (-pull >= distance && mode == Mode.BOTH && isAtBottom()) {
                startRefresh(false);
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
