/*
 * Decides which order screen a purchase should open, and shows no layout of its own. onStart reads
 * the launching intent and picks one of three sources: ad, coupon or normal. It then sends an
 * ad/goods check or a coupon-use request through VolleyHelper. Both response handlers parse the
 * body into a RequestOrder. If an unpaid order already exists, a dialog sends the user to it;
 * otherwise BUYSTATUS and GOODSTYPE choose the next screen. The from field is set before any
 * request goes out and is forwarded to that screen under KEY_FROM.
 */
package com.renvora.deviceOrder.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.deviceOrder.bean.RequestOrder;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
* 
* 校验是：正常进货；广告进货；使用优惠券进货
*
*/
public class CreateOrderActivity extends BaseActivity{
	private static final String TAG = CreateOrderActivity.class.getSimpleName();

	/**
	 * Extra keys for the screen opened next; CreateOrderFriendActivity reads both of them.
	 */
	public static final String KEY_ORDER = "order";
	public static final String KEY_FROM = "from";

	/**
	 * Extra keys this activity reads from the intent that started it.
	 */
	public static final String PARAM_ADID = "adid";
	public static final String PARAM_GOODSID = "goodsid";
	public static final String PARAM_CUSGIFTID = "CUSGIFTID";

	/**
	 * Values stored in from and passed on; CreateOrderFriendActivity compares them to choose how
	 * prices and coupon text are shown.
	 */
	public static final int FROM_AD = 1;
	public static final int FROM_PRIVILEGE = 2;
	public static final int FROM_NORMAL = 3;

