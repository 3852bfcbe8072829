/*
 * Lets the user send an invitation text by SMS to a number typed in or picked from the contacts.
 * onCreate defers title setup, view setup and creation of the sent-status PendingIntent to a
 * posted Handler task, then disables sending if the SIM is not ready. A send click validates the
 * input, locks the button behind a progress dialog and sends the message as one or several parts.
 * The receiver registered between onResume and onPause re-enables the button when a sent broadcast
 * arrives; if none comes, a 30-second timer does it.
 */
package com.renvora.invitation.activity;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.renvora.businessdeal.CustomProgressDialog;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;

import java.util.ArrayList;

/**
 * 发送短信页面<br>
 * 发送成功时给个提示
 */
public class SendMsgActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG =SendMsgActivity.class.getSimpleName();

	private TextView tv_content;
	private EditText et_friend_phoneno;
	private ImageView iv_contacts;
	private Button btn_send;
	
	private String USERMP = AccountManager.getInstance().getUserName();

	/** 邀请码 */
	public static final String  KEY_INVITATION_CODE = "invitation_code";

	/**
	 * Comes from the intent and is formatted into content by setViews.
	 */
	private String invitationCode;

	/**
	 * Message body: the CONTENT extra, with the invitation code formatted in only when both extras
	 * are non-empty; checkData refuses to send when it is empty.
	 */
	private String  content;
	/**
	 * 分享内容
	 */
	public static final String CONTENT = "sharecontent";
	
	private CustomProgressDialog progressDialog;
	
	private static final int REQUESTCODE_PIC_CONTACK = 1;

	private static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";

	/**
	 * Set true before each send and cleared on the first successful result, so a multipart
	 * message, whose parts each fire the same broadcast, shows the success toast once.
	 */
	private boolean toastSuccess = true;
	
	/**
	 * Trimmed number-field text captured by checkData and used by sendMsg as the destination.
	 */
	private String phoneNUm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitation_send_msg);
		findViews();
		// Runs the setup as a later message on the main thread's queue, after onCreate has
		// returned.
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				initTitle();
				setViews();
				
				Intent sentIntent = new Intent(SENT_SMS_ACTION);
				// Request code 0 with no flags; this one PendingIntent is shared by every part of
				// every send, and each result arrives as a SENT_SMS_ACTION broadcast for
				// sendReceiver.
				sentPI = PendingIntent.getBroadcast(SendMsgActivity.this, 0, sentIntent, 0);
				
				// Runs after setViews, so the button stays disabled even though its click listener
				// is already attached.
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
		if (intent != null) {
			invitationCode = intent.getStringExtra(KEY_INVITATION_CODE);
			content = intent.getStringExtra(CONTENT);
			if(!TextUtils.isEmpty(invitationCode) && !TextUtils.isEmpty(content)){
				// content is used as a format string, e.g. "Use code %s" with code "AB12" becomes
				// "Use code AB12"; if either extra is empty the text view is left unset.
				content = String.format(content, invitationCode);
				SpannableString ps = new SpannableString(content);
				tv_content.setText(ps);
			}
			// Listeners are attached only when the activity has an intent.
			btn_send.setOnClickListener(this);
			iv_contacts.setOnClickListener(this);
		}

	}
	
	private void initTitle() {
		TextView titleCenter = (TextView) findViewById(R.id.title);
		titleCenter.setText("发送短信");
		
		ImageView titleLeft = (ImageView) findViewById(R.id.back_btn);
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//选择通讯录
		case R.id.iv_contacts:
			gotoPicContacts();
			break;
		case R.id.btn_send:
			if(checkData()){
				//发送短信
				sendMsg();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Every broadcast, whatever its result code, re-enables the button and dismisses the dialog;
	 * only RESULT_OK shows a toast, and the failure codes are only logged.
	 */
	private BroadcastReceiver sendReceiver = new BroadcastReceiver() {
 		@Override
		public void onReceive(Context _context, Intent _intent) {
			releaseBtn();
			switch(getResultCode()){
            case RESULT_OK:
            		if(toastSuccess){
						toastShort("短信发送成功");
            			toastSuccess = false;
            		}
            		LogUtil.d(TAG, "短信发送成功");
            		break;
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE: 
            	LogUtil.d(TAG, "RESULT_ERROR_GENERIC_FAILURE");
                // failure
            	break; 
            case SmsManager.RESULT_ERROR_RADIO_OFF:
            	LogUtil.d(TAG, "RESULT_ERROR_RADIO_OFF");
            	// failure
            	break; 
            case SmsManager.RESULT_ERROR_NULL_PDU:
            	LogUtil.d(TAG, "RESULT_ERROR_NULL_PDU");
            	// failure 
            	break; 
            default:
            	break; 
    		}
		}
	};
	PendingIntent sentPI;
	/**
	 * Main-thread handler that runs the progress-dialog timeout scheduled in showProgress.
	 */
	Handler handler =new Handler();
	private void sendMsg(){
		
		lockBtn();
		
		showProgress();
		
		SmsManager smsManager = SmsManager.getDefault();
		// divideMessage splits content into pieces that each fit one SMS; a single piece goes
		// through sendTextMessage, and several go through sendMultipartTextMessage.
		ArrayList<String> smss = smsManager.divideMessage(content);
		if(smss != null && smss.size() >= 1){
			if(smss.size() == 1){
				LogUtil.d(TAG, "正常短信");
				toastSuccess = true;
				// 直接调用sendTextMessage(String phoneNumber, String scAddress, String text,PendingIntent sentIntent, PendingIntent deliveryIntent)接口发送即可
				for (String sms : smss) {
					smsManager.sendTextMessage(phoneNUm, null, sms,sentPI,null);
				}
			}else{
				LogUtil.d(TAG, "长短信");
				toastSuccess = true;
				// Needs one entry per part, e.g. three parts give three references to the same
				// sentPI, so the receiver gets one broadcast per part.
				ArrayList<PendingIntent> sendPIList = new ArrayList<PendingIntent>();
				for (String sms : smss) {
					sendPIList.add(sentPI);
				}
				smsManager.sendMultipartTextMessage(phoneNUm, null, smss,
						sendPIList, null);
			}
		}else{
			// No broadcast will arrive here, so the button stays locked until the 30-second
			// timeout releases it.
			LogUtil.d(TAG, "出错，短信内容为空");
		}
	}

	/**
	 * 锁定按钮，防止发送多次
	 */
	private void lockBtn(){
		btn_send.setEnabled(false);
		showProgress();
	}
	
	private void releaseBtn(){
		btn_send.setEnabled(true);
		dismissProgress();
	}

	/**
	 * Checks run in order: number present, Util.isPhone, content present; the first failure shows
	 * its toast and returns false, while phoneNUm is stored either way.
	 */
	private boolean checkData() {
		phoneNUm = et_friend_phoneno.getText().toString().trim();
		if(TextUtils.isEmpty(phoneNUm)){
			toastShort(getResources().getString(R.string.deviceorder_toast_no_friend_no));
		}else if(!Util.isPhone(phoneNUm)){
			toastShort("手机号格式不对");
		}else if(TextUtils.isEmpty(content)){
			toastShort("短信内容为空");
		}else{
			return true;
		}
		return false;
	}

	private void gotoPicContacts() {
		// Registers this activity with AppForegroundStateManager while the contact picker is in
		// front; onActivityResult removes it again.
		AppForegroundStateManager.getInstance().addExcludeActivity(SendMsgActivity.class);
		Intent intent = new Intent(Intent.ACTION_PICK);
		// Picks from the phone-number directory, so the returned URI points at a single phone row.
		intent.setType("vnd.android.cursor.dir/phone_v2");
		startActivityForResult(intent, REQUESTCODE_PIC_CONTACK);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUESTCODE_PIC_CONTACK:
			AppForegroundStateManager.getInstance().removeExcludeActivity(SendMsgActivity.class);
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Cursor cursor = null;
					try {
						Uri phoneUri = data.getData();
						ContentResolver contentResolver = getContentResolver();
						cursor = contentResolver.query(phoneUri,null,null,null,null);
						if (cursor!=null && cursor.moveToFirst()){
							// Phone rows keep the number in column "data1". E.g. "+86
							// 138-0000-0000" loses "+86", then its whitespace, then its hyphens,
							// giving "13800000000".
							int phoneIndex = cursor.getColumnIndex("data1");
							String phone = cursor.getString(phoneIndex);
							if(phone.startsWith("+86")){
								phone = phone.substring(3);
							}
							phone =phone.replaceAll("\\s*", "");//去除空白部分
							phone =phone.replaceAll("-", "");
							
							et_friend_phoneno.setText(phone);
							et_friend_phoneno.setSelection(phone.length());//手动设置的光标位置
							cursor.close();
						}
					} catch (Exception e) {
						// Any exception while reading the row, e.g. a missing column or a null
						// number, ends up here and shows this toast.
						toastLong("亲，选择失败了，改为手动输入试试吧！");
					} finally {
						// Covers the exception path and the case where moveToFirst found no row.
						if (cursor != null && !cursor.isClosed()) {
							cursor.close();
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		// Only registered while resumed, so results arriving while paused are missed and the
		// button then waits for the timeout.
		registerReceiver(sendReceiver, new IntentFilter(SENT_SMS_ACTION));
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// An IllegalArgumentException is logged; any other exception returns early. In both cases
		// finally still calls super.onPause.
		try{
			//取消注册后出现了错误：java.lang.IllegalArgumentException: Receiver not registered
			unregisterReceiver(sendReceiver);
		}catch(IllegalArgumentException e){
			LogUtil.d(TAG, e.getMessage());
		}catch (Exception e) {
			return;
		}finally{
			super.onPause();
		}
	}
	
	/**
	 * @return true 有效的，可用的
	 */
	private boolean ifAvailable(){
		boolean isAvailable = false;
		TelephonyManager telManager=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// Only SIM_STATE_READY counts as available; every other state returns false.
		int simState = telManager.getSimState();
		if (simState == TelephonyManager.SIM_STATE_READY) {
			isAvailable = true;
		} else {
			LogUtil.d(TAG,"sim卡未插入或者不可用");
		}
	    return isAvailable; 
	}
	
	private void checkOperator(){
		TelephonyManager telManager=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
		String operator = telManager.getSimOperator();
		// Logs the carrier named in each branch's comment for the listed operator codes; a null or
		// any other code logs nothing.
		if (operator!=null) { 
			if (operator.equals("46000") ||operator.equals("46002")) { 
				//中国移动
				LogUtil.d(TAG, "中国移动");
			} else if (operator.equals("46001")) { 
				//中国联通 
				LogUtil.d(TAG, "中国联通");
			} else if (operator.equals("46003")) { 
				//中国电信 
				LogUtil.d(TAG, "中国电信");
			} 
		}
	}
	
	/**
	 * 显示进度条
	 */
	public void showProgress() {
		// The timeout releases the button only if the dialog is still showing after DELAY_TIME
		// seconds.
		final Runnable run = new Runnable() {
            public void run() {
                if(progressDialog!=null && progressDialog.isShowing()){
                	releaseBtn();
                }
            }
        };
		if(progressDialog != null){
			// Cancelling also dismisses the old dialog, which fires its listener and removes that
			// dialog's pending timeout.
			progressDialog.cancel();
		}
		progressDialog = new CustomProgressDialog(this,"正在发送...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
		// releaseBtn dismisses the dialog through dismissProgress, and this listener then cancels
		// the pending timeout.
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				handler.removeCallbacks(run);
			}
		});
    	// 30 * 1000 = 30000 ms.
    	handler.postDelayed(run, DELAY_TIME * 1000);
	}
	
	private static final int DELAY_TIME = 30;  //30s
	
	/**
	 * 隐藏进度条
	 */
	@Override
	public void dismissProgress() {
		// Does nothing if no dialog has been shown yet.
		if(progressDialog != null){
			progressDialog.dismiss();
		}
	}

}
