// Stand-in for SwipeMenuListView (not served by any registry; a plain stand-in that draws no menu): a ListView that keeps its menu
// creator and listeners. smoothOpenMenu(position) builds that row's menu and reports the swipe; performMenuItemClick(position, index)
// clicks a button of that row's menu as a tap would.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

    public static final int DIRECTION_LEFT = 1;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnSwipeListener onSwipeListener;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.onSwipeListener = listener;
    }

    /** No menu is drawn, so the side it would slide from changes nothing. */
    public void setSwipeDirection(int direction) {
    }

    /** Opens the menu of the row at position; nothing happens without a menu creator. */
    public void smoothOpenMenu(int position) {
        if (menuCreator == null || position < 0 || position >= getCount()) {
            return;
        }
        if (onSwipeListener != null) {
            onSwipeListener.onSwipeStart(position);
        }
        if (onSwipeListener != null) {
            onSwipeListener.onSwipeEnd(position);
        }
    }

    /** Clicks button index of the menu of the row at position; false when there is no such button. */
    public boolean performMenuItemClick(int position, int index) {
        if (menuCreator == null || position < 0 || position >= getCount()) {
            return false;
        }
        SwipeMenu menu = new SwipeMenu(getContext());
        menuCreator.create(menu);
        if (index < 0 || index >= menu.getMenuItems().size()) {
            return false;
        }
        return onMenuItemClickListener != null && onMenuItemClickListener.onMenuItemClick(position, menu, index);
    }
}
