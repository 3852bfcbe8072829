/*
 * Collects a real name, ID number and bank card number, checks them locally, then runs two server
 * calls in sequence before opening the payment page. The CHBINDBANK call returns a "bind" value
 * that decides whether the user is asked about binding the card. The PAYCARD call then sends
 * BINDTYPE 1 or 2 along with the order ID taken from the CreateOrderRes shared through
 * YeeBaoPayActivity.getRes(). Its PAY_URL is written back into that shared object before
 * YeeBaoPayActivity is started. Other screens can close this one by broadcasting ACTION_FINISH;
 * the receiver is registered in onResume and released in finish or onDestroy, with a flag keeping
 * both steps single.
 */
package com.renvora.pay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.deviceOrder.bean.CreateOrderRes;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.realname.CheckBankNumber;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入支付信息：姓名 身份证号 银行卡号
 */
public class InputPayInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = InputPayInfoActivity.class
			.getSimpleName();
	
	private EditText et_name; //真实姓名
	private EditText et_id; //身份证号
	private EditText et_card; //银行卡号
	private Button btn_submit;

	private String name; //真实姓名
	private String idnum; //身份证号
	private String cardno; //银行卡号
	
	/**
	 * Captured once when the activity object is built; checkData refuses to continue while it is
	 * null or has an empty order ID, which is what lets requestPay call getORDERID without a
	 * check.
	 */
	private CreateOrderRes res = YeeBaoPayActivity.getRes();
	/**
	 * Read once at construction and reused as USERMP in both request bodies.
	 */
	private String USERMP = AccountManager.getInstance().getUserName();
	
	/**
	 * Matched by the filter built in onResume; any broadcast with this action makes finishReceiver
	 * close the screen.
	 */
	public static final String ACTION_FINISH = "com.action.finish.inputpayinfo";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_input_payinfo);
		
		// The three setup calls need setContentView first, and setViews must follow findViews
		// because it uses btn_submit.
		initTitle();
		
		findViews();
		setViews();
	}
	
	private void findViews() {
		et_name = (EditText) findViewById(R.id.et_name);
		et_id = (EditText) findViewById(R.id.et_id);
		et_card = (EditText) findViewById(R.id.et_card);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		// Pressing Done on the card field goes through the same onClick and checkData path as
		// tapping the button; returning false leaves the event unconsumed so the editor's default
		// Done handling still runs.
		et_card.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE){
					btn_submit.performClick();
				}
				return false;
			}
		});
		
	}
	
	private void setViews() {
		btn_submit.setOnClickListener(this);
	}
	
	/**
	 * 初始化界面顶部的Title
	 */
	private void initTitle(){
		TextView titleText = (TextView) findViewById(R.id.title);
		titleText.setText("输入支付信息");
		
		ImageView titleLeft = (ImageView) findViewById(R.id.back_btn);
		titleLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure with a toast and, for field
	 * errors, a shake; an empty name with a bad ID reports only the name. The trimmed values are
	 * stored in name, idnum and cardno, which both later requests read.
	 */
	private boolean checkData() {
		boolean bool = false;
		name = et_name.getText().toString().trim();
		idnum = et_id.getText().toString().trim();
		cardno = et_card.getText().toString().trim();
		
		if(TextUtils.isEmpty(name)){
			toastShort("请填写姓名");
			YoYo.with(Techniques.Shake).duration(1000).playOn(et_name);
		}else if(TextUtils.isEmpty(idnum)){
			toastShort("请填写身份证号");
			YoYo.with(Techniques.Shake).duration(1000).playOn(et_id);
		}else if(!Util.isIdentifyId(idnum)){
			toastShort("身份证号不对");
			YoYo.with(Techniques.Shake).duration(1000).playOn(et_id);
		}else if(TextUtils.isEmpty(cardno)){
			toastShort("请填写银行卡号");
			YoYo.with(Techniques.Shake).duration(1000).playOn(et_card);
		}else{
			// luhmCheck returns the literal "true" on success; any other string is shown to the
			// user as the error text.
			String result = CheckBankNumber.luhmCheck(cardno);
			if(!"true".equals(result)){
				toastShort(result);
				YoYo.with(Techniques.Shake).duration(1000).playOn(et_card);
			}else if(res == null || TextUtils.isEmpty(res.getORDERID())){
				toastShort("订单号为空");
			}else{
				bool = true;
			}
		}
		return bool;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			if(checkData()){
				checkIfTip();
			}
			break;
		}
	}
	
	/**
	 * 检测是否需要弹框
	 */
	private void checkIfTip() {
		JSONObject requestJson = new JSONObject();
		// A failed put is only printed, so the request is still sent with whatever fields were
		// added.
		try {
			requestJson.put("USERMP", USERMP);
			requestJson.put("BANKCARD", cardno);
			requestJson.put("NAME", name);
			requestJson.put("IDENTCARD", idnum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		final JSONObject paramJson = WebJsonHelper.webJson(
				CommandBean.CHBINDBANK, requestJson);
		LogUtil.d(TAG, "请求参数：");
		LogUtil.debugJson(TAG, requestJson);

		// Dismissed in both callbacks, so every response path clears the progress indicator.
		showProgress(InputPayInfoActivity.this);
		// 向服务器发送请求
		VolleyHelper.getInstance().addSSLTask(paramJson, new VolleyCallBack() {

			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				
				LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);
				String message = ErrorMsg;
				// 创建提示框:
				CustomDialog dialog = new CustomDialog.Builder(
						InputPayInfoActivity.this).setTitle("提示")
						.setMessage(message).setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create();
				// The response can arrive after the user has left, so the dialog is shown only
				// while the activity is not finishing.
				if(!isFinishing()){
					dialog.show();
				}
			}

			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {
				dismissProgress();
				
				try {
					LogUtil.d(TAG, "返回参数：");
					LogUtil.debugJson(TAG, body);
					// Only a value of 2 triggers the question; any other value goes straight to
					// payment with BINDTYPE 2. A body without "bind" throws into the empty catch,
					// leaving the screen idle after the progress is dismissed.
					int bind = body.getInt("bind");
					if(2==bind){
						CustomDialog dialog = new CustomDialog.Builder(
								InputPayInfoActivity.this)
								.setMessage("是否绑定该银行卡为快捷支付？")
								.setNegativeButton("下次再说",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												// "Later" pays with BINDTYPE 2 and "Bind" with
												// BINDTYPE 1; the dialog is dismissed after the new
												// request has started.
												requestPay(2);
												dialog.dismiss();
											}
										})
								.setPositiveButton("绑定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												requestPay(1);
												dialog.dismiss();
											}
										}).create();
						if(!isFinishing()){
							dialog.show();
						}
					}else{
						requestPay(2);
					}
				} catch (Exception e) {
				}
			}
		});
	}
	
	/**
	 * 请求YeePay支付接口
	 */
	private void requestPay(int BINDTYPE) {
		// Called only from the CHBINDBANK response, so name, idnum and cardno still hold the
		// values checked by checkData.
		JSONObject requestJson = new JSONObject();
		try {
			requestJson.put("USERMP", USERMP);
			requestJson.put("ORDER_ID", res.getORDERID());
			requestJson.put("BANKCARD", cardno);
			requestJson.put("NAME", name);
			requestJson.put("IDENTCARD", idnum);
			requestJson.put("BINDTYPE", BINDTYPE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final JSONObject paramJson = WebJsonHelper.webJson(
				CommandBean.PAYCARD, requestJson);
		LogUtil.d(TAG, "请求参数：");
		LogUtil.debugJson(TAG, requestJson);

		showProgress(InputPayInfoActivity.this);
		VolleyHelper.getInstance().addSSLTask(paramJson, new VolleyCallBack() {

			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				
				LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);
				String message = ErrorMsg;
				// 创建提示框:
				CustomDialog dialog = new CustomDialog.Builder(
						InputPayInfoActivity.this).setTitle("提示")
						.setMessage(message).setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create();
				if(!isFinishing()){
					dialog.show();
				}
			}

			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {
				dismissProgress();
				
				try {
					LogUtil.d(TAG, "返回参数：");
					LogUtil.debugJson(TAG, body);
					String PAY_URL = body.getString("PAY_URL");
					// Writes into the object YeeBaoPayActivity.getRes() returns now, not into the
					// res field; the started YeeBaoPayActivity can then read the URL from it.
					YeeBaoPayActivity.getRes().setPAY_URL(PAY_URL);
					Intent intent = new Intent(InputPayInfoActivity.this, YeeBaoPayActivity.class);
					startActivity(intent);
				} catch (Exception e) {
				}

			}
		});
	}
	
	/**
	 * 查询用户信息，填入信息
	 */
	private void getUserData() {
		// 先查询自己的用户信息
		if (AccountManager.getInstance().bInfo.getUSER_STATUS().equals("2")) {
			// Runs only when the account's USER_STATUS is "2"; the response's USERNAME and
			// IDCARDNO are copied into the name and ID fields, while an error only clears the
			// progress indicator.
			LogUtil.d(TAG, "查询用户信息...");
			JSONObject json = new JSONObject();
			try {
				json.put("USERMP", AccountManager.getInstance().getUserName());
				json.put("TYPE", "2");
			} catch (JSONException e) {
				AppLogger.e(e.toString());
			}
			JSONObject paramJson2 = WebJsonHelper.webJson(
					CommandBean.QUERY_USERINFO, json);

			LogUtil.d(TAG, "请求参数：");
			LogUtil.debugJson(TAG, json);
			
			showProgress(this);
			VolleyHelper.getInstance().addSSLTask(paramJson2,
					new VolleyCallBack() {
						@Override
						public void onResponse_Error(String RetCode,
								String ErrorMsg) {
							dismissProgress();
						}

						@Override
						public void onResponse_Body(int CommandID,
								String TokenID, JSONObject body)
								throws JSONException {
							dismissProgress();
							
							// 成功返回
							LogUtil.d(TAG, "返回参数：");
							LogUtil.debugJson(TAG, body);
							
							try {
								et_name.setText(body.getString("USERNAME"));
								et_id.setText(body.getString("IDCARDNO"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}
	
	/**
	 * 接收广播的Receiver
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver(){
		// finish() here also unregisters this same receiver through the override below.
		public void onReceive(Context context, Intent intent){
			finish();
		}
	};
	
	private boolean receiverRegistered;

	protected void onResume(){
		//注册广播，用于finish掉当前activity
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_FINISH);
		// onResume runs on every return to the foreground but unregistering happens only in finish
		// or onDestroy, so the flag prevents a second registration.
		if (!receiverRegistered) {
			registerReceiver(finishReceiver, filter);
			receiverRegistered = true;
		}
		super.onResume();
	};
	
	/**
	 * Releases the receiver as soon as closing starts; the later call in onDestroy then does
	 * nothing because the flag is already false.
	 */
	public void finish(){
		LogUtil.d(TAG, "finish...");
		//注销广播
		unregisterFinishReceiver();
		super.finish();
	};

	@Override
	protected void onDestroy() {
		unregisterFinishReceiver();
		super.onDestroy();
	}

	/**
	 * The flag makes this safe to call twice, since unregisterReceiver throws
	 * IllegalArgumentException for a receiver that is not registered.
	 */
	private void unregisterFinishReceiver() {
		if (receiverRegistered) {
			unregisterReceiver(finishReceiver);
			receiverRegistered = false;
		}
	}
}
