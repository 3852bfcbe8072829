/*
 * The wheel's state is currentItem plus a pixel offset, and turn() is the only method that moves
 * them both. It is fed drag distances from the GestureDetector and scroller deltas from
 * computeScroll. Once the finger is up and the scroller is idle, settle() animates the offset back
 * to zero. A second settle then ends the scroll and tells the listeners. onDraw lays seven adapter
 * views around the current item in rows a fifth of the view's height and draws the lines of the
 * middle band.
 */
package com.renvora.repaycreditcard.wheelView;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.renvora.repaycreditcard.wheelView.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of the adapter's items with the current one in the middle band. Dragging or
 * flinging turns it; when it stops it settles on the nearest item and tells the scrolling
 * listeners. A cyclic wheel runs on past its ends.
 */
public class WheelView extends View {

	/**
	 * Row height is the view height divided by this; a 250 px wheel has 50 px rows.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private boolean cyclic;
	/** How far (px) the wheel is turned past currentItem; positive towards the later items. */
	private int offset;
	private boolean scrolling;
	private boolean touching;
	private int lastScrollY;
	private final Scroller scroller;
	private final GestureDetector detector;
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	/**
	 * Five visible rows plus one on each side, so rows half scrolled in at the edges are drawn
	 * too; each slot keeps its last view to hand back to the adapter.
	 */
	private final View[] cache = new View[VISIBLE_ITEMS + 2];
	private final Paint bandPaint = new Paint();
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// A data change only redraws; currentItem is not clamped to the new count.
			invalidate();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		bandPaint.setColor(Color.LTGRAY);
		bandPaint.setStrokeWidth(2);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any fling or settle animation, so the finger takes over from
				// the current position.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the previous y minus the current one, so dragging upwards gives a
				// positive dy and turns towards later items.
				turn((int) distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				// Both the fling and startScroll begin at 0, and computeScroll passes the change
				// since lastScrollY to turn, so lastScrollY must be reset before each.
				lastScrollY = 0;
				int span = itemHeight() * itemsCount();
				// The velocity is negated to match turn's sign, and the fling is limited to the
				// height of the whole list each way; 10 items of 50 px allow ±500 px.
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -span, span);
				invalidate();
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(observer);
		}
		viewAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// The cached views were built by the old adapter.
		java.util.Arrays.fill(cache, null);
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Makes the item current; animated, the wheel turns to it and the scrolling listeners hear of it. */
	public void setCurrentItem(int index, boolean animated) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		// A cyclic wheel wraps the index (count 10, index -3 gives 7); a plain wheel clamps it to
		// the list.
		index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(count - 1, index));
		if (index == currentItem && offset == 0) {
			return;
		}
		if (animated && itemHeight() > 0) {
			startScrolling();
			lastScrollY = 0;
			// currentItem is left alone here; the scroller covers the distance and computeScroll
			// applies it through turn. From item 2 with offset 10 to item 5 with 50 px rows, that
			// is 3*50 - 10 = 140 px. Before layout, when the row height is 0, the item is set
			// directly.
			scroller.startScroll(0, 0, 0, (index - currentItem) * itemHeight() - offset, 400);
		} else {
			currentItem = index;
			offset = 0;
		}
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int itemHeight() {
		return getHeight() / VISIBLE_ITEMS;
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
		}
	}

	/** Turns the wheel by dy px, moving the current item along; a plain wheel stops at its ends. */
	private void turn(int dy) {
		int h = itemHeight();
		int count = itemsCount();
		if (h == 0 || count == 0) {
			return;
		}
		offset += dy;
		// Integer division truncates towards zero, so the offset keeps its sign and stays within
		// one row. With 50 px rows, 120 gives 2 steps and offset 20, and -70 gives -1 step and
		// offset -20.
		int steps = offset / h;
		int target = currentItem + steps;
		if (cyclic) {
			currentItem = (target % count + count) % count;
			offset -= steps * h;
		} else if (target < 0 || target >= count) {
			// A plain wheel pushed past an end is held on the end item with no offset, and any
			// fling is stopped.
			currentItem = target < 0 ? 0 : count - 1;
			offset = 0;
			scroller.forceFinished(true);
		} else {
			currentItem = target;
			offset -= steps * h;
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return true;
		}
		int action = event.getActionMasked();
		// Only down and move count as touching; up or cancel lets the wheel settle.
		touching = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
		detector.onTouchEvent(event);
		// If this event started no fling, the wheel settles at once; a fling leaves the scroller
		// running, and computeScroll settles it when the fling ends.
		if (!touching && scroller.isFinished()) {
			settle();
		}
		return true;
	}

	/** Turns to the nearest whole item, or ends the scroll when it is on one. */
	private void settle() {
		int h = itemHeight();
		if (offset != 0 && h > 0) {
			// Past half a row the wheel finishes into the neighbouring item, otherwise it goes
			// back. With 50 px rows, offset 30 moves 20 px more and turn steps to the next item;
			// offset -30 moves -20; offset 10 moves -10.
			int to = Math.abs(offset) > h / 2 ? (offset > 0 ? h - offset : -h - offset) : -offset;
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, to, 200);
			invalidate();
		} else if (scrolling) {
			offset = 0;
			scrolling = false;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			// Scroller positions count from 0, so only the change since the last frame is passed
			// to turn.
			turn(y - lastScrollY);
			lastScrollY = y;
			if (scroller.isFinished() && !touching) {
				settle();
			} else {
				postInvalidate();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = itemHeight();
		int count = itemsCount();
		if (h == 0 || count == 0) {
			return;
		}
		int middle = getHeight() / 2;
		int half = cache.length / 2;
		for (int slot = 0; slot < cache.length; slot++) {
			// With half = 3, slot 3 holds the current item and slot 0 the item three before it.
			int index = currentItem + slot - half;
			if (cyclic) {
				index = (index % count + count) % count;
			}
			View view = index >= 0 && index < count ? viewAdapter.getItem(index, cache[slot], null)
					: viewAdapter.getEmptyItem(cache[slot], null);
			cache[slot] = view;
			if (view == null) {
				continue;
			}
			view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			view.layout(0, 0, getWidth(), h);
			canvas.save();
			// The row is centred on the middle, moved by its distance from slot 3 and pulled back
			// by the offset. In a 250 px wheel with offset 0, slot 3 starts at y 100 and slot 0 at
			// -50, out of sight.
			canvas.translate(0, middle - h / 2 + (slot - half) * h - offset);
			view.draw(canvas);
			canvas.restore();
		}
		// The two lines mark the top and bottom of the middle row.
		canvas.drawLine(0, middle - h / 2, getWidth(), middle - h / 2, bandPaint);
		canvas.drawLine(0, middle + h / 2, getWidth(), middle + h / 2, bandPaint);
	}
}
