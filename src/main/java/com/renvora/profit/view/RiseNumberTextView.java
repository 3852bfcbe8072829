/*
 * withNumber stores the target and whether to show two decimals or a whole number; setDuration and
 * setOnEndListener only store settings. Each call to start builds a new ValueAnimator from 0 to
 * the target. The animator writes every frame into the text and calls the end listener when it
 * ends.
 */
package com.renvora.profit.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Counts up from zero to the given number while it runs; a float shows two decimals, an int none.
 */
public class RiseNumberTextView extends TextView implements IRiseNumber {

	/** Told when the count has reached the number. */
	public interface EndListener {
		void onEndFinish();
	}

	private float number;
	private boolean decimals;
	/**
	 * One second unless setDuration changes it.
	 */
	private long duration = 1000;
	private EndListener endListener;

	public RiseNumberTextView(Context context) {
		super(context);
	}

	public RiseNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void withNumber(float number) {
		this.number = number;
		decimals = true;
	}

	@Override
	public void withNumber(int number) {
		this.number = number;
		decimals = false;
	}

	@Override
	public void setDuration(long duration) {
		this.duration = duration;
	}

	@Override
	public void setOnEndListener(EndListener callback) {
		endListener = callback;
	}

	@Override
	public void start() {
		// Counting always starts at 0, so a negative number counts down and 0 shows only "0" or
		// "0.00".
		ValueAnimator animator = ValueAnimator.ofFloat(0, number);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				// Whole-number mode rounds each frame; 41.6, for example, shows as 42.
				setText(decimals ? String.format("%.2f", value) : String.valueOf(Math.round(value)));
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The listener is optional; without one the count simply stops at the number.
				if (endListener != null) {
					endListener.onEndFinish();
				}
			}
		});
		animator.start();
	}
}
