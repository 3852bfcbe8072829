/*
 * Custom view that records finger strokes as a drawing. Touch events build a Path that onDraw
 * shows live; when the finger lifts, the Path is painted into an off-screen bitmap that keeps all
 * finished strokes. The bitmap is created on the first onDraw, when the view's size is known, and
 * clear recreates it empty. isModify turns true on the first finger movement, so a bare tap does
 * not count as a change.
 */
package com.renvora.businessdeal;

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
	public Paint paint = null;
	private boolean isInit = false;
	private Path path;
	public boolean isModify = false;//判断画面是否有修改过
	
	public DrawView(Context context, AttributeSet attrs) {
		super(context,attrs);//注意，要使自定义类支持在layout中使用，这里必须提供该构造函数
	}

	Bitmap cacheBitmap = null; 
    Canvas cacheCanvas = null;
    
	/**
	 * Reallocating the bitmap discards all earlier strokes; the paint is rebuilt as well, with
	 * 5-pixel black strokes.
	 */
	private void init(int width, int height){
		cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas();
        path = new Path();
        cacheCanvas.setBitmap(cacheBitmap);
		paint = new Paint(Paint.DITHER_FLAG);//获取画笔
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);//画笔的粗细
	}
	
	float preX,preY;
	// 监听触屏事件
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
			// Uses the previous point as the control point, which smooths the line through the
			// touch samples.
			path.quadTo(preX, preY, x, y);
			preX = x;
			preY = y;
			if(!isModify){
				isModify = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// The finished stroke is copied into the bitmap and the path is reset, so onDraw
			// overlays only the stroke in progress.
			cacheCanvas.drawPath(path, paint);
			
			path.reset();
			break;
		}
		invalidate();
		return true;
	}

	// 绘画界面
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Deferred to the first draw because the view has no width or height yet during
		// construction.
		if(!isInit){
			init(this.getWidth(), this.getHeight());
			isInit = true;
		}
		Paint  bmpPaint = new Paint();
		canvas.drawBitmap(cacheBitmap, 0, 0, bmpPaint);
		canvas.drawPath(path, paint);
	}

	
	public void clear(){
		init(this.getWidth(), this.getHeight());
		invalidate();
		isModify = false;
	}
}
