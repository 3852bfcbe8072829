/*
 * Builds the app's dialogs in code, with no layout file. The Builder collects the title, message,
 * button texts and listeners. create() makes the dialog, asks body() for the middle view, and
 * hands both to setUp(). setUp() stacks the optional title, the body and a button row in a
 * vertical layout, then sets it as the dialog's content. Subclass builders override body() and
 * create() to change the middle view and the dialog type while reusing setUp().
 */
package com.renvora.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's notice dialog: a title, a body and up to two buttons (negative left, positive right).
 * A button runs its listener and leaves closing the dialog to it; a button without a listener
 * closes the dialog.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
		// The title bar has to be removed here, before setUp() later calls setContentView. The
		// builder draws its own title view instead.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static class Builder {
		protected final Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private OnClickListener positiveListener;
		private OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(int titleId) {
			// Resolves the string resource through the builder's context, then stores it exactly
			// as the String overload does.
			return setTitle(context.getString(titleId));
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(context);
			// body() is a separate overridable call, so a subclass changes only the middle view.
			// It is built before setUp() assembles the layout around it.
			setUp(dialog, body());
			return dialog;
		}

		/** The view between the title and the buttons; the message by default. */
		protected View body() {
			TextView text = new TextView(context);
			text.setId(android.R.id.message);
			text.setText(message);
			text.setTextColor(Color.DKGRAY);
			text.setTextSize(15);
			return text;
		}

		protected void setUp(final Dialog dialog, View body) {
			// Converts 16 dp to pixels. With density 2.0, pad is 32 px and pad / 2 is 16 px.
			int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setBackgroundColor(Color.WHITE);
			root.setPadding(pad, pad, pad, pad / 2);
			// A null or empty title adds no title view, so the body sits at the top of the dialog.
			if (!TextUtils.isEmpty(title)) {
				TextView titleView = new TextView(context);
				titleView.setId(android.R.id.title);
				titleView.setText(title);
				titleView.setTextColor(Color.BLACK);
				titleView.setTextSize(18);
				titleView.setGravity(Gravity.CENTER);
				titleView.setPadding(0, 0, 0, pad / 2);
				root.addView(titleView);
			}
			root.addView(body);
			LinearLayout buttons = new LinearLayout(context);
			buttons.setGravity(Gravity.CENTER);
			buttons.setPadding(0, pad / 2, 0, 0);
			// The negative button is added before the positive one, so when both are set the
			// negative one sits on the left.
			addButton(dialog, buttons, android.R.id.button2, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			addButton(dialog, buttons, android.R.id.button1, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			root.addView(buttons);
			// The content is 85% of the screen width and as tall as it needs to be. On a 1080 px
			// wide screen it is 918 px wide.
			dialog.setContentView(root, new ViewGroup.LayoutParams(
					(int) (context.getResources().getDisplayMetrics().widthPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		private void addButton(final Dialog dialog, LinearLayout row, int id, String text,
				final OnClickListener listener, final int which) {
			// A null text means no button, and its listener is never used. An empty string still
			// makes a button.
			if (text == null) {
				return;
			}
			Button button = new Button(context);
			button.setId(id);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When a listener is set, the dialog stays open unless the listener dismisses
					// it. The listener receives BUTTON_NEGATIVE or BUTTON_POSITIVE as which.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
			// Width 0 with weight 1 splits the row equally between the buttons, and a single
			// button fills the whole row.
			row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
