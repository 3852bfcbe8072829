/*
 * Collects a mobile number on an invitation screen. The OK button trims the input and validates it
 * with PhoneNoUtils. On failure it writes the reason into the tips view, and on success it shows a
 * toast and starts CheckPhoneNumTask. Cancel closes the screen, and a one-shot Timer opens the
 * soft keyboard on the number field shortly after creation.
 */
package com.renvora.invitation.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renvora.base.BaseActivity;
import com.renvora.invitation.utils.PhoneNoUtils;
import com.renvora.mpos.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 输入手机号界面
 */
public class InputPhoneNumActivity extends BaseActivity {

    /**
     * 手机号
     */
    private EditText et_phonenum;
    /**
     * 返回的提示文字
     */
    private TextView tv_tips;
    private Button btn_cancel;
    private Button btn_ok;
    /**
     * Holds the trimmed text from the most recent checkData call.
     */
    private String phoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invitation_input_phonenum);
        et_phonenum = (EditText) findViewById(R.id.et_phonenum);
        tv_tips = (TextView) findViewById(R.id.tv_tips);

        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkData()) {

                    new CheckPhoneNumTask().execute();
                }
            }
        });

        // Schedules a single run 498 ms after onCreate. The task cancels its own Timer afterwards,
        // so the timer's thread does not keep running.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) et_phonenum.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_phonenum, 0);
                timer.cancel();
            }
        }, 498);
    }

    private boolean checkData() {
        boolean checkRet = false;
        // Trimming means input made only of whitespace is reported as empty instead of as an
        // invalid number.
        phoneNum = et_phonenum.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            tv_tips.setText("手机号不能为空");
        } else if (!PhoneNoUtils.isMobileNO(phoneNum)) {
            tv_tips.setText("手机号不正确");
        } else {
             Toast.makeText(this, "手机号正确", Toast.LENGTH_SHORT).show();
            checkRet = true;
        }
        return checkRet;
    }


    private class CheckPhoneNumTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
}
