/*
 * Builds and submits a device purchase order. The launching intent supplies a RequestOrder and an
 * entry mode, and the screen shows the goods, quantity, gift deduction, payment type and a running
 * total, then loads the user's default delivery address from the server. The price field is a
 * running total: each quantity change adjusts it by one unit amount, while choosing a different
 * gift rebuilds it from scratch. Address, gift and payment type are picked in child activities
 * whose choices come back through onActivityResult, partly through static fields that are set
 * before launch and read after return. Commit checks address and quantity, sends the order
 * request, then opens either the screen for the chosen payment type or the order detail screen,
 * broadcasts a refresh action and finishes.
 */
package com.renvora.deviceOrder.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.bean.RegionBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.address.activity.SelectAddressActivity;
import com.renvora.address.bean.Address;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.deviceOrder.bean.CreateOrderRes;
import com.renvora.deviceOrder.bean.RequestOrder;
import com.renvora.invitation.utils.DoubleUtil;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.mpos.R;
import com.renvora.mpos.wxpay.WXPayActivity;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.pay.activity.ChooseCardListActivity1;
import com.renvora.pay.activity.SelectPayWayActivity;
import com.renvora.pay.activity.YeeBaoPayActivity;
import com.renvora.pay.adapter.PayWayAdapter;
import com.renvora.pay.alipay.AlipayActivity;
import com.renvora.pay.bean.PayWay;
import com.renvora.view.CustomDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderActivity1 extends BaseActivity implements View.OnClickListener {

	private static final String TAG = CreateOrderActivity1.class.getSimpleName();

	/**
	 * Account user name, read once when the activity object is constructed; both server requests
	 * send it as USERMP.
	 */
	private String USERMP = AccountManager.getInstance().getUserName();

	/**
	 * Delivery address shown on screen; null until the address query returns at least one entry or
	 * the user picks one, and commit is refused while it is null.
	 */
	private Address address;
	/**
	 * Order template from the launching intent, supplying the unit amount, quantity limit, gift
	 * data and the ids sent on commit; null when the intent has no "order" extra, in which case no
	 * listeners are attached.
	 */
	private RequestOrder order;

	private TextView tv_no_addr;
	private TextView tv_name_phoneno;
	private TextView tv_address;
	private TextView tv_pos_name;
	private TextView tv_one_price;
	private TextView tv_privilege_describe;
	private TextView tv_payway;
	private TextView tv_total_price;
	private EditText et_num;
	private LinearLayout ll_showaddr;
	private LinearLayout ll_minus_num;
	private LinearLayout ll_add_num;
	private RelativeLayout rl_address;
	private RelativeLayout rl_privilege;
	private RelativeLayout rl_payway;
	private ImageView iv_right_arrow_pri;
	private ImageView iv_right_arrow_payway;
	private Button btn_commit;
	private LinearLayout ll_num;
	private TextView tv_tip;

	/**
	 * Entry mode from the intent extra "from"; it decides whether the order's initial gift data is
	 * only described or also deducted from the total.
	 */
	private int from = CreateOrderActivity.FROM_NORMAL;
	public static final int REQUESTCODE_CHOOSE_ADDR = 2;// 选择地址
	/**
	 * Result code from the address screen asking this screen to query the addresses again instead
	 * of taking one from the result.
	 */
	public static final int RESULT_REFRESH_ADDR = 101;
	private static final int REQUESTCODE_PIC_PRIVILEGE = 3;
	private static final int REQUESTCODE_PIC_PAYWAY = 4;

	/**
	 * Running total shown in tv_total_price: it starts as num times the unit amount, then gift
	 * deductions and quantity steps are applied to it in place.
	 */
	private double price;

	/**
	 * Quantity, kept at 1 or more by the minus button and the text watcher and capped at MAXNUM.
	 */
	private int num = 1;
	/**
	 * Payment type 1, 2 or 3 as labelled by getPaywayNameByType; it starts at the default from
	 * PayWay.
	 */
	private int payWay = PayWay.getDefaultType();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findViews must run before setViews, which reads and wires the views; the address query
		// runs last and fills the address block when its response arrives.
		setContentView(R.layout.deviceorder_create_order1);
		initTitle();
		findViews();
		setViews();
		queryAddress();
	}

	private void findViews() {
		tv_no_addr = (TextView) findViewById(R.id.tv_no_addr);
		tv_name_phoneno = (TextView) findViewById(R.id.tv_name_phoneno);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_pos_name = (TextView) findViewById(R.id.tv_pos_name);
		tv_one_price = (TextView) findViewById(R.id.tv_one_price);
		tv_privilege_describe = (TextView) findViewById(R.id.tv_privilege_describe);
		tv_payway = (TextView) findViewById(R.id.tv_payway);
		tv_total_price = (TextView) findViewById(R.id.tv_total_price);

		et_num = (EditText) findViewById(R.id.et_num);
		ll_showaddr = (LinearLayout) findViewById(R.id.ll_showaddr);
		ll_minus_num = (LinearLayout) findViewById(R.id.ll_minus_num);
		ll_add_num = (LinearLayout) findViewById(R.id.ll_add_num);

		rl_address = (RelativeLayout) findViewById(R.id.rl_address);
		rl_privilege = (RelativeLayout) findViewById(R.id.rl_privilege);
		rl_payway = (RelativeLayout) findViewById(R.id.rl_payway);

		iv_right_arrow_pri = (ImageView) findViewById(R.id.iv_right_arrow_pri);
		iv_right_arrow_payway = (ImageView) findViewById(R.id.iv_right_arrow_payway);

		btn_commit = (Button) findViewById(R.id.btn_commit);

		ll_num = (LinearLayout) findViewById(R.id.ll_num);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
	}

	private void setViews() {
		Intent intent = getIntent();
		if (intent != null) {
			from = intent.getIntExtra("from", CreateOrderActivity.FROM_NORMAL);
			order = (RequestOrder) intent.getSerializableExtra("order");

			if (order != null) {
				// num is still 1 here, so the total starts at one unit amount.
				price = num * order.getAMOUNT();
			}
		}

		if (order == null) {
			toastShort("初始化订单数据为空");
		} else {
			ll_add_num.setOnClickListener(this);
			ll_minus_num.setOnClickListener(this);
			btn_commit.setOnClickListener(this);
			rl_address.setOnClickListener(this);
			rl_payway.setOnClickListener(this);

			// The quantity text is set before tw_num is attached below, so this first setText does
			// not run the watcher.
			et_num.setText(String.valueOf(num));

			// FROM_PRIVILEGE applies the order's own gift deduction to the total; FROM_AD only
			// shows its description; FROM_NORMAL shows the unused label.
			if (from == CreateOrderActivity.FROM_PRIVILEGE) {
				tv_privilege_describe.setText(getPrivilegeDescribe(order.getG_TYPE(), order.getG_VALUE(), order.getGIFT_TYPE()));
				price -= getGiftValue(order.getG_TYPE(), order.getG_VALUE(), order.getAMOUNT());
				tv_total_price.setText(getPriceStr(price));
			} else if (from == CreateOrderActivity.FROM_AD) {
				tv_privilege_describe.setText(getPrivilegeDescribe(order.getG_TYPE(), order.getG_VALUE(), order.getGIFT_TYPE()));
				tv_total_price.setText(getPriceStr(price));
			} else if (from == CreateOrderActivity.FROM_NORMAL) {
				tv_privilege_describe.setText("未使用");
				tv_total_price.setText(getPriceStr(price));
			}

			tv_pos_name.setText(order.getGOODSNAME());

			// OPGIFT 1 lets the user open the gift screen; when a preset gift is attached, its
			// deduction comes off the running total and its id is stored in CUSGIFTID, which the
			// gift screen and the commit request then use.
			if (order.getOPGIFT() == 1) {
				if (order.getGIFT() != null) {
					tv_privilege_describe.setText(getPrivilegeDescribe(order.getGIFT().getG_TYPE(), order.getGIFT().getGIFTVALUE(),
							order.getGIFT().getGIFT_TYPE()));
					price -= getGiftValue(order.getGIFT().getG_TYPE(), order.getGIFT().getGIFTVALUE(), order.getAMOUNT());
					tv_total_price.setText(getPriceStr(price));
					order.setCUSGIFTID(order.getGIFT().getCUSGIFTID());
				}

				showPrivilegeSelectable();
			} else if (order.getOPGIFT() == 3) {
				tv_privilege_describe.setText("活动抢购");
				price = order.getDISAMOUNT();
				tv_total_price.setText(getPriceStr(price));
				showPrivilegeUnselectable();
			} else {
				showPrivilegeUnselectable();
			}

			// The quantity controls are shown only when OPNUM is 1; otherwise the user has no
			// control that changes num from 1.
			if (1 == order.getOPNUM()) {
				ll_num.setVisibility(View.VISIBLE);
			} else {
				ll_num.setVisibility(View.GONE);
			}

			et_num.addTextChangedListener(tw_num);

			tv_payway.setText(getPaywayNameByType(payWay));

			// ORDER_EXPLAIN holds tips separated by "||"; for example "a||b" is appended as "1. a"
			// and "2. b", one per line.
			if (!TextUtils.isEmpty(order.getORDER_EXPLAIN())) {
				String[] strArr = order.getORDER_EXPLAIN().split("\\|\\|");
				for (int i = 0; i < strArr.length; i++) {
					tv_tip.append((i + 1) + ". " + strArr[i] + "\n");
				}
			}

		}
	}

	/**
	 * 获取优惠金额
	 * @param giftType
	 * @param giftValue
	 * @param amount
	 * @return
	 */
	private double getGiftValue(int giftType, double giftValue, double amount) {
		// Returns the amount to subtract for one gift, based on one unit amount: type 1 subtracts
		// giftValue, type 2 subtracts amount minus giftValue, type 3 subtracts the whole amount,
		// and any other type subtracts 0. With amount 200 and giftValue 150 these give 150, 50 and
		// 200.
		double result = 0;
		switch (giftType) {
		case 1:
			result = giftValue;
			break;
		case 2:
			result = amount - giftValue;
			break;
		case 3:
			result = amount;
			break;
		
		default:
			break;
		}
		return result;
	}

	/**
	 * 可用可以选择优惠
	 */
	private void showPrivilegeSelectable() {
		// Shows the arrow and routes taps on the gift row to onClick.
		iv_right_arrow_pri.setVisibility(View.VISIBLE);
		rl_privilege.setOnClickListener(this);
	}

	/**
	 * 不能选择优惠
	 */
	private void showPrivilegeUnselectable() {
		// Hides the arrow, resets the row background and removes the click listener so the gift
		// row no longer responds to taps.
		iv_right_arrow_pri.setVisibility(View.INVISIBLE);
		rl_privilege.setBackgroundResource(R.color.white);
		rl_privilege.setOnClickListener(null);
	}

	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("填写订单");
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
		// Dispatches taps from the views registered in setViews and showPrivilegeSelectable; the
		// gift row only arrives here when it was made selectable.
		switch (v.getId()) {
		case R.id.rl_payway:
			onClickSelectPayway();
			break;
		case R.id.rl_address:
			onClickSelectAddr();
			break;
		case R.id.ll_minus_num:
			onClickMinus();
			break;
		case R.id.ll_add_num:
			onClickAdd();
			break;
		case R.id.rl_privilege:
			onClickSelectPrivilege();
			break;
		case R.id.btn_commit:
			onClickCommit();
			break;
		default:
			break;
		}
	}

	/**
	 * 选择支付方式
	 */
	private void onClickSelectPayway() {
		// The current payment type is passed as "choosed"; the new choice is read back from
		// PayWayAdapter.choosed in onActivityResult.
		Intent intent = new Intent(this, SelectPayWayActivity.class);
		intent.putExtra("from", SelectPayWayActivity.FROM_CREATE_ORDER);
		intent.putExtra("choosed", payWay);
		startActivityForResult(intent, REQUESTCODE_PIC_PAYWAY);
	}

	/**
	 * 选择优惠
	 */
	private void onClickSelectPrivilege() {
		// The current gift id is written to the static PrivilegeActivity.CUSGIFTID before launch;
		// after return, that same field holds the chosen id, or "-1" for none.
		if (!TextUtils.isEmpty(order.getCUSGIFTID())) {
			PrivilegeActivity.CUSGIFTID = order.getCUSGIFTID();
		}
		Intent intent = new Intent(this, PrivilegeActivity.class);
		startActivityForResult(intent, REQUESTCODE_PIC_PRIVILEGE);
	}

	/**
	 * 减
	 */
	private void onClickMinus() {
		// Quantity never drops below 1, and each step takes one unit amount off the total; for
		// example, 3 units at 100 become 2 and the total drops by 100. num is updated before
		// setText, so the watcher it triggers sees an equal value and changes nothing.
		if (num > 1) {
			num--;
			price -= order.getAMOUNT();
			tv_total_price.setText(getPriceStr(price));
			et_num.setText(String.valueOf(num));
			et_num.setCursorVisible(false);
		}
	}

	/**
	 * 加
	 */
	private void onClickAdd() {
		// Adding stops at MAXNUM with a toast; otherwise one unit amount is added, and the watcher
		// run by setText finds the new value equal to num.
		if (num >= order.getMAXNUM()) {
			toastShort("最多能购买" + order.getMAXNUM() + "台");
		} else {
			num++;
			price += order.getAMOUNT();
			tv_total_price.setText(getPriceStr(price));
			et_num.setText(String.valueOf(num));
			et_num.setCursorVisible(false);
		}
	}

	/**
	 * 选择地址
	 */
	private void onClickSelectAddr() {
		// The current address id is handed to the address screen through its static
		// checked_addr_id so that screen can mark the current selection.
		if (address != null) {
			SelectAddressActivity.checked_addr_id = address.getADDRESS_ID();
		}

		Intent toAddAddr = new Intent(this, SelectAddressActivity.class);
		startActivityForResult(toAddAddr, REQUESTCODE_CHOOSE_ADDR);
	}

	/**
	 * 提交
	 */
	private void onClickCommit() {
		// The order request is sent only after checkData passes.
		if (checkData()) {
			addOrder();
		}
	}

	/**
	 * 检查数据
	 * 
	 * @return true 通过
	 */
	private boolean checkData() {
		// Fails with a shake animation on the address row and a toast when no address is set;
		// otherwise passes when num is between 0 and MAXNUM inclusive.
		boolean result = false;
		if (address == null) {
			YoYo.with(Techniques.Shake).duration(1000).playOn(rl_address);
			toastShort(getResources().getString(R.string.deviceorder_toast_no_addr));
		} else if (num >= 0 && num <= order.getMAXNUM()) {
			result = true;
		} else {
			toastLong("数量超过限制，最多可以购买" + order.getMAXNUM() + "台");
		}

		return result;
	}

	/**
	 * 查询地址
	 */
	private void queryAddress() {
		// Posts the ADDR command with the user name and shows a progress indicator until either
		// callback runs.
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", USERMP);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject entity = WebJsonHelper.webJson(CommandBean.ADDR, json);
		LogUtil.d(TAG, "请求参数：");
		LogUtil.debugJson(TAG, json);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);
				CustomDialog dialog = new CustomDialog.Builder(CreateOrderActivity1.this).setTitle("").setMessage(ErrorMsg).setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
				// No dialog is opened once the activity is finishing.
				if (!CreateOrderActivity1.this.isFinishing()) {
					dialog.show();
				}
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
				try {
					dismissProgress();
					LogUtil.d(TAG, "返回参数：");
					LogUtil.debugJson(TAG, body);

					// ADDR is a JSON array string decoded by Gson into Address objects. The first
					// entry becomes the default address, an empty or null list clears it, and
					// showAddr redraws the block either way.
					String addr = body.getString("ADDR");

					Gson gson = new Gson();

					List<Address> addrList = gson.fromJson(addr, new TypeToken<List<Address>>() {
					}.getType());

					if (addrList != null && addrList.size() > 0) {
						address = addrList.get(0);
					} else {
						address = null;
					}

					showAddr();

				} catch (Exception e) {
					// Parsing failures are only logged; the progress indicator is already
					// dismissed and the previous address stays.
					AppLogger.e(e.toString());
				}

			}
		});
	}

	/**
	 * 创建订单
	 */
	private void addOrder() {
		// Builds the PAYORDER request from the user, gift id, address id, activity id, quantity,
		// payment mode and goods id; address is non-null here because checkData ran first.
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", USERMP);
			json.put("CUSGIFTID", order.getCUSGIFTID());
			json.put("ADDRESS_ID", address.getADDRESS_ID());
			json.put("ACTID", order.getACTID());
			json.put("NUM", num);

			// PAY_MODE is put only for types 1 to 3, so any other payWay leaves it out of the
			// request.
			switch (payWay) {
			case 1:
				json.put("PAY_MODE", 1);// 支付方式：1易宝支付，2支付宝支付，3微信支付
				break;
			case 2:
				json.put("PAY_MODE", 2);// 支付方式：1易宝支付，2支付宝支付，3微信支付
				break;
			case 3:
				json.put("PAY_MODE", 3);// 支付方式：1易宝支付，2支付宝支付，3微信支付
				break;
			default:
				break;
			}

			json.put("GOODSID", order.getGOODSID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject entity = WebJsonHelper.webJson(CommandBean.PAYORDER, json);
		LogUtil.d(TAG, "请求参数：");
		LogUtil.debugJson(TAG, json);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);
				CustomDialog dialog = new CustomDialog.Builder(CreateOrderActivity1.this).setTitle("提示").setMessage(ErrorMsg).setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
				if (!CreateOrderActivity1.this.isFinishing()) {
					dialog.show();
				}
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
				dismissProgress();
				try {

					LogUtil.d(TAG, "返回参数：");
					LogUtil.debugJson(TAG, body);

					// The response maps to CreateOrderRes: OPEN 1 goes to payment and OPEN 2 to
					// the order detail screen. The refresh broadcast is then sent for either value
					// or any other, and is skipped only when an exception is thrown first.
					CreateOrderRes res = GsonUtils.toBean(body.toString(), CreateOrderRes.class);
					if (1 == res.getOPEN()) {
						// 支付
						gotoPayOrder(res);

					} else if (2 == res.getOPEN()) {
						// 跳到订单详情界面
						showOrderDetail(res);
					}

					sendRefreshBroadCast();
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}
		});
	}

	/**
	 * 支付订单
	 */
	private void gotoPayOrder(CreateOrderRes res) {
		// The response is handed to the payment flow through a static setter before the screen for
		// payWay is started; this screen finishes whether or not a screen was started.
		YeeBaoPayActivity.setRes(res);

		Intent intent = null;
		switch (payWay) {
		case 1:
			intent = new Intent(this, ChooseCardListActivity1.class);
			break;
		case 2:
			intent = new Intent(this, AlipayActivity.class);
			break;
		case 3:
			intent = new Intent(this, WXPayActivity.class);
			break;
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		} else {
			toastShort("非法的支付方式");
		}

		finish();
	}

	/**
	 * 跳到订单详情界面
	 */
	private void showOrderDetail(CreateOrderRes res) {
		Intent intent = new Intent(this, ShowOrderInfoActivity1.class);
		// The detail screen receives the server's ORDERID as "ORDER_ID".
		intent.putExtra("ORDER_ID", res.getORDERID());
		startActivity(intent);
		finish();
	}

	/**
	 * 发送刷新广播
	 */
	private void sendRefreshBroadCast() {
		Intent intent = new Intent();// 创建Intent对象
		// The broadcast carries only this action and no extras.
		intent.setAction("com.action.deviceorder.refresh");
		sendBroadcast(intent);// 发送广播
	}

	private void showAddr() {
		if (address != null) {
			tv_no_addr.setVisibility(View.GONE);
			ll_showaddr.setVisibility(View.VISIBLE);

			// The address line is built from region names looked up by id in the local region
			// database. Province comes first, then city if found, then district if its id is
			// non-empty and found, all joined without separators, followed by a space and the
			// street detail.
			String name_phone = address.getACCEPT_PERSON() + " " + address.getPHONE();
			tv_name_phoneno.setText(name_phone);

			RegionBean province = BaseApp.Assets_Manager.queryByID("jlacc.db", address.getPROVINCE());
			RegionBean city = BaseApp.Assets_Manager.queryByID("jlacc.db", address.getCITY());

			String addr = province.getREGION_NAME();

			if (city != null) {
				addr += city.getREGION_NAME();
			}

			if (!TextUtils.isEmpty(address.getDISTRICT())) {
				RegionBean district = BaseApp.Assets_Manager.queryByID("jlacc.db", address.getDISTRICT());
				if (district != null) {
					addr += district.getREGION_NAME();
				}
			}

			addr += " " + address.getADDRESS_DETAIL();

			tv_address.setText(addr);
		} else {
			tv_no_addr.setVisibility(View.VISIBLE);
			ll_showaddr.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK carries the picked Address in the "addr" extra; RESULT_REFRESH_ADDR makes the
		// screen fetch the default address again from the server.
		if (REQUESTCODE_CHOOSE_ADDR == requestCode) {// 选择地址
			if (resultCode == RESULT_OK) {
				address = (Address) data.getSerializableExtra("addr");
				showAddr();
			} else if (resultCode == RESULT_REFRESH_ADDR) {
				// 更新地址，重新查询
				LogUtil.d(TAG, "RESULT_REFRESH_ADDR");
				queryAddress();
			}
		} else if (REQUESTCODE_PIC_PRIVILEGE == requestCode) {// 选优惠
			if (resultCode == RESULT_OK) {
				// "-1" resets the total to num times the unit amount with no deduction and stores
				// "-1" in the order. An id equal to the current one changes nothing, and any other
				// id takes its gift data from the returned "order" extra.
				if ("-1".equals(PrivilegeActivity.CUSGIFTID)) {
					LogUtil.d(TAG, "没选择");
					// 没选择
					price = num * order.getAMOUNT();
					order.setCUSGIFTID(PrivilegeActivity.CUSGIFTID);
					tv_privilege_describe.setText("未使用");
					tv_total_price.setText(getPriceStr(price));
				} else if (PrivilegeActivity.CUSGIFTID.equals(order.getCUSGIFTID())) {
					// 选了相同的，优惠不变
				} else {
					// 选了不同的
					RequestOrder new_order = (RequestOrder) data.getSerializableExtra("order");
					showAfterChoosePrivilege(new_order);
				}
			}
		} else if (REQUESTCODE_PIC_PAYWAY == requestCode) {// 支付方式
			if (resultCode == RESULT_OK) {
				// The label is refreshed only when the type picked on the payment screen differs
				// from the current one.
				if (payWay != PayWayAdapter.choosed) {
					payWay = PayWayAdapter.choosed;
					tv_payway.setText(getPaywayNameByType(payWay));
				}
			}
		}
	}

	private String getPaywayNameByType(int payWay) {
		// Unknown types give an empty label.
		String s = "";
		switch (payWay) {
		case 1:
			s = "易宝支付";
			break;
		case 2:
			s = "支付宝支付";
			break;
		case 3:
			s = "微信支付";
			break;

		default:
			break;
		}
		return s;
	}

	/**
	 * 选择了优惠后重新显示部分
	 * @param ro
	 */
	private void showAfterChoosePrivilege(RequestOrder ro) {
		// Copies the gift fields onto the held order so the commit request sends the new
		// CUSGIFTID.
		order.setCUSGIFTID(ro.getCUSGIFTID());
		order.setGIFT_TYPE(ro.getGIFT_TYPE());
		order.setG_TYPE(ro.getG_TYPE());
		order.setG_VALUE(ro.getG_VALUE());

		tv_privilege_describe.setText(getPrivilegeDescribe(order.getG_TYPE(), order.getG_VALUE(), order.getGIFT_TYPE()));

		// The total is rebuilt rather than adjusted, with one gift deduction taken off num units;
		// for example, 3 units at 100 with a type 1 gift of 20 give 280.
		price = num * order.getAMOUNT() - getGiftValue(order.getG_TYPE(), order.getG_VALUE(), order.getAMOUNT());

		tv_total_price.setText(getPriceStr(price));
	}

	/**
	 * 输入框监听
	 */
	private TextWatcher tw_num = new TextWatcher() {

		// Runs on every edit of the quantity box, including the setText calls made here and by the
		// buttons. Those calls write a value equal to num, so the re-entered watcher does nothing.
		// Each branch moves the total by the unit amount times the change in quantity, keeping any
		// deduction already in price.
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			LogUtil.d(TAG, "onTextChanged...s=" + s);
			if (TextUtils.isEmpty(s)) {
				// Empty input resets the quantity to 1 and the total drops by num - 1 units; for
				// example, num 4 at 100 takes 300 off.
				price = price - order.getAMOUNT() * (num - 1);
				tv_total_price.setText(getPriceStr(price));
				num = 1;
				et_num.setText("1");
				et_num.setSelection(1);
			} else {
				int newNum = Integer.valueOf(s.toString());
				// Zero or a negative value also resets the quantity to 1 in the same way.
				if (newNum <= 0) {
					price = price - order.getAMOUNT() * (num - 1);
					tv_total_price.setText(getPriceStr(price));
					num = 1;
					et_num.setText("1");
					et_num.setSelection(1);
				} else if (newNum != num) {
					// Values above MAXNUM are cut to MAXNUM with a toast. The total then moves by
					// the difference (num 2 to 5 at 100 adds 300), and the cursor is placed after
					// the last digit.
					if (newNum > order.getMAXNUM()) {
						newNum = order.getMAXNUM();
						toastLong("数量超过限制，最多可以购买" + newNum + "台");
					}
					price = price + order.getAMOUNT() * (newNum - num);
					tv_total_price.setText(getPriceStr(price));
					num = newNum;
					et_num.setText(String.valueOf(newNum));
					et_num.setSelection(String.valueOf(num).length());
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private String getPriceStr(double price) {
		// Fills the deviceorder_total_price string resource with the amount text from DoubleUtil.
		return String.format(getResources().getString(R.string.deviceorder_total_price), DoubleUtil.doubleToStr(price));
	}

	/**
	 * 得到优惠描述
	 * @param G_TYPE
	 * @param G_VALUE
	 * @param GIFT_TYPE
	 * @return
	 */
	private String getPrivilegeDescribe(int G_TYPE, double G_VALUE, String GIFT_TYPE) {
		String s = "";
		// Type 1 shows the value cut to a whole number before "元" and the gift type, so 20.9 shows
		// as 20 followed by GIFT_TYPE; any other type shows GIFT_TYPE alone.
		if (1 == G_TYPE) {
			s = (int) G_VALUE + "元" + GIFT_TYPE;
		} else {
			s = GIFT_TYPE;
		}
		return s;
	}

}
