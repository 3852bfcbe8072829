/*
 * Collects free-text feedback and sends it to the server. A click on the submit button and a done
 * or enter action in the text field both go through checkFeedContent, which blocks empty text with
 * a toast, and then through submitFeedbackContent. That method builds a JSON body with the user
 * name and the message, wraps it for the FEEDBACK_COMMIT command, shows a progress indicator and
 * posts it. Both callbacks dismiss the indicator, but only the body callback closes the screen.
 */
package com.renvora.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private EditText feedback_ed;
	private Button submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_feedback_activity);
		findView();
		init();
		// Adds this instance to the static activity list held by BaseActivity.
		BaseActivity.mStackList.add(this);
	}

	private void findView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.setting_feedback));

		feedback_ed = (EditText) findViewById(R.id.feedback_ed);// 意见反馈输入区
		submit = (Button) findViewById(R.id.submit);// 提交

	}

	private void init() {
		submit.setOnClickListener(this);

		feedback_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Matches the soft keyboard's done action, or a hardware enter key when a key
				// event is supplied.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// An enter key produces both a press and a release event; submitting only when
					// the event is null or ACTION_DOWN keeps one keystroke from sending twice.
					if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN) && checkFeedContent()) {
						submitFeedbackContent();
					}
					// Returning true marks the action as handled even when the text was empty, so
					// the framework's default action is skipped.
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:// 提交
			if (checkFeedContent()) {
				submitFeedbackContent();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 检查反馈内容是否为空
	 * 
	 * @return 内容不为空时为 true
	 */
	private boolean checkFeedContent() {
		boolean result = true;
		if (TextUtils.isEmpty(feedback_ed.getText().toString())) {
			toastLong(getResources().getString(R.string.input_content_til_submit));
			result = false;
		}
		return result;
	}

	/**
	 * 提交反馈内容
	 */
	private void submitFeedbackContent() {
		JSONObject reqBody = new JSONObject();
		try {
			reqBody.put("USERMP", AccountManager.getInstance().getUserName());
			reqBody.put("MESSAGE", feedback_ed.getText().toString());
		} catch (JSONException e) {
			// On a JSON error only a log line is written, and the request is still sent with
			// whatever fields were already set.
			AppLogger.e(e.toString());
		}
		JSONObject jsonPost = WebJsonHelper.webJson(CommandBean.FEEDBACK_COMMIT, reqBody);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(jsonPost, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				toastShort(ErrorMsg);
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
				dismissProgress();

				// If the response has no MESSAGE, the toast shows an empty string and the screen
				// still finishes.
				String msg = "";
				try {
					msg = body.getString("MESSAGE");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				toastShort(msg);
				FeedBackActivity.this.finish();
			}
		});
	}
}
