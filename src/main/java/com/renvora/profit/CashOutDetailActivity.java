/*
 * Shows the details of one withdrawal record. onCreate takes the record id, order id, type and
 * title from the Intent, binds the views and sets fixed labels, paints the three-step progress bar
 * in its neutral colour, and then requests the trade detail over Volley. The response body is
 * parsed with Gson into a DetailBean, but the screen is filled only when the type is "2". For that
 * type the STATUS value picks the "dealing" or "finished" colouring, and the net amount is worked
 * out as amount minus fee.
 */
package com.renvora.profit;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomStateTextView;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

// 对应的页面是提现明细的详细信息页面
public class CashOutDetailActivity extends BaseActivity {
	/**
	 * The two step markers are set to type 0 and the two connecting lines to type 1. Every state
	 * method sets these types again before it changes colours.
	 */
	private CustomStateTextView mCommonStart, mCommonDeal, mCommonLineView1,
			mCommonLineView2;
	private TextView mCommon_start_tv, mCommon_finish_tv, mCommon_deal_tv,
			mCommon_finish_time_tv, mCommon_start_time_tv;

	private ImageView mFinishStateView;

	private TextView mTitle_tv;

	private TextView mCommonState, mCommon_act_price, mCommontitle1,
			mCommomDetail1, mCommontitle2, mCommomDetail2, mAct_to_account,mCashout_type,mCashoutTime;

	/**
	 * These are filled from Intent extras in initView and sent as request parameters in getData.
	 * TYPE also decides whether the response is shown at all.
	 */
	private String ID, ORDERID, TYPE, TYPEMSG;

	/**
	 * This starts as an empty instance from initView, so it is not null if the response body is
	 * null. The Gson result replaces it.
	 */
	private DetailBean detailbean;

