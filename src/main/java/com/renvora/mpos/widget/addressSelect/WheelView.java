/*
 * Lays the texts out as fixed-height rows in a vertical column inside the scroll view. An empty
 * row goes before and after them so the first and last texts can sit in the middle of the three
 * visible rows. Scrolling by selectedIndex rows puts that text in the middle. A tap on a row, or
 * letting go after a drag, selects a row: it colours that row black and the others grey, scrolls
 * there smoothly and calls the listener. setItems resets the selection to the first text.
 */
package com.renvora.mpos.widget.addressSelect;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling wheel of texts: the one in the middle row is the selected one. The wheel snaps to a
 * row when the user lets go, and reports the selection to its listener.
 */
public class WheelView extends ScrollView {
    /**
     * Rows shown: the selected one with one above and one below.
     */
    private static final int VISIBLE = 3;

    /**
     * A class with an empty default rather than an interface, so callers override only onSelected.
     */
    public static class OnWheelViewListener {
        public void onSelected(int selectedIndex, String item) {
        }
    }

    private final LinearLayout column;
    private final List<String> items = new ArrayList<>();
    /**
     * 40dp per row in pixels; row positions, scroll offsets and the wheel's height all use it.
     */
    private int itemHeight;
    /**
     * Index into items, not into column's children, which are offset by one for the top padding
     * row.
     */
    private int selectedIndex;
    private OnWheelViewListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
    }

    /**
     * New texts; the first one is selected (without telling the listener).
     */
    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        column.removeAllViews();
        // Padding rows at both ends; with one row above, text i sits in the middle row at scroll
        // offset i * itemHeight.
        column.addView(row(""));
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            TextView row = row(items.get(i));
            // index is copied to a final local so each row's click selects its own text.
            row.setOnClickListener(v -> setSeletion(index));
            column.addView(row);
        }
        column.addView(row(""));
        selectedIndex = 0;
        highlight();
        // scrollTo jumps at once, so the wheel shows the first text without animation.
        scrollTo(0, 0);
    }

    private TextView row(String text) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setSingleLine(true);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        return row;
    }

    /**
     * Selects the row and tells the listener; an index outside the texts is ignored.
     */
    public void setSeletion(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        selectedIndex = index;
        highlight();
        // Posted so the scroll runs after layout of any new rows; e.g. index 2 with 120 px rows
        // scrolls to 240 px.
        post(() -> smoothScrollTo(0, selectedIndex * itemHeight));
        if (listener != null) {
            listener.onSelected(selectedIndex, items.get(selectedIndex));
        }
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    private void highlight() {
        // Skips the two padding rows; child i shows text i - 1.
        for (int i = 1; i < column.getChildCount() - 1; i++) {
            ((TextView) column.getChildAt(i)).setTextColor(i - 1 == selectedIndex ? Color.BLACK : Color.GRAY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to three rows whatever the parent asks, so exactly one row shows above
        // and one below the middle.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * VISIBLE, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP && !items.isEmpty()) {
            // Rounds the scroll to the nearest row, e.g. 190 px with 120 px rows gives 1.58, index
            // 2; the clamp keeps overscroll within the texts.
            int index = Math.round(getScrollY() / (float) itemHeight);
            setSeletion(Math.max(0, Math.min(items.size() - 1, index)));
        }
        return handled;
    }
}
