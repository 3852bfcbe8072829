/*
 * Shows the member-benefits screen. On create it lays out the views, requests the member's points
 * and level over the network, and loads a fixed HTML table of point rules into a WebView. When the
 * request succeeds, the callback caches the raw response in AccountManager and passes it to
 * initDataToView. That method uses TEMPLV to pick the membership-state layout, TEMPLV_DATE for the
 * expiry text, and LV, through getLevel, for the current tier and the next tier's score target. A
 * failed request shows a dialog whose retry button sends the same request again. The title's right
 * text opens the points record, and lvIntroduction opens the tier list.
 */
package com.renvora.my.vip;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CircleImageView;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 会员权益
 */
public class MyInterestsActivity3 extends BaseActivity implements View.OnClickListener{
	// title
	private TextView title_right;
	// 控件
	private TextView tv1,tv2,need_integral;
	/**
	 * Made visible when TEMPLV is 1 and hidden when it is 2.
	 */
	private View real_vip;
	private WebView webView_html;
	private TextView offical_validity;
	/**
	 * Holds the validity text; it is visible only for TEMPLV 2 and hidden for TEMPLV 1.
	 */
	private View offical_validity_layout;
	/**
	 * Hidden in initViews and shown only for TEMPLV 1; its max is the next tier's score and its
	 * progress is the total score.
	 */
	private ProgressBar offical_progressBar;
	private CircleImageView cImageView;
	/**
	 * Set visible for TEMPLV 1; nothing in this class hides it again.
	 */
	private View real_info_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_interests_activity3);
		// Views must be looked up before the request starts, because the response callback writes
		// into them.
		initViews();
		getLocalInfo();
		
		// A fixed table of point-earning rules; none of its content comes from the server
		// response.
		String mString = "<html>\n" + "<head>\n" + "	<meta charset=\"utf-8\">\n"
				+ "	<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">\n" + "	<title>\n" + "	</title>\n"
				+ "	<link rel=\"stylesheet\" href=\"\">\n" + "	<style>\n"
				+ "		table{border-collapse:collapse;border-spacing:0;border-left:0px solid #888;border-top:1px solid #888;background:#ECECEC;width:100%}\n"
				+ "		th,td{border-right:0px solid #888;border-bottom:1px solid #888;padding:5px 15px;}\n"
				+ "		th{font-weight:bold;background:#ECECEC;}\n"
				+ "		.spanleft{\n"
				+ "			color:#808080;font-size: 14px;float:left;padding-top: 6px;padding-bottom:6px;display: inline-block;\n"
				+ "		}\n" + "		.spanright{\n"
				+ "			color:#808080;font-size: 14px;float:right;padding-top: 6px;padding-bottom:6px;display: inline-block;\n"
				+ "		}\n" + "	</style>\n" + "</head>\n" + "<body bgcolor=\"#ECECEC\">\n" + "	<table>     \n"
				+ "<!-- 	<tr>         \n" + "		<th> head (row1, col1)</th>        \n"
				+ "		<th> head (row1, col2)</th>        \n" + "		<th> head (row1, col3)</th>     \n"
				+ "	</tr>   -->   \n" + "	<tr>  \n" + "		<td>\n" + "			<span class=\"spanleft\">\n"
				+ "			APP下载并且成功注册\n" + "			</span>\n" + "			<span class=\"spanright\">\n"
				+ "			+100\n" + "			</span>\n" + "		</td>         \n" + "	</tr>     \n"
				+ "	<tr>   \n" + "		<td>\n" + "			<span class=\"spanleft\">\n" + "			邀请好友并且成功注册\n"
				+ "			</span>\n" + "			<span class=\"spanright\">\n" + "			+100\n"
				+ "			</span>\n" + "		</td>     \n" + "		\n" + "	</tr>\n" + "	<tr>   \n"
				+ "		<td>\n" + "			<span class=\"spanleft\">\n" + "			邀请好友注册且首次购机\n"
				+ "			</span>\n" + "			<span class=\"spanright\">\n" + "			+1000\n"
				+ "			</span>\n" + "		</td>     \n" + "		\n" + "	</tr>\n" + "	<tr>  \n"
				+ "		<td>\n" + "			<span class=\"spanleft\">\n" + "			绑机器送积分\n" + "			</span>\n"
				+ "			<span class=\"spanright\">\n" + "			+100\n" + "			</span>\n"
				+ "		</td>         \n" + "	</tr>     \n" + "	<tr>   \n" + "		<td>\n"
				+ "			<span class=\"spanleft\">\n" + "		首次刷卡赠送积分\n" + "		</span>\n"
				+ "		<span class=\"spanright\">\n" + "		+500\n" + "		</span>\n" + "		</td>     \n"
				+ "		\n" + "	</tr>\n" + "	<tr>   \n" + "		<td>\n" + "			<span class=\"spanleft\">\n"
				+ "		每刷卡50元\n" + "		</span>\n" + "		<span class=\"spanright\">\n" + "		+1\n"
				+ "		</span>\n" + "		</td>     \n" + "		\n" + "	</tr>\n" + "	<tr>   \n" + "		<td>\n"
				+ "			<span class=\"spanleft\">\n" + "		完成实名认证\n" + "		</span>\n"
				+ "		<span class=\"spanright\">\n" + "		+200\n" + "		</span>\n" + "		</td>     \n"
				+ "		\n" + "	</tr>\n" + "	<tr>   \n" + "		<td>\n" + "			<span class=\"spanleft\">\n"
				+ "		首次添加收货地址\n" + "		</span>\n" + "		<span class=\"spanright\">\n" + "		+200\n"
				+ "		</span>\n" + "		</td>     \n" + "		\n" + "	</tr>\n" + "	<tr>   \n" + "		<td>\n"
				+ "			<span class=\"spanleft\">\n" + "		每认证一张信用卡（最多10张）\n" + "		</span>\n"
				+ "		<span class=\"spanright\">\n" + "		+50\n" + "		</span>\n" + "		</td>     \n"
				+ "		\n" + "	</tr>\n" + "	<tr>   \n" + "		<td>\n" + "			<span class=\"spanleft\">\n"
				+ "		周三必到\n" + "		</span>\n" + "		<span class=\"spanright\">\n" + "		</span>\n"
				+ "		<span class=\"spanright\">\n" + "		+100\n" + "		</span>\n" + "		</td>     \n"
				+ "		\n" + "	</tr>\n" + "	<tr>   \n" + "		<td>\n" + "			<span class=\"spanleft\">\n"
				+ "		分享送积分\n" + "		</span>\n" + "		<span class=\"spanright\">\n" + "		</span>\n"
				+ "		<span class=\"spanright\">\n" + "		+50\n" + "		</span>\n" + "		</td>     \n"
				+ "		\n" + "	</tr>\n" + "	<tr>   \n" + "		<td>\n" + "			<span class=\"spanleft\">\n"
				+ "		每日签到          首日10积分，连续签到每天增加5积分 ，最多每天50积分\n" + "		</span>\n" + "		</td>     \n"
				+ "		\n" + "	</tr>\n" + "	</table>\n" + "</body>\n" + "</html>";
		// The page is passed as a string with an explicit UTF-8 encoding so the Chinese text
		// decodes correctly; the base and history URLs are empty.
		webView_html.loadDataWithBaseURL("", mString, "text/html", "UTF-8", "");
	}
	
	/*
	 * 初始化控件
	 */
	private void initViews() {
		((TextView) findViewById(R.id.title)).setText("会员权益");
		// The title's right-hand text acts as the button to the points record, with this activity
		// as its click listener.
		title_right = (TextView) findViewById(R.id.title_tv_amount);
		title_right.setText("记录");
		title_right.setVisibility(View.VISIBLE);
		title_right.setOnClickListener(this);
		
		webView_html = (WebView)findViewById(R.id.webView_html);
		
		tv1 = (TextView) findViewById(R.id.my_interests_activity_tv1);
		tv2 = (TextView) findViewById(R.id.my_interests_activity_tv2);
		need_integral = (TextView) findViewById(R.id.need_integral);
		offical_validity = (TextView) findViewById(R.id.offical_validity);
		offical_validity_layout = findViewById(R.id.offical_validity_layout);
		real_vip = findViewById(R.id.real_vip);
		offical_progressBar = (ProgressBar) findViewById(R.id.offical_progressBar);
		// Stays hidden until a response arrives with TEMPLV 1.
		offical_progressBar.setVisibility(View.GONE);
		
		cImageView = (CircleImageView) findViewById(R.id.my_interests_activity_img);
		// Default avatar until the response supplies a tier image.
		cImageView.setImageResource(R.drawable.touxiang);
		real_info_layout = findViewById(R.id.real_info_layout);
	}
	@Override
	public void onClick(View v) {
		// Only title_right is registered with this listener, so any other id falls through to
		// default and does nothing.
		switch (v.getId()) {
		case R.id.title_tv_amount:
			Intent integralRecord = new Intent(this, IntegralRecord.class);
			startActivity(integralRecord);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 从网络获取账户信息
	 */
	private void getLocalInfo() {
		// Only starts the network request; no stored data is read here.
		getNeworkInfo();
	}

	/**
	 * 将数据显示到控件
	 * @param body 中台返回的数据
	 */
	private void initDataToView(JSONObject body) {
		// Any exception from the view updates is logged and swallowed, so views set before the
		// failure keep their new values.
		try {
			/************ 初始化状态 ************/
			int totalscore = 0;// 总的积分
			// If USESCORE or TOTALSCORE is missing (optString gives "") or is not an integer, the
			// NumberFormatException leaves totalscore at 0; a bad USESCORE also stops TOTALSCORE
			// from being read.
			try {
				Integer.parseInt(body.optString("USESCORE"));
				totalscore = Integer.parseInt(body.optString("TOTALSCORE"));
			} catch (NumberFormatException e) {
				AppLogger.d("转换数据错误...");
			}
			
			// Defaults to 1 when the key is absent, and optInt gives 0 for a non-numeric value.
			// Any value other than 1 or 2 leaves the visibilities as the layout and initViews set
			// them.
			int templv = 1;// 会员状态,从中台获取
			if (body.has("TEMPLV")) {
				templv = body.optInt("TEMPLV");
			}
			if (templv == 2) {
				/***** 正式会员 *****/
				real_vip.setVisibility(View.GONE);
				offical_progressBar.setVisibility(View.GONE);
				offical_validity_layout.setVisibility(View.VISIBLE);
			} else if (templv == 1) {
				/***** 实名会员*****/
				real_vip.setVisibility(View.VISIBLE);
				offical_progressBar.setVisibility(View.VISIBLE);
				real_info_layout.setVisibility(View.VISIBLE);
				offical_validity_layout.setVisibility(View.GONE);
			}
			
			// Called for every membership state, though its layout is shown only for TEMPLV 2.
			setOfficalValidity(body.optString("TEMPLV_DATE"));
			String lv = body.optString("LV");// 从中台获取当前vip等级
			// An LV outside "1" to "9" yields a bean with default fields: null name, image 0 and
			// score 0.
			MyInterestsBean iti = getLevel(lv);
			
			tv1.setText(iti.getLevelName());// vip等级名
			tv2.setText(totalscore + "积分");// 总积分
			// Points still needed is the next tier's score minus the total, e.g. LV "2" (target
			// 7500) with 5000 points shows 2500.
			need_integral.setText("升级还需" + (iti.getLevelSecondScore() - totalscore) + "积分");
			cImageView.setImageResource(iti.getLevelImg());
			// Max is set before progress because progress is clamped to the current max; with a
			// target of 7500 and 5000 points the bar is two-thirds full.
			offical_progressBar.setMax(iti.getLevelSecondScore());
			offical_progressBar.setProgress(totalscore);
		} catch (Exception e) {
			AppLogger.e(e.toString());
		}
	}
	
	
	private void getNeworkInfo() {
		// Builds the request for the MERINTER command; the callbacks below handle the reply.
		JSONObject webJson = WebJsonHelper.webJson(CommandBean.MERINTER, WebJsonHelper.MPOS_CONSUME());
		// The progress indicator shown here is dismissed first thing in both the error and the
		// body callback.
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(webJson, new VolleyCallBack() {
			
			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				MyInterestsActivity3.this.dismissProgress();
				CustomDialog.Builder builder = new CustomDialog.Builder(MyInterestsActivity3.this);
				CustomDialog dialog = builder.setTitle("温馨提示").setMessage(ErrorMsg)
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						})
						.setPositiveButton("重试", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Retry resends the whole request, which shows the progress
								// indicator again.
								MyInterestsActivity3.this.getNeworkInfo();
								dialog.cancel();
							}
						}).create();
				dialog.show();
			}
			@Override
			public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
				MyInterestsActivity3.this.dismissProgress();
				// The raw response body is cached on the account info as a JSON string before the
				// views are filled.
				AccountManager.getInstance().bInfo.setVIPINTEGERSE(body.toString());
				MyInterestsActivity3.this.initDataToView(body);
			}
		});
	}
	
	
	/***** 官职有效期显示方法 *****/
	public void setOfficalValidity(String str) {

		// Null, empty and the placeholder "--" all become an empty string, so the text ends right
		// after the fixed prefix.
		if (TextUtils.isEmpty(str)) {
			str = "";
		}
		if (str.equals("--")) {
			str = "";
		}
		// setCompoundDrawables draws with the drawable's own bounds, which default to zero size,
		// so they are set here from its minimum width and intrinsic height.
		Drawable drawable = getResources().getDrawable(R.drawable.deviceorder_daojishi);
		if (drawable != null) {
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getIntrinsicHeight());
		}
		offical_validity.setCompoundDrawables(drawable, null, null, null);
		offical_validity.setText("当前官职有效期至" + str);
	}
	
	/**
	 * 获取vip等级经验值 进度条显示等级
	 */
	private MyInterestsBean getLevel(String str) {
		// Level n shows the images and names numbered n-1 and targets the next tier; e.g. LV "3"
		// shows my_vip_level2 and needs 15000 points to reach my_vip_level3. These targets match
		// the thresholds in VIPIntroduction.
		MyInterestsBean iti = new MyInterestsBean();
		if ("1".equals(str)) {
			iti.setLevel(1);
			iti.setLevelImg(R.drawable.vip_level0);
			iti.setLevelName(getResources().getString( 
					R.string.my_vip_level0));
			iti.setLevelSecondName(getResources().getString( 
					R.string.my_vip_level1));
			iti.setLevelSecondImg(R.drawable.vip_level1);
			iti.setLevelSecondScore(2000);
		} else if ("2".equals(str)) {
			iti.setLevel(2);
			iti.setLevelImg(R.drawable.vip_level1);
			iti.setLevelName(getResources().getString( 
					R.string.my_vip_level1));
			iti.setLevelSecondName(getResources().getString( 
					R.string.my_vip_level2));
			iti.setLevelSecondImg(R.drawable.vip_level2);
			iti.setLevelSecondScore(7500);
		} else if ("3".equals(str)) {
			iti.setLevel(3);
			iti.setLevelImg(R.drawable.vip_level2);
			iti.setLevelName(getResources().getString( 
					R.string.my_vip_level2));
			iti.setLevelSecondName(getResources().getString( 
					R.string.my_vip_level3));
			iti.setLevelSecondImg(R.drawable.vip_level3);
			iti.setLevelSecondScore(15000);
		} else if ("4".equals(str)) {
			iti.setLevel(4);
			iti.setLevelImg(R.drawable.vip_level3);
			iti.setLevelName(getResources().getString( 
					R.string.my_vip_level3));
			iti.setLevelSecondName(getResources().getString( 
					R.string.my_vip_level4));
			iti.setLevelSecondImg(R.drawable.vip_level4);
			iti.setLevelSecondScore(30000);
		} else if ("5".equals(str)) {
			iti.setLevel(5);
			iti.setLevelImg(R.drawable.vip_level4);
			iti.setLevelName(getResources().getString( 
					R.string.my_vip_level4));
			iti.setLevelSecondName(getResources().getString( 
					R.string.my_vip_level5));
			iti.setLevelSecondImg(R.drawable.vip_level5);
			iti.setLevelSecondScore(60000);
		} else if ("6".equals(str)) {
			iti.setLevel(6);
			iti.setLevelImg(R.drawable.vip_level5);
			iti.setLevelName(getResources().getString( 
					R.string.my_vip_level5));
			iti.setLevelSecondName(getResources().getString( 
					R.string.my_vip_level6));
			iti.setLevelSecondImg(R.drawable.vip_level6);
			iti.setLevelSecondScore(90000);
		} else if ("7".equals(str)) {
			iti.setLevel(7);
			iti.setLevelImg(R.drawable.vip_level6);
			iti.setLevelName(getResources().getString( 
					R.string.my_vip_level6));
			iti.setLevelSecondName(getResources().getString( 
					R.string.my_vip_level7));
			iti.setLevelSecondImg(R.drawable.vip_level7);
			iti.setLevelSecondScore(150000);
		} else if ("8".equals(str)) {
			iti.setLevel(8);
			iti.setLevelImg(R.drawable.vip_level7);
			iti.setLevelName(getResources().getString( 
					R.string.my_vip_level7));
			iti.setLevelSecondName(getResources().getString( 
					R.string.my_vip_level8));
			iti.setLevelSecondImg(R.drawable.vip_level8);
			iti.setLevelSecondScore(300000);
		} else if ("9".equals(str)) {
			// Top tier: the next-tier name and image repeat the current ones and the target score
			// is 0.
			iti.setLevel(9);
			iti.setLevelImg(R.drawable.vip_level8);
			iti.setLevelName(getResources().getString( 
					R.string.my_vip_level8));
			iti.setLevelSecondName(getResources().getString( 
					R.string.my_vip_level8));
			iti.setLevelSecondImg(R.drawable.vip_level8);
			iti.setLevelSecondScore(0);
		}
		return iti;
	}
	/**
	 * 等级介绍
	 * @param view
	 */
	public void lvIntroduction(View view){
		// Opens the tier list screen with no extras.
		Intent vipIntegral = new Intent(this, VIPIntroduction.class);
		startActivity(vipIntegral);
	}
}
