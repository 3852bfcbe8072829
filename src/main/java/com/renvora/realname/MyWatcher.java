/*
 * Every edit runs afterTextChanged. It updates the clear button, strips the spaces, regroups the
 * digits in fours, and rewrites the field only when the grouping differs. It then puts the cursor
 * back after the same digit and hides the keyboard once the number is complete. The formatting
 * flag keeps the watcher's own rewrite from being handled as a new edit.
 */
package com.renvora.realname;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Groups a card number in fours ("6222 0212 3456 7890 128") while it is typed, keeps the cursor
 * after the same digit, shows the clear button while the field holds text, and hides the keyboard
 * once all 19 digits (23 characters) are in.
 */
public class MyWatcher implements TextWatcher {
	private final EditText editText;
	private final View clearButton;
	private final Context context;
	/**
	 * True only during s.replace, so the nested afterTextChanged call that the rewrite causes
	 * returns at once.
	 */
	private boolean formatting = false;

	public MyWatcher(EditText editText, View clearButton, Context context) {
		this.editText = editText;
		this.clearButton = clearButton;
		this.context = context;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (formatting) {
			return;
		}
		clearButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
		String text = s.toString();
		String digits = text.replace(" ", "");
		StringBuilder grouped = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			if (i > 0 && i % 4 == 0) {
				grouped.append(' ');
			}
			grouped.append(digits.charAt(i));
		}
		// The text is rewritten only when it is not already grouped; otherwise the cursor is left
		// where the user put it.
		if (!grouped.toString().equals(text)) {
			int cursor = Math.max(0, Math.min(editText.getSelectionEnd(), text.length()));
			// The cursor is counted in digits before it, because regrouping moves the spaces
			// around it.
			int digitsBefore = text.substring(0, cursor).replace(" ", "").length();
			formatting = true;
			s.replace(0, s.length(), grouped);
			formatting = false;
			// The digit count plus one space for each full group of four before the last digit.
			// For example, 9 digits gives 9 + 2 = 11, just after "1234 5678 9"; 8 digits gives 9,
			// before the next space.
			int position = digitsBefore + (digitsBefore > 0 ? (digitsBefore - 1) / 4 : 0);
			Selection.setSelection(editText.getText(), Math.min(position, editText.length()));
		}
		// The keyboard is hidden only when the context is an Activity with a focused view, since
		// its window token is needed.
		if (grouped.length() >= 23 && context instanceof Activity && ((Activity) context).getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
		}
	}
}
