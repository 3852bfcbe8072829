/*
 * Shows eight collapsible question rows that open and close when tapped. initViews looks up a
 * clickable header row, a LinearLayout body and an ImageView arrow for each index 1 to 8, and
 * registers this activity as the click listener on every header. onClick maps the tapped header's
 * id to the flag, body and arrow with the same number and flips all three together. Each flag
 * starts true, so the first tap on any row shows its body.
 */
package com.renvora.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

/**
 * 常见问题
 */

public class CommonQuestionsActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Arrow icons, one per row; each index matches the header and body with the same number.
	 */
	private ImageView iv1;
	private ImageView iv2;
	private ImageView iv3;
	private ImageView iv4;
	private ImageView iv5;
	private ImageView iv6;
	private ImageView iv7;
	private ImageView iv8;
	/**
	 * Bodies switched between VISIBLE and GONE; their visibility before the first tap comes from
	 * the layout, not from code.
	 */
	private LinearLayout lLayout1;
	private LinearLayout lLayout2;
	private LinearLayout lLayout3;
	private LinearLayout lLayout4;
	private LinearLayout lLayout5;
	private LinearLayout lLayout6;
	private LinearLayout lLayout7;
	private LinearLayout lLayout8;
	/**
	 * Per-row state: true means the next tap shows the body and sets the select image, and false
	 * means the next tap hides it and sets select_up. Rows toggle independently, so several can be
	 * open at once.
	 */
	private boolean flag1 = true;
	private boolean flag2 = true;
	private boolean flag3 = true;
	private boolean flag4 = true;
	private boolean flag5 = true;
	private boolean flag6 = true;
	private boolean flag7 = true;
	private boolean flag8 = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_common_question);
		initViews();
	}

	private void initViews() {
		
		// The title text is a literal here rather than a value looked up from resources.
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("常见问题");
		
		// Header rows are needed only to attach the click listener, so they stay local; bodies and
		// arrows are kept in fields because onClick changes them later.
		RelativeLayout rLayout1 = (RelativeLayout) findViewById(R.id.my_interests_activity_rLayout1);
		RelativeLayout rLayout2 = (RelativeLayout) findViewById(R.id.my_interests_activity_rLayout2);
		RelativeLayout rLayout3 = (RelativeLayout) findViewById(R.id.my_interests_activity_rLayout3);
		RelativeLayout rLayout4 = (RelativeLayout) findViewById(R.id.my_interests_activity_rLayout4);
		RelativeLayout rLayout5 = (RelativeLayout) findViewById(R.id.my_interests_activity_rLayout5);
		RelativeLayout rLayout6 = (RelativeLayout) findViewById(R.id.my_interests_activity_rLayout6);
		RelativeLayout rLayout7 = (RelativeLayout) findViewById(R.id.my_interests_activity_rLayout7);
		RelativeLayout rLayout8 = (RelativeLayout) findViewById(R.id.my_interests_activity_rLayout8);
		lLayout1 = (LinearLayout) findViewById(R.id.my_interests_activity_lLayout1);
		lLayout2 = (LinearLayout) findViewById(R.id.my_interests_activity_lLayout2);
		lLayout3 = (LinearLayout) findViewById(R.id.my_interests_activity_lLayout3);
		lLayout4 = (LinearLayout) findViewById(R.id.my_interests_activity_lLayout4);
		lLayout5 = (LinearLayout) findViewById(R.id.my_interests_activity_lLayout5);
		lLayout6 = (LinearLayout) findViewById(R.id.my_interests_activity_lLayout6);
		lLayout7 = (LinearLayout) findViewById(R.id.my_interests_activity_lLayout7);
		lLayout8 = (LinearLayout) findViewById(R.id.my_interests_activity_lLayout8);
		iv1 = (ImageView) findViewById(R.id.my_interests_activity_iv1);
		iv2 = (ImageView) findViewById(R.id.my_interests_activity_iv2);
		iv3 = (ImageView) findViewById(R.id.my_interests_activity_iv3);
		iv4 = (ImageView) findViewById(R.id.my_interests_activity_iv4);
		iv5 = (ImageView) findViewById(R.id.my_interests_activity_iv5);
		iv6 = (ImageView) findViewById(R.id.my_interests_activity_iv6);
		iv7 = (ImageView) findViewById(R.id.my_interests_activity_iv7);
		iv8 = (ImageView) findViewById(R.id.my_interests_activity_iv8);
		
		// All eight headers share this activity as their listener, and onClick tells them apart by
		// view id.
		rLayout1.setOnClickListener(this);
		rLayout2.setOnClickListener(this);
		rLayout3.setOnClickListener(this);
		rLayout4.setOnClickListener(this);
		rLayout5.setOnClickListener(this);
		rLayout6.setOnClickListener(this);
		rLayout7.setOnClickListener(this);
		rLayout8.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every case runs the same toggle on its own row; a click from any other view falls to
		// default and changes nothing.
		switch (v.getId()) {
		case R.id.my_interests_activity_rLayout1:
			// Example: the first tap on row 1 finds flag1 true, sets it false, shows lLayout1 and
			// swaps iv1 to select; a second tap finds false and reverses all three.
			if (flag1) {
				flag1 = false;
				lLayout1.setVisibility(View.VISIBLE);
				iv1.setImageResource(R.drawable.select);
			}else {
				flag1 = true;
				lLayout1.setVisibility(View.GONE);
				iv1.setImageResource(R.drawable.select_up);
			}
			break;
		case R.id.my_interests_activity_rLayout2:
			if (flag2) {
				flag2 = false;
				lLayout2.setVisibility(View.VISIBLE);
				iv2.setImageResource(R.drawable.select);
			}else {
				flag2 = true;
				lLayout2.setVisibility(View.GONE);
				iv2.setImageResource(R.drawable.select_up);
			}
			break;
		case R.id.my_interests_activity_rLayout3:
			if (flag3) {
				flag3 = false;
				lLayout3.setVisibility(View.VISIBLE);
				iv3.setImageResource(R.drawable.select);
			}else {
				flag3 = true;
				lLayout3.setVisibility(View.GONE);
				iv3.setImageResource(R.drawable.select_up);
			}
			break;
		case R.id.my_interests_activity_rLayout4:
			if (flag4) {
				flag4 = false;
				lLayout4.setVisibility(View.VISIBLE);
				iv4.setImageResource(R.drawable.select);
			}else {
				flag4 = true;
				lLayout4.setVisibility(View.GONE);
				iv4.setImageResource(R.drawable.select_up);
			}
			break;
		case R.id.my_interests_activity_rLayout5:
			if (flag5) {
				flag5 = false;
				lLayout5.setVisibility(View.VISIBLE);
				iv5.setImageResource(R.drawable.select);
			}else {
				flag5 = true;
				lLayout5.setVisibility(View.GONE);
				iv5.setImageResource(R.drawable.select_up);
			}
			break;
		case R.id.my_interests_activity_rLayout6:
			if (flag6) {
				flag6 = false;
				lLayout6.setVisibility(View.VISIBLE);
				iv6.setImageResource(R.drawable.select);
			}else {
				flag6 = true;
				lLayout6.setVisibility(View.GONE);
				iv6.setImageResource(R.drawable.select_up);
			}
			break;
		case R.id.my_interests_activity_rLayout7:
			if (flag7) {
				flag7 = false;
				lLayout7.setVisibility(View.VISIBLE);
				iv7.setImageResource(R.drawable.select);
			}else {
				flag7 = true;
				lLayout7.setVisibility(View.GONE);
				iv7.setImageResource(R.drawable.select_up);
			}
			break;
		case R.id.my_interests_activity_rLayout8:
			if (flag8) {
				flag8 = false;
				lLayout8.setVisibility(View.VISIBLE);
				iv8.setImageResource(R.drawable.select);
			}else {
				flag8 = true;
				lLayout8.setVisibility(View.GONE);
				iv8.setImageResource(R.drawable.select_up);
			}
			break;

		default:
			break;
		}
		
	}
	
}
