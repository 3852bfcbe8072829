/*
 * Shows the result screen for a failed card swipe. onCreate sets the layout and then fills the
 * title bar, looks up the views, and copies the "error_msg" and "error_code" extras into the two
 * text views. One click handler serves two views. The title's right-hand label opens a reusable
 * dialog that offers to dial SERVICE_NUMBER. The retry button calls RemoveActivity with five
 * activity names and then finishes this screen.
 */
package com.renvora.businessdeal;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.view.CustomDialog;

/**
 * 刷卡失败(立即拨打)的页面
 */
public class BizdealFailActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = BizdealFailActivity.class.getSimpleName();

	private TextView tv_tip, tv_wrong_code;
	private Button btn_try_again;

	public static final String SERVICE_NUMBER = "4000000000";;

	private CustomDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.businessdeal_result_fail);
		// These three calls must come after setContentView, because each looks up views in that
		// layout. setViews also needs the fields that findViews fills.
		initTitle();
		findViews();
		setViews();
	}

	private void findViews() {
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		tv_wrong_code = (TextView) findViewById(R.id.tv_wrong_code);
		btn_try_again = (Button) findViewById(R.id.btn_try_again);
	}

	private void setViews() {
		Intent intent = getIntent();
		// The retry button gets its listener only inside this check, so without an intent it does
		// nothing when tapped.
		if (intent != null) {
			tv_tip.setText(intent.getStringExtra("error_msg"));
			tv_wrong_code.setText(intent.getStringExtra("error_code"));
			btn_try_again.setOnClickListener(this);
		}
	}

	private void initTitle() {
		((TextView) findViewById(R.id.title)).setText("刷卡结果");
		TextView titleRight = (TextView) findViewById(R.id.title_tv_amount);
		titleRight.setText("联系客服");
		titleRight.setTextColor(getResources().getColor(R.color.white));
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// title_tv_amount is the shared title-bar label that initTitle relabels here, so it acts
		// as the contact button.
		case R.id.title_tv_amount: // 联系客服
			showContactDialog();
			break;
		case R.id.btn_try_again:
			RemoveActivity("ReadCardActivity");
			RemoveActivity("ThawFund1");
			RemoveActivity("ThawFund2");
			RemoveActivity("OrderConfirmActivity");
			RemoveActivity("SignatureDealActivity");
			// finish runs after the RemoveActivity calls, so this screen closes too.
			finish();
			break;
		}
	}

	private void showContactDialog() {
		// The dialog is built on the first tap and cached in the field, so later taps show the
		// same instance.
		if (null == dialog) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage("是否要拨打示例客服电话" + SERVICE_NUMBER + "？");
			builder.setTitle("需要拨打客服电话吗？");

			builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 取消拨打客服电话
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("立即拨打", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 拨打客服电话
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + SERVICE_NUMBER));
					// ACTION_CALL places the call directly instead of opening the dialer, which on
					// Android needs the CALL_PHONE permission.
					startActivity(intent);
					dialog.dismiss();
				}
			});
			dialog = builder.create();
		}
		dialog.show();

	}
}
