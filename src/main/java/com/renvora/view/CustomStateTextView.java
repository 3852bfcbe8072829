package com.renvora.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One mark of a progress row: type 0 draws a dot, type 1 a line through the middle, in the set
 * colour.
 */
public class CustomStateTextView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int type;

	public CustomStateTextView(Context context) {
		this(context, null);
	}

	public CustomStateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
	}

	public void setType(int type) {
		this.type = type;
		invalidate();
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (type == 0) {
			canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, paint);
		} else {
			paint.setStrokeWidth(Math.max(2f, h / 8f));
			canvas.drawLine(0, h / 2f, w, h / 2f, paint);
		}
	}
}
