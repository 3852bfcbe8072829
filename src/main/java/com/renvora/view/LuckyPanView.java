package com.renvora.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.renvora.bean.LuckyGiftBean;

import java.util.List;

/**
 * The lucky wheel: one sector per gift under a pointer at the top. luckyStart spins it; luckyEnd
 * slows it down until the chosen gift stops under the pointer.
 */
public class LuckyPanView extends View {

	/** Two alternating sector colours, and a third for the last of an odd number of sectors. */
	private static final int[] SECTOR_COLOURS = { 0xFFFFE082, 0xFFFFB74D, 0xFFAED581 };

	private final List<LuckyGiftBean> gifts;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	/** Where the first sector starts, in degrees clockwise from three o'clock. */
	private float angle;
	private int target;
	private boolean start;
	private boolean shouldEnd;
	private ValueAnimator animator;

	public LuckyPanView(Context context, List<LuckyGiftBean> gifts) {
		super(context);
		this.gifts = gifts;
	}

	/** Spinning, from luckyStart until the wheel has come to rest. */
	public boolean isStart() {
		return start;
	}

	/** Slowing down towards the chosen gift. */
	public boolean isShouldEnd() {
		return shouldEnd;
	}

	/** Starts spinning; the wheel will stop on the gift at that index. */
	public void luckyStart(int index) {
		target = index;
		start = true;
		shouldEnd = false;
		spin(ValueAnimator.ofFloat(0, 360), 600, new LinearInterpolator(), ValueAnimator.INFINITE, angle);
	}

	/** Slows the wheel down so that the chosen gift comes to rest under the pointer. */
	public void luckyEnd() {
		if (!start || shouldEnd) {
			return;
		}
		shouldEnd = true;
		float sweep = 360f / gifts.size();
		float stop = 270 - (target + 0.5f) * sweep;
		float turn = ((stop - angle) % 360 + 360) % 360 + 720;
		spin(ValueAnimator.ofFloat(0, turn), 3000, new DecelerateInterpolator(), 0, angle);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				start = false;
				shouldEnd = false;
			}
		});
	}

	private void spin(ValueAnimator next, long duration, TimeInterpolator interpolator, int repeat,
			final float from) {
		if (animator != null) {
			animator.removeAllListeners();
			animator.cancel();
		}
		animator = next;
		animator.setDuration(duration);
		animator.setInterpolator(interpolator);
		animator.setRepeatCount(repeat);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				angle = (from + (Float) animation.getAnimatedValue()) % 360;
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wanted = (int) (300 * getResources().getDisplayMetrics().density);
		int size = Math.min(resolveSize(wanted, widthMeasureSpec), resolveSize(wanted, heightMeasureSpec));
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = Math.min(getWidth(), getHeight()) / 2f;
		if (r == 0 || gifts.isEmpty()) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float inner = r * 0.92f;
		oval.set(cx - inner, cy - inner, cx + inner, cy + inner);
		float sweep = 360f / gifts.size();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(r / 10);
		for (int i = 0; i < gifts.size(); i++) {
			paint.setColor(SECTOR_COLOURS[i > 0 && i == gifts.size() - 1 && i % 2 == 0 ? 2 : i % 2]);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawArc(oval, angle + i * sweep, sweep, true, paint);
			double mid = Math.toRadians(angle + (i + 0.5) * sweep);
			Bitmap picture = gifts.get(i).getGiftBitmap();
			if (picture != null) {
				float half = r / 10;
				float px = cx + (float) Math.cos(mid) * inner * 0.4f;
				float py = cy + (float) Math.sin(mid) * inner * 0.4f;
				canvas.drawBitmap(picture, null, new RectF(px - half, py - half, px + half, py + half), null);
			}
			paint.setColor(Color.rgb(0x4E, 0x34, 0x2E));
			canvas.drawText(gifts.get(i).getGiftName(), cx + (float) Math.cos(mid) * inner * 0.68f,
					cy + (float) Math.sin(mid) * inner * 0.68f + paint.getTextSize() / 3, paint);
		}
		paint.setColor(Color.rgb(0xC6, 0x28, 0x28));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(r * 0.04f);
		canvas.drawCircle(cx, cy, inner, paint);
		paint.setStyle(Paint.Style.FILL);
		Path pointer = new Path();
		pointer.moveTo(cx - r * 0.08f, cy - r);
		pointer.lineTo(cx + r * 0.08f, cy - r);
		pointer.lineTo(cx, cy - r * 0.8f);
		pointer.close();
		canvas.drawPath(pointer, paint);
	}
}
