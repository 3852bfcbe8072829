/*
 * Reuses the base builder's layout but wraps the message view in a ScrollView, so a long message
 * scrolls inside the dialog.
 */
package com.renvora.view;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

/**
 * A notice dialog for long texts: the message scrolls.
 */
public class CustomDialogNotiMoreMsg extends CustomDialog {

	public CustomDialogNotiMoreMsg(Context context) {
		super(context);
	}

	public static class Builder extends CustomDialog.Builder {

		public Builder(Context context) {
			super(context);
		}

		@Override
		public CustomDialogNotiMoreMsg create() {
			CustomDialogNotiMoreMsg dialog = new CustomDialogNotiMoreMsg(context);
			// Overridden only so that the dialog has this subclass's type. The overridden body()
			// supplies the scrolling view.
			setUp(dialog, body());
			return dialog;
		}

		@Override
		protected View body() {
			ScrollView scroll = new ScrollView(context);
			// super.body() builds the same message TextView, which becomes the single child a
			// ScrollView accepts.
			scroll.addView(super.body());
			return scroll;
		}
	}
}
