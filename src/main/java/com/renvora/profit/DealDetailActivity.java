/*
 * Shows the detail of a card transaction and drives one action button whose meaning follows the
 * transaction status. After reading the extras and binding views, the trade detail is requested.
 * For types "6", "1" and "4", the reply sets the state text and button label and fills the net
 * amount, fee, bank card, gross amount and time. onClick reads the status kept in the detailbean
 * field. Success or an empty status opens the receipt screen with ORDERID, "1" opens the thaw
 * screen with the order and card numbers, and "6" hides the button.
 */
package com.renvora.profit;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.renvora.base.BaseActivity;
import com.renvora.businessdeal.DeliverBean;
import com.renvora.businessdeal.recepy.RecepyActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.thawfund.ThawFromFreeze;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class DealDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView  mTitle_tv,mCommonState,mCommon_act_price,mCommontitle1,mCommomDetail1,mCommontitle2,mCommomDetail2,mDeal_price,mDeal_time;
	DecimalFormat df = new DecimalFormat("0.00");
	private String ID;
	private String ORDERID;
	private String TYPE;
	private DetailBean detailbean;
	private String TYPEMSG;
	private Button mFreeze_out_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deal_detial_layout);
		initView();
		getData();
	}

	private void initView() {
		Intent intent = getIntent();
		if (intent != null) {
			ID = intent.getStringExtra("id");
			ORDERID = intent.getStringExtra("orderid");
			AppLogger.d("JAMY", ORDERID) ;
			TYPE = intent.getStringExtra("type");
			TYPEMSG=intent.getStringExtra("typemsg");
		}
		mFreeze_out_btn=(Button) findViewById(R.id.btn_freeze_out);
		mFreeze_out_btn.setOnClickListener(this);
		mTitle_tv = (TextView) findViewById(R.id.title);
		mCommonState= (TextView) findViewById(R.id.common_state);
		mCommon_act_price= (TextView) findViewById(R.id.common_act_price);
		mCommontitle1= (TextView) findViewById(R.id.common_title1);
		mCommomDetail1= (TextView) findViewById(R.id.common_detail1);
		mCommontitle2=(TextView) findViewById(R.id.common_title2);
		mCommomDetail2=(TextView) findViewById(R.id.common_detail2);
		mDeal_price=(TextView) findViewById(R.id.deal_price);
		mDeal_time=(TextView) findViewById(R.id.deal_time);
		// The title is the caller's typemsg; the two detail titles name the fee and the bank card.
		mTitle_tv.setText(TYPEMSG);	
		mCommontitle1.setText("手续费");
		mCommontitle2.setText("交易银行卡");	
		detailbean=new DetailBean();
	}
	/*
	 *获取数据 
	 */
	private void getData(){

	JSONObject entity=WebJsonHelper.webJson(CommandBean.TRADE_TRADETIAL, WebJsonHelper.getTradeDetail(ORDERID,ID,TYPE));
	showProgress(DealDetailActivity.this);
	VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

		@Override
        public void onResponse_Error(String RetCode,String ErrorMsg){
			dismissProgress();
			// On an error only the message is toasted, and the labels from initView stay.
			toastShort(ErrorMsg);
         	}
		@Override
		public void onResponse_Body(int CommandID,String TokenID,JSONObject body)throws JSONException{
			dismissProgress();
			AppLogger.d("JAMY", body.toString());
			Gson gson=new Gson();
			if (body!=null) {
					// With a null body the empty bean created in initView is kept.
					detailbean=gson.fromJson(body.toString(), DetailBean.class);
				}
			  // Any other type leaves the screen as initView set it.
			  if("6".equals(TYPE)||"1".equals(TYPE)||"4".equals(TYPE)){
				  // An empty or null status and "0" both mean success with a receipt button. "1"
				  // means frozen, with a thaw label and the freeze colour on state and amount. "6"
				  // means under review and hides the button. Other statuses keep the default state
				  // text, but the amounts below are still filled.
				  if(TextUtils.isEmpty(detailbean.getSTATUS())){
						mCommonState.setText("交易成功");
						mFreeze_out_btn.setText("查看签购单");					
					}
				  else if("0".equals(detailbean.getSTATUS())){
					mCommonState.setText("交易成功");
					mFreeze_out_btn.setText("查看签购单");
				}
				else if("1".equals(detailbean.getSTATUS())){
					mCommonState.setText("交易冻结");
					mFreeze_out_btn.setText("去解冻");
					mCommonState.setTextColor(getResources().getColor(R.color.freeze_text_color));
					mCommon_act_price.setTextColor(getResources().getColor(R.color.freeze_text_color));
				}
				else if("6".equals(detailbean.getSTATUS())){
					mCommonState.setText("资料审核中");
					mFreeze_out_btn.setVisibility(View.GONE);
					mCommonState.setTextColor(getResources().getColor(R.color.freeze_text_color));
					mCommon_act_price.setTextColor(getResources().getColor(R.color.freeze_text_color));
				}
				// The headline is the net amount. AMOUNT "100" and FEE "0.6" give 99.4, formatted
				// by "0.00" as "+99.40". Both strings must parse as numbers, or Double.valueOf
				// throws.
				mCommon_act_price.setText("+"+df.format( Double.valueOf(detailbean.getAMOUNT())-Double.valueOf(detailbean.getFEE())));
				mCommomDetail1.setText(detailbean.getFEE()+"元");
				String cardnum=detailbean.getCARDNO();
				// A missing CARDNO shows as empty and one shorter than four characters shows whole.
				// A card ending in 1234 shows as "bankname (1234)".
				String last_forth_num=cardnum==null?"":(cardnum.length()<4?cardnum:cardnum.substring(cardnum.length()-4, cardnum.length()));
				mCommomDetail2.setTextColor(Color.BLACK);
				mCommomDetail2.setText(detailbean.getBANKNAME()+" ("+last_forth_num+")");
				// Unlike the headline, the gross AMOUNT string is shown as received, with 元
				// appended.
				mDeal_price.setText(detailbean.getAMOUNT()+"元");
				mDeal_time.setText(detailbean.getTIME());
			}
			
		
		}

		});

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_freeze_out:
			// Matches the reply handler: an empty status counts as success, so the button opens
			// the receipt.
			if ("0".equals(detailbean.getSTATUS())||TextUtils.isEmpty(detailbean.getSTATUS())) {
				mFreeze_out_btn.setVisibility(View.VISIBLE);
				// The receipt screen is keyed by the order number, so an empty one only shows a
				// toast.
				if (TextUtils.isEmpty(ORDERID)) {
					toastShort("订单号为空，无法查看签购单");
					return;
				}
				Intent intent_to_Repay = new Intent();
				intent_to_Repay.setClass(getApplicationContext(),
						RecepyActivity.class);
				intent_to_Repay.putExtra("ORDERID", ORDERID);
				startActivity(intent_to_Repay);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			else if("1".equals(detailbean.getSTATUS())){
				mFreeze_out_btn.setVisibility(View.VISIBLE);
				Intent intent_to_freeze=new Intent();
				intent_to_freeze.setClass(getApplicationContext(), ThawFromFreeze.class);
				// The thaw screen receives the order and card numbers in a DeliverBean extra under
				// the key "DeliverBean".
				DeliverBean deliverBean=new DeliverBean();
				deliverBean.setOrder_no(ORDERID);
				deliverBean.setCard_no(detailbean.getCARDNO());
				intent_to_freeze.putExtra("DeliverBean", deliverBean);
				startActivity(intent_to_freeze);
				switchPage();
			}
			else if ("6".equals(detailbean.getSTATUS())) {
				// Under review there is no action, so a tap only hides the button.
				mFreeze_out_btn.setVisibility(View.GONE);
			}
			
			
		break;
		default:
			break;
		}

	}
}
