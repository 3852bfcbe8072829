/*
 * Dims everything outside a centred square with a translucent fill and outlines the square in
 * green. drawViewfinder() only asks for a redraw.
 */
package com.renvora.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Darkens the camera picture around a centred square in which the code is to be held.
 */
public final class ViewfinderView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void drawViewfinder() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// The side is three fifths of the shorter edge. On a 1080 × 1920 view, side is 648, left
		// is 216 and top is 636.
		int side = Math.min(w, h) * 3 / 5;
		int left = (w - side) / 2;
		int top = (h - side) / 2;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x60000000);
		// This band and the next three cover the top, the two sides and the bottom without
		// overlapping, so no area is darkened twice.
		canvas.drawRect(0, 0, w, top, paint);
		canvas.drawRect(0, top, left, top + side, paint);
		canvas.drawRect(left + side, top, w, top + side, paint);
		canvas.drawRect(0, top + side, w, h, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(Color.GREEN);
		// The outline is 4 px wide and traced around the square's edge.
		canvas.drawRect(left, top, left + side, top + side, paint);
	}
}
