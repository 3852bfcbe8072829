/*
 * Two-state toggle image: mState 0 (open) or 1 (closed) picks the drawable from IDS, and every
 * state change redraws it. Its own click listener flips the state, but a caller's
 * setOnClickListener replaces that listener.
 */
package com.renvora.repaycreditcard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.renvora.mpos.R;

public class SwitchImageView extends ImageView {

	public static final int STATE_OPEN = 0;
	public static final int STATE_CLOSE = 1;
	private int mState;
	/**
	 * Indexed by mState, so setmState accepts only 0 or 1.
	 */
	private final int[] IDS = { R.drawable.icon_open, R.drawable.icon_close };

	public SwitchImageView(Context context) {
		super(context);
		init();
	}

	public SwitchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwitchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setmState(int mState) {
		this.mState = mState;
		showStateImage();
	}

	public int getmState() {
		return mState;
	}

	private void init() {
		mState = STATE_OPEN;
		showStateImage();
		setClickable(true);

		this.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchState();
			}
		});
	}

	private void showStateImage() {
		setImageResource(IDS[mState]);
	}

	public void switchState() {
		mState = mState == STATE_OPEN ? STATE_CLOSE : STATE_OPEN;
		showStateImage();
	}

	public boolean isOpened() {
		return mState == STATE_OPEN;
	}
}
