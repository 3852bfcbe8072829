/*
 * Touch events build an ordered list of distinct Cells by hit-testing each sampled point against
 * the nine dot centres. onDraw renders the dots, the joined segments and a trailing line to the
 * finger. Pattern lists handed to the listener are copies. After a wrong attempt, callers pause
 * input with disableInput, then resume it with clearPattern and enableInput.
 */
package com.renvora.gestureLock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots that the user joins with one stroke. Each dot the finger passes is added
 * once; lifting the finger reports the pattern. Wrong mode draws the pattern in red.
 */
public class LockPatternView extends View {

	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	/** One dot of the grid; there is one instance per dot, so cells compare by identity. */
	public static class Cell {
		private static final Cell[][] CELLS = new Cell[3][3];

		static {
			for (int row = 0; row < 3; row++) {
				for (int column = 0; column < 3; column++) {
					CELLS[row][column] = new Cell(row, column);
				}
			}
		}

		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		/**
		 * Row and column must each be 0 to 2; other values index outside the table and throw.
		 */
		public static Cell of(int row, int column) {
			return CELLS[row][column];
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		@Override
		public String toString() {
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	private final List<Cell> pattern = new ArrayList<Cell>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnPatternListener listener;
	private DisplayMode displayMode = DisplayMode.Correct;
	private boolean inputEnabled = true;
	private float touchX = -1, touchY = -1;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
		invalidate();
	}

	public void clearPattern() {
		pattern.clear();
		displayMode = DisplayMode.Correct;
		touchX = touchY = -1;
		invalidate();
		if (listener != null) {
			listener.onPatternCleared();
		}
	}

	public void enableInput() {
		inputEnabled = true;
	}

	public void disableInput() {
		inputEnabled = false;
	}

	private float cellSize() {
		// The grid is a square on the smaller side, so on a 900x1200 view each cell is 300 px.
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int column) {
		// Centres the square in the view. On that 900x1200 view, column 0's centre is at x 150 and
		// row 0's at y (1200-900)/2 + 150 = 300.
		return (getWidth() - 3 * cellSize()) / 2 + (column + 0.5f) * cellSize();
	}

	private float centerY(int row) {
		return (getHeight() - 3 * cellSize()) / 2 + (row + 0.5f) * cellSize();
	}

	/** The dot within a third of a cell's size of the point, or null. */
	private Cell hit(float x, float y) {
		// The hit radius is a third of a cell, 100 px in that example, which leaves gaps between
		// dots where a stroke adds nothing.
		float radius = cellSize() / 3;
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				if (Math.hypot(x - centerX(column), y - centerY(row)) <= radius) {
					return Cell.of(row, column);
				}
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While input is disabled the view declines the gesture, so no stroke is tracked until
		// enableInput is called.
		if (!inputEnabled || !isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A new stroke discards the previous pattern and any Wrong colouring without
				// calling onPatternCleared.
				pattern.clear();
				displayMode = DisplayMode.Correct;
				if (listener != null) {
					listener.onPatternStart();
				}
				addHit(event.getX(), event.getY());
				return true;
			case MotionEvent.ACTION_MOVE:
				// Batched historical points are hit-tested too, so a fast swipe that passes a dot
				// between frames still adds it.
				for (int i = 0; i < event.getHistorySize(); i++) {
					addHit(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				addHit(event.getX(), event.getY());
				return true;
			case MotionEvent.ACTION_UP:
				addHit(event.getX(), event.getY());
				touchX = touchY = -1;
				invalidate();
				// A stroke that touched no dot reports nothing, and the view does not clear it.
				if (!pattern.isEmpty() && listener != null) {
					listener.onPatternDetected(new ArrayList<Cell>(pattern));
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				clearPattern();
				return true;
			default:
				return false;
		}
	}

	private void addHit(float x, float y) {
		touchX = x;
		touchY = y;
		Cell cell = hit(x, y);
		// contains keeps each dot once, so crossing a dot a second time neither adds it nor
		// notifies the listener.
		if (cell != null && !pattern.contains(cell)) {
			pattern.add(cell);
			if (listener != null) {
				listener.onPatternCellAdded(new ArrayList<Cell>(pattern));
			}
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = displayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x1E, 0x88, 0xE5);
		// Dots have a radius of a tenth of a cell, 30 px for 300 px cells, and selected dots are
		// 1.6 times that. Lines are half the radius wide.
		float dot = cellSize() / 10;
		paint.setStrokeWidth(dot / 2);
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				paint.setColor(pattern.contains(Cell.of(row, column)) ? color : Color.GRAY);
				canvas.drawCircle(centerX(column), centerY(row), pattern.contains(Cell.of(row, column)) ? dot * 1.6f : dot, paint);
			}
		}
		paint.setColor(color);
		for (int i = 1; i < pattern.size(); i++) {
			Cell a = pattern.get(i - 1);
			Cell b = pattern.get(i);
			canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), paint);
		}
		// The trailing line follows the finger only during a stroke, because ACTION_UP and
		// clearPattern reset touchX to -1.
		if (!pattern.isEmpty() && touchX >= 0) {
			Cell last = pattern.get(pattern.size() - 1);
			canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, paint);
		}
	}
}
