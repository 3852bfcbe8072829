package com.elrinex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DrawView extends View {

	/**
	 * 画笔
	 */
	public Paint paint = null;
	private boolean isInit = false;

	/**
	 * Turns true on the first move event, so a tap without movement leaves it false; clear sets it
	 * back to false.
	 */
	public boolean isModify = false;

	private Path path;

	Bitmap cacheBitmap = null;
	Canvas cacheCanvas = null;

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 初始化
	 * 
	 * @param width
	 *            所获取视图控件的宽
	 * @param height
	 *            所获取视图控件的高
	 */
	private void init(int width, int height) {
		// 新建Bitmap 作为背景
		cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		cacheCanvas = new Canvas();

		path = new Path();

		cacheCanvas.setBitmap(cacheBitmap);

		// 新建画笔
		paint = new Paint(Paint.DITHER_FLAG);

		paint.setColor(Color.BLACK);

		paint.setStyle(Paint.Style.STROKE);

		paint.setStrokeWidth(5f);
	}

	float preX;
	float preY;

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
				// Uses the previous touch point as the control point and the new point as the end,
				// joining consecutive touch samples into one stroke.
				path.quadTo(preX, preY, x, y);
				preX = x;
				preY = y;
				if (!isModify)
					isModify = true;
				break;
			case MotionEvent.ACTION_UP:
				cacheCanvas.drawPath(path, paint);
				path.reset();
				break;
		}
		invalidate();
		return true;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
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
