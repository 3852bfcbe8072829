/*
 * First step of adding a credit card for verification. The user types a card number, and a
 * TextWatcher regroups it into blocks of four digits on each edit. The submit button strips the
 * spaces, runs a Luhn check on the digits and then sends them to the server. A successful reply's
 * card type, branch name and bank code are forwarded to BankcardAdd2Activity, together with the
 * spaced number, the stripped number and the isCashOut flag. btn1 is disabled while a check or
 * request is in progress and re-enabled on every path the callbacks report.
 */
package com.renvora.my.bankcard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.realname.CheckBankNumber;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class BankcardAdd1Activity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	private EditText cardNumberEdit;
	private TextView bankNameText;
	private ImageButton clearButton;
	private ImageButton infoButton;
	private Button btn1;
	
	/**
	 * Card number exactly as typed, spaces included; it is read from the field on each submit and
	 * forwarded as the "cardNO" extra, while the stripped copy goes as "CARDNO".
	 */
	private String cardNo;

	/**
	 * Read from the launching intent and only passed on to the next step; it stays false when the
	 * extra is absent.
	 */
	private boolean isCashOut = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bankcard_add1_activity);
		initViews();
		
		if(getIntent() != null) {
			isCashOut = getIntent().getBooleanExtra("isCashOut", false);
		}
	}

	private void initViews() {
		((TextView) findViewById(R.id.title)).setText("我的信用卡认证");
		TextView textRight = (TextView) findViewById(R.id.title_tv_amount);
		textRight.setVisibility(View.VISIBLE);
		textRight.setText("认证说明");
		textRight.setTextColor(Color.WHITE);
		textRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BankcardAdd1Activity.this, H5IntroductionActivity.class);
				startActivity(intent);
				switchPage();
			}
		});
		bankNameText = (TextView) findViewById(R.id.bank_card_add1_tv1);
		cardNumberEdit = (EditText) findViewById(R.id.bank_card_add1_ed1);
		clearButton = (ImageButton)findViewById(R.id.bank_card_add1_imgbtn1);
		infoButton = (ImageButton) findViewById(R.id.bank_card_add1_imgbtn11);
		btn1 = (Button)findViewById(R.id.bank_card_add1_btn1);
		LinearLayout cardLayout = (LinearLayout)findViewById(R.id.bank_card_add1_layout);
		LinearLayout bankLayout = (LinearLayout)findViewById(R.id.bank_card_add1_layout1);
		btn1.setOnClickListener(this);
		// Starts disabled; the watcher enables it on the first edit, and the click handler rejects
		// an empty field anyway.
		btn1.setEnabled(false);
		clearButton.setOnClickListener(this);
		infoButton.setOnClickListener(this);
		// The label shows the account's USERNAME from the cached bInfo, the same value sent as
		// USERNAME in getTBank.
		bankNameText.setText(AccountManager.getInstance().bInfo.getUSERNAME());
		cardNumberEdit.addTextChangedListener(cardNumberWatcher);
		cardNumberEdit.setOnFocusChangeListener(cardNumberFocusListener);
		// Touching either layout hides the soft keyboard through onTouch.
		cardLayout.setOnTouchListener(this);
		bankLayout.setOnTouchListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.bank_card_add1_imgbtn1:
			cardNumberEdit.setText("");
			break;
		case R.id.bank_card_add1_imgbtn11:
			try {
				CustomDialog dialog = new CustomDialog.Builder(this).setTitle("银行账号说明")
						.setMessage("只支持信用卡，可以认证任意多张信用卡。")
						.setPositiveButton(getResources().getString(R.string.realname_base_close),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
				dialog.show();
			} catch (Exception e1) {
				AppLogger.e("显示弹出框错误...");
			}
			break;
		case R.id.bank_card_add1_btn1:
			// Disabled up front so repeated taps cannot send a second request; the empty and
			// Luhn-failure paths and both network callbacks turn it back on.
			btn1.setEnabled(false);
			cardNo = cardNumberEdit.getText().toString();
			
			if (TextUtils.isEmpty(cardNo)) {
				toastLong("银行卡号不能为空");
				btn1.setEnabled(true);
				return;
			}
			// Removes the spaces the watcher inserted, e.g. "1234 5678 9" becomes "123456789" for
			// both the check and the request.
			final String cardNumber = cardNo.replaceAll(" ", "");
			// Luhn check returns "true" on success, otherwise an error message
			String res = CheckBankNumber.luhmCheck(cardNumber);
			if (!"true".equals(res)) {
				toastShort(res);
				// Red marks the number as rejected until the next edit, when onTextChanged sets it
				// back to black.
				cardNumberEdit.setTextColor(getResources().getColor(R.color.red));
				btn1.setEnabled(true);
			} else {
				getTBank(cardNumber);
			}
			
			break;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		hideSKB();
		// Returning false leaves the event unconsumed, so the layouts still handle the touch after
		// the keyboard is hidden.
		return false;
	}
	
	private void hideSKB() {
		try {
			// getCurrentFocus returns null when no view has focus; the resulting
			// NullPointerException is caught and only printed.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getTBank(final String cardNumber) {
		// A JSONException while filling the body is only printed, and the request is still sent
		// with whatever keys were put.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("CARDNO", cardNumber);
			jsonObject.put("USERNAME", AccountManager.getInstance().bInfo.getUSERNAME());
			jsonObject.put("USERMP", AccountManager.getInstance().getUserName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject entity = WebJsonHelper.webJson(CommandBean.REDIT_CARD_AUTH, jsonObject);
		showProgress(this);
		// Exactly one of the two callbacks below dismisses the progress shown above, and each
		// re-enables btn1 in its finally block.
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
			
			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				try {
					dismissProgress();
					toastLong(ErrorMsg);
					// If the colour resource is not found, the finally block still re-enables the
					// button.
					cardNumberEdit.setTextColor(getResources().getColor(R.color.red));
				} catch (Resources.NotFoundException e) {
					AppLogger.e(e.toString());
				} finally {
					btn1.setEnabled(true);
				}
			}
			
			@Override
			public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
				dismissProgress();
				
				try {
					AppLogger.d(body.toString());
					// optString yields an empty string for a missing key, so absent fields reach
					// the next screen as empty extras instead of failing the parse.
					String BRANCHNAME = body.optString("BRANCHNAME");
					String CARDTYPE = body.optString("CARDTYPE");
					String BANKCODE = body.optString("BANKCODE");
					Intent intent = new Intent(BankcardAdd1Activity.this, BankcardAdd2Activity.class);
					intent.putExtra("CARDTYPE", CARDTYPE);
					// Both forms travel on: "cardNO" keeps the spaced text for display, "CARDNO"
					// holds only the digits for submission.
					intent.putExtra("cardNO", cardNo);
					intent.putExtra("BRANCHNAME", BRANCHNAME);
					intent.putExtra("BANKCODE", BANKCODE);
					intent.putExtra("CARDNO", cardNumber);
					intent.putExtra("isCashOut", isCashOut);
					startActivity(intent);
					switchPage();
				} catch (Exception e) {
					AppLogger.e("解析Json出错！");
					e.printStackTrace();
				} finally {
					btn1.setEnabled(true);
				}
			}
		});
	}
	
	// Formats the card number into groups of four digits separated by spaces
	private TextWatcher cardNumberWatcher = new TextWatcher() {
		private char[] tempChar;

		// Spaces in the text before the current edit, counted in beforeTextChanged and compared
		// with the spaces reinserted afterwards to shift the cursor.
		int konggeNumberB = 0;
		int beforeTextLength = 0;

		int onTextLength = 0;
		// Set when an edit needs regrouping; being still true during the nested setText call is
		// what lets that call pass through without formatting again.
		boolean isChanged = false;

		int location = 0;

		// Copy of the text after the edit: cleared in beforeTextChanged and refilled in
		// onTextChanged.
		private StringBuffer buffer = new StringBuffer();

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			cardNumberEdit.setTextColor(getResources().getColor(R.color.black));
			onTextLength = s.length();
			buffer.append(s.toString());
			// No regrouping when the length is unchanged or at most three characters are present,
			// since the first space is inserted only once a fifth digit exists. On the nested call
			// from setText, isChanged is still true, so it is cleared here and that nested
			// afterTextChanged skips formatting.
			if (onTextLength == beforeTextLength || onTextLength <= 3
					|| isChanged) {
				isChanged = false;
				return;
			}
			isChanged = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			beforeTextLength = s.length();
			if (buffer.length() > 0) {
				buffer.delete(0, buffer.length());
			}
			konggeNumberB = 0;
			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) == ' ')
					konggeNumberB++;
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
			
			btn1.setEnabled(true);
		
			// 23 characters is 19 digits plus the four spaces at indices 4, 9, 14 and 19, the
			// longest grouping the watcher builds.
			if (s.toString().length() >= 23) {
				hideSKB();
			}
			if (TextUtils.isEmpty(s.toString())) {
				clearButton.setVisibility(View.GONE);
				infoButton.setVisibility(View.VISIBLE);
			} else {
				clearButton.setVisibility(View.VISIBLE);
				infoButton.setVisibility(View.GONE);
			}
			
			if (isChanged) {
				location = cardNumberEdit.getSelectionEnd();
				int index = 0;
				// Strip every space so the groups are rebuilt from bare digits; the index advances
				// only when nothing was removed at it.
				while (index < buffer.length()) {
					if (buffer.charAt(index) == ' ') {
						buffer.deleteCharAt(index);
					} else {
						index++;
					}
				}

				int konggeNumberC = 0;
				for (int i = 0; i < buffer.length(); i++) {
					// Each insert lengthens the buffer, so the next space is due five positions
					// later. Example: typing a fifth digit after "1234" gives "12345", a space
					// lands at 4 making "1234 5", konggeNumberC 1 exceeds konggeNumberB 0, and the
					// cursor moves from 5 to 6, past the new space.
					if (i == 4 || i == 9 || i == 14 || i == 19) {
						buffer.insert(i, ' ');
						konggeNumberC++;
					}
				}

				if (konggeNumberC > konggeNumberB) {
					location += (konggeNumberC - konggeNumberB);
				}
				tempChar = new char[buffer.length()];
				buffer.getChars(0, buffer.length(), tempChar, 0);
				String str = buffer.toString();
				// Clamp the cursor into the regrouped text, because the adjusted position can
				// exceed its length.
				if (location > str.length()) {
					location = str.length();
				} else if (location < 0) {
					location = 0;
				}
				// setText re-enters this watcher while isChanged is still true, which makes the
				// nested pass return without formatting.
				cardNumberEdit.setText(str);
				Editable etable = cardNumberEdit.getText();
				Selection.setSelection(etable, location);
				isChanged = false;
			}
		}

	};
	
	private View.OnFocusChangeListener cardNumberFocusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The clear button is shown only while the field has focus and holds text; otherwise
			// the info button is shown.
			if (hasFocus) {
				if (!TextUtils.isEmpty(cardNumberEdit.getText().toString())) {
					clearButton.setVisibility(View.VISIBLE);
					infoButton.setVisibility(View.GONE);
					return;
				}
			}
			clearButton.setVisibility(View.GONE);
			infoButton.setVisibility(View.VISIBLE);
		}
	};
}
