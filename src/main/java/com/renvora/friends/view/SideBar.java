/*
 * Draws each letter centred in an equal horizontal band of the view's height, and maps a touch's y
 * position back to the band under it. setLetterArray redraws the view. The listener fires on down
 * and move events but not on lift.
 */
package com.renvora.friends.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter index beside the friends list: the letters in use, top to bottom; touching one
 * reports it to the listener.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private String[] letters = new String[0];
	private OnTouchingLetterChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setLetterArray(String[] letters) {
		this.letters = letters;
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (letters.length == 0) {
			return;
		}
		// Each letter gets height divided by count. With 600 px and 24 letters a band is 25 px,
		// and subtracting half of ascent plus descent centres the text vertically in it.
		float cell = (float) getHeight() / letters.length;
		for (int i = 0; i < letters.length; i++) {
			canvas.drawText(letters[i], getWidth() / 2f, cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (letters.length == 0 || getHeight() == 0) {
			return false;
		}
		// This is the same banding in reverse: y 130 on that 600 px view gives 130/600*24 = 5.2,
		// so index 5. A y at or below the bottom edge gives an index of at least length and is
		// ignored.
		int i = (int) (event.getY() / getHeight() * letters.length);
		if (i >= 0 && i < letters.length && listener != null && event.getAction() != MotionEvent.ACTION_UP) {
			listener.onTouchingLetterChanged(letters[i]);
		}
		return true;
	}
}
