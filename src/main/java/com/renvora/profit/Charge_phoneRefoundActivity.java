/*
 * Shows the refund for a charge. The screen reads the same intent extras and hides the common
 * title layout, then requests the trade detail with the same command and arguments as the charge
 * screen. From the reply it shows AMOUNT with a plus sign and TIME under the refund-time title;
 * the state line is the typemsg extra, fixed before any reply.
 */
package com.renvora.profit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Charge_phoneRefoundActivity extends BaseActivity {
	private TextView  mTitle_tv,mCommonState,mCommon_act_price,mCommontitle1,mCommomDetail1,mCommontitle2,mCommomDetail2;
	private String ID;
	private String ORDERID;
	private String TYPE;
	private DetailBean detailbean;
	private LinearLayout mCommon_title_layout;
	private String TYPEMSG;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_phone_refound_layout);
		initView();
		// Must run after initView, because the request is built from the extras read there.
		getData();
	}
	private void initView() {
		Intent intent = getIntent();
		if (intent != null) {
			ID = intent.getStringExtra("id");
			ORDERID = intent.getStringExtra("orderid");
			TYPE = intent.getStringExtra("type");
			TYPEMSG=intent.getStringExtra("typemsg");
		}
		
		mTitle_tv = (TextView) findViewById(R.id.title);
		mCommonState= (TextView) findViewById(R.id.common_state);
		mCommon_act_price= (TextView) findViewById(R.id.common_act_price);
		mCommontitle1= (TextView) findViewById(R.id.common_title1);
		mCommomDetail1= (TextView) findViewById(R.id.common_detail1);
		mCommontitle2=(TextView) findViewById(R.id.common_title2);
		mCommomDetail2=(TextView) findViewById(R.id.common_detail2);
		mCommon_title_layout=(LinearLayout) findViewById(R.id.common_title_layout);
		mCommon_title_layout.setVisibility(View.GONE);
		detailbean=new DetailBean();
		mTitle_tv.setText("退款");
		// Set from the typemsg extra once, before the reply, and never updated from the bean.
		mCommonState.setText(TYPEMSG);
		mCommontitle2.setText("退款时间");	
	}
	/*
	 *获取数据 
	 */
	private void getData(){

	JSONObject entity=WebJsonHelper.webJson(CommandBean.TRADE_TRADETIAL, WebJsonHelper.getTradeDetail(ORDERID,ID,TYPE));
	showProgress(Charge_phoneRefoundActivity.this);
	VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

		@Override
        public void onResponse_Error(String RetCode,String ErrorMsg){
			dismissProgress();
			toastShort(ErrorMsg);
         	}
		@Override
		public void onResponse_Body(int CommandID,String TokenID,JSONObject body)throws JSONException{
			dismissProgress();
			AppLogger.d("JAMY", body.toString());
			Gson gson=new Gson();
				if (body!=null) {
					// With a null body the empty bean from initView is kept.
					detailbean=gson.fromJson(body.toString(), DetailBean.class);
				}
			// Here no status or type is checked: AMOUNT "50.00" simply shows as "+50.00", and TIME
			// goes under the refund-time title.
			mCommon_act_price.setText("+"+detailbean.getAMOUNT());
			mCommomDetail2.setText(detailbean.getTIME());
		}

		});

	}

}