	/**
	 * Always two decimals, so a net value of 98.5 is shown as "98.50".
	 */
	DecimalFormat df = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cashout_layout);

		// The order matters. setDefault uses views bound in initView, and getData needs the extras
		// and views to be ready before its callback can run.
		initView();
		setDefault();
		getData();
	}

	private void initView() {
		Intent intent = getIntent();
		if (intent != null) {
			ID = intent.getStringExtra("id");
			ORDERID = intent.getStringExtra("orderid");
			TYPE = intent.getStringExtra("type");
			TYPEMSG = intent.getStringExtra("typemsg");
		}
		mCommonStart = (CustomStateTextView) findViewById(R.id.common_start);
		mCommonDeal = (CustomStateTextView) findViewById(R.id.common_deal);
		mFinishStateView = (ImageView) findViewById(R.id.common_finish);
		mCommonLineView1 = (CustomStateTextView) findViewById(R.id.deal_phone_line1);
		mCommonLineView2 = (CustomStateTextView) findViewById(R.id.deal_phone_line2);
		mCommon_start_tv = (TextView) findViewById(R.id.start_tv);
		mCommon_finish_tv = (TextView) findViewById(R.id.finish_tv);
		mCommon_deal_tv = (TextView) findViewById(R.id.deal_tv);
		mCommon_finish_time_tv = (TextView) findViewById(R.id.finish_time_tv);
		mCommon_start_time_tv = (TextView) findViewById(R.id.start_time_tv);
		mTitle_tv = (TextView) findViewById(R.id.title);

		mCommonState = (TextView) findViewById(R.id.common_state);
		mCommon_act_price = (TextView) findViewById(R.id.common_act_price);
		mCommontitle1 = (TextView) findViewById(R.id.common_title1);
		mCommomDetail1 = (TextView) findViewById(R.id.common_detail1);
		mCommontitle2 = (TextView) findViewById(R.id.common_title2);
		mCommomDetail2 = (TextView) findViewById(R.id.common_detail2);
		mAct_to_account = (TextView) findViewById(R.id.act_to_account);

		mCashout_type = (TextView) findViewById(R.id.cashout_type);
		mCashoutTime = (TextView) findViewById(R.id.cashout_time);

		mTitle_tv.setText(TYPEMSG);
		mCommontitle1.setText("手续费");
		mCommontitle2.setText("提现至");
		mCommon_start_tv.setText("申请成功");
		mCommon_deal_tv.setText("银行处理中");
		mCommon_finish_tv.setText("已付款");

		// This default instance is what the callback reads if no body arrives.
		detailbean = new DetailBean();
	}

	/**
	 * This is the look before any data arrives: all steps and lines use custom_text_color and the
	 * finish icon is off.
	 */
	private void setDefault() {
		mCommonStart.setType(0);
		mCommonDeal.setType(0);
		mCommonLineView1.setType(1);
		mCommonLineView2.setType(1);

		mCommonStart.setColor(getResources().getColor(
				R.color.custom_text_color));
		mCommonDeal.setColor(getResources().getColor(R.color.custom_text_color));
		mCommonLineView1.setColor(getResources().getColor(
				R.color.custom_text_color));
		mCommonLineView2.setColor(getResources().getColor(
				R.color.custom_text_color));

		mFinishStateView.setBackgroundResource(R.drawable.rdbtn_off);
	}

	/**
	 * In the "in progress" look, the first two steps, their labels and the first line turn
	 * title_bg. The second line stays neutral and the finish icon stays off.
	 */
	private void Dealing() {
		mCommonStart.setType(0);
		mCommonDeal.setType(0);
		mCommonLineView1.setType(1);
		mCommonLineView2.setType(1);

		mCommonStart.setColor(getResources().getColor(R.color.title_bg));
		mCommonDeal.setColor(getResources().getColor(R.color.title_bg));

		mCommon_start_tv.setTextColor(getResources().getColor(R.color.title_bg));
		mCommon_deal_tv.setTextColor(getResources().getColor(R.color.title_bg));

		mCommonLineView1.setColor(getResources().getColor(R.color.title_bg));
		mCommonLineView2.setColor(getResources().getColor(
				R.color.custom_text_color));

		mFinishStateView.setBackgroundResource(R.drawable.rdbtn_off);
	}

	/**
	 * In the "completed" look, every step, label and line turns title_bg and the finish icon
	 * switches to rdbtn_on.
	 */
	private void Finished() {
		mCommonStart.setType(0);
		mCommonDeal.setType(0);
		mCommonLineView1.setType(1);
		mCommonLineView2.setType(1);

		mCommonStart.setColor(getResources().getColor(R.color.title_bg));
		mCommonDeal.setColor(getResources().getColor(R.color.title_bg));

		mCommon_start_tv.setTextColor(getResources().getColor(R.color.title_bg));
		mCommon_deal_tv.setTextColor(getResources().getColor(R.color.title_bg));
		mCommon_finish_tv.setTextColor(getResources()
				.getColor(R.color.title_bg));

		mCommonLineView1.setColor(getResources().getColor(R.color.title_bg));
		mCommonLineView2.setColor(getResources().getColor(R.color.title_bg));

		mFinishStateView.setBackgroundResource(R.drawable.rdbtn_on);
	}

	/**
	 * This builds a TRADE_TRADETIAL request from ORDERID, ID and TYPE. The progress dialog is
	 * shown before the task is queued and closed first thing in both callbacks.
	 */
	private void getData() {
		JSONObject entity = WebJsonHelper.webJson(CommandBean.TRADE_TRADETIAL,
				WebJsonHelper.getTradeDetail(ORDERID, ID, TYPE));
		showProgress(CashOutDetailActivity.this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				// The dialog is closed on error too, so a failed request does not leave it on
				// screen.
				dismissProgress();
				toastShort(ErrorMsg);
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {
				dismissProgress();
				AppLogger.d("JAMY", body.toString());

				Gson gson = new Gson();
				// With a null body, detailbean keeps its earlier value, which is the empty default
				// from initView.
				if (body != null) {
					detailbean = gson.fromJson(body.toString(), DetailBean.class);
				}

				AppLogger.d("JAMY", detailbean.getSTATUS()+" "+detailbean.getAMOUNT()+" "+detailbean.getCARDNO()+" " +
						""+detailbean.getBANKNAME() +" "+detailbean.getAMOUNT_BAL() +" "+detailbean.getTIME());
				// Only type "2" is drawn. Any other type leaves the neutral look and empty fields
				// from setDefault.
				if ("2".equals(TYPE)) {// 提现的
					// STATUS "0" means in progress and "1" means success. Any other value leaves
					// the state text and the progress bar as set by setDefault, but the fields
					// below are still filled.
					if ("0".equals(detailbean.getSTATUS())) {// 交易中
						mCommonState.setText("处理中");
						Dealing();
					} else if ("1".equals(detailbean.getSTATUS())) {// 交易成功
						mCommonState.setText("处理成功");
						Finished();
					}
					mCashoutTime.setText(detailbean.getTIME());
					mCommon_start_time_tv.setText(detailbean.getTIME());
					mCashout_type.setText(detailbean.getORDER());
					// The amount is shown as received, with a minus sign in front and no
					// reformatting.
					mCommon_act_price.setText("-"+detailbean.getAMOUNT());// 提现
					mCommomDetail1.setText(detailbean.getFEE() + "元");
					String cardnum = detailbean.getCARDNO();
					// This keeps the last four characters, so "6222000011112222" gives "2222".
					// CARDNO must be non-null and at least four characters long, or substring
					// throws.
					String last_forth_num = cardnum.substring(cardnum.length() - 4,cardnum.length());
					mCommomDetail2.setTextColor(Color.BLACK);
					mCommomDetail2.setText(detailbean.getBANKNAME() + " ("
							+ last_forth_num + ")");

					// Both strings are parsed as doubles, so they must be numeric. For example,
					// AMOUNT "100.00" with FEE "2.00" gives 98.0, which is shown as "98.00元".
					double act_toaccount = Double.valueOf(detailbean.getAMOUNT())
							- Double.valueOf(detailbean.getFEE());
					// A zero or negative result, where the fee is at least the amount, shows "--"
					// instead of a number.
					if (act_toaccount > 0) {
						mAct_to_account.setText(df.format(act_toaccount)+"元");
					} else {
						mAct_to_account.setText("--");
					}
				}
			}
		});
	}
}
