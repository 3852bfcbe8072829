/*
 * Shows one earnings-detail record fetched from the server. onCreate runs initView, which reads
 * the id, orderid, type and typemsg extras and binds the views, and then getData, which builds a
 * trade-detail request from those extras and sends it through VolleyHelper's SSL task. The
 * response body is parsed by Gson into a DetailBean, whose fields fill the labels, amount and
 * time. That order matters: the request needs the extras, and the callback writes into views that
 * initView must already have found. The status line is always set to the fixed "credited" text.
 */
package com.renvora.profit;

import android.content.Intent;
import android.graphics.Color;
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

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class GainDetailActivity extends BaseActivity {
	
	private TextView mTitle_tv;
	private TextView mCommonState;
	private TextView mCommontitle1;
	private TextView mCommontitle2;
	private TextView mCommomDetail1;
	private TextView mCommomDetail2;
	private TextView mCommon_act_price;
	private LinearLayout mCommon_title_layout;
	/**
	 * Launch extras: ID, ORDERID and TYPE become the request arguments and TYPEMSG the screen
	 * title. Each stays null when the intent lacks it.
	 */
	private String ID;
	private String ORDERID;
	private String TYPE;
	private String TYPEMSG;
	private TextView mContributeTime;
	private TextView mContributeTitle;
	private DetailBean detailbean;
	DecimalFormat df = new DecimalFormat("0.00");
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gain_layout);
        initView();
        getData();
    }
    
    private void initView(){
    	Intent intent = getIntent();
		if(intent != null){
			ID = intent.getStringExtra("id");
			ORDERID = intent.getStringExtra("orderid");
			TYPE = intent.getStringExtra("type");
			TYPEMSG = intent.getStringExtra("typemsg");
		}
    	mTitle_tv = (TextView) findViewById(R.id.title);
    	mCommonState = (TextView) findViewById(R.id.common_state);
    	mCommon_act_price = (TextView) findViewById(R.id.common_act_price); 
    	mCommontitle1 = (TextView) findViewById(R.id.common_title1);
    	mCommomDetail1 = (TextView) findViewById(R.id.common_detail1);
    	mCommontitle2 = (TextView) findViewById(R.id.common_title2);
    	mCommomDetail2 = (TextView) findViewById(R.id.common_detail2);
    	mCommon_title_layout = (LinearLayout) findViewById(R.id.common_title_layout);
    	// The title row is hidden here, and this class never writes the first title/detail pair;
    	// only the second pair, the amount and the time are filled.
    	mCommon_title_layout.setVisibility(View.GONE);
    	mContributeTime = (TextView) findViewById(R.id.contribute_time);
    	mContributeTitle = (TextView) findViewById(R.id.contribute_title);
    	
    	mTitle_tv.setText(TYPEMSG);
    	// A default bean so the field is set before any response arrives; the body callback
    	// replaces it with the parsed one.
    	detailbean = new DetailBean();
    }
    
    private void getData(){
    	// Arguments go in the order ORDERID, ID, TYPE. The progress dialog shown next is dismissed
    	// in both the error and the body callback.
    	JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.TRADE_TRADETIAL, WebJsonHelper.getTradeDetail(ORDERID, ID, TYPE));
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                toastShort(ErrorMsg);
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                dismissProgress();
                AppLogger.d("MARLO", body.toString());
                Gson gson = new Gson();
                if(body != null){
                	// Gson maps JSON keys onto the same-named upper-case fields; keys missing from
                	// the body keep their "" defaults.
                	detailbean = gson.fromJson(body.toString(), DetailBean.class);
                }
                mCommonState.setText("已入账");
                mCommontitle2.setTextSize(14);
                // ORDER picks the wording. "1" gives the buyer label with the cash-back time
                // title, "0" gives the contributing-friend label with the contribution time title,
                // and any other value leaves the layout's own text.
                if("1".equals(detailbean.getORDER())){
                	mCommontitle2.setText("购机好友");
                	mContributeTitle.setText("返现时间");
                }else if("0".equals(detailbean.getORDER())){
                	mCommontitle2.setText("贡献好友");
                	mContributeTitle.setText("贡献时间");
                }
                mCommomDetail2.setTextColor(Color.BLACK);
                mCommomDetail2.setTextSize(16);
                mCommomDetail2.setText(detailbean.getBANKNAME());
                // getAMOUNT has already turned hundredths into two decimals, so an AMOUNT of "500"
                // shows as "+5.00".
                mCommon_act_price.setText("+"+detailbean.getAMOUNT());
                mContributeTime.setText(detailbean.getTIME());
            }
        });
    }
}