	/**
	 * Read once, when the activity instance is constructed, and reused by every request it sends.
	 */
	private String USERMP = AccountManager.getInstance().getUserName();
	/**
	 * Set in onStart before a request is sent, and read later in gotoSelfOrder and gotoFriendOrder
	 * when the response arrives.
	 */
	private int from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		// The work runs in onStart rather than onCreate, so it runs again, with a new request,
		// each time the activity becomes visible again.
		super.onStart();
		Intent intent = getIntent();
		if(intent != null){
			// A missing adid defaults to 0, which sends the flow to the coupon or normal branch.
			int adid = intent.getIntExtra(PARAM_ADID, 0);
			String CUSGIFTID = intent.getStringExtra(PARAM_CUSGIFTID);
			final String goodsid = intent.getStringExtra(PARAM_GOODSID);
			AppLogger.d("JAMY", goodsid + "");
			// Only the exact string "0" is rejected here; any other value, null included, goes on
			// to a request.
			if("0".equals(goodsid)){
				// 无此产品
				toastLong("没有商品id");
				finish();
				return;
			}
			// Priority is ad, then coupon, then normal: with adid=5 and CUSGIFTID="A1" the ad path
			// runs and the coupon is ignored.
			if(adid > 0){
				//广告购机
				LogUtil.d(TAG, "广告购机");
				from = FROM_AD;
				adRequest(adid,goodsid);
			}else if(!TextUtils.isEmpty(CUSGIFTID)){
				//优惠券购机
				LogUtil.d(TAG, "优惠券购机");
				from = FROM_PRIVILEGE;
				// The coupon request takes its goods id from AccountManager, not from the intent's
				// goodsid extra.
				privilegeRequest(CUSGIFTID);
			}else{
				//正常购机
				LogUtil.d(TAG, "正常购机");
				from = FROM_NORMAL;
				// A normal purchase reuses the ad-check command with adid 0, which makes adRequest
				// leave ADID out of the payload.
				adRequest(0,goodsid);
			}
		}else{
			// The activity stays open with nothing loaded and no request sent.
			toastLong("intent为空");
		}
	}

	/** 
	 * 校验广告信息
	 */
	private void adRequest(int adid,final String goodsid) {
		final JSONObject json = new JSONObject();
		try {
			json.put("USERMP", USERMP);
			// ADID is sent only when it is non-zero, so the same command serves both the ad
			// purchase and the normal purchase.
			if(adid != 0)
				json.put("ADID", adid);
			json.put("GOODSID", goodsid);

		} catch (JSONException e) {
			// A failed put is only printed, and the request is still sent with whatever fields
			// were already added.
			e.printStackTrace();
		}

		JSONObject entity = WebJsonHelper.webJson(CommandBean.ADENTER, json);
		LogUtil.d(TAG,"请求参数：" );
		LogUtil.debugJson(TAG, json);
		// Dismissed again in both callbacks below.
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack(){

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				LogUtil.d(TAG,"出错，RetCode："+RetCode +"ErrorMsg："+ ErrorMsg);
				CustomDialog dialog = new CustomDialog.Builder(CreateOrderActivity.this)
						.setTitle("提示")
						.setMessage(ErrorMsg)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
				// Any dismissal of the error dialog finishes the activity, so closing the error
				// leaves this screen.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
				// Showing a dialog on a finishing activity can fail with a window error in
				// Android, so it is skipped in that case.
				if(!isFinishing())
					dialog.show();
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
										JSONObject body) throws JSONException {
				try {
					dismissProgress();
					LogUtil.d(TAG,"返回参数：" );
					LogUtil.debugJson(TAG, body);
					RequestOrder order = GsonUtils.toBean(body.toString(), RequestOrder.class);
					if(order != null){
						// Copies the intent's goods id onto the parsed order, so it travels to the
						// next screen under KEY_ORDER.
						order.setGOODSID(goodsid);
						if(1 == order.getORDER_ISEXIST()){
							//未支付订单
							showNotPayDialog(order.getWAIT_PAY_ORDER_ID());
						}else{
							// BUYSTATUS 1 opens self ordering and 2 opens friend ordering; any
							// other value leaves this activity open with the progress dismissed.
							switch (order.getBUYSTATUS()) {
								case 1:
									//自己买机进入购机
									gotoSelfOrder(order);
									break;
								case 2:
									//好友买机界面
									gotoFriendOrder(order);
									break;
								default:
									break;
							}
						}
					}
				} catch (Exception e) {
					// Any exception thrown during parsing or navigation is logged and swallowed,
					// and the activity stays where it is.
					AppLogger.e(e.toString());
				}
			}});

	}

	/** 
	 * 使用优惠券
	 */
	private void privilegeRequest(String CUSGIFTID) {
		final JSONObject json = new JSONObject();
		try {
			json.put("USERMP", USERMP);
			json.put("CUSGIFTID", CUSGIFTID);
			json.put("GOODSID", AccountManager.getInstance().getGoodsid());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject entity = WebJsonHelper.webJson(CommandBean.USECOUPONS, json);
		LogUtil.d(TAG,"请求参数：" );
		LogUtil.debugJson(TAG, json);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack(){

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				LogUtil.d(TAG,"出错，RetCode："+RetCode +"ErrorMsg："+ ErrorMsg);
				CustomDialog dialog = new CustomDialog.Builder(CreateOrderActivity.this)
						.setTitle("提示")
						.setMessage(ErrorMsg)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
				if(!isFinishing())
					dialog.show();
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
										JSONObject body) throws JSONException {
				try {
					dismissProgress();
					LogUtil.d(TAG,"返回参数：" );
					LogUtil.debugJson(TAG, body);
					RequestOrder order = GsonUtils.toBean(body.toString(), RequestOrder.class);
					// Unlike adRequest, this handler does not set GOODSID on the parsed order.
					if(order != null){
						if(1 == order.getORDER_ISEXIST()){
							//未支付订单
							//显示对话框
							showNotPayDialog(order.getWAIT_PAY_ORDER_ID());
						}else{
							switch (order.getBUYSTATUS()) {
								case 1:
									//自己买机进入购机
									gotoSelfOrder(order);
									break;
								case 2:
									//好友买机界面
									gotoFriendOrder(order);
									break;
								default:
									break;
							}
						}
					}
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}});

	}

	/** 
	 * 跳转下单
	 * @param order 
	 */
	private void gotoSelfOrder(RequestOrder order) {
		Intent intent = null;
		// GOODSTYPE 2 opens the K100 screen; every other value opens CreateOrderActivity1.
		if(2 == order.getGOODSTYPE()){
			//K100
			intent = new Intent(this,CreateOrderK100Activity.class);
		}else{
			//普通机型
			intent = new Intent(this,CreateOrderActivity1.class);
		}
		intent.putExtra(KEY_ORDER, order);
		intent.putExtra(KEY_FROM, from);
		startActivity(intent);
		// Finishing here removes this router from the back stack.
		finish();

	}

	/** 
	 * 跳转好友下单
	 */
	private void gotoFriendOrder(RequestOrder order) {
		// Builds exactly the same intent as gotoSelfOrder; the self and friend cases differ only
		// in the BUYSTATUS carried inside the order.
		Intent intent = null;
		if(2 == order.getGOODSTYPE()){
			//K100
			intent = new Intent(this,CreateOrderK100Activity.class);
		}else{
			intent = new Intent(this,CreateOrderActivity1.class);
		}
		intent.putExtra(KEY_ORDER, order);
		intent.putExtra(KEY_FROM, from);
		startActivity(intent);
		finish();

	}

	private void showNotPayDialog(final String notPayId){
		// Tapping the button opens ShowOrderInfoActivity1 for the unpaid order id, then dismisses
		// the dialog; the dismiss listener finishes this activity on any dismissal.
		CustomDialog dialog = new CustomDialog.Builder(this)
										.setTitle("提示")
										.setMessage("您有一个未完成的订单，请前往处理！")
										.setPositiveButton("立即处理", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												Intent intent = new Intent(CreateOrderActivity.this, ShowOrderInfoActivity1.class);
												intent.putExtra("ORDER_ID", notPayId);
												startActivity(intent);
												dialog.dismiss();
											}
										}).create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		if(!isFinishing())
			dialog.show();
	}
}
