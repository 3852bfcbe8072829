/*
 * Confirms a card transaction before it continues. onCreate parses the "trade_json" extra, decodes
 * BIT2 into the card number (shown masked) and BIT4 into the amount (divided by 100), and shows
 * the fee from AccountManager. onDone needs both OrderID and cardNo. A non-empty BIT55 goes
 * straight to SignatureDealActivity. Otherwise getFlag asks the server, and its FLAG picks
 * SignatureDealActivity or ThawFund1; both targets receive a DeliverBean holding the order, sign,
 * card, amount and trade JSON. The back button and the back key both reset the card through
 * requestCard and remove this activity.
 */
package com.renvora.businessdeal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.dorvovan.oaf.apiv2.APIProxy;
import com.dorvovan.oaf.apiv2.RequestCardInterface;
import com.renvora.invitation.utils.DoubleUtil;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.thawfund.ThawFund1;
import com.renvora.mpos.moduleimpl.pay.payutil.Base64Coder;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderConfirmActivity extends BaseBusinessActivity {
	private TextView money_textView, // 交易金额
			bank_card_number, // 卡号
			tv_fee; // 手续费

	public RequestCardInterface requestCard;

	public Logger tLogger;

	private JSONObject trade_json;

	private String sign = "";
	private String trade_json_str = "";
	private String cardNo = "";
	private String amunt = "";
	private String OrderID;

	/**
	 * -1 until the getFlag response sets it.
	 */
	int flag = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.setContentView(R.layout.businessdeal_order_confirm);
		tLogger = LoggerFactory.getLogger("trade");
		initView();
		Intent intent = getIntent();
		if (intent != null) {
			sign = intent.getStringExtra("sign");
			trade_json_str = intent.getStringExtra("trade_json");
			try {
				// Any exception while parsing or decoding is logged, leaving the later fields at
				// their defaults; if parsing itself fails, trade_json stays null.
				trade_json = new JSONObject(trade_json_str);
				cardNo = Util
						.stringDeBaseStr(trade_json.optString("BIT2"));
				OrderID = trade_json.optString("ORDERID");
				bank_card_number.setText(handleCardno(cardNo));
				// For example, a decoded BIT4 of "000000012345" becomes 12345 / 100 = 123.45,
				// shown as "123.45".
				amunt = formatAmunt(Util.stringDeBaseStr(trade_json
						.optString("BIT4")));
				money_textView.setText(amunt);
				tv_fee.setText(DoubleUtil.doubleToStr(AccountManager
						.getInstance().bInfo.getFEE()));

			} catch (Exception e) {
				tLogger.debug("{}", e);
			}
		}

		this.RemoveActivity("ReadCardActivity");
	}

	/**
	 * Empty input shows "0.00"; otherwise the value is treated as hundredths and printed with two
	 * decimals.
	 */
	private String formatAmunt(String money) {
		if (TextUtils.isEmpty(money)) {
			return "0.00";
		}
		Double dd = Double.valueOf(money) / 100;
		return String.format("%.02f", dd);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinds the card interface to this activity on every resume; onDestroy releases it.
		requestCard = APIProxy.getCard(this);
	}

	@Override
	protected void onDestroy() {
		// The release runs in try so that super.onDestroy and the flag clearing in finally always
		// run.
		try {
			requestCard = APIProxy.getCard(null);
		} catch (Exception e) {

		} finally {
			super.onDestroy();
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	public void onReceiveReset() {
	}

	/**
	 * Keeps the first and last four digits. For example, "6222021234567890123" becomes "6222 ****
	 * **** 0123". Empty input gives "".
	 */
	private String handleCardno(String cardNo) {
		String cn = "";
		if (!TextUtils.isEmpty(cardNo)) {
			int length = cardNo.length();
			cn = cardNo.substring(0, 4) + " **** **** "
					+ cardNo.substring(length - 4, length);
		}
		return cn;
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText("刷卡确认");
		money_textView = (TextView) findViewById(R.id.money_textView);
		bank_card_number = (TextView) findViewById(R.id.bank_card_number);
		tv_fee = (TextView) findViewById(R.id.tv_fee);
	}

	public void onDone(View v) {
		if (TextUtils.isEmpty(OrderID) || TextUtils.isEmpty(cardNo)) {
			toastShort("卡号或订单号不能为空");
			return;
		}
		try {
			// An absent BIT55 reads as empty. A non-empty BIT55 goes straight to signature;
			// otherwise the server decides.
			String BIT55 = trade_json.optString("BIT55");
			if (!TextUtils.isEmpty(BIT55)) {
				DeliverBean bean = new DeliverBean();
				bean.setOrder_no(OrderID);
				bean.setSign(sign);
				bean.setCard_no(cardNo);
				bean.setAmount(amunt);
				// This path sends the re-serialised parsed object, while the server path passes
				// the original trade_json_str.
				bean.setTrade_json(trade_json.toString());
				bean.setIsInquire(true);

				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						SignatureDealActivity.class);
				bean.setAUDIT("2");
				bean.setOCR("2");
				intent.putExtra("DeliverBean", bean);
				startActivity(intent);

			} else {
				// 检测凭证类型
				getFlag(Base64Coder.encodeString(cardNo), OrderID);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 检测凭证类型
	 * 
	 * @param cardNum
	 * @param tradID
	 */
	private void getFlag(String cardNum, String tradID) {
		JSONObject entity = WebJsonHelper.webJson(
				CommandBean.TRADECARD_FREEZE_FLAG,
				WebJsonHelper.getFlag(cardNum, tradID));

		// The progress indicator is dismissed in both the error and the body callback.
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				toastShort(ErrorMsg);
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {
				dismissProgress();
				// Reading through opt(...).toString() accepts FLAG as a JSON number or a string,
				// so both 1 and "1" give 1.
				flag = Integer.parseInt(body.opt("FLAG").toString());
				DeliverBean bean = new DeliverBean();
				bean.setOrder_no(OrderID);
				bean.setSign(sign);
				bean.setCard_no(cardNo);
				bean.setAmount(amunt);
				bean.setTrade_json(trade_json_str);
				bean.setIsInquire(true);

				Intent intent = new Intent();
				// 0 routes to signature with AUDIT and OCR set to "2"; 1 routes to ThawFund1 with
				// OCR "0" and AUDIT not set.
				if (flag == 0) {
					intent.setClass(getApplicationContext(),
							SignatureDealActivity.class);
					bean.setAUDIT("2");
					bean.setOCR("2");
					intent.putExtra("DeliverBean", bean);
				} else if (flag == 1) {
					intent.setClass(getApplicationContext(),
							ThawFund1.class);
					bean.setOCR("0");
					intent.putExtra("DeliverBean", bean);
				}
				startActivity(intent);
			}
		});
	}

	@Override
	public void onBack(View view) {
		// The back button resets the card reader instead of the default back handling.
		onResetMPos();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onResetMPos();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Waits 200 ms, requests a card reset, then removes this activity. requestCard comes from
	 * onResume, and any exception is logged.
	 */
	private void onResetMPos() {
		try {
			Thread.sleep(200);
			requestCard.requestReset();
			this.RemoveActivity("OrderConfirmActivity");
		} catch (Exception e) {
			tLogger.debug("{}", e);
		}
	}
}
