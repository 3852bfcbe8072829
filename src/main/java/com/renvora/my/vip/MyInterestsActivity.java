/*
 * Loads the member's level and point figures when created and shows them in five text views.
 * getMerinter sends the request, and on success each view gets one body field. On failure a dialog
 * offers cancel or retry, and retry calls getMerinter again. The single button returns through
 * onBack.
 */
package com.renvora.my.vip;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员权益
 */
public class MyInterestsActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * tv1 to tv5 show LV, TOTALSCORE, USESCORE, OVERSCORE and PROP from the response, in that
	 * order.
	 */
	private TextView tv1, tv2, tv3, tv4, tv5;
	private Button btn1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_interests_activity);
		initViews();
		getMerinter();
	}

	private void initViews() {

		((TextView) findViewById(R.id.title)).setText("我的权益");

		tv1 = (TextView) findViewById(R.id.my_interests_tv1);
		tv2 = (TextView) findViewById(R.id.my_interests_tv2);
		tv3 = (TextView) findViewById(R.id.my_interests_tv3);
		tv4 = (TextView) findViewById(R.id.my_interests_tv4);
		tv5 = (TextView) findViewById(R.id.my_interests_tv5);

		btn1 = (Button) findViewById(R.id.my_interests_btn1);
		btn1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.my_interests_btn1:
			// This button is the only click source wired up; any other id falls through to default
			// and does nothing.
			onBack(v);
			break;

		default:
			break;
		}

	}

	private void getMerinter() {

		// 获取到json对象
		JSONObject entity = WebJsonHelper.webJson(CommandBean.MERINTER,
				WebJsonHelper.MPOS_CONSUME());
		showProgress(getParent());
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				// Each failed request builds a new dialog. Retry starts a new request before
				// closing this one, and cancel only closes it.
				CustomDialog dialog = new CustomDialog.Builder(MyInterestsActivity.this)
						.setTitle("温馨提示")
						.setMessage(ErrorMsg)
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogx, int which) {
										dialogx.cancel();

									}
								})
						.setPositiveButton("重试",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										getMerinter();
										dialog.cancel();
									}
								}).create();
				dialog.show();
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {
				dismissProgress();
				try {
					// optString gives an empty string for a missing key, so a missing field blanks
					// its view rather than throwing.
					tv1.setText(body.optString("LV"));
					tv2.setText(body.optString("TOTALSCORE"));
					tv3.setText(body.optString("USESCORE"));
					tv4.setText(body.optString("OVERSCORE"));
					tv5.setText(body.optString("PROP"));

				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}
		});
	}
}
