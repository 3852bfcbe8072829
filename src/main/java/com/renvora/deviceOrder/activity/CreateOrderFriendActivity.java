/*
 * Confirmation screen for an order placed on a friend's behalf; the payload carries the friend's
 * number as GIVETEL. setViews reads the RequestOrder and the source from the intent, then shows
 * the payable DISAMOUNT and a struck-through original AMOUNT according to the source. The user can
 * change the coupon through PrivilegeActivity and fill the phone field from the contacts picker.
 * The coupon id passes both ways through PrivilegeActivity's static CUSGIFTID, and the chosen
 * coupon changes the order field in place. The pay button runs checkData and then addOrder, which
 * sends PAYORDER. The response opens either the card chooser or the order details, then sends a
 * refresh broadcast.
 */
package com.renvora.deviceOrder.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.deviceOrder.bean.CreateOrderRes;
import com.renvora.deviceOrder.bean.RequestOrder;
import com.renvora.invitation.utils.DoubleUtil;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.pay.activity.ChooseCardListActivity1;
import com.renvora.pay.activity.YeeBaoPayActivity;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建订单页面（选择好友购机）
 */
public class CreateOrderFriendActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = CreateOrderFriendActivity.class.getSimpleName();
	/**
	 * Request codes that onActivityResult uses to tell the contacts picker apart from the coupon
	 * picker.
	 */
	private static final int REQUESTCODE_PIC_CONTACK = 1;// 联系人
	private static final int REQUESTCODE_PIC_PRIVILEGE = 2;// 我的特权
	/**
	 * Defaults to the normal source until setViews reads KEY_FROM.
	 */
	private int from = CreateOrderActivity.FROM_NORMAL;//下单来源

	private TextView tv_amount;// 需要付款的人民币数量
	private TextView tv_original;//原价
	private TextView tv_privilege;//我的特权
	private TextView tv_privilege_describe;//选择特权后的描述
	private LinearLayout ll_privilege;// 交易特权
	private TextView tv_invite_frient;//邀请好友按钮
	private Button btn_pay;// 确认支付按钮
	/**
	 * Captured in findViews before any setText call, so the button's label can be restored when
	 * the price rises above zero again.
	 */
	private CharSequence payText;// 支付按钮的原始文字
	private ImageView iv_contacts;// 选择联系人图标
	private EditText et_friend_phoneno;// 手机号码输入框
	private LinearLayout ll_arrow;
	private LinearLayout ll_amount;
	/**
	 * Stays null until setViews runs; every click listener that reaches it is attached only after
	 * a non-null order has been read.
	 */
	private RequestOrder order;
	/**
	 * Written by checkData and read by addOrder, so checkData must run first; onClick keeps that
	 * order.
	 */
	private String phoneNUm;
	
	private RelativeLayout rl_phonenum;
	private LinearLayout ll_phonenum;

	private String USERMP = AccountManager.getInstance().getUserName();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deviceorder_create_order_friend);
		initTitle();
		findViews();
		Handler handler = new Handler();
		// Posted to the main-thread Handler, so setViews runs on a later pass of the message loop,
		// after onCreate has returned.
		handler.post(new Runnable() {
			@Override
			public void run() {
				setViews();
			}
		});
	}

	private void findViews() {
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_original = (TextView) findViewById(R.id.tv_original);
		tv_privilege = (TextView) findViewById(R.id.tv_privilege);
		tv_privilege_describe = (TextView) findViewById(R.id.tv_privilege_describe);
		ll_privilege = (LinearLayout) findViewById(R.id.ll_privilege);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		payText = btn_pay.getText();
		iv_contacts = (ImageView) findViewById(R.id.iv_contacts);
		et_friend_phoneno = (EditText) findViewById(R.id.et_friend_phoneno);
		ll_arrow = (LinearLayout) findViewById(R.id.ll_arrow);
		ll_amount = (LinearLayout) findViewById(R.id.ll_amount);
		tv_invite_frient = (TextView) findViewById(R.id.tv_invite_frient);
		rl_phonenum = (RelativeLayout) findViewById(R.id.rl_phonenum);
		ll_phonenum = (LinearLayout) findViewById(R.id.ll_phonenum);
	}
	
	private void setViews(){
		Intent intent = getIntent();
		if(intent != null){
			// A missing KEY_FROM falls back to the normal source.
			from = intent.getIntExtra(CreateOrderActivity.KEY_FROM,CreateOrderActivity.FROM_NORMAL);
			order = (RequestOrder) intent.getSerializableExtra(CreateOrderActivity.KEY_ORDER);
			if(order != null){
				String amount = String.format(getResources().getString(R.string.deviceorder_price), DoubleUtil.doubleToStr(order.getDISAMOUNT()));
				SpannableString psa = new SpannableString(amount);
				tv_amount.setText(psa);
				
				String orignal = String.format(getResources().getString(R.string.deviceorder_tip_original_price), DoubleUtil.doubleToStr(order.getAMOUNT()));
				SpannableString ps = new SpannableString(orignal);  
				// The strikethrough covers the whole formatted original-price string.
				ps.setSpan(new StrikethroughSpan(), 0, ps.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_original.setText(ps);
				
				// A coupon purchase shows the gift type and the coupon number. An ad purchase
				// shows the gift type and hides the original price when the two amounts are
				// exactly equal. A normal purchase always hides the original price.
				if(from == CreateOrderActivity.FROM_PRIVILEGE){
					tv_privilege.setText(order.getGIFT_TYPE());
					tv_privilege_describe.setText("（券号：" + order.getCUSGIFTID()+"）");
					tv_privilege_describe.setVisibility(View.VISIBLE);
				}else if(from == CreateOrderActivity.FROM_AD){
					tv_privilege.setText(order.getGIFT_TYPE());
					if(order.getAMOUNT() == order.getDISAMOUNT()){
						tv_original.setVisibility(View.GONE);
					}
				}else if(from == CreateOrderActivity.FROM_NORMAL){
					tv_original.setVisibility(View.GONE);
				}
				btn_pay.setOnClickListener(this);
				// Zero or a negative discounted amount relabels the button only; a click still
				// goes through checkData and addOrder.
				if(order.getDISAMOUNT() <= 0){
					btn_pay.setText("免费下单");
				}
				iv_contacts.setOnClickListener(this);
				
				// OPGIFT 1 makes the coupon row clickable and 2 locks it; any other value leaves
				// the row with no listener and the arrow in its layout default.
				if(order.getOPGIFT() == 1){
					showPrivilegeSelectable();
				}else if(2 == order.getOPGIFT()){
					// 屏蔽点击事件
					showPrivilegeUnselectable();
				}
			}
		}
	}

	
	/** 
	 * 优惠券可选状态
	 */
	private void showPrivilegeSelectable() {
		ll_arrow.setVisibility(View.VISIBLE);
		ll_privilege.setOnClickListener(this);
	}
	
	/** 
	 * 优惠券不可选状态
	 */
	private void showPrivilegeUnselectable() {
		ll_arrow.setVisibility(View.GONE);
		ll_privilege.setBackgroundResource(R.color.white);
		ll_privilege.setOnClickListener(null);
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		TextView titleCenter = (TextView) findViewById(R.id.title);
		titleCenter.setText("创建订单");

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
		case R.id.ll_privilege://我的特权
			showPrivileges();
			break;
		case R.id.iv_contacts://通讯录
			gotoPicContacts();
			break;
		case R.id.btn_pay:
			if(checkData()){
				addOrder();
			}
			break;
		default:
			break;
		}
	}

	/** 
	 * 跳转我的特权
	 */
	private void showPrivileges() {
		// Hands the current coupon id to PrivilegeActivity through its static field;
		// onActivityResult reads the same field back to learn the choice.
		PrivilegeActivity.CUSGIFTID = order.getCUSGIFTID();
		Intent intent = new Intent(this,PrivilegeActivity.class);
		startActivityForResult(intent, REQUESTCODE_PIC_PRIVILEGE);
	}

	/** 
	 * 检查好友手机号码
	 * @return
	 */
	private boolean checkData() {
		boolean flag = false;
		// The trimmed number is stored even when validation fails, but addOrder runs only after a
		// true result.
		phoneNUm = et_friend_phoneno.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNUm)) {
			toastShort(getResources().getString(R.string.deviceorder_toast_no_friend_no));
		} else if (!Util.isPhone(phoneNUm)) {
			toastShort("手机号格式不对");
		} else
			flag = true;
		return flag;
	}

	/**
	 * 跳转到联系人界面
	 */
	private void gotoPicContacts() {
		// Added to AppForegroundStateManager's exclusions while the picker is open, and removed
		// again when the result for this request code comes back.
		AppForegroundStateManager.getInstance().addExcludeActivity(CreateOrderFriendActivity.class);
		Intent intent = new Intent(Intent.ACTION_PICK);  
		// This MIME type limits the picker to phone-number rows, so the URI that comes back has a
		// Phone.NUMBER column.
		intent.setType("vnd.android.cursor.dir/phone_v2");  
		startActivityForResult(intent, REQUESTCODE_PIC_CONTACK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case REQUESTCODE_PIC_CONTACK:
			AppForegroundStateManager.getInstance().removeExcludeActivity(CreateOrderFriendActivity.class);
			//选择联系人后的事件
			if(resultCode == Activity.RESULT_OK && data != null){
				Uri uri = data.getData();
				Cursor cursor = getContentResolver().query(uri, null, null, null, null);
				cursor.moveToFirst();
				String number;
				try {
					number = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
				} finally {
					// Closed in a finally block, so the cursor is released even if the column
					// lookup throws.
					cursor.close();
				}
				// The prefix is checked before whitespace is removed: "+86 138-0013-8000" becomes
				// " 138-0013-8000", then "138-0013-8000", then "13800138000".
				if(number.startsWith("+86")){
					number = number.substring(3);
				}
				// 去掉号码中的空白字符
				String numberAfter = number.replaceAll("\\s*", "");
				// 去掉电话号码中间的"-"
				numberAfter = numberAfter.replaceAll("-", "");
				et_friend_phoneno.setText(numberAfter);
				// Puts the cursor at the end of the inserted number.
				et_friend_phoneno.setSelection(numberAfter.length());
			}
			break;
		case REQUESTCODE_PIC_PRIVILEGE:
			if(resultCode == Activity.RESULT_OK){
				// "-1" means the user chose no coupon, so the display reverts to the full AMOUNT
				// as payable and hides the original price and the coupon description.
				if("-1".equals(PrivilegeActivity.CUSGIFTID)){
					LogUtil.d(TAG, "没选择");
					order.setCUSGIFTID(PrivilegeActivity.CUSGIFTID);
					tv_privilege.setText("正常购机");
					tv_privilege_describe.setVisibility(View.INVISIBLE);
					
					String amount = String.format(getResources().getString(R.string.deviceorder_price), DoubleUtil.doubleToStr(order.getAMOUNT()));
					SpannableString psa = new SpannableString(amount);
					tv_amount.setText(psa);
					tv_original.setVisibility(View.GONE);
					btn_pay.setText(order.getAMOUNT() <= 0 ? "免费下单" : payText);
				}else if(!PrivilegeActivity.CUSGIFTID.equals(order.getCUSGIFTID())){
					//選擇特权
					RequestOrder new_order = (RequestOrder) data.getSerializableExtra(CreateOrderActivity.KEY_ORDER);
					// Reached only when the chosen coupon id differs from the order's current one;
					// picking the same coupon again leaves the display unchanged.
					showAfterChoosePrivilege(new_order);
				}
				 
			}
			break;
			default:
				break;
		}
	}
	
	/** 
	 * 选择特权后的界面展示
	 * @param ro
	 */
	private void showAfterChoosePrivilege(RequestOrder ro) {
		// Only these four fields are copied from the returned order; BUYSTATUS, ACTID and the
		// other fields keep the values from the original intent.
		order.setDISAMOUNT(ro.getDISAMOUNT());
		order.setAMOUNT(ro.getAMOUNT());
		order.setCUSGIFTID(ro.getCUSGIFTID());
		order.setGIFT_TYPE(ro.getGIFT_TYPE());
		String amount = String.format(getResources().getString(R.string.deviceorder_price),DoubleUtil.doubleToStr(order.getDISAMOUNT()));
		SpannableString psa = new SpannableString(amount);
		tv_amount.setText(psa);
		
		String orignal = String.format(getResources().getString(R.string.deviceorder_tip_original_price), DoubleUtil.doubleToStr(order.getAMOUNT()));
		SpannableString ps = new SpannableString(orignal);  
		ps.setSpan(new StrikethroughSpan(), 0, ps.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_original.setText(ps);
		// After a coupon is chosen the original price is always shown, even when both amounts are
		// equal.
		tv_original.setVisibility(View.VISIBLE);
		
		tv_privilege.setText(order.getGIFT_TYPE());
		tv_privilege_describe.setText("（券号：" + order.getCUSGIFTID()+"）");
		tv_privilege_describe.setVisibility(View.VISIBLE);
		// Switches between the free-order label and the saved payText, so the button stays correct
		// as coupons change back and forth.
		if(order.getDISAMOUNT() <= 0)
			btn_pay.setText("免费下单");
		else
			btn_pay.setText(payText);
		
	}
	
	/**
	 * 购机支付
	 */
	private void addOrder() {
		final JSONObject json = new JSONObject();
		try {
			json.put("USERMP", USERMP);
			// Sends the order's current coupon id, which is "-1" if the user cleared the coupon,
			// together with the number last accepted by checkData.
			json.put("CUSGIFTID", order.getCUSGIFTID());
			json.put("BUYSTATUS", order.getBUYSTATUS());
			json.put("GIVETEL", phoneNUm);
			json.put("ACTID", order.getACTID());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject entity = WebJsonHelper.webJson(CommandBean.PAYORDER, json);
		LogUtil.d(TAG,"请求参数：" );
		LogUtil.debugJson(TAG, json);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack(){

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				LogUtil.d(TAG,"出错，RetCode："+RetCode +"ErrorMsg："+ ErrorMsg);
				// Unlike the error dialogs in CreateOrderActivity, this one does not finish the
				// activity, so the user can correct the input and pay again.
				CustomDialog dialog = new CustomDialog.Builder(CreateOrderFriendActivity.this)
						.setTitle("提示")
						.setMessage(ErrorMsg)
						.setPositiveButton("确定",
			                       new android.content.DialogInterface.OnClickListener() {
			                           public void onClick(DialogInterface dialog, int which) {
			                               dialog.dismiss();
			                           }
			                       }).create();
				if(!isFinishing())
					dialog.show();
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {
				dismissProgress();
				try {
					LogUtil.d(TAG,"返回参数：" );
					LogUtil.debugJson(TAG, body);
					CreateOrderRes res = GsonUtils.toBean(body.toString(),CreateOrderRes.class);
					// OPEN 1 goes to payment and 2 to the order details; any other value stays on
					// this screen. The refresh broadcast follows in every case unless parsing
					// throws, and such an exception is swallowed silently.
					if(1 == res.getOPEN()){
						//跳转支付
						gotoPayOrder(res);
					}else if(2 == res.getOPEN()){
						//订单详情展示
						showOrderDetail(res);
					}
					
					//发送刷新广播
					sendRefreshBroadCast();
				} catch (Exception e) {
				}
				
			}});
		
	}

	/** 
	 * 进入选择银行卡界面
	 * @param res
	 */
	private void gotoPayOrder(CreateOrderRes res) {
		// The response reaches the payment flow through YeeBaoPayActivity's static setter; the
		// card-list intent carries no extras.
		YeeBaoPayActivity.setRes(res);
		Intent intent = new Intent(this,ChooseCardListActivity1.class);
		startActivity(intent);
		finish();
	}

	/** 
	 * 进入订单详情界面
	 * @param res
	 */
	private void showOrderDetail(CreateOrderRes res) {
		Intent intent = new Intent(this,ShowOrderInfoActivity.class);
		// Opens ShowOrderInfoActivity with the new order id under ORDER_ID, then finishes so that
		// back does not return to this form.
		intent.putExtra("ORDER_ID", res.getORDERID());
		startActivity(intent);
		finish();
	}

	/**
	 * 发送广播
	 */
	private void sendRefreshBroadCast() {
		Intent intent = new Intent();
		// Receivers must register this exact action string to refresh after an order is placed.
		intent.setAction("com.action.deviceorder.refresh");
		sendBroadcast(intent);
	}
}
