/*
 * Replaces the system keyboard for secret fields with a grid of buttons built in code and added to
 * the bottom of a root view. Touching a SafeEditText opens it. Each show removes the previous grid
 * and builds a new one, with the digits shuffled again. Key presses go to the field the board was
 * last shown for: a SafeEditText takes the character first, and its visible text changes only if
 * it did.
 */
package com.prisator.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's own keyboard for secret input: it is drawn at the bottom of the given root view, its
 * digit keys are shuffled each time it opens, and what is typed into a SafeEditText is kept by
 * that field (shown as asterisks), never by the system keyboard.
 */
public class KeyboardUtil {
    /**
     * Digits only.
     */
    public static final int INPUTTYPE_NUM = 1;
    /**
     * Digits and letters.
     */
    public static final int INPUTTYPE_ABC = 6;
    /**
     * Key labels are also their identity: onKey compares the pressed label with these two to tell
     * delete and done apart from characters to insert.
     */
    private static final String DELETE = "⌫";
    private static final String DONE = "完成";

    private final Context context;
    private final ViewGroup root;
    private final View scrollView;
    /**
     * Any value other than INPUTTYPE_ABC builds the digits-only board.
     */
    private int inputType = INPUTTYPE_NUM;
    private LinearLayout keyboardLayout;
    private EditText editText;

    public KeyboardUtil(Context context, ViewGroup root, View scrollView) {
        this.context = context;
        this.root = root;
        this.scrollView = scrollView;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    /**
     * A touch on the field opens this keyboard instead of the system one, of the type set last.
     */
    public void setSafeEdittext(SafeEditText safeEditText) {
        safeEditText.setShowSoftInputOnFocus(false);
        // inputType is read when the touch happens, so a setInputType made after this call still
        // applies. Each touch passes -1 as the scroll position, so the scroll view is not moved.
        safeEditText.setOnTouchListener((v, event) -> new KeyboardTouchListener(this, inputType, -1).onTouch(v, event));
    }

    /**
     * An ordinary field next to the secret one: touching it closes this keyboard.
     */
    public void setOtherEdittext(EditText other) {
        other.setOnTouchListener((v, event) -> {
            hideKeyboardLayout();
            // false leaves the touch unconsumed, so the field still handles it as usual.
            return false;
        });
    }

    public void showKeyBoardLayout(EditText editText, int keyboardType, int scrollTo) {
        this.editText = editText;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Closes the system keyboard first, so it is not showing at the same time as this
            // board.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        // Only one board is attached at a time. A new board is built on each show, which is what
        // reshuffles the digits.
        hideKeyboardLayout();
        keyboardLayout = buildKeyboard(keyboardType);
        ViewGroup.LayoutParams params;
        if (root instanceof RelativeLayout) {
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params = p;
        } else if (root instanceof FrameLayout) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        } else {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        root.addView(keyboardLayout, params);
        if (scrollView != null && scrollTo >= 0) {
            scrollView.scrollTo(0, scrollTo);
        }
    }

    public void hideKeyboardLayout() {
        if (keyboardLayout != null) {
            root.removeView(keyboardLayout);
            // Cleared so that isShowing turns false and a second hide does nothing.
            keyboardLayout = null;
        }
    }

    public boolean isShowing() {
        return keyboardLayout != null;
    }

    private LinearLayout buildKeyboard(int keyboardType) {
        List<String> digits = new ArrayList<>();
        for (int i = 0; i <= 9; i++) {
            digits.add(String.valueOf(i));
        }
        Collections.shuffle(digits);
        List<String> keys = new ArrayList<>(digits);
        if (keyboardType == INPUTTYPE_ABC) {
            for (char c = 'a'; c <= 'z'; c++) {
                keys.add(String.valueOf(c));
            }
        }
        keys.add(DELETE);
        keys.add(DONE);
        LinearLayout board = new LinearLayout(context);
        board.setOrientation(LinearLayout.VERTICAL);
        board.setBackgroundColor(Color.rgb(0xD1, 0xD5, 0xDB));
        // Digits: 10 keys plus delete and done make 12, which is three rows of 4. Letters: 10 + 26
        // + 2 = 38 keys in rows of 8, which is five rows; the last row has 6 buttons, and their
        // equal weights share the full width.
        int perRow = keyboardType == INPUTTYPE_ABC ? 8 : 4;
        LinearLayout row = null;
        for (int i = 0; i < keys.size(); i++) {
            if (i % perRow == 0) {
                row = new LinearLayout(context);
                board.addView(row);
            }
            String key = keys.get(i);
            Button button = new Button(context);
            button.setText(key);
            button.setAllCaps(false);
            button.setOnClickListener(v -> onKey(key));
            row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return board;
    }

    private void onKey(String key) {
        if (editText == null) {
            return;
        }
        if (DONE.equals(key)) {
            hideKeyboardLayout();
            return;
        }
        // A negative selection start (no cursor) puts the edit at the end of the text.
        int position = editText.getSelectionStart() < 0 ? editText.length() : editText.getSelectionStart();
        if (DELETE.equals(key)) {
            if (position > 0) {
                // The character before the cursor is removed from the SafeEditText's own value and
                // from the visible text alike, so both stay the same length.
                if (editText instanceof SafeEditText) {
                    ((SafeEditText) editText).delete(position - 1);
                }
                editText.getText().delete(position - 1, position);
            }
            return;
        }
        if (editText instanceof SafeEditText) {
            SafeEditText safe = (SafeEditText) editText;
            int before = safe.getValue().length();
            safe.insert(key, position);
            if (safe.getValue().length() == before) {
                return; // full: the field keeps no more
            }
        }
        // Reached by ordinary fields, and by a SafeEditText that accepted the key; the key goes in
        // at the cursor.
        editText.getText().insert(position, key);
    }
}
