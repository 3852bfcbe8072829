/*
 * Builds the password pad in code, with no layout file: a header row, a row of six boxes and an
 * inner grid keyboard. The keyboard's digit keys call the outer view's onDigit, and its delete key
 * calls onDelete. These two keep the digits in one StringBuilder and show its length in the boxes.
 * The close button, the forgot link and the back key get no click handling here; callers fetch
 * them through the getters and attach their own.
 */
package com.renvora.mpos.view.keybord;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvora.mpos.view.keybord.listener.OnPasswordInputFinish;

/**
 * The trade password pad: a close button, six boxes that fill with dots, a "forgot" link and a
 * number keyboard. When the sixth digit is typed the password goes to the listener.
 */
public class PasswordView extends LinearLayout {
    private static final int LENGTH = 6;

    /**
     * Holds the typed digits. Its length always equals the number of boxes that show a dot.
     */
    private final StringBuilder password = new StringBuilder();
    private final TextView[] boxes = new TextView[LENGTH];
    private final TextView imgCancel;
    private final TextView tvForgetPassword;
    private final VirtualKeyboardView keyboard;
    private OnPasswordInputFinish finishListener;

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        imgCancel = text(context, "×", 22);
        header.addView(imgCancel, new LayoutParams(dp(44), dp(44)));
        TextView title = text(context, "请输入交易密码", 16);
        // Weight 1 with zero width lets the title take all the room left between the close button
        // and the link.
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tvForgetPassword = text(context, "忘记密码?", 14);
        tvForgetPassword.setTextColor(Color.rgb(0x03, 0x90, 0xFF));
        header.addView(tvForgetPassword, new LayoutParams(LayoutParams.WRAP_CONTENT, dp(44)));
        addView(header);

        LinearLayout row = new LinearLayout(context);
        row.setPadding(dp(16), dp(8), dp(16), dp(8));
        for (int i = 0; i < LENGTH; i++) {
            boxes[i] = text(context, "", 20);
            boxes[i].setBackgroundColor(Color.rgb(0xF2, 0xF2, 0xF2));
            // Equal weights share the row's width among the six boxes.
            LayoutParams p = new LayoutParams(0, dp(44), 1);
            p.setMargins(dp(2), 0, dp(2), 0);
            row.addView(boxes[i], p);
        }
        addView(row);

        keyboard = new VirtualKeyboardView(context);
        addView(keyboard, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView text(Context context, String text, int sp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return view;
    }

    /**
     * Converts dp to pixels and drops the fraction: 44 dp at density 2.75 gives 121 px.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private void onDigit(String digit) {
        // Digits past the sixth are ignored. The listener therefore fires once per full entry, and
        // again only after a delete or removeAllPassword frees a place.
        if (password.length() >= LENGTH) {
            return;
        }
        password.append(digit);
        // The new length minus one is the index of this digit's box, so the third digit fills
        // boxes[2].
        boxes[password.length() - 1].setText("●");
        if (password.length() == LENGTH && finishListener != null) {
            finishListener.inputFinish(password.toString());
        }
    }

    private void onDelete() {
        if (password.length() > 0) {
            password.deleteCharAt(password.length() - 1);
            // After the delete, the length is the index of the box that held the removed digit.
            boxes[password.length()].setText("");
        }
    }

    /**
     * Empties the buffer and all six boxes so a new entry can start; the listener is not called.
     */
    public void removeAllPassword() {
        password.setLength(0);
        for (TextView box : boxes) {
            box.setText("");
        }
    }

    public void setOnFinishInput(OnPasswordInputFinish listener) {
        finishListener = listener;
    }

    public View getImgCancel() {
        return imgCancel;
    }

    public View getTvForgetPassword() {
        return tvForgetPassword;
    }

    public VirtualKeyboardView getVirtualKeyboardView() {
        return keyboard;
    }

    /**
     * Digits 1-9, then back, 0 and delete.
     */
    public class VirtualKeyboardView extends GridLayout {
        /**
         * The back key is kept only for callers to attach their own handler; this class gives it
         * no listener.
         */
        private final TextView layoutBack;

        VirtualKeyboardView(Context context) {
            super(context);
            setColumnCount(3);
            // The keys fill the three-column grid row by row, so 返回, 0 and 删除 form the bottom row.
            String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "返回", "0", "删除"};
            TextView back = null;
            // Each key is a third of the display width in pixels, not a third of this view's own
            // width.
            int width = getResources().getDisplayMetrics().widthPixels / 3;
            for (String key : keys) {
                TextView button = text(context, key, 20);
                button.setBackgroundColor(Color.rgb(0xFA, 0xFA, 0xFA));
                GridLayout.LayoutParams p = new GridLayout.LayoutParams();
                p.width = width;
                p.height = dp(52);
                addView(button, p);
                if ("返回".equals(key)) {
                    back = button;
                } else if ("删除".equals(key)) {
                    button.setOnClickListener(v -> onDelete());
                } else {
                    // The lambda captures this loop's key string, so each button adds its own
                    // digit.
                    button.setOnClickListener(v -> onDigit(key));
                }
            }
            layoutBack = back;
        }

        public View getLayoutBack() {
            return layoutBack;
        }
    }
}
