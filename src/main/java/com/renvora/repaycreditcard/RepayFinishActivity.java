/*
 * Shows the outcome of a repayment from extras set by the caller: the status text from msg, the
 * card as bank, trailing digits and holder, and the total in red with a 元 suffix. The back arrow
 * is hidden, so the title-bar 完成 text, which calls onBackPressed, is the on-screen way out.
 */
package com.renvora.repaycreditcard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

public class RepayFinishActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private TextView msgText;
	private TextView mTvStatues;
	private TextView mTvCardDetial;
	private TextView mTvRepay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repayfinish_layout);
		mContext = this;
		initView();
		// initView has to run first, since setView writes into the views it looks up.
		Intent intent=getIntent();
		setView(intent);
	}

	private void setView(Intent intent)
	{
		String status=intent.getStringExtra("msg");
		String cardnum=intent.getStringExtra("cardnum");
		String holdername=intent.getStringExtra("holdername");
		String bankname=intent.getStringExtra("bankname");
		String total=intent.getStringExtra("total");
		mTvCardDetial.setText(getCardDetials(cardnum, holdername, bankname));
		mTvStatues.setText(status);
		mTvRepay.setText(total+"元");
		mTvRepay.setTextColor(Color.RED);
	}
	
	/**
	 * Keeps num from index 12 onward, so a 16-digit number shows its last four; num needs at least
	 * 12 characters or substring throws. Bank B, number 1234567890123456 and name N give B (3456)
	 * N, separated by tabs.
	 */
	private String getCardDetials(String num,String name,String bank)
	{
		StringBuffer sb=new StringBuffer();
		String last=num.substring(12, num.length());
		sb.append(bank).append("\t").append("(").append(last).append(")").append("\t").append(name);
		return sb.toString();
	}
	private void initView() {
		((TextView) findViewById(R.id.title)).setText("还款结果");
		ImageView mBack=(ImageView) findViewById(R.id.back_btn);
		mBack.setVisibility(View.GONE);
		msgText = (TextView) findViewById(R.id.title_tv_amount);
		msgText.setVisibility(View.VISIBLE);
		msgText.setText("完成");
		msgText.setTextSize(14);
		msgText.setTextColor(Color.WHITE);
		msgText.setOnClickListener(this);
		mTvStatues = (TextView) findViewById(R.id.repaystatus);
		mTvCardDetial = (TextView) findViewById(R.id.carddetial);
		mTvRepay = (TextView) findViewById(R.id.repay_total);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_tv_amount:
			onBackPressed();
			break;

		default:
			break;
		}
	}

}
