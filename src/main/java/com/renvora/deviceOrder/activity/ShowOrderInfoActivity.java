/*
 * Loads one device order from the server using the ORDER_ID intent extra and displays it.
 * Depending on the order's state, it offers payment, a receipt confirmation or an SMS to the
 * friend receiving a gift. onCreate binds the views and posts initTitle and getData, and the
 * order-detail response fills detail and calls setViews. setViews fills the text, starts the
 * payment countdown and attaches click listeners only to the buttons it shows. The SMS sent-status
 * receiver is registered in onResume and unregistered once, through finish or onDestroy, with
 * receiverRegistered as the shared guard.
 */
package com.renvora.deviceOrder.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinex.mpos.MyAsyncHttpResponseHandler;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.deviceOrder.bean.CreateOrderRes;
import com.renvora.deviceOrder.bean.OrderDetail;
import com.renvora.invitation.utils.DoubleUtil;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.pay.activity.ChooseCardListActivity1;
import com.renvora.pay.activity.YeeBaoPayActivity;
import com.renvora.view.CustomDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 显示订单
 */
public class ShowOrderInfoActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Log tag used by every LogUtil call in this class.
	 */
	private static final String TAG = ShowOrderInfoActivity.class.getSimpleName();
	/**
	 * Read once when the instance is built and sent as USERMP in each of the three requests.
	 */
	private String USERMP = AccountManager.getInstance().getUserName();
	
	/**
	 * Starts from the stored account value; getInvitation fills it when empty, and the SMS text is
	 * formatted from it.
	 */
	private String invitationcode = AccountManager.getInstance().bInfo.getINVITECODE();
	
	
	/**
	 * Null until the order-detail response is parsed; setViews, gotoPayOrder, onClick and sendMsg
	 * read it.
	 */
	private OrderDetail detail;
	private TextView tv_ordercode;
	private TextView tv_create_time;
	private TextView tv_money;
	private TextView tv_privilege;
	private TextView tv_type;
	private TextView tv_status;
	private TextView tv_name_phoneno;
	private TextView tv_address;
	private TextView tv_remain_time;
	private Button btn_confirm_receive;
	private Button btn_send_msg;
	private Button btn_pay;
	private LinearLayout ll_address;
	private LinearLayout ll_privilege;
	private TextView tv_original;
	private View v_addr_line;
	private View v_privi_line;
	
	/**
	 * Created only for an unpaid order with time left; cancelled in onDestroy.
	 */
	private CountDownTimer cdt;
	/**
	 * Milliseconds in one minute, used to split the remaining time into minutes and seconds.
	 */
	private static final int MINUTES = 60 * 1000;	//1分钟
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deviceorder_show_order);
		findViews();
		// The runnable runs on a later turn of the main message queue, after onCreate has
		// returned, so the title is set and the request starts once the layout is in place.
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				initTitle();
				getData();
			}
		});
	}
	
	/**
	 * Must run before setViews, which writes to every field bound here.
	 */
	private void findViews() {
		tv_ordercode = (TextView) findViewById(R.id.tv_ordercode);
		tv_create_time = (TextView) findViewById(R.id.tv_create_time);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_privilege = (TextView) findViewById(R.id.tv_privilege);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_name_phoneno = (TextView) findViewById(R.id.tv_name_phoneno);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_remain_time = (TextView) findViewById(R.id.tv_remain_time);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		ll_privilege = (LinearLayout) findViewById(R.id.ll_privilege);
		tv_original = (TextView) findViewById(R.id.tv_original);
		v_addr_line = findViewById(R.id.v_addr_line);
		v_privi_line = findViewById(R.id.v_privi_line);
		btn_confirm_receive = (Button) findViewById(R.id.btn_confirm_receive);
		btn_send_msg = (Button) findViewById(R.id.btn_send_msg);
	}
	
	/**
	 * With no intent or an empty ORDER_ID, no request is made and the views keep their layout
	 * defaults; confirmRece calls this again to refresh after a receipt is confirmed.
	 */
	private void getData() {
		Intent intent = getIntent();
		if(null != intent){
			String ORDER_ID = intent.getStringExtra("ORDER_ID");
			if(!TextUtils.isEmpty(ORDER_ID)){
				JSONObject json = new JSONObject();
				try {
					json.put("USERMP", USERMP);
					json.put("ORDER_ID", ORDER_ID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Wraps the parameters with the ORDERDETAIL command; confirmRece and getInvitation
				// build their requests the same way.
				JSONObject entity = WebJsonHelper.webJson(CommandBean.ORDERDETAIL, json);
				LogUtil.d(TAG, "请求参数：");
				LogUtil.debugJson(TAG, json);
				// Each callback below dismisses this progress first.
				this.showProgress(ShowOrderInfoActivity.this);
				VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
					
					@Override
					public void onResponse_Error(String RetCode, String ErrorMsg) {
						dismissProgress();
						LogUtil.d(TAG, "出错，RetCode：" + RetCode + "，ErrorMsg：" + ErrorMsg);
						CustomDialog dialog = new CustomDialog.Builder(ShowOrderInfoActivity.this)
							.setTitle("提示")
							.setMessage(ErrorMsg)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
						// Skips showing the dialog if the activity is already finishing.
						if(!isFinishing()){
							dialog.show();
						}
						
					}
					
					@Override
					public void onResponse_Body(int CommandID, String TokenID,
							JSONObject body) throws JSONException {
						dismissProgress();
						LogUtil.d(TAG, "返回参数：");
						LogUtil.debugJson(TAG, body);
						try {
							// A missing ORDERDETAIL key throws JSONException, which is only
							// printed, so detail and the views stay as they were.
							detail = GsonUtils.toBean(body.getString("ORDERDETAIL"), OrderDetail.class);
							setViews();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}

	}
	
	private void setViews() {
		if(null != detail){
			tv_ordercode.setText(detail.getORDER().getORDER_NUMBER());
			tv_create_time.setText(detail.getORDER().getORDER_DATE());
			String price = String.format(getResources().getString(R.string.deviceorder_price), DoubleUtil.doubleToStr(detail.getORDER().getDISCOUNT_AMOUNT()));
			tv_money.setText(price);
			
			// Source 1 hides the discount row and its divider, 2 shows a fixed promotion label,
			// and 3 shows the first gift's type with its name in brackets, for example
			// "type(name)"; any other value leaves the row untouched.
			int orderSrc = detail.getORDER().getORDER_SRC();
			if(1 == orderSrc){
				ll_privilege.setVisibility(View.GONE);
				v_privi_line.setVisibility(View.GONE);
			}else if(2 == orderSrc){
				tv_privilege.setText("活动优惠");
			}else if(3 == orderSrc){
				tv_privilege.setText(detail.getGIFT().get(0).getGIFT_TYPE() + "(" + detail.getGIFT().get(0).getGIFTNAME() + ")");
			}
			
			// Buy status 1 is an order for oneself, with recipient and address shown; 2 is a gift,
			// where the friend's phone goes into the type text and the address row is hidden.
			if(1 == detail.getORDER().getBUY_STATUS()){
				//订单类型：自己
				tv_type.setText(getResources().getString(R.string.deviceorder_item_order_to_self));
				
				//收件人(收件人手机号码)
				tv_name_phoneno.setText(detail.getADDRESS().getACCEPT_PERSON() + "(" + detail.getADDRESS().getPHONE() + ")");
				//收货地址
				tv_address.setText(detail.getADDRESS().getADDRESS_DETAIL());
				ll_address.setVisibility(View.VISIBLE);
			}else if(2 == detail.getORDER().getBUY_STATUS()){
				//订单类型：赠送给朋友
				tv_type.setText("赠送好友(" + detail.getGIVE_PERSON().getPHONE() + ")");
				ll_address.setVisibility(View.GONE);
				v_addr_line.setVisibility(View.GONE);
			}
			
			//订单状态：接口里面会直接返回对应状态
			tv_status.setText(detail.getORDER().getORDER_STATUS_NAME());
			// The colour comes only from the numeric status, while the text is the name supplied
			// by the server.
			tv_status.setTextColor(getStatusColor(detail.getORDER().getORDER_STATUS()));
			
			//如果是待支付状态，开始倒计时
			if(0 == detail.getORDER().getORDER_STATUS() && detail.getORDER().getTIME() > 0){
				int time = detail.getORDER().getTIME();
				tv_remain_time.setVisibility(View.VISIBLE);
				btn_pay.setVisibility(View.VISIBLE);
				btn_pay.setOnClickListener(this);
				// The tick interval is one second, so the label updates about once per second
				// until the time runs out.
				cdt = new CountDownTimer(time * 1000, 1000) {//单位是毫秒
	            	@Override
					public void onTick(long millisUntilFinished) {
	            		// Example: 125000 ms left gives mm = 2, then ss = (125000 - 120000) / 1000
	            		// = 5.
	            		int mm = (int) (millisUntilFinished / MINUTES);
	            		int ss = (int) ((millisUntilFinished - mm*MINUTES) / 1000);
						String tip = String.format(getResources().getString(R.string.pay_tip_remain_time), mm, ss);
						SpannableString msp = new SpannableString(tip);
						tv_remain_time.setText(msp);
						
					}
					
					@Override
					public void onFinish() {
						// Only the screen changes here; no request is sent, and the pay button
						// stays visible but disabled.
						tv_status.setText("交易关闭");
						tv_remain_time.setVisibility(View.GONE);
						btn_pay.setEnabled(false);
					}
	            }.start(); // 启动定时器
			}
			
			//待确认收货 
			if(1 == detail.getORDER().getBUY_STATUS() && 2 == detail.getORDER().getORDER_STATUS()){
				btn_confirm_receive.setVisibility(View.VISIBLE);
				btn_confirm_receive.setOnClickListener(this);
			}
			
			//赠送朋友 并且已支付(请朋友确认收货) 可以使用短信
			if(2 == detail.getORDER().getBUY_STATUS() && 2 == detail.getORDER().getORDER_STATUS()){
				btn_send_msg.setVisibility(View.VISIBLE);
				btn_send_msg.setOnClickListener(this);
				//短信监听
				Intent sentIntent = new Intent(SENT_SMS_ACTION);
				// Each message part reports back by broadcasting SENT_SMS_ACTION, which
				// sendReceiver receives.
				sentPI = PendingIntent.getBroadcast(this, 0, sentIntent, 0);
				// The SMS text needs the invitation code, so it is fetched only when none is
				// stored yet.
				if(TextUtils.isEmpty(invitationcode)){
					getInvitation();
				}
			}
		}
	}
	
	/**
	 * Sends the INVITE_URL command; a non-empty INVIDEURL is stored both in the field and in the
	 * account info, so later instances skip the request. An empty value changes nothing.
	 */
	private void getInvitation() {
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", USERMP);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		JSONObject entity = WebJsonHelper.webJson(CommandBean.INVITE_URL, json);
		LogUtil.d(TAG, "请求参数：");
		LogUtil.debugJson(TAG, json);
		this.showProgress(ShowOrderInfoActivity.this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
			
			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);
				CustomDialog dialog = new CustomDialog.Builder(ShowOrderInfoActivity.this)
					.setTitle("提示")
					.setMessage(ErrorMsg)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
				if(!isFinishing()){
					dialog.show();
				}
			}
			
			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {
				dismissProgress();
				try {
					LogUtil.d(TAG, "返回参数：");
					LogUtil.debugJson(TAG, body);
					String INVIDEURL = body.getString("INVIDEURL");
					if(!TextUtils.isEmpty(INVIDEURL)){
						invitationcode = INVIDEURL;
						AccountManager.getInstance().bInfo.setINVITECODE(INVIDEURL);
					}

				} catch (Exception e) {
					// Any failure while reading the body, such as a missing INVIDEURL key, is only
					// logged.
					AppLogger.e(e.toString());
				}
			}
		});
	}
	
	//去支付
	private void gotoPayOrder() {
		// The order ID and OPEN = 1 are handed over through the static setRes on YeeBaoPayActivity
		// rather than through intent extras.
		CreateOrderRes res = new CreateOrderRes();
		res.setORDERID(detail.getORDER().getORDER_ID());
		res.setOPEN(1);
		YeeBaoPayActivity.setRes(res);
		Intent intent = new Intent(ShowOrderInfoActivity.this, ChooseCardListActivity1.class);
		startActivity(intent);
		// Finishing here keeps back navigation from returning to this order; the overridden finish
		// also unregisters the SMS receiver.
		finish();
	}

	//根据订单状态取显示颜色，未知状态用 deviceorder_status_0
	private int getStatusColor(int order_status) {
		// Status 0 and any value outside 1 to 8 keep this default; for example, status 9 falls
		// through to the default branch.
		int result = getResources().getColor(R.color.deviceorder_status_0);
		switch (order_status) {
		case 1:
			result = getResources().getColor(R.color.deviceorder_status_1);
			break;
		case 2:
			result = getResources().getColor(R.color.deviceorder_status_2);
			break;
		case 3:
			result = getResources().getColor(R.color.deviceorder_status_3);
			break;
		case 4:
			result = getResources().getColor(R.color.deviceorder_status_4);
			break;
		case 5:
			result = getResources().getColor(R.color.deviceorder_status_5);
			break;
		case 6:
			result = getResources().getColor(R.color.deviceorder_status_6);
			break;
		case 7:
			result = getResources().getColor(R.color.deviceorder_status_7);
			break;
		case 8:
			result = getResources().getColor(R.color.deviceorder_status_8);
			break;

		default:
			break;
		}
		return result;
	}
	
	private void initTitle() {
		TextView textView = (TextView) findViewById(R.id.title);
		textView.setText("订单详情");
		ImageView titleLeft = (ImageView) findViewById(R.id.back_btn);
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow behaves like the system back key.
				onBackPressed();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		if(null != cdt){
			// Stops the timer so onTick and onFinish no longer touch the views after destruction.
			cdt.cancel();
		}
		// When destroyed without finish, sendReceiver has not been unregistered yet.
		unregisterSendReceiver();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Each of these buttons gets this listener only from setViews, and only when it is shown.
		switch (v.getId()) {
		case R.id.btn_pay:
			gotoPayOrder();
			break;
		case R.id.btn_confirm_receive:
			CustomDialog dialog = new CustomDialog.Builder(this)
			.setTitle("提示")
			.setMessage("是否确认收货？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The request is sent only after the user confirms in the dialog.
					confirmRece();//确认收货
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.create();
			dialog.show();
			break;
		case R.id.btn_send_msg:
			// Without a ready SIM, no dialog is shown and nothing is sent.
			if(!ifAvailable()){
				toastShort("sim卡未插入或者不可用");
				return;
			}
			// The text is built at click time, so it uses whatever invitation code is stored at
			// that moment.
			String content = String.format(getResources().getString(R.string.pay_send_friend), invitationcode);
			//发送短信
			CustomDialog dialog1 = new CustomDialog.Builder(this)
			.setTitle("发送给:" + detail.getGIVE_PERSON().getPHONE())
			.setMessage(content)
			.setPositiveButton("立即发送", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					sendMsg(content);
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.create();
			dialog1.show();
			break;

		default:
			break;
		}
		
	}
	
	//判断sim卡卡槽中的SIM卡是否可用
	private boolean ifAvailable() {
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		boolean isAvailable = false;
		// Only SIM_STATE_READY counts as available; absent, locked or unknown states all return
		// false.
		if(telManager.getSimState() == TelephonyManager.SIM_STATE_READY){ //SIM卡可用
			isAvailable = true;
		}else{
			LogUtil.d(TAG, "sim卡未插入或者不可用");
		}
		return isAvailable;
	}

	/**
	 * 发送短信
	 * @param content
	 */
	private void sendMsg(String content) {
		// This progress is dismissed by sendReceiver when the sent broadcast arrives.
		MyAsyncHttpResponseHandler.showProgress("正在发送...", this);
		SmsManager sms = SmsManager.getDefault();
        // 内容过长时拆分成多条短信发送
        ArrayList<String> list = sms.divideMessage(content);
        // Stops without sending when the split yields no parts.
        if (list == null || list.size() < 1) {
        	LogUtil.d(TAG, "出错，短信内容为空");
			return;
		}
        if (list.size() == 1) {
        	LogUtil.d(TAG, "正常短信");
            for (String msg : list) {
            	// The list has exactly one part here, so this loop sends a single message.
            	sms.sendTextMessage(detail.getGIVE_PERSON().getPHONE(), null, msg, sentPI, null);
            }
        } else {
        	LogUtil.d(TAG, "长短信");
            ArrayList<PendingIntent> piList = new ArrayList<>();
            // The same sentPI is added once per part, because sendMultipartTextMessage expects one
            // sent intent for each part; sendReceiver may therefore run once per part.
            for(String s : list){
            	piList.add(sentPI);
            }
            sms.sendMultipartTextMessage(detail.getGIVE_PERSON().getPHONE(), null, list, piList, null);
        }
	}
	
	
	/**
	 * This action must match both the sentPI intent and the IntentFilter used in onResume.
	 */
	private static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";//短信发送成功标识符SENT_SMS_ACTION
	PendingIntent sentPI;
	private BroadcastReceiver sendReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on every sent result, so the progress closes on failures too; only RESULT_OK
			// shows a toast, and errors are just logged.
			MyAsyncHttpResponseHandler.dismissProgress();
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				toastShort("短信发送成功");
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
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		// Registered on the first resume and unregistered in finish, or in onDestroy when finish was not called; not in onPause.
		if (!receiverRegistered) {
			// The flag keeps later resumes from registering the same receiver again.
			registerReceiver(sendReceiver, new IntentFilter(SENT_SMS_ACTION));
			receiverRegistered = true;
		}
		super.onResume();
	}

	/**
	 * True from registration until unregistration; both registering and unregistering check it.
	 */
	private boolean receiverRegistered;

	@Override
	public void finish() {
		// Unregisters before the activity finishes, for example when gotoPayOrder leaves for
		// payment.
		unregisterSendReceiver();
		super.finish();
	}

	private void unregisterSendReceiver() {
		// The guard makes repeated calls harmless, since finish and onDestroy can both reach this.
		if (receiverRegistered) {
			unregisterReceiver(sendReceiver);
			receiverRegistered = false;
		}
	}
	
	//确认收货
	private void confirmRece() {
		Intent intent = getIntent();
		if(null != intent){
			String ORDER_ID = intent.getStringExtra("ORDER_ID");
			if(!TextUtils.isEmpty(ORDER_ID)){
				JSONObject json = new JSONObject();
				try {
					json.put("USERMP", USERMP);
					json.put("ORDER_ID", ORDER_ID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Uses the REGOODS command with the same USERMP and ORDER_ID parameters as
				// getData.
				JSONObject entity = WebJsonHelper.webJson(CommandBean.REGOODS, json);
				LogUtil.d(TAG, "请求参数：");
				LogUtil.debugJson(TAG, json);
				this.showProgress(ShowOrderInfoActivity.this);
				VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
					
					@Override
					public void onResponse_Error(String RetCode, String ErrorMsg) {
						dismissProgress();
						LogUtil.d(TAG, "出错，RetCode：" + RetCode + "，ErrorMsg：" + ErrorMsg);
						CustomDialog dialog = new CustomDialog.Builder(ShowOrderInfoActivity.this)
							.setTitle("提示")
							.setMessage(ErrorMsg)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
						if(!isFinishing()){
							dialog.show();
						}
						
					}
					
					@Override
					public void onResponse_Body(int CommandID, String TokenID,
							JSONObject body) throws JSONException {
						dismissProgress();
						LogUtil.d(TAG, "返回参数：");
						LogUtil.debugJson(TAG, body);
						try {
							CustomDialog dialog = new CustomDialog.Builder(ShowOrderInfoActivity.this)
							.setTitle("提示")
							.setMessage(body.getString("MESSAGE"))
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									//隐藏'确认收货'按钮
									btn_confirm_receive.setVisibility(View.GONE);
								}
							}).create();
							// The dismiss listener runs however the dialog is closed, so the order
							// is reloaded and the broadcast sent even without pressing the button.
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									getData(); //刷新订单详情
									sendRefreshBroadCast(); //发送刷新广播
								}
							});
							if(!isFinishing()){
								dialog.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}
	
	/**
	 * 发送订单刷新广播
	 */
	private void sendRefreshBroadCast() {
		Intent intent = new Intent();
		// Sent without a target component, so any receiver registered for this action can reload
		// its order data.
		intent.setAction("com.action.deviceorder.refresh");
		sendBroadcast(intent);
	}
}
