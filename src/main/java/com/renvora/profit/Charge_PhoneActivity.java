/*
 * Shows the detail of one phone charge as a three-step progress track: the charge starts, then is
 * processed, then finishes. The id, orderid, type and typemsg extras are read from the launching
 * intent. The track is first painted in its neutral colours. The trade detail is then requested
 * through an SSL Volley task, and the track and fields are repainted from the reply. onCreate's
 * order matters: initView binds views and reads the extras before setDefault colours them and
 * getData builds the request from ORDERID, ID and TYPE. The parsed DetailBean stays in a field.
 * Only a reply for type "5" changes the screen, and a failed status reveals a refund row that
 * opens Charge_phoneRefoundActivity.
 */
package com.renvora.profit;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import com.renvora.view.CustomStateTextView;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class Charge_PhoneActivity extends BaseActivity implements View.OnClickListener {
	private CustomStateTextView mCommonStart,mCommonDeal ;
	private CustomStateTextView mCommonLineView2, mCommonLineView1;
	private TextView  mCommon_finish_tv, mCommon_start_tv, mCommon_deal_tv,mCommon_finish_time_tv, mCommon_start_time_tv,mTitle_tv,mCommonState,mCommon_act_price,mCommontitle1,mCommomDetail1,mCommontitle2,mCommomDetail2,mTv_time_title,mTv_time_detail;
	DecimalFormat df = new DecimalFormat("0.00");
	private String ID;
	private String ORDERID;
	private String TYPE;
	private String TYPEMSG;
	private ImageView mFinishStateView;
	private DetailBean detailbean;
	private LinearLayout mLookForfoundLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_phone_layout);
		initView();
		setDefault();
		// Called last, so the neutral track from setDefault stays visible until the asynchronous
		// reply arrives.
		getData();
	}

	private void initView() {
		Intent intent = getIntent();
		if (intent != null) {
			// An absent extra leaves its field null, and that null goes unchanged into the request
			// and into the refund intent.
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
		mCommonState= (TextView) findViewById(R.id.common_state);
		mCommon_act_price= (TextView) findViewById(R.id.common_act_price);
		mCommontitle1= (TextView) findViewById(R.id.common_title1);
		mCommomDetail1= (TextView) findViewById(R.id.common_detail1);
		mCommontitle2=(TextView) findViewById(R.id.common_title2);
		mCommomDetail2=(TextView) findViewById(R.id.common_detail2);
		mLookForfoundLayout=(LinearLayout) findViewById(R.id.look_refound_layout);
		mTv_time_title=(TextView) findViewById(R.id.tv_charge_time_title);
		mTv_time_detail=(TextView) findViewById(R.id.tv_charge_time_detail);
		// The title is whatever text the caller passed as typemsg; the labels below are fixed.
		mTitle_tv.setText(TYPEMSG);
		mTv_time_title.setText("充值时间");
		mCommontitle1.setText("充值金额");
		mCommontitle2.setText("充值号码");
		mCommon_start_tv.setText("发起充值");
		mCommon_deal_tv.setText("处理中");
		mCommon_finish_tv.setText("充值成功");
		// Starts as an empty bean so the field is set before any reply; it is replaced only when a
		// reply body is non-null.
		detailbean=new DetailBean();
		mLookForfoundLayout.setOnClickListener(this);
	}
	/**
	 * Neutral look: both step markers and both connecting lines in custom_text_color, with the
	 * finish icon off. Markers use type 0 and lines type 1 here and in every state method below.
	 */
	private void setDefault() {
		mCommonStart.setType(0);
		mCommonDeal.setType(0);
		mCommonLineView1.setType(1);
		mCommonLineView2.setType(1);
		mCommonStart.setColor(getResources().getColor(R.color.custom_text_color));
		mCommonDeal.setColor(getResources().getColor(R.color.custom_text_color));
		mCommonLineView1.setColor(getResources().getColor(R.color.custom_text_color));
		mCommonLineView2.setColor(getResources().getColor(R.color.custom_text_color));
		mFinishStateView.setBackgroundResource(R.drawable.rdbtn_off);
	
	}
	/**
	 * Processing look: the start and deal markers, their labels and the first line turn title_bg.
	 * The second line stays neutral, so the track is lit only up to the middle step.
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
		mCommonLineView2.setColor(getResources().getColor(R.color.custom_text_color));
		mFinishStateView.setBackgroundResource(R.drawable.rdbtn_off);
		mCommon_finish_tv.setText("充值成功");
	}
	/**
	 * Failure look: the whole track goes back to neutral, and the finish icon and its label switch
	 * to the failure versions.
	 */
	private void Failed() {
		mCommonStart.setType(0);
		mCommonDeal.setType(0);
		mCommonLineView1.setType(1);
		mCommonLineView2.setType(1);
		mCommonStart.setColor(getResources().getColor(R.color.custom_text_color));
		mCommonDeal.setColor(getResources().getColor(R.color.custom_text_color));
		mCommonLineView1.setColor(getResources().getColor(R.color.custom_text_color));
		mCommonLineView2.setColor(getResources().getColor(R.color.custom_text_color));
		mFinishStateView.setBackgroundResource(R.drawable.rdbtn_off_fail);
		mCommon_finish_tv.setText("充值失败");
	}
	/**
	 * Success look: every marker, label and line turns title_bg, and the finish icon is on.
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
		mCommon_finish_tv.setTextColor(getResources().getColor(R.color.title_bg));
		mCommonLineView1.setColor(getResources().getColor(R.color.title_bg));
		mCommonLineView2.setColor(getResources().getColor(R.color.title_bg));
		mFinishStateView.setBackgroundResource(R.drawable.rdbtn_on);
		mCommon_finish_tv.setText("充值成功");
	}
	/*
	 *获取数据 
	 */
	private void getData(){
		// The request pairs command TRADE_TRADETIAL with ORDERID, ID and TYPE. The progress dialog
		// opens before the task is queued, and each callback closes it.
		JSONObject entity=WebJsonHelper.webJson(CommandBean.TRADE_TRADETIAL, WebJsonHelper.getTradeDetail(ORDERID,ID,TYPE));
		showProgress(Charge_PhoneActivity.this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

		@Override
        public void onResponse_Error(String RetCode,String ErrorMsg){
			// On an error the screen keeps its neutral defaults and only the server message is
			// toasted.
			dismissProgress();
			toastShort(ErrorMsg);
         	}
  
		@Override
		public void onResponse_Body(int CommandID,String TokenID,JSONObject body)throws JSONException{
			dismissProgress();
			AppLogger.d("JAMY", body.toString());
			Gson gson=new Gson();
				if (body!=null) {
					// Gson maps the reply's fields by name onto DetailBean; with a null body the
					// earlier bean is kept.
					detailbean=gson.fromJson(body.toString(), DetailBean.class);
				}
			// Only type "5" fills the screen; a reply for any other type leaves the defaults
			// untouched.
			if("5".equals(TYPE)){
                // STATUS "1" means success, "2" or "4" means failure (the only case that shows the
                // refund row), and "3" means processing. Any other status keeps the neutral track
                // and state text, but the fields below are still filled.
                if("1".equals(detailbean.getSTATUS())){
					mCommonState.setText("充值成功");
					mLookForfoundLayout.setVisibility(View.GONE);
					Finished();
				} else if("2".equals(detailbean.getSTATUS())||"4".equals(detailbean.getSTATUS())){
					mCommonState.setText("充值失败");
					mLookForfoundLayout.setVisibility(View.VISIBLE);
					Failed();
				}else if("3".equals(detailbean.getSTATUS())){
					mCommonState.setText("处理中");
					mLookForfoundLayout.setVisibility(View.GONE);
					Dealing();
				}
				// The one TIME value fills both the start-of-track time and the charge-time row.
				mCommon_start_time_tv.setText(detailbean.getTIME());
				mTv_time_detail.setText(detailbean.getTIME());

				// A minus sign is prepended to the raw string, so AMOUNT "50.00" shows as
				// "-50.00". The first detail row gets FEE with 元 appended.
				mCommon_act_price.setText("-"+detailbean.getAMOUNT());
				mCommomDetail1.setText(detailbean.getFEE()+"元");
				mCommomDetail2.setTextColor(Color.BLACK);
				// The second detail row shows CARDNO in black.
				mCommomDetail2.setText(detailbean.getCARDNO());

			}
		}

		});

	}
	/**
	 * Only the refund row has a handler. It forwards id, orderid and type so the refund screen
	 * requests the same trade detail.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.look_refound_layout:
			Intent intent=new Intent(Charge_PhoneActivity.this, Charge_phoneRefoundActivity.class);
			intent.putExtra("id", ID);
			intent.putExtra("orderid", ORDERID);
			intent.putExtra("type", TYPE);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;

		default:
			break;
		}

	}
}
