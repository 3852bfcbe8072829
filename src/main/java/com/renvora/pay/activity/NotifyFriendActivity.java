/*
 * Sends a friend an invitation SMS whose text comes from a string resource filled with the
 * KEY_INVITATION_CODE extra. The number is typed in or picked from contacts and then cleaned.
 * sendMsg hands the text to SmsManager as one message or as several parts, each part using the
 * same sentPI. Send results come back as SENT_SMS_ACTION broadcasts to sendReceiver, registered in
 * onResume, which clears the progress indicator and shows at most one success toast per send.
 * Title, listeners, the PendingIntent and the SIM check are posted to the main handler, so they
 * run after onCreate returns; the send button is disabled when the SIM is not ready.
 */
package com.renvora.pay.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;

import java.util.ArrayList;

/**
 * 通过短信向好友发送邀请码
 */
public class NotifyFriendActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = NotifyFriendActivity.class
			.getSimpleName();
	
	/**
	 * Identifies the contact picker result in onActivityResult.
	 */
	private static final int REQUESTCODE_PIC_CONTACK = 1; // 从通讯录选择联系人
	public static final String KEY_INVITATION_CODE = "invitation_code";
	
	private TextView tv_content;
	private EditText et_friend_phoneno;
	private ImageView iv_contacts;
	private Button btn_send;
	
	private String invitationCode;
	private String phoneNUm ;
	private String content;
	private String USERMP = AccountManager.getInstance().getUserName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_notify_friend);
		
		findViews();
		
		//放到下一次消息循环中执行
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// The click listeners are set in setViews inside this same runnable, before sentPI
				// exists, but the main thread finishes the whole runnable before handling any tap,
				// so sendMsg never runs before sentPI is assigned.
				initTitle();
				setViews();
				
				/**
				 * 注册广播，发送短信用
				 */
				Intent sendIntent = new Intent(SENT_SMS_ACTION);
				// Request code 0 and flags 0; this one PendingIntent is reused for every message
				// and every part.
				sentPI = PendingIntent.getBroadcast(
						NotifyFriendActivity.this, 0, sendIntent, 0);
				
				/**
				 * 判断sim卡
				 */
				if(!ifAvailable()){
					toastShort("sim卡未插入或者不可用");
					btn_send.setEnabled(false);
				}
			}
		});
	}
	
	private void findViews() {
		tv_content = (TextView) findViewById(R.id.tv_content);
		btn_send = (Button) findViewById(R.id.btn_send);
		iv_contacts = (ImageView) findViewById(R.id.iv_contacts);
		et_friend_phoneno = (EditText) findViewById(R.id.et_friend_phoneno);
	}
	
	private void setViews() {
		Intent intent = getIntent();
		if(intent!=null){
			// When the code is missing, content stays null and checkData blocks sending; listeners
			// are attached only when getIntent() returns a value.
			invitationCode = intent.getStringExtra(KEY_INVITATION_CODE);
			
			if(!TextUtils.isEmpty(invitationCode)){
				content = String.format(getResources().getString(
						R.string.invitation_content), invitationCode);
				SpannableString ps = new SpannableString(content);
				tv_content.setText(ps);
			}
			
			btn_send.setOnClickListener(this);
			iv_contacts.setOnClickListener(this);
		}
	}
	
	/**
	 * 初始化界面顶部的Title
	 */
	private void initTitle(){
		TextView titleText = (TextView) findViewById(R.id.title);
		titleText.setText("发送短信");
		
		ImageView titleLeft = (ImageView) findViewById(R.id.back_btn);
		titleLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_contacts:
			gotoPicContacts();
			break;
		case R.id.btn_send:
			if(checkData()){
				sendMsg();
			}
			break;
		}
	}
	
	//发送短信
	private void sendMsg() {
		// The progress shown here is dismissed by sendReceiver when the first result broadcast
		// arrives.
		showProgress(this);
		SmsManager smsManager = SmsManager.getDefault();
		ArrayList<String> msgs = smsManager.divideMessage(content);
		if (msgs != null && msgs.size() >= 1) {
			// 长短信的分割
			if (msgs.size() == 1) { // 正常的短信发送
				LogUtil.d(TAG, "正常短信");
				// Re-armed on each send so the receiver toasts only the first success, even when
				// several parts each report back.
				toastSuccess = true;
				for (String msg : msgs) {
					smsManager.sendTextMessage(phoneNUm, null, msg, sentPI,
							null);
				}
			} else {// 长短信的发送
				LogUtil.d(TAG, "长短信");
				toastSuccess = true;
				// sendMultipartTextMessage expects one sent intent per part, so the same sentPI is
				// added once for each part.
				ArrayList<PendingIntent> sendPIList = new ArrayList<PendingIntent>();
				for (String msg : msgs) {
					sendPIList.add(sentPI);
				}
				smsManager.sendMultipartTextMessage(phoneNUm, null, msgs,
						sendPIList, null);
			}
		} else{
			LogUtil.d(TAG, "出错，短信内容为空");
		}
	}
	
	/**
	 * 检查输入的手机号和短信内容
	 * @return
	 */
	private boolean checkData() {
		boolean bool = false;
		// Stored in phoneNUm, which sendMsg uses as the destination; checks stop at the first
		// failure: empty number, then Util.isPhone, then missing content.
		phoneNUm = et_friend_phoneno.getText().toString().trim();
		
		if(TextUtils.isEmpty(phoneNUm)){
			toastShort(getResources().getString(
					R.string.deviceorder_toast_no_friend_no));
		}else if(!Util.isPhone(phoneNUm)){
			toastShort("手机号格式不对");
		}else if(TextUtils.isEmpty(content)){
			toastShort("短信内容为空");
		}else{
			bool = true;
		}
		
		return bool;
	}
	
	/**
	 * 打开通讯录
	 */
	private void gotoPicContacts() {
		// Paired with removeExcludeActivity in onActivityResult, which runs for any result code of
		// this request.
		AppForegroundStateManager.getInstance().addExcludeActivity(
				NotifyFriendActivity.class);
		Intent pickContactIntent = new Intent(Intent.ACTION_PICK);
		// This MIME type makes the picker return a single phone data row, whose DATA1 column holds
		// the number read below.
		pickContactIntent.setType("vnd.android.cursor.dir/phone_v2");
		startActivityForResult(pickContactIntent, REQUESTCODE_PIC_CONTACK);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUESTCODE_PIC_CONTACK:
			AppForegroundStateManager.getInstance().removeExcludeActivity(
					NotifyFriendActivity.class);
			if (resultCode == BaseActivity.RESULT_OK && data != null) {
				// 获得通讯录中选中的号码
				final Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				Cursor cursor = cr.query(uri, null, null, null, null);
				cursor.moveToFirst();
				String phoneNumber = cursor.getString(cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
				cursor.close();
				
				//去除掉前面的+86
				if(phoneNumber.startsWith("+86")){
					phoneNumber = phoneNumber.substring(3);
				}
				//去除掉手机号中间的空格
				phoneNumber = phoneNumber.replaceAll("\\s*", "");
				//去除掉手机号中间的‘-’
				phoneNumber = phoneNumber.replaceAll("-", "");
				
				et_friend_phoneno.setText(phoneNumber);
				// Places the cursor after the last digit.
				et_friend_phoneno.setSelection(phoneNumber.length());
			}
			break;
		}
	}
	
	/**
	 * Shared by sentPI in onCreate and the filter in onResume, so results reach sendReceiver.
	 */
	private static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	PendingIntent sentPI;
	
	@Override
	protected void onResume() {
		/**
		 * 注册广播，发送短信用
		 */
		IntentFilter m_filter_SendSMS = new IntentFilter(SENT_SMS_ACTION);
		// The flag stops a second registration on later onResume calls; finish and onDestroy clear
		// it.
		if (!receiverRegistered) {
			registerReceiver(sendReceiver, m_filter_SendSMS);
			receiverRegistered = true;
		}
		super.onResume();
	}

	private boolean receiverRegistered;
	
	public void finish() {
		//注销广播
		unregisterSendReceiver();
		super.finish();
	};

	@Override
	protected void onDestroy() {
		unregisterSendReceiver();
		super.onDestroy();
	}

	private void unregisterSendReceiver() {
		if (receiverRegistered) {
			unregisterReceiver(sendReceiver);
			receiverRegistered = false;
		}
	}
	
	private boolean toastSuccess = true;
	
	private BroadcastReceiver sendReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context _context, Intent _intent) {
			dismissProgress();
			// Progress is dismissed for every result; the listed failures are only logged, and
			// other codes do nothing more.
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				if (toastSuccess) {
					toastShort("短信发送成功");
					toastSuccess = false;
				}
				LogUtil.d(TAG, "短信发送成功");
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				LogUtil.d(TAG, "RESULT_ERROR_GENERIC_FAILURE");
				break;
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				LogUtil.d(TAG, "RESULT_ERROR_RADIO_OFF");
				break;
			case SmsManager.RESULT_ERROR_NULL_PDU:
				LogUtil.d(TAG, "RESULT_ERROR_NULL_PDU");
				break;
			}
		}
	};
	
	/**
	 * Returns true only for SIM_STATE_READY; every other state, including absent or locked, counts
	 * as unavailable.
	 */
	private boolean ifAvailable() {
		boolean bool = true;
		
		TelephonyManager tmanager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		int SIM_STATE = tmanager.getSimState();
		if (SIM_STATE == TelephonyManager.SIM_STATE_READY) {
			bool = true;
		} else {
			LogUtil.d(TAG, "sim卡未插入或者不可用");
			bool = false;
		}
		
		return bool;
	}
	
	private void checkOperator() {
		TelephonyManager mTelephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// Only logs a carrier name for three known operator codes; any other value, or null, logs
		// nothing.
		String operator = mTelephonyManager.getSimOperator();
		if (operator != null) {
			if (operator.equals("46000") || operator.equals("46002")) {
				// 中国移动
				LogUtil.d(TAG, "中国移动");
			} else if (operator.equals("46001")) {
				// 中国联通
				LogUtil.d(TAG, "中国联通");
			} else if (operator.equals("46003")) {
				// 中国电信
				LogUtil.d(TAG, "中国电信");
			}
		}
	}
}
