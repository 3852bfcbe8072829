/*
 * Runs the real-name verification screen, where the user enters a name, an ID number and a bank
 * card number before moving on to RealnameCardActivity. onCreate wires the views and listeners,
 * then asks the server for the merchant's stored details. When the stored status is "3", those
 * details fill the three fields. Submitting, by the button or the keyboard's done or Enter key,
 * checks the fields locally in order in goToBank and then calls getTBank. getTBank verifies the
 * card on the server, saves the results into the AccountManager and PaperworkPicture singletons
 * and opens the next screen.
 */
package com.renvora.realname;

import android.content.Context;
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
import android.widget.Toast;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.PaperworkPicture;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RealnameBase extends BaseActivity implements View.OnClickListener,View.OnTouchListener{

	private EditText ed1;
	private EditText ed2;
	private EditText ed3;
	private Button bt1;
	private ImageButton imgbtn1;
	private ImageButton imgbtn2;
	private ImageButton imgbtn3;
	private LinearLayout layout;
	private LinearLayout layout1;
	/**
	 * Written by goToBank during validation and read later by getTBank and setBusinessInfo, so
	 * they hold the values from the latest submit attempt.
	 */
	private String userName;
	private String userNumber;
	/**
	 * Keeps the card text as typed, with its grouping spaces; setBusinessInfo and the server
	 * request use a copy with the spaces removed.
	 */
	private String cardNo;
	private TextView mSupportTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realname_base_activity);
		// initViews must run first, because the merchant-info callback writes into the EditTexts.
		initViews();
		getUserInfos();
		// The submit button starts disabled; editing a field re-enables it through the watchers.
		bt1.setEnabled(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initViews() {
		mSupportTextView = (TextView) findViewById(R.id.realname_info_instruction);
		((TextView) findViewById(R.id.title)).setText("实名认证");
		ed1 = ((EditText) findViewById(R.id.realname_base_activity_ed1));
		ed2 = ((EditText) findViewById(R.id.realname_base_activity_ed2));
		ed3 = ((EditText) findViewById(R.id.realname_base_activity_ed3));
		bt1 = ((Button) findViewById(R.id.realname_base_activity_bt1));
		imgbtn1 = ((ImageButton) findViewById(R.id.realname_base_activity_imgbtn1));
		imgbtn2 = ((ImageButton) findViewById(R.id.realname_base_activity_imgbtn2));
		imgbtn3 = ((ImageButton) findViewById(R.id.realname_base_activity_imgbtn3));
		layout = (LinearLayout)findViewById(R.id.realname_base_activity_layout);
		layout1 = (LinearLayout)findViewById(R.id.realname_base_activity_layout1);
		bt1.setOnClickListener(this);
		imgbtn1.setOnClickListener(this);
		imgbtn2.setOnClickListener(this);
		imgbtn3.setOnClickListener(this);
		mSupportTextView.setOnClickListener(this);
		ed1.addTextChangedListener(ed1_watcher);
		ed1.setOnFocusChangeListener(ed1_listener);
		ed2.addTextChangedListener(ed2_watcher);
		ed2.setOnFocusChangeListener(ed2_listener);
		ed3.addTextChangedListener(ed3_watcher);
		ed3.setOnFocusChangeListener(ed3_listener);
		layout.setOnTouchListener(this);
		layout1.setOnTouchListener(this);
		ed3.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The done action and a hardware Enter key both submit, but unlike a button click
				// they leave bt1 enabled.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					goToBank();
					return true;
				}
				return false;
			}
		});
	}
	private TextWatcher ed1_watcher = new TextWatcher(){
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
			// The clear button follows the text: hidden when the field is empty, shown and submit
			// enabled otherwise.
			if(TextUtils.isEmpty(s.toString())){
				imgbtn1.setVisibility(View.GONE);
			}else{
				imgbtn1.setVisibility(View.VISIBLE);
				bt1.setEnabled(true);
			}
		}
	};
	/**
	 * While focused, the clear button shows only if there is text; on losing focus it is always
	 * hidden. The same pattern is repeated for the other two fields.
	 */
	private View.OnFocusChangeListener ed1_listener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				if(!TextUtils.isEmpty(ed1.getText().toString())){
					imgbtn1.setVisibility(View.VISIBLE);
				}else{
					imgbtn1.setVisibility(View.GONE);
				}
			}else{
				imgbtn1.setVisibility(View.GONE);
			}			
		}
	};
	//身份证号监听
	private TextWatcher ed2_watcher = new TextWatcher(){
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
			if(TextUtils.isEmpty(s.toString())){
				imgbtn2.setVisibility(View.GONE);
			}else{
				bt1.setEnabled(true);
				imgbtn2.setVisibility(View.VISIBLE);
			}
		}
	};
	private View.OnFocusChangeListener ed2_listener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				if(!TextUtils.isEmpty(ed2.getText().toString())){
					imgbtn2.setVisibility(View.VISIBLE);
				}else{
					imgbtn2.setVisibility(View.GONE);
				}
			}else{
				imgbtn2.setVisibility(View.GONE);
			}
		}
	};
	//银行卡号监听，每四位插入一个空格
	private TextWatcher ed3_watcher = new TextWatcher(){
		// State carried across the three callbacks of a single edit: lengths before and after, the
		// reformat flag, the cursor position and the text captured in onTextChanged.
		int beforeTextLength = 0;
		int onTextLength = 0;
		boolean isChanged = false;
		int location = 0;
		private char[] tempChar;
		private StringBuffer buffer = new StringBuffer();
		// Number of spaces in the text before the edit, counted in beforeTextChanged and compared
		// with the count after reformatting to move the cursor.
		int konggeNumberB = 0;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			ed3.setTextColor(getResources().getColor(R.color.black));
			onTextLength = s.length();
			buffer.append(s.toString());
			// Reformatting is skipped when the length did not change or is 3 or less. The flag
			// check also absorbs the nested callback caused by ed3.setText, so the reformat does
			// not recurse.
			if(onTextLength == beforeTextLength || onTextLength <= 3 || isChanged){
				isChanged = false;
				return;
			}
			isChanged = true;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Clears the buffer and counts the existing spaces before every edit, so onTextChanged
			// appends only the new text.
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
			bt1.setEnabled(true);
			// 23 characters is 19 digits plus the four spaces inserted below, the longest
			// formatted number, so the keyboard is hidden at that point.
			if(s.toString().length()>=23){
				hideSKB();
			}
			if(TextUtils.isEmpty(s.toString())){
				imgbtn3.setVisibility(View.GONE);
			}else{
				imgbtn3.setVisibility(View.VISIBLE);
				imgbtn1.setEnabled(true);
			}
			// Reformats in three steps: remove every space, then insert a space at positions 4, 9,
			// 14 and 19 of the growing buffer. For example, typing 5 after "1234" gives "1234 5".
			if (isChanged) {
				location = ed3.getSelectionEnd();
				int index = 0;
				while (index < buffer.length()) {
					if (buffer.charAt(index) == ' ')
						buffer.deleteCharAt(index);
					else
						index++;
				}
				index = 0;
				int konggeNumberC = 0;
				while (index < buffer.length()) {
					if (index == 4 || index == 9 || index == 14 || index == 19) {
						buffer.insert(index, ' ');
						konggeNumberC++;
					}
					index++;
				}
				// The cursor only moves forward when spaces were added. In the example, the count
				// goes from 0 to 1, so the cursor goes from 5 to 6, after the new digit; deletions
				// leave it where it was.
				if (konggeNumberC > konggeNumberB) {
					location += (konggeNumberC - konggeNumberB);
				}
				tempChar = new char[buffer.length()];
				buffer.getChars(0, buffer.length(), tempChar, 0);
				String str = buffer.toString();
				// Clamps the cursor into the new text so setSelection gets a valid index.
				if (location > str.length()) {
					location = str.length();
				} else if (location < 0) {
					location = 0;
				}
	
				// setText triggers this watcher again; isChanged is still true here, so the nested
				// onTextChanged resets it and the nested afterTextChanged does nothing.
				ed3.setText(str);
				Editable etable = ed3.getText();
				Selection.setSelection(etable, location);
				isChanged = false;
			}
		}	
	};
	
	private View.OnFocusChangeListener ed3_listener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				if(!TextUtils.isEmpty(ed3.getText().toString())){
					imgbtn3.setVisibility(View.VISIBLE);
				}else{
					imgbtn3.setVisibility(View.GONE);
				}
			}else{
				imgbtn3.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Copies the validated name, ID and spaceless card number into the shared singletons for the
	 * following screens.
	 */
	private void setBusinessInfo(){
		PaperworkPicture.getInstance().setUSER_NAME(userName);
		AccountManager.getInstance().bInfo.setIDCARDNO(userNumber);
		String tmpNo = cardNo.replaceAll(" ","");
		AccountManager.getInstance().bInfo.setCARDNO(tmpNo);	
		// Logs only the last four card digits; Math.max keeps substring valid for numbers shorter
		// than four, which are logged whole.
		AppLogger.d("姓名："+userName+"    身份证号：****"+"  银行卡号****"+tmpNo.substring(Math.max(0, tmpNo.length()-4)));
	}
	/**
	 * Filling the fields fires their watchers, so the card number is regrouped with spaces and
	 * submit becomes enabled.
	 */
	private void getBusinessInfo(){
		ed1.setText(AccountManager.getInstance().bInfo.getUSERNAME());
		ed2.setText(AccountManager.getInstance().bInfo.getIDCARDNO());
		ed3.setText(AccountManager.getInstance().bInfo.getCARDNO());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch on the two background layouts hides the keyboard; returning false lets the
		// touch continue to other handlers.
		hideSKB();
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
			// Disabled before validation to block repeat taps; both server callbacks in getTBank
			// turn it back on.
			bt1.setEnabled(false);
			goToBank();
			break;
		case R.id.realname_info_instruction:
			Intent intent2 = new Intent(this, RealnameCardExplainActivity.class);
			startActivity(intent2);
			switchPage();
			break;
		}
	}
	private void goToBank(){
		userName = ed1.getText().toString();  //账户名
		//校验姓名
		if(TextUtils.isEmpty(userName)){
			Toast.makeText(this, "请输入您的真实姓名", Toast.LENGTH_LONG).show();
		}else{
			// Accepts 2 to 20 characters from the CJK range U+4E00 to U+9FA5, optionally followed
			// by groups of "·" plus 2 to 20 more. A single character, or any Latin letter, fails.
			String regex = "[\\u4E00-\\u9FA5]{2,20}(?:·[\\u4E00-\\u9FA5]{2,20})*"; 
			boolean cha = Pattern.matches(regex, userName);
			if(!cha){
				toastLong("你输入姓名不合规则，请重新输入");
				ed1.setTextColor(getResources().getColor(R.color.red));
				imgbtn1.setEnabled(true);
			}else{
				//校验身份证
				userNumber = ed2.getText().toString();  
				if("".equals(userNumber)){
					Toast.makeText(this, "请输入证件号码", Toast.LENGTH_LONG).show();
				}else{
					boolean isIdentity = Util.isIdentifyId(userNumber);//验证身份证号的正确性
					if(!isIdentity){
						imgbtn1.setEnabled(true);
						Toast.makeText(this, "您输入的证件号码有误，请重新输入", Toast.LENGTH_LONG).show();
						ed2.setTextColor(getResources().getColor(R.color.red));
					}else {
					//校验银行卡号
						cardNo = ed3.getText().toString();
						if(TextUtils.isEmpty(cardNo)){
							toastLong("银行卡号不能为空");
						}else{
							String cardNumber = cardNo.replaceAll(" ","");
							// luhmCheck returns the literal string "true" on success; any other
							// result is shown to the user as the error message.
							String res = CheckBankNumber.luhmCheck(cardNumber);
							if(!"true".equals(res)){
								toastShort(res);
								imgbtn1.setEnabled(true);
								ed3.setTextColor(getResources().getColor(R.color.red));
							}else{
								// A lowercase trailing x is uppercased before the ID is sent; an
								// uppercase X is already unchanged.
								if(userNumber.endsWith("x")){
									userNumber = userNumber.toUpperCase();
								}					
								getTBank(cardNumber);
							}	
						}
					}
				}
			}
		}
	}
	/**
	 * getCurrentFocus can return null when no view has focus, so the catch also covers calls made
	 * with nothing focused.
	 */
	private void hideSKB(){
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 校验银行卡并获取银行信息
	private void getTBank(String cardNumber) {
		// The request carries the card without spaces, the logged-in account's user name, and the
		// entered name and ID.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("CARDNO", cardNumber);
			jsonObject.put("USERMP", AccountManager.getInstance().getUserName());
			jsonObject.put("USERNAME",userName);
			jsonObject.put("IDCARDNO", userNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject entity = WebJsonHelper
				.webJson(CommandBean.CHECKBANK_AUTH_CHECKBANK,
						jsonObject);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				toastLong(ErrorMsg);
				ed3.setTextColor(getResources().getColor(R.color.red));
				bt1.setEnabled(true);
			}
			@Override
			public void onResponse_Body(int CommandID, String TokenID,JSONObject body) throws JSONException {
				dismissProgress();
				try {
					AppLogger.d(body.toString());
					String BRANCHNAME = body.optString("BRANCHNAME");
					String CARDTYPE = body.optString("CARDTYPE");
					String BANKCODE = body.optString("BANKCODE");
					String SUPPORT = body.optString("SUPPORT");
					// Credit cards and cards the server marks with SUPPORT "0" are rejected before
					// anything is stored, and the card field turns red.
					if("信用卡".equals(CARDTYPE)){
						toastLong("系统暂不支持信用卡作为提现卡");
						ed3.setTextColor(getResources().getColor(R.color.red));
						return;
					}else if("0".equals(SUPPORT)){
						toastShort("系统暂不支持此卡作为提现卡");
						ed3.setTextColor(getResources().getColor(R.color.red));
						return;
					}
					// Branch and bank code are saved only for an accepted card, before
					// setBusinessInfo stores the rest.
					AccountManager.getInstance().bInfo.setBRANCHNAME(BRANCHNAME);
					AccountManager.getInstance().bInfo.setBANKCODE(BANKCODE);
					
					setBusinessInfo();

					Intent intent1 = new Intent(RealnameBase.this,
							RealnameCardActivity.class);
					intent1.putExtra("CARDTYPE", CARDTYPE);
					// Passes the card number as typed, with its spaces, not the stripped copy sent
					// to the server.
					intent1.putExtra("cardNO", cardNo);
					startActivity(intent1);
					switchPage();
				} catch (Exception e) {
					AppLogger.e("解析Json出错！");
					e.printStackTrace();
					return;
				}finally{
					// Runs on every outcome, including the early returns for rejected cards, so
					// the button is usable again.
					bt1.setEnabled(true);
				}
			}
		});
	}
	/**
	 * 获得商户信息
	 */
	private void getUserInfos(){
		String usermp = AccountManager.getInstance().getUserName();
		AppLogger.d("用户手机号usermp: "+usermp);
		JSONObject json = new JSONObject();
			try {
				json.put("USERMP", AccountManager.getInstance().getUserName());
				// Asks the server for the merchant's saved profile with type "2".
				json.put("TYPE", "2");
				
			} catch (JSONException e1) {
				AppLogger.e(e1.toString());
			}
			JSONObject entity = WebJsonHelper.webJson(CommandBean.NEW_MER_INFO,json);
			showProgress(this);
			VolleyHelper.getInstance().addSSLTask(entity,
					new VolleyCallBack() {

						@Override
						public void onResponse_Error(String RetCode,
								String ErrorMsg) {
							dismissProgress();
							toastShort(ErrorMsg);
						}

						@Override
						public void onResponse_Body(int CommandID,
								String TokenID, JSONObject body)
								throws JSONException {
							dismissProgress();
							try {
								AccountManager.getInstance().bInfo.setUSERID(body.optString("USERID"));
								AccountManager.getInstance().bInfo.setUSERNAME(body.optString("USERNAME"));
								AppLogger.d("REALNAME","USERNAME"+body.optString("USERNAME"));
								AccountManager.getInstance().bInfo.setIDCARDNO(body.optString("IDCARDNO"));
								AccountManager.getInstance().bInfo.setEMAIL(body.optString("EMAIL"));
								AccountManager.getInstance().bInfo.setUSER_STATUS(body.optString("USER_STATUS"));
								AccountManager.getInstance().bInfo.setCARDNO(body.optString("CARDNO"));
								AccountManager.getInstance().bInfo.setBRANCHNAME(body.optString("BRANCHNAME"));
								AccountManager.getInstance().bInfo.setBANKCODE(body.optString("BANKCODE"));
								
								// Strips a leading JPEG data-URI header from each stored image so
								// only the Base64 payload is kept.
								PaperworkPicture.getInstance().setID_FRONT(body.optString("ID_FRONT").replaceFirst("data:image/jpg;base64,", ""));
								PaperworkPicture.getInstance().setID_BACK(body.optString("ID_BACK").replaceFirst( "data:image/jpg;base64,", ""));
								PaperworkPicture.getInstance().setHAND_IDCARD(body.optString("HAND_IDCARD").replaceFirst( "data:image/jpg;base64,", ""));
								PaperworkPicture.getInstance().setBANK_FRONT(body.optString("BANK_FRONT").replaceFirst( "data:image/jpg;base64,", ""));
								
								// Only status "3" copies the saved details into the form; any
								// other status clears the four stored pictures and leaves the
								// fields empty.
								if("3".equals(AccountManager.getInstance().bInfo.getUSER_STATUS())){
									getBusinessInfo();
								}else{
									PaperworkPicture.getInstance().setID_FRONT("");
									PaperworkPicture.getInstance().setID_BACK("");
									PaperworkPicture.getInstance().setBANK_FRONT("");
									PaperworkPicture.getInstance().setHAND_IDCARD("");
								}
							} catch (Exception e) {
								AppLogger.e(e.toString());
							}				
						}
					});
	}
}
