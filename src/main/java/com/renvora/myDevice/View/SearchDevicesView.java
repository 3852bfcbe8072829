package com.renvora.myDevice.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The radar of the reader search: rings around the centre and a beam that turns while the view
 * is shown. As a ViewGroup it draws only once setWillNotDraw(false) is called.
 */
public class SearchDevicesView extends FrameLayout {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int angle;

	public SearchDevicesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(3);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.rgb(0x03, 0x90, 0xFF));
		for (int i = 1; i <= 3; i++) {
			canvas.drawCircle(cx, cy, radius * i / 3, paint);
		}
		double a = Math.toRadians(angle);
		canvas.drawLine(cx, cy, cx + (float) (radius * Math.cos(a)), cy + (float) (radius * Math.sin(a)), paint);
		angle = (angle + 6) % 360;
		postInvalidateDelayed(50);
	}
}
