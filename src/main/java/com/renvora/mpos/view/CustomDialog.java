/*
 * Builds a styled dialog. The Builder collects a title, a message and two button texts, each
 * button with its own listener. create() inflates the layout and hides the title when it is empty.
 * It also hides each button whose text was never set, then sets the content at 85% of the screen
 * width. create() returns the dialog without showing it.
 */
package com.renvora.mpos.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.renvora.mpos.R;

/**
 * The app's alert (layout dialog_normal_layout): a title, a message (R.id.message) and up to two
 * buttons. A button with a listener leaves closing the dialog to it; one without closes it.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Each setter stores one value and returns the builder, so calls chain; the resource-id
     * overloads resolve their string at once through the context.
     */
    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int title) {
            return setTitle(context.getString(title));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            return setMessage(context.getString(message));
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(text), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(text), listener);
        }

        /**
         * Each call builds a new dialog and a new layout from the values the builder holds at that
         * moment.
         */
        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context);
            // The window title must be dropped before setContentView, or Android throws; the
            // layout has its own title view.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The layout is inflated with no parent, so its root takes the layout parameters
            // passed to setContentView below.
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_normal_layout, null);
            TextView titleView = layout.findViewById(R.id.title);
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
            }
            ((TextView) layout.findViewById(R.id.message)).setText(message);
            button(dialog, layout.findViewById(R.id.positiveButton), positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            button(dialog, layout.findViewById(R.id.negativeButton), negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            // The width is 85% of the display width, so 1080 px gives 918 px; the height wraps the
            // content.
            dialog.setContentView(layout, new ViewGroup.LayoutParams(
                    (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }

        /**
         * A null text hides the button, while an empty string still shows a blank one. The
         * listener gets this dialog and either BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener
         * can serve both buttons.
         */
        private void button(CustomDialog dialog, Button button, CharSequence text, DialogInterface.OnClickListener listener, int which) {
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            });
        }
    }
}
