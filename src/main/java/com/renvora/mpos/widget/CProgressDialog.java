/*
 * A progress dialog with no title bar, a transparent background and an optional message line.
 * setMessage may be called before or after the dialog is shown: the text is kept in mMessage and
 * applied by init() when onCreate inflates the layout, and it is also pushed to the TextView if
 * that already exists.
 */
package com.renvora.mpos.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renvora.mpos.R;

public class CProgressDialog extends Dialog {

    String mMessage;
    TextView tv_message;

    public CProgressDialog(@NonNull Context context) {
        super(context, R.style.ProgressDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Touches outside the dialog do not close it; only code or the back key can.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.progress_dialog);

        tv_message = (TextView) findViewById(R.id.tv_message);
        // A null message shows as empty text here, but visibility is left as the layout sets it;
        // only setMessage switches the line between VISIBLE and GONE.
        tv_message.setText(mMessage ==null ? "" : mMessage);
    }

    public void setMessage(String message) {
        this.mMessage = message;
        // Before onCreate there is no view, so the message is only stored and init() picks it up
        // later.
        if (null != tv_message){
            if (!TextUtils.isEmpty(message)) {
                tv_message.setVisibility(View.VISIBLE);
                tv_message.setText(message);
            } else {
                tv_message.setVisibility(View.GONE);
            }
        }
    }
}
