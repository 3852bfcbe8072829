/*
 * Lets the user enter a new withdrawal bank card, formatting it in groups of four digits as they
 * type and checking it locally before asking the server to verify it. The confirm button and the
 * keyboard send or enter action both strip the spaces, run the CheckBankNumber.luhmCheck check,
 * then call getTBank. On a supported non-credit card, the server reply is written into the shared
 * AccountManager bInfo, and RealnameInfoModify3Activity opens with the card type, the card number
 * as typed, and the TokenID this screen received. Every text edit and the clear button also reset
 * the cached picture fields in PaperworkPicture.
 */
package com.renvora.realname;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.elrinex.mpos.user.PaperworkPicture;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RealnameInfoModify2Activity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener {

	/**
	 * cardNo keeps the text exactly as shown, spaces included; tokenID is only forwarded to the
	 * next screen.
	 */
	private String cardNo, tokenID;
	/**
	 * 银行卡号
	 */
	private EditText ed1;
	/**
	 * 清除按钮
	 */
	private ImageButton imgbtn1;
	/**
	 * 说明
	 */
	private TextView imgbtn11;
	private Button btn1;
	private boolean httpFlag = false;
	/** 持卡人姓名 */
	private TextView tv1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realname_info_modify2_activity);
		initViews();
		tokenID = getIntent().getStringExtra("TokenID");
		PaperworkPicture.getInstance().setID_FRONT("");
		PaperworkPicture.getInstance().setBANK_FRONT("");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-checks the button on each start, so it is enabled when the field already holds text,
		// for example after coming back from the next screen.
		if (TextUtils.isEmpty(ed1.getText().toString())) {
			btn1.setEnabled(false);
		} else {
			btn1.setEnabled(true);
		}
	}

	private void initViews() {
		((TextView) findViewById(R.id.title)).setText("提现信息修改");
		tv1 = (TextView) findViewById(R.id.realname_info_modify2_tv1);
		ed1 = (EditText) findViewById(R.id.realname_info_modify2_ed1);
		imgbtn1 = (ImageButton) findViewById(R.id.realname_info_modify2_imgbtn1);
		imgbtn11 = (TextView) findViewById(R.id.realname_info_modify2_imgbtn11);
		btn1 = (Button) findViewById(R.id.realname_info_modify2_btn1);
		LinearLayout layout = (LinearLayout) findViewById(R.id.realname_info_modify2_layout);
		LinearLayout layout1 = (LinearLayout) findViewById(R.id.realname_info_modify2_layout1);

		btn1.setOnClickListener(this);
		btn1.setEnabled(false);
		imgbtn1.setOnClickListener(this);
		imgbtn11.setOnClickListener(this);
		tv1.setText(AccountManager.getInstance().bInfo.getUSERNAME());

		ed1.addTextChangedListener(ed1_watcher);
		ed1.setOnFocusChangeListener(ed1_listener);
		ed1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Enter arrives as separate key events; any enter event that is not ACTION_DOWN is
				// consumed here, so the check below runs once per press.
				if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() != KeyEvent.ACTION_DOWN)) {
					return true;
				}
				if ((actionId == EditorInfo.IME_ACTION_SEND)
						|| ((event != null)
								&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					cardNo = ed1.getText().toString();
					// The watcher inserts spaces for display; they are removed before the Luhn
					// check and the request. luhmCheck returns the string "true" on success,
					// otherwise a message that is shown as a toast.
					String cardNumber = cardNo.replaceAll(" ", "");
					String res = CheckBankNumber.luhmCheck(cardNumber);
					if (TextUtils.isEmpty(cardNo)) {
						toastLong("银行卡号不能为空");
					} else if (!"true".equals(res)) {
						toastShort(res);
						ed1.setTextColor(getResources().getColor(R.color.red));
					} else {
						getTBank(cardNumber);
					}
					return true;
				}
				return false;
			}
		});
		// Touching either layout hides the keyboard; onTouch returns false so the touch still
		// reaches the views.
		layout.setOnTouchListener(this);
		layout1.setOnTouchListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 清空银行卡号
		case R.id.realname_info_modify2_imgbtn1:
			clearCache();
			ed1.setText("");
			break;
		// 银行卡说明
		case R.id.realname_info_modify2_imgbtn11:
			Intent intent = new Intent(this, RealnameCardExplainActivity.class);
			startActivity(intent);
			switchPage();
			break;
		// 确认
		case R.id.realname_info_modify2_btn1:
			// Disabled to block repeat submits. On an empty or failed number it stays disabled
			// until the next edit, because afterTextChanged turns it back on.
			btn1.setEnabled(false);
			cardNo = ed1.getText().toString();
			if (TextUtils.isEmpty(cardNo)) {
				httpFlag = false;
				toastLong("银行卡号不能为空");
			} else {
				httpFlag = true;
				String cardNumber = cardNo.replaceAll(" ", "");
				String res = CheckBankNumber.luhmCheck(cardNumber);
				if (!"true".equals(res)) {
					toastShort(res);
					ed1.setTextColor(getResources().getColor(R.color.red));
					httpFlag = false;
				} else {
					getTBank(cardNumber);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		hideSKB();
		return false;
	}

	/**
	 * 隐藏键盘
	 */
	private void hideSKB() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// getCurrentFocus returns null when no view has focus; the resulting exception is
			// caught and only printed.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 验证银行卡合法性
	 */
	private void getTBank(final String cardNumber) {
		JSONObject jsonObject = new JSONObject();
		try {
			// The request carries the space-free card number, the holder name shown in tv1, and
			// the account user name.
			jsonObject.put("CARDNO", cardNumber);
			jsonObject.put("USERNAME",
					AccountManager.getInstance().bInfo.getUSERNAME());
			jsonObject.put("USERMP", AccountManager.getInstance().getUserName());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject entity = WebJsonHelper.webJson(
				CommandBean.CHECKBANK_AUTH_CHECKBANK, jsonObject);

		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				// Both callbacks dismiss the progress shown above; an error also marks the number
				// red and re-enables the button.
				dismissProgress();
				toastLong(ErrorMsg);
				ed1.setTextColor(getResources().getColor(R.color.red));
				httpFlag = false;
				btn1.setEnabled(true);
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {
				dismissProgress();
				try {
					AppLogger.d(body.toString());
					final String BRANCHNAME = body.optString("BRANCHNAME");
					final String CARDTYPE = body.optString("CARDTYPE");
					String BANKCODE = body.optString("BANKCODE");
					String SUPPORT = body.optString("SUPPORT");
					// A credit card or SUPPORT equal to "0" is rejected. The return still runs the
					// finally block, which re-enables the button.
					if ("信用卡".equals(CARDTYPE)) {
						toastLong("系统暂不支持信用卡作为提现卡");
						ed1.setTextColor(getResources().getColor(R.color.red));
						return;
					}
					if ("0".equals(SUPPORT)) {
						toastShort("系统暂不支持此卡作为提现卡");
						ed1.setTextColor(getResources().getColor(R.color.red));
						return;
					}
					// Stored on the shared bInfo for later screens; the stored number has no
					// spaces, while the cardNO extra below keeps them.
					AccountManager.getInstance().bInfo.setCARDNO(cardNumber);
					AccountManager.getInstance().bInfo
							.setBRANCHNAME(BRANCHNAME);
					AccountManager.getInstance().bInfo.setBANKCODE(BANKCODE);
					Intent intent1 = new Intent(
							RealnameInfoModify2Activity.this,
							RealnameInfoModify3Activity.class);
					intent1.putExtra("CARDTYPE", CARDTYPE);
					intent1.putExtra("cardNO", cardNo);
					intent1.putExtra("TokenID", tokenID);
					startActivity(intent1);
					switchPage();
				} catch (Exception e) {
					AppLogger.e("解析Json出错！");
					e.printStackTrace();
				} finally {
					httpFlag = false;
					btn1.setEnabled(true);
				}
			}
		});
	}

	/**
	 * 输入银行卡号时每四位插入一个空格
	 */
	private int konggeNumberB = 0;
	/**
	 * buffer holds a copy of the new text and isChanged marks that it needs reformatting. setText
	 * in afterTextChanged re-enters this watcher, and the nested onTextChanged sees isChanged
	 * true, clears it and returns, so the nested pass does not reformat again.
	 */
	private TextWatcher ed1_watcher = new TextWatcher() {
		int beforeTextLength = 0;
		int onTextLength = 0;
		boolean isChanged = false;
		int location = 0;
		private char[] tempChar;
		private StringBuffer buffer = new StringBuffer();
		int konggeNumberC = 0;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {// 里面不要加修改Text内容的代码，会有问题的
			// Any edit turns a red error colour back to black and clears the cached pictures.
			ed1.setTextColor(getResources().getColor(R.color.black));
			clearCache();
			onTextLength = s.length();
			buffer.append(s.toString());
			// Reformatting is skipped when the length did not change or the text has at most three
			// characters, since the first space only comes before the fifth digit.
			if (onTextLength == beforeTextLength || onTextLength <= 3
					|| isChanged) {
				isChanged = false;
				return;
			}
			isChanged = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// konggeNumberB counts the spaces before the edit, to compare with konggeNumberC after
			// reformatting.
			beforeTextLength = s.length();
			if (buffer.length() > 0) {
				buffer.delete(0, buffer.length());
			}
			konggeNumberB = 0;
			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) == ' ') {
					konggeNumberB++;
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// 是否启用提交按钮
			btn1.setEnabled(true);
			// 23 characters is the longest formatted number, 19 digits plus 4 spaces, so the
			// keyboard is hidden.
			if (s.toString().length() >= 23) {
				//隐藏键盘
				hideSKB();
			}
			if (TextUtils.isEmpty(s.toString())) {
				imgbtn1.setVisibility(View.GONE);
				imgbtn11.setVisibility(View.VISIBLE);
			} else {
				imgbtn1.setVisibility(View.VISIBLE);
				imgbtn11.setVisibility(View.GONE);
			}

			if (isChanged) {
				location = ed1.getSelectionEnd();
				int index = 0;
				// All spaces are removed first, then one space is inserted at index 4, 9, 14 and
				// 19. Each insert shifts the later characters, so a space falls after every four
				// digits: "12345" becomes "1234 5".
				while (index < buffer.length()) {
					if (buffer.charAt(index) == ' ') {
						buffer.deleteCharAt(index);
					} else {
						index++;
					}
				}

				index = 0;
				konggeNumberC = 0;
				while (index < buffer.length()) {
					if (index == 4 || index == 9 || index == 14 || index == 19) {
						buffer.insert(index, ' ');
						konggeNumberC++;
					}
					index++;
				}

				// The cursor moves right by the number of newly added spaces. Example: typing the
				// fifth digit leaves the cursor at 5; one space is added (C=1, B=0), so it moves
				// to 6, the end of "1234 5". Deletions do not move it left here; the value is then
				// clamped to the text length.
				if (konggeNumberC > konggeNumberB) {
					// 添加空格
					location += (konggeNumberC - konggeNumberB);
				}
				tempChar = new char[buffer.length()];
				buffer.getChars(0, buffer.length(), tempChar, 0);
				String str = buffer.toString();
				if (location > str.length()) {
					location = str.length();
				} else if (location < 0) {
					location = 0;
				}
				ed1.setText(str);
				Editable etable = ed1.getText();
				Selection.setSelection(etable, location);
				isChanged = false;
			}
		}
	};

	/**
	 * 设置清空按钮
	 */
	private View.OnFocusChangeListener ed1_listener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The clear button shows only while the field has focus and holds text; otherwise the
			// explanation link shows instead.
			if (hasFocus
					&& !TextUtils.isEmpty(ed1.getText().toString())) {
				imgbtn1.setVisibility(View.VISIBLE);
				imgbtn11.setVisibility(View.GONE);
			} else {
				imgbtn1.setVisibility(View.GONE);
				imgbtn11.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * 清缓存
	 */
	private void clearCache(){
		// Empties the four picture fields of the PaperworkPicture singleton. It runs on every text
		// change and on clear, so a changed card drops any earlier pictures.
		PaperworkPicture.getInstance().setBANK_FRONT("");
		PaperworkPicture.getInstance().setID_FRONT("");
		PaperworkPicture.getInstance().setID_FRONT_AUDIT("");
		PaperworkPicture.getInstance().setBANK_FRONT_AUDIT("");
	}
}
