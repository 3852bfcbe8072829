/*
 * Records finger strokes as a black signature. Touch events build a Path, which onDraw shows live
 * over an off-screen bitmap, and lifting the finger burns the path into that bitmap. The bitmap,
 * its canvas and the paint are created on the first draw at the view's size, and clear() rebuilds
 * them to erase everything.
 */
package com.renvora.mpos.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** 
 * @Description 签名手写板(Canvas)
 */

 public class DrawView extends View {

	public Paint paint = null;
	private boolean isInit = false;
	/**
	 * Set true on the first move so callers can tell that a stroke was drawn; clear() resets it to
	 * false.
	 */
	public boolean isModify = false;
	Bitmap cacheBitmap = null;
	Canvas cacheCanvas = null;
	private Path path;
	float preX;
	float preY;
	public DrawView(Context context, AttributeSet set) {
		super(context, set);
	}

	private void init(int w, int h) {
		cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		cacheCanvas = new Canvas();
		path = new Path();
		cacheCanvas.setBitmap(cacheBitmap);
		paint = new Paint(Paint.DITHER_FLAG);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            path.moveTo(x, y);
            preX = x;
            preY = y;
            break;
        case MotionEvent.ACTION_MOVE:
        	// Draws a curve with the previous point as control point, ending at the current point.
        	path.quadTo(preX, preY, x, y);
            preX = x;
            preY = y;
            if (!isModify) {
    			isModify = true;
    		}
            break;
        case MotionEvent.ACTION_UP:
            // Commits the finished stroke to the bitmap so the path can be emptied for the next
            // stroke.
            cacheCanvas.drawPath(path, paint);
            path.reset();
            break;
        }
        invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The view's size is only known after layout, so the cache is created here on the first
		// draw.
		if (!isInit) {
			init(getWidth(), getHeight());
			isInit = true;
		}

		Paint bmpPaint = new Paint();
		canvas.drawBitmap(cacheBitmap, 0, 0, bmpPaint);
		canvas.drawPath(path, paint);
	}

	public void clear() {
		init(getWidth(), getHeight());
		invalidate();
		isModify = false;
	}

}
