/*
 * A text field that shows the app's own number keyboard whenever it is touched, and logs focus
 * changes.
 */
package com.renvora.businessdeal.numberkeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class NumberKeyboardEditText extends EditText implements
		android.view.View.OnFocusChangeListener {

	private KeyboardNumber keyboardNumber;

	public NumberKeyboardEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A fresh KeyboardNumber is built on every touch, and super is not called, so the
		// EditText's own touch handling does not run.
		requestFocus();
		
		keyboardNumber = new KeyboardNumber(this.getRootView(),
				this.getContext(), this);
		keyboardNumber.showKeyboard();
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		Log.e("onFocusChange", "" + hasFocus);
	}
}
