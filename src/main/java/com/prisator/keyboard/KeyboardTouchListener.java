/*
 * When a finger lifts, asks KeyboardUtil to show its keyboard for the touched view, using the
 * given type and scroll value. It returns false, so the view still handles the touch itself.
 */
package com.prisator.keyboard;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class KeyboardTouchListener implements View.OnTouchListener {
	private KeyboardUtil keyboardUtil;
	private int keyboardType = KeyboardUtil.INPUTTYPE_NUM;//键盘类型
	private int scrollTo = -1;

	public KeyboardTouchListener(KeyboardUtil kb, int type, int scrollTo) {

		keyboardUtil = kb;
		keyboardType = type;
		this.scrollTo = scrollTo;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() ==MotionEvent.ACTION_UP) {
			// The cast means this listener must only be attached to EditText views.
			keyboardUtil.showKeyBoardLayout((EditText)v, keyboardType, scrollTo);
		}
		return false;
	}

}
