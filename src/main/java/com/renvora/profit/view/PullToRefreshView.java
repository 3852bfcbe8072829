/*
 * After inflation the children are stacked vertically: a hidden header line, the wrapped content,
 * then a hidden footer line. onInterceptTouchEvent records where the finger went down. It claims
 * the gesture once the finger moves past the touch slop at an end the content can no longer scroll
 * past. onTouchEvent then shows the prompt and, on a long enough release, marks the view as
 * refreshing and calls the listener. While refreshing, every touch goes straight to the content
 * until the matching ...RefreshComplete call hides the line.
 */
package com.renvora.profit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps one scrolling view. Pulling it down past its top asks the header listener to reload,
 * pulling it up past its end asks the footer listener for more; each shows a line of text until
 * the screen reports the matching ...RefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	/**
	 * Which pull, if any, the current gesture has claimed.
	 */
	private static final int NONE = 0, HEADER = 1, FOOTER = 2;

	private final TextView header;
	private final TextView footer;
	private final int touchSlop;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	/**
	 * Shown under the header prompt when it is not empty; only onHeaderRefreshComplete changes it,
	 * and null becomes "".
	 */
	private String lastUpdated = "";
	private float downY;
	private int pulling = NONE;
	/**
	 * Set when a release fires a listener and cleared by either ...RefreshComplete; while it is
	 * set, no new pull can start.
	 */
	private boolean refreshing;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = line(context);
		footer = line(context);
	}

	private static TextView line(Context context) {
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		// 12 dp of vertical padding turned into pixels; at density 2 that is 24 px above and
		// below.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		text.setPadding(0, pad, 0, pad);
		text.setVisibility(GONE);
		return text;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0) {
			LayoutParams content = (LayoutParams) getChildAt(0).getLayoutParams();
			// Height 0 with weight 1 lets the content take all the height the two text lines
			// leave.
			content.height = 0;
			content.weight = 1;
		}
		// Inserting the header at index 0 gives the order header, content, footer, which content()
		// relies on.
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	public void onHeaderRefreshComplete(String lastUpdated) {
		this.lastUpdated = lastUpdated == null ? "" : lastUpdated;
		refreshing = false;
		header.setVisibility(GONE);
	}

	public void onFooterRefreshComplete() {
		refreshing = false;
		footer.setVisibility(GONE);
	}

	private View content() {
		// With no inflated child there are only the two lines, so there is no content and pulls
		// are ignored.
		return getChildCount() > 2 ? getChildAt(1) : null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View content = content();
		if (refreshing || content == null) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulling = NONE;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = ev.getY() - downY;
			// A header pull needs a downward move past the slop, a header listener, and content
			// that is already at its top.
			if (dy > touchSlop && headerListener != null && !content.canScrollVertically(-1)) {
				pulling = HEADER;
			} else if (dy < -touchSlop && footerListener != null && !content.canScrollVertically(1)) {
				pulling = FOOTER;
			}
		}
		// Returning true takes the rest of the gesture away from the content.
		return pulling != NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (pulling == NONE) {
			return super.onTouchEvent(event);
		}
		// A release counts only beyond six touch slops from where the finger went down, in either
		// direction; with a slop of 8 px that means more than 48 px.
		boolean far = Math.abs(event.getY() - downY) > 6 * touchSlop;
		TextView line = pulling == HEADER ? header : footer;
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				line.setVisibility(VISIBLE);
				// Because + binds tighter than ?:, the last-updated line is added only to the pull
				// prompt, never to the release prompt.
				line.setText(far ? "松开刷新" : (pulling == HEADER ? "下拉刷新" : "上拉加载更多")
						+ (pulling == HEADER && lastUpdated.length() > 0 ? "\n最近更新：" + lastUpdated : ""));
				return true;
			case MotionEvent.ACTION_UP:
				if (far) {
					// Set before the listener runs, so a listener that calls ...RefreshComplete
					// straight away clears it again and hides the line.
					refreshing = true;
					line.setText("正在加载…");
					if (pulling == HEADER) {
						headerListener.onHeaderRefresh(this);
					} else {
						footerListener.onFooterRefresh(this);
					}
				} else {
					// A short pull just hides the line; no listener is called.
					line.setVisibility(GONE);
				}
				pulling = NONE;
				return true;
			case MotionEvent.ACTION_CANCEL:
				line.setVisibility(GONE);
				pulling = NONE;
				return true;
			default:
				// Any other action is consumed while a pull is in progress.
				return true;
		}
	}
}
