/*
 * Replaces the message with a numeric input field and presets a title. The field has id
 * R.id.dialog_bankcard_ed, so a button listener can find it through the dialog it receives.
 */
package com.renvora.view;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.renvora.mpos.R;

/**
 * A dialog asking for a bank card number, typed into the field R.id.dialog_bankcard_ed.
 */
public class CustomEditTextDialog extends CustomDialog {

	public CustomEditTextDialog(Context context) {
		super(context);
	}

	public static class Builder extends CustomDialog.Builder {

		public Builder(Context context) {
			super(context);
			// The preset title is stored in the builder when it is constructed. A later setTitle
			// call replaces it.
			setTitle("请输入新的结算卡号");
		}

		@Override
		public Builder setPositiveButton(String text, OnClickListener listener) {
			// This override, like the negative one, only narrows the return type, so chained calls
			// keep this Builder type.
			super.setPositiveButton(text, listener);
			return this;
		}

		@Override
		public Builder setNegativeButton(String text, OnClickListener listener) {
			super.setNegativeButton(text, listener);
			return this;
		}

		@Override
		public CustomEditTextDialog create() {
			CustomEditTextDialog dialog = new CustomEditTextDialog(context);
			setUp(dialog, body());
			return dialog;
		}

		@Override
		protected View body() {
			EditText card = new EditText(context);
			card.setId(R.id.dialog_bankcard_ed);
			// Shows a numeric keyboard. Any text given through setMessage is not shown, because
			// this body never reads the message.
			card.setInputType(InputType.TYPE_CLASS_NUMBER);
			card.setHint("结算卡号");
			return card;
		}
	}
}
