/*
 * Shows a service-protocol screen. On open it pops a notice dialog with a fixed title and message.
 * It then lets the user tap any of eleven rows, and each row opens a dialog with its own title and
 * text from string resources. onCreate must run initView before init, because init sets this
 * activity as the click listener on the rows that initView looks up. onClick builds a fresh
 * CustomDialogNotiMoreMsg for each tap and picks its strings by the tapped view's id.
 */
package com.renvora.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.view.CustomDialogNotiMoreMsg;

public class ServiceProtolActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Rows of the protocol list, filled from the layout by initView; in onClick, row N maps to the
	 * strings service_titleN and serviceN.
	 */
	private RelativeLayout layoutservice1;
	private RelativeLayout layoutservice2;
	private RelativeLayout layoutservice3;
	private RelativeLayout layoutservice4;
	private RelativeLayout layoutservice5;
	private RelativeLayout layoutservice6;
	private RelativeLayout layoutservice7;
	private RelativeLayout layoutservice8;
	private RelativeLayout layoutservice9;
	private RelativeLayout layoutservice10;
	private RelativeLayout layoutservice11;

	/**
	 * Holds this activity as the Context given to the dialog builders and used for resource
	 * lookups in onClick.
	 */
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before initView, since findViewById only finds ids in the
		// current content view and returns null otherwise.
		setContentView(R.layout.login_user_service_protocol_activity);
		mContext = this;
		initView();
		init();

		// Nothing checks savedInstanceState, so this opening dialog is shown on every creation,
		// including re-creation after a configuration change.
		CustomDialogNotiMoreMsg.Builder builder = new CustomDialogNotiMoreMsg.Builder(
				mContext);
		builder.setPositiveButton(
				getResources().getString(R.string.ensure),
				new android.content.DialogInterface.OnClickListener() {
					// The confirm button only closes the dialog; no other action follows.
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setTitle(getResources().getString(R.string.lishua_service_protol));
		builder.setMessage(getResources().getString(R.string.service_title));
		builder.create().show();
	}

	/**
	 * Gives the view with id title the same protocol title the opening dialog uses, then caches
	 * the eleven rows for init.
	 */
	private void initView() {
		((TextView) findViewById(R.id.title)).setText(getResources()
				.getString(R.string.lishua_service_protol));
		layoutservice1 = (RelativeLayout) findViewById(R.id.layoutservice1);
		layoutservice2 = (RelativeLayout) findViewById(R.id.layoutservice2);
		layoutservice3 = (RelativeLayout) findViewById(R.id.layoutservice3);
		layoutservice4 = (RelativeLayout) findViewById(R.id.layoutservice4);
		layoutservice5 = (RelativeLayout) findViewById(R.id.layoutservice5);
		layoutservice6 = (RelativeLayout) findViewById(R.id.layoutservice6);
		layoutservice7 = (RelativeLayout) findViewById(R.id.layoutservice7);
		layoutservice8 = (RelativeLayout) findViewById(R.id.layoutservice8);
		layoutservice9 = (RelativeLayout) findViewById(R.id.layoutservice9);
		layoutservice10 = (RelativeLayout) findViewById(R.id.layoutservice10);
		layoutservice11 = (RelativeLayout) findViewById(R.id.layoutservice11);
	}

	/**
	 * One listener serves all eleven rows, so onClick has to tell them apart by view id.
	 */
	private void init() {
		layoutservice1.setOnClickListener(this);
		layoutservice2.setOnClickListener(this);
		layoutservice3.setOnClickListener(this);
		layoutservice4.setOnClickListener(this);
		layoutservice5.setOnClickListener(this);
		layoutservice6.setOnClickListener(this);
		layoutservice7.setOnClickListener(this);
		layoutservice8.setOnClickListener(this);
		layoutservice9.setOnClickListener(this);
		layoutservice10.setOnClickListener(this);
		layoutservice11.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A new builder is made on every tap, so no title or message carries over from an earlier
		// dialog.
		CustomDialogNotiMoreMsg.Builder builder = new CustomDialogNotiMoreMsg.Builder(
				mContext);
		builder.setPositiveButton(
				getResources().getString(R.string.ensure),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// Each case sets a numbered title and message pair; for example, tapping layoutservice3
		// loads service_title3 and service3. A view whose id matches no case still gets a dialog,
		// with only the confirm button set.
		switch (v.getId()) {
		case R.id.layoutservice1:
			builder.setTitle(mContext.getResources().getString(
					R.string.service_title1));
			builder.setMessage(mContext.getResources().getString(
					R.string.service1));
			break;
		case R.id.layoutservice2:
			builder.setTitle(mContext.getResources().getString(
					R.string.service_title2));
			builder.setMessage(mContext.getResources().getString(
					R.string.service2));
			break;
		case R.id.layoutservice3:
			builder.setTitle(mContext.getResources().getString(
					R.string.service_title3));
			builder.setMessage(mContext.getResources().getString(
					R.string.service3));
			break;
		case R.id.layoutservice4:
			builder.setTitle(mContext.getResources().getString(
					R.string.service_title4));
			builder.setMessage(mContext.getResources().getString(
					R.string.service4));
			break;
		case R.id.layoutservice5:
			builder.setTitle(mContext.getResources().getString(
					R.string.service_title5));
			builder.setMessage(mContext.getResources().getString(
					R.string.service5));
			break;
		case R.id.layoutservice6:
			builder.setTitle(mContext.getResources().getString(
					R.string.service_title6));
			builder.setMessage(mContext.getResources().getString(
					R.string.service6));
			break;
		case R.id.layoutservice7:
			builder.setTitle(mContext.getResources().getString(
					R.string.service_title7));
			builder.setMessage(mContext.getResources().getString(
					R.string.service7));
			break;
		case R.id.layoutservice8:
			builder.setTitle(mContext.getResources().getString(
					R.string.service_title8));
			builder.setMessage(mContext.getResources().getString(
					R.string.service8));
			break;
		case R.id.layoutservice9:
			builder.setTitle(mContext.getResources().getString(
					R.string.service_title9));
			builder.setMessage(mContext.getResources().getString(
					R.string.service9));
			break;
		case R.id.layoutservice10:
			builder.setTitle(mContext.getResources().getString(
					R.string.service_title10));
			builder.setMessage(mContext.getResources().getString(
					R.string.service10));
			break;
		case R.id.layoutservice11:
			builder.setTitle(mContext.getResources().getString(
					R.string.service_title11));
			builder.setMessage(mContext.getResources().getString(
					R.string.service11));
			break;
		}
		// Runs after the switch on every click, whichever branch was taken.
		builder.create().show();

	}
}
