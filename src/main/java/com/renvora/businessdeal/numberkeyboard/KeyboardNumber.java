package com.renvora.businessdeal.numberkeyboard;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.PopupWindow;

/**
 * The amount keypad: digits, a point and delete, shown at the bottom of the screen, typing into
 * its field. "完成" closes it and reports the editor action -3, the amount screens' "done".
 */
public class KeyboardNumber {

	private static final int DONE = -3;

	private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "0", "删除", "完成"};

	private final View root;
	private final EditText field;
	private final PopupWindow popup;

	public KeyboardNumber(View root, Context context, EditText field) {
		this.root = root;
		this.field = field;
		GridLayout grid = new GridLayout(context);
		grid.setColumnCount(3);
		grid.setBackgroundColor(Color.LTGRAY);
		int width = context.getResources().getDisplayMetrics().widthPixels / 3;
		for (final String key : KEYS) {
			Button button = new Button(context);
			button.setText(key);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					press(key);
				}
			});
			grid.addView(button, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		popup = new PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setOutsideTouchable(true);
	}

	private void press(String key) {
		Editable text = field.getText();
		int at = Math.max(0, field.getSelectionStart());
		if ("删除".equals(key)) {
			if (at > 0) {
				text.delete(at - 1, at);
			}
		} else if ("完成".equals(key)) {
			popup.dismiss();
			field.onEditorAction(DONE);
		} else {
			text.insert(at, key);
		}
	}

	/** Shows the keypad once its screen is in a window (not while the field is still being built). */
	public void showKeyboard() {
		if (!popup.isShowing() && root.getWindowToken() != null) {
			popup.showAtLocation(root, Gravity.BOTTOM, 0, 0);
		}
	}
}
