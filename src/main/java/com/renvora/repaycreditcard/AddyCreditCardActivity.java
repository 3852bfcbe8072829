/*
 * Screen for adding a credit card: the card number is regrouped into space-separated blocks as it
 * is typed, and once its digits pass CheckBankNumber.isValid a GET_BANKCODE request fills in the
 * bank name label. The holder name is run through JpushTools.stringFilter on each change. A toggle
 * and a wheel popup set remind, the reminder value sent with the card. The OK button posts card
 * number, name, bank name and remind through ADD_CREDIT_CARD and closes the screen when the server
 * answers with a body.
 */
package com.renvora.repaycreditcard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.realname.CheckBankNumber;
import com.renvora.repaycreditcard.wheelView.OnWheelChangedListener;
import com.renvora.repaycreditcard.wheelView.OnWheelScrollListener;
import com.renvora.repaycreditcard.wheelView.WheelView;
import com.renvora.repaycreditcard.wheelView.adapters.ArrayWheelAdapter;
import com.renvora.utils.JpushTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加信用卡
 */
public class AddyCreditCardActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout mTipsLayout;
	private SwitchImageView mToggleButton;
	private Context mcontext;
	private Button mOK;
	private EditText mCardNum;
	private EditText mHolderName;
	private TextView mCardName;
	private TextView mTv_notice_date;
	private ImageButton mcardno_delete;
	private ImageButton mName_delete;
	/**
	 * Sent as the reminder value: "0" while the toggle is off, otherwise the wheel index plus one.
	 */
	private String remind="1";//默认提醒日期
	/**
	 * Holds the last day picked in the popup, so turning the toggle back on restores it instead of
	 * the default.
	 */
	private String lastRemind="1";
	
	private PopupWindow popView;
	private WheelView popDay;
	private TextView mTv_OK;
	private TextView mTv_cancel;
	/**
	 * Wheel labels from R.array.notice_date; wheel index i is stored as reminder value i+1.
	 */
	private String[] items;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcards_layout);
		items=getResources().getStringArray(R.array.notice_date);
		mcontext=this;
		initView();
	}
	
	private void initView(){
		TextView mTextView=(TextView) findViewById(R.id.title);
		mTextView.setText("添加信用卡");
		mTipsLayout=(LinearLayout) findViewById(R.id.repaytips_layout);
		mToggleButton=(SwitchImageView) findViewById(R.id.toggbutton);
		mCardNum=(EditText) findViewById(R.id.edit_cardnum);
		mCardName=(TextView) findViewById(R.id.edit_cardname);
		mHolderName=(EditText) findViewById(R.id.edit_name);
		mTv_notice_date=(TextView) findViewById(R.id.tv_date);
		mOK=(Button) findViewById(R.id.OkButton);
		mcardno_delete=(ImageButton) findViewById(R.id.addcard_delete);
		mName_delete=(ImageButton) findViewById(R.id.addcard_deletename);
		mName_delete.setOnClickListener(this);
		mcardno_delete.setOnClickListener(this);
		mOK.setOnClickListener(this);
		mTipsLayout.setOnClickListener(this);
		mToggleButton.setOnClickListener(this);
		mCardNum.addTextChangedListener(edt_watcher);
		mCardNum.setOnFocusChangeListener(cardnum_listener);
		mHolderName.addTextChangedListener(holdername_watcher);
		mHolderName.setOnFocusChangeListener(holdername_listener);
	}
	
	
	@Override
	public void onBack(View v) {
		AddyCreditCardActivity.this.finish();
	}
	
	/**
	 * 隐藏系统键盘
	 */
	private void hideSKB() {
		try {
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			// If no view has focus, getCurrentFocus returns null; the exception is caught and
			// printed and the keyboard stays as it is.
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addcard_delete://清空
			mCardNum.setText("");
			break;
		case R.id.addcard_deletename://清空
			mHolderName.setText("");
			break;
		case R.id.toggbutton:
			// The state is flipped first, so isOpened reports the new state.
			mToggleButton.switchState();
			if(mToggleButton.isOpened()){
				remind=lastRemind;
				mTipsLayout.setVisibility(View.VISIBLE);
			}else{
				remind="0";
				mTipsLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.repaytips_layout://选择提醒日期
			initPopup();
			break;
		case R.id.OkButton://提交资料
			// The spaces inserted by edt_watcher are stripped so that only digits are posted.
			String strNum=mCardNum.getText().toString().replaceAll(" ", "");
			AppLogger.d(strNum);
			// The bank name label doubles as the card number check: it is cleared on every
			// formatted edit and only refilled after the checksum and the bank lookup succeed, so
			// an empty label blocks submission.
			if(TextUtils.isEmpty(mCardName.getText().toString())||TextUtils.isEmpty(mHolderName.getText().toString())){
				if(TextUtils.isEmpty(mCardName.getText().toString())){
					toastShort("请您输入正确的卡号");
				}else if(TextUtils.isEmpty(mHolderName.getText().toString())){
					toastShort("请您输入您的姓名");
				}
			}else{
				postCardData(strNum,mHolderName.getText().toString(),mCardName.getText().toString(),""+remind);
			}
			break;
		}
	}
	
	
	
	/**
	 * 提交资料
	 * @param cardnum
	 * @param name
	 * @param bankName
	 * @param remind
	 */
	private void postCardData(String cardnum,String name,String bankName,String remind) {
		JSONObject entity = WebJsonHelper.webJson(CommandBean.ADD_CREDIT_CARD,WebJsonHelper.postCardDetial(cardnum, name, bankName,remind));
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				toastShort(ErrorMsg);
				// Only this exact error text closes the screen; any other error leaves the form
				// open for another try.
				if("此卡号已添加".equals(ErrorMsg)){
					finish();
				}
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,JSONObject body) throws JSONException {					
				dismissProgress();
				String Message = body.optString("MESSAGE");
				toastShort(Message);
				finish();
			}
		});
	}
	
	/**
	 * 获取卡的银行名称
	 * @param num
	 */
	private void getCardName(String num){
		// No progress dialog is shown here; on error the label stays empty, so OK keeps asking for
		// a valid card number.
		JSONObject entity = WebJsonHelper.webJson(CommandBean.GET_BANKCODE,WebJsonHelper.getCardCode(num));
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,JSONObject body) throws JSONException {					
				dismissProgress();
				String strcardname = body.optString("BANKNAME");	
				AppLogger.d("123"+body.toString());
				AppLogger.d("456"+strcardname);
				// An empty BANKNAME leaves the label blank, which still blocks submission.
				if(!TextUtils.isEmpty(strcardname)){
					mCardName.setTextColor(Color.BLACK);
					mCardName.setText(strcardname);
				}
				
			}			
		});
	}
	
	
   /**
    * Regroups the card number into blocks of four digits while keeping the cursor next to the
    * character the user just typed.
    */
   private TextWatcher edt_watcher=new TextWatcher(){
		private char[] tempChar;
		/** 当前修改的文本是否改变 */
		boolean isChanged = false;
		/** 改变后的位置 */
		int location = 0;
		/** 输入的原长度，包括空格 */
		int beforeTextLength = 0;
		/** 输入后的长度，包括空格 */
		int onTextLength = 0;
		// Holds the full text after the edit; it is cleared in beforeTextChanged and refilled in
		// onTextChanged.
		private StringBuffer buffer = new StringBuffer();
		/** 记录空格个数 */
		int konggeNumberB = 0;
       
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			mCardNum.setTextColor(getResources().getColor(R.color.black));
			beforeTextLength = s.length();
			// 重新开始计算，需要将空格个数清零，否则会影响后面操作
			if (buffer.length() > 0) {
				buffer.delete(0, buffer.length());
			}
			// Spaces before the edit are counted so afterTextChanged can tell how many spaces the
			// reformat added.
			konggeNumberB = 0;
			for(int i = 0 ; i < s.length() ; i++){
				if(s.charAt(i) == ' '){
					konggeNumberB ++;
				}
			}
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			onTextLength = s.length();	
			buffer.append(s.toString());
			// Every edit is reformatted. A true
			// isChanged here means this is the nested call caused by setText, so it is cleared and
			// the pass is skipped.
			if (isChanged) {
				isChanged = false;
				return;
			}
			isChanged = true;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
			if(TextUtils.isEmpty(s.toString())){
				mcardno_delete.setVisibility(View.GONE);
			}else{
				mcardno_delete.setVisibility(View.VISIBLE);
			}
			int lenth=s.length();
			// Length includes spaces, so in the formatted text 19 is reached at 16 digits (four
			// groups of four plus three spaces).
			if(lenth>=19){
				hideSKB();
			}
			if (isChanged) {
				// Cursor position in the unformatted text, adjusted below for the added spaces.
				location = mCardNum.getSelectionEnd();
				int index = 0;
				while (index < buffer.length()) {
					if (buffer.charAt(index) == ' ') {
						buffer.deleteCharAt(index);
					} else {
						index++;
					}
				}
				index = 0;
				int konggeNumberC = 0;
				// Indices 4, 9, 14 and 19 are checked against the growing buffer, each insert
				// shifting later digits right. Digits "123456789" become "1234 56789" at index 4,
				// then "1234 5678 9" at index 9. A space is only inserted before an existing
				// digit, so there is never a trailing space.
				while (index < buffer.length()) {
					if (index == 4 || index == 9 || index == 14 || index == 19) {
						buffer.insert(index, ' ');
						konggeNumberC++;
					}
					index++;
				}
				// Example: "1234" has no spaces; typing 5 gives cursor 5 and "1234 5" with one
				// space, so the cursor moves to 6. When spaces go down, as on delete, the cursor
				// is not moved back.
				if (konggeNumberC > konggeNumberB) {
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
				// setText runs this watcher again; that pass sees isChanged true in onTextChanged,
				// clears it and skips reformatting.
				mCardNum.setText(str);
				Editable etable = mCardNum.getText();
				Selection.setSelection(etable, location);
				isChanged = false;		
				str=str.replace(" ", "");
				AppLogger.d("---------?"+str);
				// Cleared before any lookup so a bank name from an earlier number cannot be
				// submitted with a changed one.
				mCardName.setText("");
				int len=str.length();
				// Only digit strings of 14 to 16 characters that pass the checksum trigger a bank
				// lookup.
				if(len>=14&&len<=16){
					if(CheckBankNumber.isValid(str.toString())){//校验卡号后查询银行名称
						getCardName(str.toString());
					}	
				}
				
			}
		}
    	
    };
  
	// 输入卡号是否显示删除按钮
	private   View.OnFocusChangeListener cardnum_listener=new View.OnFocusChangeListener() {
		
		// The delete button shows only while the field is focused and not empty.
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				if(!TextUtils.isEmpty(mCardNum.getText().toString())){
					mcardno_delete.setVisibility(View.VISIBLE);
				}else{
					mcardno_delete.setVisibility(View.GONE);
				}
			}else{
				mcardno_delete.setVisibility(View.GONE);
			}
		}
	};
	
	// 输入姓名显示删除按钮
	private  View.OnFocusChangeListener holdername_listener=new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				if(!TextUtils.isEmpty(mHolderName.getText().toString())){
					mName_delete.setVisibility(View.VISIBLE);
				}else{
					mName_delete.setVisibility(View.GONE);
				}
			}else{
				mName_delete.setVisibility(View.GONE);
			}
		}
	};
	
	
	private TextWatcher holdername_watcher=new TextWatcher(){
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			       mHolderName.setTextColor(getResources().getColor(R.color.black));
		}
		
		// Replacing the text re-enters this watcher, and that pass stops once the filter returns
		// the text unchanged.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			String edt=mHolderName.getText().toString();
			String string=JpushTools.stringFilter((edt.toString()));
			if(!edt.equals(string)){
				mHolderName.setText(string);
				// Keeps the cursor at the end after filtered characters are removed.
				mHolderName.setSelection(string.length());
			}
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
			if(TextUtils.isEmpty(s.toString())){
				mName_delete.setVisibility(View.GONE);
			}else{
				mName_delete.setVisibility(View.VISIBLE);
			}
			// The keyboard is hidden once the name reaches five characters.
			if(s.length()>=5){
				hideSKB();
			}
			AppLogger.d(""+s.toString().length());
		}
    	
    };
    
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		remind=null;
	}
	
	/**
	 * Caps the selection at item index 27 and rebuilds the adapter so the selected item is
	 * highlighted. Example: index 30 gives curDay min(28, 31) = 28, moving the wheel to index 27;
	 * index 4 gives curDay 5 and stays at 4.
	 */
	void updateDays(WheelView day) {
		int maxDays = 28;
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
		day.setViewAdapter(new DateArrayAdapter(this, items, curDay - 1));
	}		

	/**
	 * 弹出添加提醒日期
	 */
	private void initPopup() {
		View popupView = getLayoutInflater().inflate(R.layout.popwindow_layout, null);
		// Focusable, so the popup takes input while it is shown.
		popView = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popView.setTouchable(true);
		popView.setOutsideTouchable(false);
		popView.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		popView.setAnimationStyle(R.style.invitation_anim);
		popDay=(WheelView)popupView.findViewById(R.id.pop_day);
		mTv_OK=(TextView)popupView.findViewById(R.id.tv_pop_oK);
		mTv_cancel=(TextView) popupView.findViewById(R.id.tv_pop_cancle);
		popDay.setCyclic(true);// 可循环滚动	
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(popDay);
			}
		};
		// The highlight is refreshed when scrolling stops, not on every step.
		popDay.addScrollingListener(new OnWheelScrollListener() {		
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				updateDays(popDay);				
			}
		});
		
		mTv_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popView.dismiss();
				
			}
		});
		
		mTv_OK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Index i is stored as i+1 and copied to lastRemind, so switching the toggle off
				// and on keeps this choice.
				int i=popDay.getCurrentItem();
				mTv_notice_date.setText(items[i]);
				remind=""+(i+1);
				lastRemind=remind;
				popView.dismiss();
			}
		});

		// Applies the cap and highlight before the popup is first shown.
		updateDays(popDay);
		popupView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the popup content that no child view handles closes the popup
				// without saving a choice.
				popView.dismiss();
				return true;
			}
		});
		popView.showAtLocation(mOK, Gravity.BOTTOM, 0, 0);
	
	}
	
	/**
	 * Draws the item at currentValue black at 19sp and every other item at 17sp in the input
	 * colour.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		public DateArrayAdapter(Context context, String[] items, int current) {
			super(context, items);
			this.currentValue = current;
			setTextSize(18);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(0xFF000000);
				view.setTextSize(19);
			}else{
				view.setTextSize(17);
				view.setTextColor(getResources().getColor(R.color.sbc_input_text));		
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Records the index being built so configureTextView can compare it with currentValue.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	
}
