/*
 * Lets the user edit the account nickname. The field is prefilled from the cached account info.
 * The Submit button and the keyboard Done or Enter both call checkNickName and then
 * updateNickName. On success the new name is sent with SUPPLY_INFORMATION, written to the cache,
 * and the screen closes.
 */
package com.renvora.information;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

public class NickNameActivity extends BaseActivity implements OnClickListener {
	private EditText nick_name_ed;
	private Button submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_nick_name_activity);
		initView();
		init();
		mStackList.add(this);
	}

	private void initView() {
		nick_name_ed = (EditText) findViewById(R.id.nick_name_ed);
		submit = (Button) findViewById(R.id.submit);
	}

	private void init() {
		((TextView) findViewById(R.id.title)).setText(this.getResources()
				.getString(R.string.information_nick_name));
		String nick_name = AccountManager.getInstance().bInfo.getNICKNAME();
		if (!TextUtils.isEmpty(nick_name)) {
			nick_name_ed.setText(nick_name);
			// Puts the cursor after the prefilled name so the user can keep typing at the end.
			nick_name_ed.setSelection(nick_name.length());
		}
		nick_name_ed
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							// A soft-keyboard Done comes with a null event. A hardware Enter
							// triggers only on ACTION_DOWN, so the matching key-up does not submit
							// a second time.
							if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN)
									&& checkNickName()) {
								updateNickName();
							}
							handled = true;
						}
						return handled;
					}
				});
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			if (checkNickName()) {
				updateNickName();
			}
			break;
		}
	}

	private boolean checkNickName() {
		boolean flag = false;
		// The blank check trims the text, so input made only of spaces is rejected.
		if (TextUtils.isEmpty(nick_name_ed.getText().toString().trim())) {
			toastShort(getResources().getString(
					R.string.information_nickname_not_be_null));
		} else if (nick_name_ed.getText().toString().length() > 10) {
			toastShort(getResources().getString(
					R.string.informaiton_nickname_must_less_then_ten_words));
		} else {
			flag = true;
		}
		return flag;
	}
	
	private void updateNickName() {
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", AccountManager.getInstance().getUserName());
			json.put("NICKNAME", nick_name_ed.getText().toString());
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		// Unlike the email binding, this request carries no token and uses the plain webJson form.
		JSONObject entity = WebJsonHelper.webJson(
				CommandBean.SUPPLY_INFORMATION, json);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				toastShort(ErrorMsg);

			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {
				dismissProgress();
				// If MESSAGE is missing, an empty toast is shown, but the cache is still updated
				// and the screen still finishes.
				String result = "";
				try {
					result = body.getString("MESSAGE");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				toastShort(result);
				// The cache is written only after the server reports success, so a failed request
				// leaves the old nickname in place.
				AccountManager.getInstance().bInfo.setNICKNAME(nick_name_ed.getText().toString());
				finish();
			}
		});
	}
}
