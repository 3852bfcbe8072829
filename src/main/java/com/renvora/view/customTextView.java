package com.renvora.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that also remembers whether its screen means it to be shown.
 */
public class customTextView extends TextView {

	private boolean visiabled;

	public customTextView(Context context) {
		super(context);
	}

	public customTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isVisiabled() {
		return visiabled;
	}

	public void setIsVisiabled(boolean visiabled) {
		this.visiabled = visiabled;
	}
}
