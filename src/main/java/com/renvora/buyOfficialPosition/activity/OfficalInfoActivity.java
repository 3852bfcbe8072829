/*
 * Shows the user's current points, official rank and rank expiry date, and controls whether the
 * purchase screen can be opened. onCreate binds the views and loads a fixed HTML privilege
 * description into the WebView. onStart sends a GOODS request each time the activity becomes
 * visible. The response callback writes the level into the shared AccountManager, sets isEnableBuy
 * and unenableSting, stores or clears the cached buy JSON, then fills the views. buyOffical reads
 * only the flag left by the most recent response, and the error path offers a dialog whose retry
 * reissues the same request.
 */
package com.renvora.buyOfficialPosition.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.my.vip.MyInterestsBean;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CircleImageView;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class OfficalInfoActivity extends BaseActivity{

	private TextView crruent_integral;//当前积分
	private TextView offical_lv;//当前等级
	private TextView offical_validity;//官职有效期
	private View offical_validity_layout;
	private WebView webView_html;
	private CircleImageView cImageView;
	/**
	 * Starts false and becomes true only when a response has BUYSTATUS 2. A response with any
	 * status other than 1 or 2 leaves the previous value in place.
	 */
	public boolean isEnableBuy = false;
	/**
	 * Filled from BUYMSG when BUYSTATUS is 1. Until such a response arrives it is empty, so
	 * buyOffical would toast an empty message.
	 */
	public String unenableSting = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.buyofficalposition_offical_info_activity);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("买官");
		crruent_integral = (TextView) findViewById(R.id.crruent_integral);
		offical_lv = (TextView) findViewById(R.id.offical_lv);
		offical_validity = (TextView) findViewById(R.id.offical_validity);
		offical_validity_layout = findViewById(R.id.offical_validity_layout);
		webView_html = (WebView) findViewById(R.id.webView_html);
		cImageView = (CircleImageView) findViewById(R.id.my_interests_activity_img);

		/*官职特权说明*/
		String html_guanli = "<html lang=\"en\">\n" +
				"<head>\n" +
				"\t<meta charset=\"UTF-8\">\n" +
				"\t<title>Document</title>\n" +
				"</head>\n" +
				"<body bgcolor=\"#ECECEC\">\n" +
				"<h4 style =\"font-size: 16px\">官职特权介绍</h4>\n" +
				"<ul >\n" +
				"<li style =\"color:#808080;font-size: 14px;padding-top: 6px;padding-bottom:6px\">官职专享徽章，让你的身份与众不同</li>\n" +
				"<li style =\"color:#808080;font-size: 14px;padding-top: 6px;padding-bottom:6px\" >官升一级，奖励增加5%，官职越高奖励越多</li>\n" +
				"</ul>\n" +
				"</body>\n" +
				"</html>";

		// The HTML is passed inline, so the base URL and history URL are left empty and nothing is
		// fetched.
		webView_html.loadDataWithBaseURL("", html_guanli, "text/html", "UTF-8", "");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Running the request in onStart rather than onCreate means points, rank and buy status
		// refresh when the user comes back, for example from BuyOffPosActivity.
		getMerinter();
	}

	public void buyOffical(View v) {//买官
		if (!isEnableBuy) {
			toastLong(unenableSting);
		}else {
			startActivity(new Intent(this,BuyOffPosActivity.class));
		}
	}

	/**
	 * 设置官职有效期
	 */
	public void setOfficalValidity(String timr) {
		// Null, empty and the placeholder "--" all become "". For example, "--" sets the text to
		// the bare prefix and hides the layout below.
		if (TextUtils.isEmpty(timr)) {
			timr = "";
		}
		if (timr.equals("--")) {
			timr = "";
		}
		Drawable drawable = getResources().getDrawable(R.drawable.deviceorder_daojishi);
		if(drawable!=null){
			// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
			// from its minimum width and intrinsic height.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getIntrinsicHeight());
		}
		offical_validity.setCompoundDrawables(drawable, null, null, null);
		offical_validity.setText("当前官职有效期至" + timr);
		if(TextUtils.isEmpty(timr)){
			offical_validity_layout.setVisibility(View.GONE);
		}else{
			// Visibility is only changed when it differs, so a repeated refresh with a date does
			// not reset the view.
			if (offical_validity_layout.getVisibility() != View.VISIBLE) {
				offical_validity_layout.setVisibility(View.VISIBLE);
			}
		}
	}



	private void getMerinter(){

		// The body is built from the GOODS command and the MPOS_CONSUME payload. The progress
		// dialog is dismissed first in both callbacks.
		JSONObject requestJson = WebJsonHelper.webJson(CommandBean.GOODS, WebJsonHelper.MPOS_CONSUME());
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(requestJson, new VolleyCallBack() {

			@Override
			public void onResponse_Body(int CommandID, String TokenID, JSONObject jsBody) throws JSONException {
				dismissProgress();
				try {
					// The level is written to the shared account before any view is touched, so
					// other screens see the new level even if a later step throws.
					AccountManager.getInstance().bInfo.setLEVEL(jsBody.optString("CURRLEVEL"));
					AccountManager.getInstance().bInfo.setLEVELNAME(jsBody.optString("CURRLEVEL_NAME"));

					// For status 1 the message is kept and the cached JSON is cleared. For status
					// 2 the whole body is cached. Any other value changes neither the flag nor the
					// cache.
					if (1 == jsBody.optInt("BUYSTATUS")) {//不可购买
						unenableSting = jsBody.optString("BUYMSG");
						AccountManager.getInstance().setBuyOfficalJson("");
						isEnableBuy = false;
					}else if (2 == jsBody.optInt("BUYSTATUS")) {//可购买
						isEnableBuy = true;
						AccountManager.getInstance().setBuyOfficalJson(jsBody.toString());
					}

					// optString gives "" for a missing SCORE. That throws NumberFormatException,
					// so the screen shows 0; "1200" shows 1200.
					int sCour = 0;
					try {
						sCour = Integer.parseInt(jsBody.optString("SCORE"));
					} catch (NumberFormatException format) {
						AppLogger.d("转换数据错误...");
					}

					setOfficalValidity(jsBody.optString("TEMPLV_DATE"));

					MyInterestsBean bean = getLevel(jsBody.optString("CURRLEVEL"));
					offical_lv.setText(bean.getLevelName());
					crruent_integral.setText(sCour+"");
					cImageView.setImageResource(bean.getLevelImg());
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}


			@Override
			public void onResponse_Error(String RetCode,String ErrorMsg) {
				dismissProgress();
				// Retry calls getMerinter again, which shows a new progress dialog and sends a
				// fresh request. Cancel just closes the dialog and leaves the stale data.
				CustomDialog.Builder builder = new CustomDialog.Builder(OfficalInfoActivity.this);
				builder.setTitle("温馨提示");
				builder.setMessage(ErrorMsg);
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.cancel();
							}

						});

				builder.setPositiveButton("重试",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								getMerinter();

								dialog.cancel();
							}
						});

				CustomDialog dialog = builder.create();
				dialog.show();
			}

		});

	}

	/**
	 * Maps the level codes "1" to "9" to display data. Code n uses image and name index n-1 and
	 * points to index n as the next level. For example, "3" gives vip_level2, next vip_level3,
	 * with threshold 15000. "9" is the top level: its next level repeats level 8 and its threshold
	 * is 0. Any other code, including null, returns a bean whose setters were never called.
	 */
	private MyInterestsBean getLevel(String level) {
		MyInterestsBean bean = new MyInterestsBean();
		if("1".equals(level)){
			bean.setLevel(1);
			bean.setLevelImg(R.drawable.vip_level0);
			bean.setLevelName(getResources().getString(R.string.my_vip_level0));
			bean.setLevelSecondName(getResources().getString(R.string.my_vip_level1));
			bean.setLevelSecondImg(R.drawable.vip_level1);
			bean.setLevelSecondScore(2000);
		}else if("2".equals(level)){
			bean.setLevel(2);
			bean.setLevelImg(R.drawable.vip_level1);
			bean.setLevelName(getResources().getString(R.string.my_vip_level1));
			bean.setLevelSecondName(getResources().getString(R.string.my_vip_level2));
			bean.setLevelSecondImg(R.drawable.vip_level2);
			bean.setLevelSecondScore(7500);
		}else if("3".equals(level)){
			bean.setLevel(3);
			bean.setLevelImg(R.drawable.vip_level2);
			bean.setLevelName(getResources().getString(R.string.my_vip_level2));
			bean.setLevelSecondName(getResources().getString(R.string.my_vip_level3));
			bean.setLevelSecondImg(R.drawable.vip_level3);
			bean.setLevelSecondScore(15000);
		}else if("4".equals(level)){
			bean.setLevel(4);
			bean.setLevelImg(R.drawable.vip_level3);
			bean.setLevelName(getResources().getString(R.string.my_vip_level3));
			bean.setLevelSecondName(getResources().getString(R.string.my_vip_level4));
			bean.setLevelSecondImg(R.drawable.vip_level4);
			bean.setLevelSecondScore(30000);
		}else if("5".equals(level)){
			bean.setLevel(5);
			bean.setLevelImg(R.drawable.vip_level4);
			bean.setLevelName(getResources().getString(R.string.my_vip_level4));
			bean.setLevelSecondName(getResources().getString(R.string.my_vip_level5));
			bean.setLevelSecondImg(R.drawable.vip_level5);
			bean.setLevelSecondScore(60000);
		}else if("6".equals(level)){
			bean.setLevel(6);
			bean.setLevelImg(R.drawable.vip_level5);
			bean.setLevelName(getResources().getString(R.string.my_vip_level5));
			bean.setLevelSecondName(getResources().getString(R.string.my_vip_level6));
			bean.setLevelSecondImg(R.drawable.vip_level6);
			bean.setLevelSecondScore(90000);
		}else if("7".equals(level)){
			bean.setLevel(7);
			bean.setLevelImg(R.drawable.vip_level6);
			bean.setLevelName(getResources().getString(R.string.my_vip_level6));
			bean.setLevelSecondName(getResources().getString(R.string.my_vip_level7));
			bean.setLevelSecondImg(R.drawable.vip_level7);
			bean.setLevelSecondScore(150000);
		}else if("8".equals(level)){
			bean.setLevel(8);
			bean.setLevelImg(R.drawable.vip_level7);
			bean.setLevelName(getResources().getString(R.string.my_vip_level7));
			bean.setLevelSecondName(getResources().getString(R.string.my_vip_level8));
			bean.setLevelSecondImg(R.drawable.vip_level8);
			bean.setLevelSecondScore(300000);
		}else if("9".equals(level)){
			bean.setLevel(9);
			bean.setLevelImg(R.drawable.vip_level8);
			bean.setLevelName(getResources().getString(R.string.my_vip_level8));
			bean.setLevelSecondName(getResources().getString(R.string.my_vip_level8));
			bean.setLevelSecondImg(R.drawable.vip_level8);
			bean.setLevelSecondScore(0);
		}
		return bean;
	}
}
