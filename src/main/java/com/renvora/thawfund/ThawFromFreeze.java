/*
 * Collects a cardholder's real name, ID number and phone number to continue a fund thaw for a card
 * and order passed in by the launching screen. Each of the three input boxes has a clear button
 * that appears only while the box holds text, and a text watcher that resets the red error colour
 * on any edit. Pressing the main button runs checkData, which stores the entered values in fields.
 * Only when every check passes does onClick copy those fields into the DeliverBean and start
 * ThawFromFreeze2 with it.
 */
package com.renvora.thawfund;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.mpos.tools.Util;
import com.renvora.base.BaseActivity;
import com.renvora.businessdeal.DeliverBean;
import com.renvora.mpos.R;

import java.util.regex.Pattern;

public class ThawFromFreeze extends BaseActivity implements OnClickListener, OnTouchListener{

	private EditText ed1, ed2,ed3;
	private Button bt1;
	private ImageButton imgbtn1, imgbtn2, imgbtn3;
	private LinearLayout layout;
	private LinearLayout layout1;
	/**
	 * Set by checkData as it reads the name, ID and phone boxes, and read in onClick only after
	 * checkData has returned true.
	 */
	private String userName;
	private String cardNumber;
	private String userNumber;
	private String phoneNumber;
	private String orderId;
	/**
	 * Carries the card and order numbers in from the launching screen, and carries them on with
	 * the entered details to ThawFromFreeze2 under the same "DeliverBean" key.
	 */
	private DeliverBean bean;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freeze1_layout_activity);
		initViews();
		Intent intent = getIntent();
		if (intent != null) {
			// A caller may pass a whole DeliverBean. Otherwise a new one is built from the two
			// string extras, which are null if the caller did not supply them.
			bean = (DeliverBean) intent.getSerializableExtra("DeliverBean");
			// The trade result screens name the card and the order as "cardNum" and "ticketNum".
			if (bean == null) {
				bean = new DeliverBean();
				bean.setCard_no(intent.getStringExtra("cardNum"));
				bean.setOrder_no(intent.getStringExtra("ticketNum"));
			}
		}
		

	}
	
	@Override
	protected void onStart() {
		super.onStart();	
	}

	private void initViews() {
		((TextView) findViewById(R.id.title)).setText("资金解冻");
		ed1 = (EditText) findViewById(R.id.realname_base_activity_ed1);
		ed2 = (EditText) findViewById(R.id.realname_base_activity_ed2);
		ed3 = (EditText) findViewById(R.id.realname_base_activity_ed3);
		bt1 = (Button) findViewById(R.id.realname_base_activity_bt1);
		imgbtn1 = (ImageButton) findViewById(R.id.realname_base_activity_imgbtn1);
		imgbtn2 = (ImageButton) findViewById(R.id.realname_base_activity_imgbtn2);
		imgbtn3 = (ImageButton) findViewById(R.id.realname_base_activity_imgbtn3);
		layout = (LinearLayout) findViewById(R.id.realname_base_activity_layout);
		layout1 = (LinearLayout) findViewById(R.id.realname_base_activity_layout1);

		bt1.setOnClickListener(this);
		imgbtn1.setOnClickListener(this);
		imgbtn2.setOnClickListener(this);
		imgbtn3.setOnClickListener(this);

		ed1.addTextChangedListener(ed1_watcher);
		ed1.setOnFocusChangeListener(ed1_listener);
		ed2.addTextChangedListener(ed2_watcher);
		ed2.setOnFocusChangeListener(ed2_listener);
		ed3.addTextChangedListener(ed3_watcher);
		ed3.setOnFocusChangeListener(ed3_listener);
		// Touching either background layout hides the keyboard. onTouch returns false, so the
		// touch is not consumed and the layout still handles it.
		layout.setOnTouchListener(this);
		layout1.setOnTouchListener(this);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		hideSKB();
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each clear button empties its own box: imgbtn2 clears ed2 and imgbtn3 clears ed3.
		// Emptying the box fires afterTextChanged, which hides the button again.
		case R.id.realname_base_activity_imgbtn1:
			ed1.setText("");
			break;
		case R.id.realname_base_activity_imgbtn3:
			ed3.setText("");
			break;
		case R.id.realname_base_activity_imgbtn2:
			ed2.setText("");
			break;
		case R.id.realname_base_activity_bt1:
			if (checkData()) {// 检测数据

				// The fields written by checkData are copied into the bean here, so the next
				// screen gets only values that passed every check.
				Intent intent = new Intent(this,ThawFromFreeze2.class);
                 
				bean.setUSERNAME(userName);
				bean.setPHONENUMBER(phoneNumber);
				bean.setUSERNUMBER(userNumber);
				intent.putExtra("DeliverBean", bean);
				startActivity(intent);
				switchPage();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Any edit turns the text back to black, undoing the red that checkData sets. The clear button
	 * is shown only while the box is non-empty.
	 */
	private TextWatcher ed1_watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			ed1.setTextColor(getResources().getColor(R.color.black));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s.toString())) {
				imgbtn1.setVisibility(View.GONE);
			} else {
				imgbtn1.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * On gaining focus the clear button shows only if the box already has text. Losing focus hides
	 * it whatever the content.
	 */
	private OnFocusChangeListener ed1_listener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus == true
					&& !TextUtils.isEmpty(ed1.getText().toString())) {
				imgbtn1.setVisibility(View.VISIBLE);
			} else {
				imgbtn1.setVisibility(View.GONE);
			}
		}
	};
	private TextWatcher ed2_watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			ed2.setTextColor(getResources().getColor(R.color.black));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s.toString())) {
				imgbtn2.setVisibility(View.GONE);
			} else {
				imgbtn2.setVisibility(View.VISIBLE);
			}
		}
	};

	private OnFocusChangeListener ed2_listener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus == true
					&& !TextUtils.isEmpty(ed2.getText().toString())) {
				imgbtn2.setVisibility(View.VISIBLE);
			} else {
				imgbtn2.setVisibility(View.GONE);
			}
		}
	};
	private TextWatcher ed3_watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			ed3.setTextColor(getResources().getColor(R.color.black));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s.toString())) {
				imgbtn3.setVisibility(View.GONE);
			} else {
				imgbtn3.setVisibility(View.VISIBLE);
			}
		}
	};

	private OnFocusChangeListener ed3_listener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus == true
					&& !TextUtils.isEmpty(ed3.getText().toString())) {
				imgbtn3.setVisibility(View.VISIBLE);
			} else {
				imgbtn3.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Checks the boxes in the order name, phone, ID and stops at the first failure with a long
	 * toast; the result is true only when all three pass. Only the name and ID boxes are turned
	 * red on a bad value. The phone box stays black because the phone branches never change its
	 * colour.
	 */
	private boolean checkData() {
		boolean result = false;

		userName = ed1.getText().toString();
		if (TextUtils.isEmpty(userName)) {
			Toast.makeText(this, "请输入您的真实姓名", Toast.LENGTH_LONG).show();; 
		} else {
			// Pattern.matches needs the whole string to match: two to five characters from U+4E00
			// to U+9FA5, optionally followed by further such groups, each joined by a middle dot.
			// For example, three such characters pass, while a single character or any Latin
			// letter fails.
			String regex = "[\\u4E00-\\u9FA5]{2,5}(?:·[\\u4E00-\\u9FA5]{2,5})*";
			if (!Pattern.matches(regex, userName)) {
				toastLong("你输入姓名不合规则，请重新输入");
				ed1.setTextColor(getResources().getColor(R.color.red));
			} else {
                phoneNumber = ed3.getText().toString();
                if (TextUtils.isEmpty(phoneNumber)) {
					toastLong("请输入手机号");
				} else {
					// Util.isPhone alone decides whether the number is accepted, and phoneNumber
					// keeps the rejected text until the next check.
					boolean reg = Util.isPhone(phoneNumber);
					if (!reg) {
						toastLong("你输入的手机号不合规则，请重新输入");
					} else {
						userNumber = ed2.getText().toString();
						if ("".equals(userNumber)) {
							Toast.makeText(this, "请输入证件号码", Toast.LENGTH_LONG).show();;
						} else {

							// Util.isIdentifyId alone decides whether the ID is accepted. On
							// false, result stays false and the ID box turns red.
							boolean idnumber = Util.isIdentifyId(userNumber);
							if (!idnumber) {
								Toast.makeText(this, "您输入的证件号码有误，请重新输入",Toast.LENGTH_LONG ).show();
								ed2.setTextColor(getResources().getColor(R.color.red));
							} else {

								result = true;
							}
						}
					}
				}
		}
		
		}
		return result;

		
		
	}

	/**
	 * Hides the keyboard for whichever view holds focus. The catch stops any exception from
	 * reaching onTouch, for example when getCurrentFocus returns null because no view is focused.
	 */
	private void hideSKB() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
