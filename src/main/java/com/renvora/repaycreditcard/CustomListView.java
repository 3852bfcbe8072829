/*
 * A ListView that keeps only the two standard constructors and changes none of its behaviour.
 */
package com.renvora.repaycreditcard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the repayment screens.
 */
public class CustomListView extends ListView {

	public CustomListView(Context context) {
		super(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
