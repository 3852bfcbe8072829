/*
 * Builds its layout in code: a vertical, centered, dark translucent box with a spinner. A white
 * text line with the id android.R.id.message is added only when the message is non-empty. The
 * window background is made transparent so that only the box shows. The factory method adds the
 * rule that touching outside does not close the dialog.
 */
package com.renvora.businessdeal;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The spinner shown while a request runs, with an optional message under it.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, String message) {
		super(context);
		// Must come before setContentView; Android rejects a window feature requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		// 16 dp converted to pixels; for example, density 2.0 gives 32 px.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		box.setPadding(pad, pad, pad, pad);
		// An alpha of 0xCC is 204 out of 255, about 80% opaque, on dark grey.
		box.setBackgroundColor(Color.argb(0xCC, 0x33, 0x33, 0x33));
		box.addView(new ProgressBar(context));
		if (!TextUtils.isEmpty(message)) {
			TextView text = new TextView(context);
			text.setId(android.R.id.message);
			text.setTextColor(Color.WHITE);
			text.setText(message);
			box.addView(text);
		}
		setContentView(box);
		// Without this, the default dialog frame would show around the box.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/** A dialog for a network request; touching outside does not close it. */
	public static CustomProgressDialog createNetworkCustomProgressDialog(Context context, String message) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, message);
		// Only outside touches are ignored; the dialog stays cancelable, so the back key still
		// closes it.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
