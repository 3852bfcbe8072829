/*
 * Lets the content be dragged past either end, even when it is shorter than the view. During touch
 * drags only, the vertical over-scroll allowance is raised to 60 dp, while flings keep the limit
 * ScrollView passes in.
 */
package com.renvora.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A scroll view that lets its content be pulled past either end and springs back.
 */
public class OverScrollView extends ScrollView {

	private static final int MAX_OVERSCROLL_DP = 60;

	public OverScrollView(Context context) {
		this(context, null);
	}

	public OverScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With OVER_SCROLL_ALWAYS, content that fits entirely in the view can still be pulled past
		// its ends.
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// Converts 60 dp to pixels, for example 180 px at density 3.0. The value is recomputed on
		// every call.
		int max = (int) (MAX_OVERSCROLL_DP * getResources().getDisplayMetrics().density);
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, isTouchEvent ? max : maxOverScrollY, isTouchEvent);
	}
}
