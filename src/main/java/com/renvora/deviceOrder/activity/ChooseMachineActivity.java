/*
 * Decides how the user starts buying a device and sends them on to the order screen. onStart reads
 * the launching intent: a positive ad id wins, then a non-empty coupon id, and otherwise it sends
 * an ad request with no id. The chosen mode is kept in from. Each request posts JSON through
 * VolleyHelper and shows progress until a callback arrives. On success it either warns of an
 * unpaid order or opens CreateOrderActivity1 according to BUYSTATUS. Error and unpaid-order
 * dialogs close this activity when they are dismissed.
 */
package com.renvora.deviceOrder.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.deviceOrder.bean.RequestOrder;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseMachineActivity extends BaseActivity {
	private static final String TAG = ChooseMachineActivity.class
			.getSimpleName();

	public static final String PARAM_ADID = "adid";
	public static final String PARAM_CUSGIFTID = "CUSGIFTID";
	/**
	 * Extra key that carries FROM_AD, FROM_PRIVILEGE or FROM_NORMAL to the next screen.
	 */
	public static final String KEY_FROM = "from";// 标记页面跳转进入
	public static final int FROM_AD = 1;
	public static final int FROM_PRIVILEGE = 2;
	public static final int FROM_NORMAL = 3;
	/**
	 * Extra key for the RequestOrder handed to CreateOrderActivity1.
	 */
	public static final String KEY_ORDER = "order";

	private ListView lv_machinetype;
	private int from;

	/**
	 * Read once when the activity object is constructed, so every request from this instance uses
	 * that user name.
	 */
	private String USERMP = AccountManager.getInstance().getUserName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deviceorder_machine_list);
		// 设置标题栏
		initTitle();
		findViews();
	}

	private void initTitle() {
		TextView textView = (TextView) findViewById(R.id.title);
		textView.setText("选择设备类型");
		ImageView titleLeft = (ImageView) findViewById(R.id.back_btn);
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void findViews() {
		lv_machinetype = (ListView) findViewById(R.id.lv_machinetype);
	}

	/**
	 * Runs each time the activity comes to the foreground, not only on creation, so the request is
	 * sent again whenever the activity restarts.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// 从广告页面过来就带一个广告Id
		Intent intent = getIntent();
		if (intent != null) {
			// 广告
			int adId = intent.getIntExtra(PARAM_ADID, 0);
			// 优惠劵
			String cusgiftid = intent.getStringExtra(PARAM_CUSGIFTID);
			// The ad id wins over the coupon id when both are present. 0, the default when the
			// extra is missing, counts as no ad.
			if (adId > 0) {
				LogUtil.d(TAG, "广告购机");
				this.from = FROM_AD;
				adRequest(adId);
				return;
			}
			if (!TextUtils.isEmpty(cusgiftid)) {
				LogUtil.d(TAG, "优惠券购机");
				this.from = FROM_PRIVILEGE;
				privilegeRequest(cusgiftid);
				return;
			}
		}
		// Reached when the intent is null or carries neither id. adRequest(0) then sends the
		// request without ADID.
		LogUtil.d(TAG, "正常购机");
		this.from = FROM_NORMAL;
		adRequest(0);
	}

	// 请求广告
	private void adRequest(int adId) {
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", USERMP);
			// ADID is left out for 0, so the normal path sends only USERMP.
			if (adId != 0) {
				json.put("ADID", adId);// 可以空
			}
		} catch (JSONException e) {
			// A put failure is only printed, and the request below is still sent with whatever
			// fields were added.
			e.printStackTrace();
		}

		JSONObject JSRequestToJson = WebJsonHelper.webJson(CommandBean.ADENTER,
				json);
		// The progress indicator stays up until a callback arrives, and both callbacks dismiss it
		// first.
		showProgress(this);
		LogUtil.d(TAG, "请求参数：");
		LogUtil.debugJson(TAG, json);
		VolleyHelper.getInstance().addSSLTask(JSRequestToJson,
				new VolleyCallBack() {

					@Override
					public void onResponse_Error(String RetCode, String ErrorMsg) {
						dismissProgress();
						LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg："
								+ ErrorMsg);
						CustomDialog.Builder builder = new CustomDialog.Builder(
								ChooseMachineActivity.this);
						CustomDialog dialog = builder
								.setTitle("提示")
								.setMessage(ErrorMsg)
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create();
						// Dismissing the error dialog finishes the activity, so after a failed
						// request the screen closes along with the dialog.
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								finish();
							}
						});
						// Skips the dialog when the activity is already finishing, since it is
						// closing anyway.
						if (!isFinishing()) {
							dialog.show();
						}
					}

					@Override
					public void onResponse_Body(int CommandID, String TokenID,
							JSONObject result) throws JSONException {
						dismissProgress();
						try {
							LogUtil.d(TAG, "返回参数：");
							LogUtil.debugJson(TAG, result);
							RequestOrder order = GsonUtils.toBean(
									result.toString(), RequestOrder.class);
							// A null parse result, or a BUYSTATUS other than 1 or 2, leaves the
							// screen as it is with progress already hidden.
							if (order != null) {
								// A pending unpaid order takes precedence over BUYSTATUS.
								if (1 == order.getORDER_ISEXIST()) {// 0
																	// 否，1是，需要注意是不是有待支付的订单
									showNotPayDialog(order.getWAIT_PAY_ORDER_ID()); // 提示有待支付的订单
								} else {
									switch (order.getBUYSTATUS()) {
									case 1:// 自己购买需要的跳转
										gotoSelfOrder(order);
										break;
									case 2:
										gotoFriendOrder(order);
										break;

									default:
										break;
									}

								}
							}

						} catch (Exception e) {
							// Parse or navigation failures are only logged, and the user stays on
							// this screen.
							AppLogger.e(e.toString());
						}
					}
				});
	}

	// 请求优惠券
	private void privilegeRequest(String cusgiftid) {
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", USERMP);
			json.put("CUSGIFTID", cusgiftid);
			// GOODSID comes from AccountManager, not from the intent.
			json.put("GOODSID", AccountManager.getInstance().getGoodsid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Wrapped as in adRequest but under the USECOUPONS command. The response is handled the
		// same way.
		JSONObject JSRequestToJson = WebJsonHelper.webJson(
				CommandBean.USECOUPONS, json);
		LogUtil.d(TAG, "请求参数：");
		LogUtil.debugJson(TAG, json);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(JSRequestToJson,
				new VolleyCallBack() {

					@Override
					public void onResponse_Error(String RetCode, String ErrorMsg) {
						dismissProgress();
						LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg："
								+ ErrorMsg);
						CustomDialog.Builder builder = new CustomDialog.Builder(
								ChooseMachineActivity.this);
						CustomDialog dialog = builder
								.setTitle("提示")
								.setMessage(ErrorMsg)
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create();
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								finish();
							}
						});
						if (!isFinishing()) {
							dialog.show();
						}
					}

					@Override
					public void onResponse_Body(int CommandID, String TokenID,
							JSONObject result) throws JSONException {
						dismissProgress();
						try {
							LogUtil.d(TAG, "返回参数：");
							LogUtil.debugJson(TAG, result);

							RequestOrder order = GsonUtils.toBean(
									result.toString(), RequestOrder.class);
							if (order != null) {
								if (1 == order.getORDER_ISEXIST()) {// 0
																	// 否，1是，需要注意是不是有待支付的订单
									showNotPayDialog(order.getWAIT_PAY_ORDER_ID()); // 提示有待支付的订单
								} else {
									switch (order.getBUYSTATUS()) {

									case 1:// 自己购买需要的跳转
										gotoSelfOrder(order);
										break;
									case 2:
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
					}
				});
	}

	private void gotoSelfOrder(RequestOrder order) {
		// Both BUYSTATUS branches open CreateOrderActivity1 with the same two extras.
		Intent intent = new Intent(this, CreateOrderActivity1.class);
		// Passing the order as an extra requires RequestOrder to be Serializable or Parcelable.
		intent.putExtra(KEY_ORDER, order);
		intent.putExtra(KEY_FROM, from);
		startActivity(intent);
		// Finishing removes this chooser from the back stack, so pressing back on the order screen
		// skips it.
		finish();
	}

	private void gotoFriendOrder(RequestOrder order) {
		Intent intent = new Intent(this, CreateOrderActivity1.class);
		intent.putExtra(KEY_ORDER, order);
		intent.putExtra(KEY_FROM, from);
		startActivity(intent);
		finish();
	}

	/**
	 * 提示有未处理完成的订单，确认后跳转到订单详情页进行处理
	 * 
	 * @param notPayId
	 *            待支付订单ID
	 */
	private void showNotPayDialog(final String notPayId) {
		CustomDialog.Builder builder = new CustomDialog.Builder(ChooseMachineActivity.this);
		CustomDialog dialog = builder
				.setTitle("提示")
				.setMessage("您有一个未完成的订单，请前往处理！")
				.setPositiveButton("立即处理",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										ChooseMachineActivity.this,
										com.renvora.deviceOrder.activity.ShowOrderInfoActivity1.class);
								// The order detail screen receives the pending order id under the
								// key ORDER_ID.
								intent.putExtra("ORDER_ID", notPayId);
								startActivity(intent);
								dialog.dismiss();
							}
						}).create();
		// Any dismissal finishes this activity, so leaving the dialog by any route closes this
		// screen too.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		if (!isFinishing()) {
			dialog.show();
		}
	}
}
