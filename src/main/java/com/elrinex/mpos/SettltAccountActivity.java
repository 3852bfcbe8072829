/*
 * Shows the merchant's settlement bank details from AccountManager's bInfo and refreshes them from
 * the server. onCreate first displays the cached values, then getStatusInfo queries QUERY_USERINFO
 * and branches on USER_STATUS. Depending on the status it may store new bank data, redraw the
 * screen, or open Verification_setp1_Activity. onDone lets the user modify settlement info only
 * when the stored status is "2".
 */
package com.elrinex.mpos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.mpos.R;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class SettltAccountActivity extends BaseActivity {
	private TextView bankcardno_tv, username_tv, bankname_tv,
			bankprovincename_tv, bankcityname_tv, branchname_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settle_account_layout);
		initView();
		initData();
		// initData has already shown the cached values, and this call refreshes them
		// asynchronously.
		getStatusInfo();
	}


	private void getStatusInfo() {
		StringEntity entity = WebJsonHelper
				.webJsonString(CommandBean.QUERY_USERINFO,
						WebJsonHelper.QUERY_USERINFO("2"));
		asyClient.postAsyncHttpClient(entity,
				new MyAsyncHttpResponseHandler(getParent()) {
					public void onResponse_Body(int CommandID, String TokenID,
							org.json.JSONObject body) {
						try {
							// The status is stored before branching, so onDone sees it. "0" and
							// "4" open verification with Second false, "3" opens it with Second
							// true, and "2" stores and redraws the bank data. "1" and "5" do
							// nothing, and any other value is toasted. For example, "3" also
							// stores the data but does not call initData, so the screen keeps
							// showing the older values.
							String status = body.optString("USER_STATUS");
							AccountManager.getInstance().setUSER_STATUS(status);
							if ("0".equals(status)) {
								startToVerification(false);
							} else if ("1".equals(status)) {
								// 不做处理
							} else if ("2".equals(status)) {
								// 获取结算信息
								setAccuntInfo(body);
								initData();
							} else if ("3".equals(status)) {
								startToVerification(true);
								setAccuntInfo(body);
							} else if ("4".equals(status)) {
								startToVerification(false);
							} else if ("5".equals(status)) {
								// 不做处理
							} else {
								toastLong("未知的商户状态:" + status);
							}
						} catch (Exception e) {
							AppLogger.e(e.toString());
						}
					}

					// Copies the response into bInfo, where several keys land under different
					// names: USERID becomes CUSTOMER_ID, BANKCARDNO becomes CARDNO, and
					// BANKPROVINCENAME and BANKCITYNAME become PROVINCE and CITY. optString gives
					// "" for any missing key.
					private void setAccuntInfo(JSONObject body) {
						try {
							AccountManager.getInstance().bInfo
									.setCUSTOMER_ID(body.optString("USERID"));
							AccountManager.getInstance().bInfo
									.setUSERNAME(body.optString("USERNAME"));// 商户名
							AccountManager.getInstance().bInfo
									.setUSERADDRESS(body
											.optString("USERADDRESS"));// 商户地址
							AccountManager.getInstance().bInfo
									.setUSERAREAID(body.optString("USERAREAID"));
							AccountManager.getInstance().bInfo
									.setIDCARDNO(body.optString("IDCARDNO"));
							AccountManager.getInstance().bInfo
									.setEMAIL(body.optString("EMAIL"));// 商户信息验证 邮箱
							AccountManager.getInstance().bInfo
									.setCARDNO(body.optString("BANKCARDNO"));// 商户信息验证
																				// 卡号
							AccountManager.getInstance().bInfo
									.setBRANCHNAME(body.optString("BRANCHNAME"));// 商户信息验证
																					// 开户支行名称
							AccountManager.getInstance().bInfo
									.setSUBBANKCODE(body.optString("SUBBANKCODE"));// 商户信息验证
																					// 开户行号
							AccountManager.getInstance().bInfo
									.setBANKCODE(body.optString("BANKCODE"));// 商户信息验证
																				// 总行代码
							AccountManager.getInstance().bInfo
									.setPROVINCE(body
											.optString("BANKPROVINCENAME"));// 商户信息验证
																			// 银行卡省份
							AccountManager.getInstance().bInfo
									.setCITY(body.optString("BANKCITYNAME"));// 商户信息验证
																				// 银行卡城市
							AccountManager.getInstance().bInfo
									.setBANKNAME(body.optString("BANKNAME"));// 商户信息验证
																				// 总行名称
						} catch (Exception e) {
							AppLogger.e(e.toString());
						}
					};
				});
	}

	/**
	 * isTwo is passed as the boolean extra "Second".
	 */
	private void startToVerification(boolean isTwo) {
		Intent intent = new Intent(SettltAccountActivity.this,
				Verification_setp1_Activity.class);
		intent.putExtra("Second", isTwo);
		startActivity(intent);
	}

	/**
	 * Reads only bInfo, so it shows whatever was last stored there. It needs initView to have run
	 * first.
	 */
	private void initData() {

		bankcardno_tv.setText(AccountManager.getInstance().bInfo.getCARDNO());
		username_tv.setText(AccountManager.getInstance().bInfo.getUSERNAME());
		bankname_tv.setText(AccountManager.getInstance().bInfo.getBANKNAME());
		bankprovincename_tv.setText(AccountManager.getInstance().bInfo
				.getPROVINCE());
		bankcityname_tv
				.setText(AccountManager.getInstance().bInfo.getCITY());
		branchname_tv.setText(AccountManager.getInstance().bInfo
				.getBRANCHNAME());
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText("结算信息");
		bankcardno_tv = (TextView) findViewById(R.id.bankcardno_tv);
		username_tv = (TextView) findViewById(R.id.username_tv);
		bankname_tv = (TextView) findViewById(R.id.bankname_tv);
		bankprovincename_tv = (TextView) findViewById(R.id.bankprovincename_tv);
		bankcityname_tv = (TextView) findViewById(R.id.bankcityname_tv);
		branchname_tv = (TextView) findViewById(R.id.branchname_tv);
	}

	public void onDone(View v) {
		// This uses the status stored by the most recent getStatusInfo response. Before that
		// response arrives, it is whatever AccountManager already held.
		if ("2".equals(AccountManager.getInstance().getUSER_STATUS())) {
			Intent intent = new Intent(BaseApp.mContext,ModifySettltAccountActivity.class);
			startActivity(intent);
		}else{
			toastLong("还没有生成申请修改结算信息的权限");
		}
		
	}
}
