/*
 * Shows the member's current level, their points and the points still needed for the next level,
 * plus three collapsible sections. initViews binds the views, loads the avatar from the account's
 * base64 photo and wires the three section headers. getMerinter then requests the level data, and
 * getLevel maps the LV code to names, images and the next level's score. onClick toggles each
 * section with its own flag, and a failed request opens a retry dialog that calls getMerinter
 * again.
 */
package com.renvora.my.vip;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.tools.ImageUtil;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CircleImageView;
import com.renvora.view.CustomDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员权益
 */
public class MyInterestsActivity2 extends BaseActivity implements
		View.OnClickListener {

	/**
	 * tv1 and tv3 both show the current level name and tv2 shows the points. tv4 shows the next
	 * level name, tv5 the points still needed, and tv6 a message built from the level name.
	 */
	private TextView tv1, tv2, tv3, tv4, tv5, tv6;
	private CircleImageView cImageView;

	/**
	 * Each flag starts false. A click while it is false hides its section and switches its arrow
	 * to select_up, and a click while it is true shows the section again with select, so the first
	 * click hides.
	 */
	private boolean flag1 = false;
	private boolean flag2 = false;
	private boolean flag3 = false;

	private LinearLayout lLayout1, lLayout2, lLayout3;

	private ImageView iv1, iv2, iv3;

	private ScrollView scrollView;

	/**
	 * cImageView3 shows the current level image and cImageView4 the next level's.
	 */
	private CircleImageView cImageView3;
	private CircleImageView cImageView4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_interests_activity2);
		initViews();
		getMerinter();
	}

	private void initViews() {

		((TextView) findViewById(R.id.title)).setText("我的权益");

		tv1 = (TextView) findViewById(R.id.my_interests_activity_tv1);
		tv2 = (TextView) findViewById(R.id.my_interests_activity_tv2);
		tv3 = (TextView) findViewById(R.id.my_interests_activity_tv3);
		tv4 = (TextView) findViewById(R.id.my_interests_activity_tv4);
		tv5 = (TextView) findViewById(R.id.my_interests_activity_tv5);
		tv6 = (TextView) findViewById(R.id.my_interests_activity_tv6);

		cImageView = (CircleImageView) findViewById(R.id.my_interests_activity_img);
		cImageView3 = (CircleImageView) findViewById(R.id.my_interests_activity_img3);
		cImageView4 = (CircleImageView) findViewById(R.id.my_interests_activity_img4);

		scrollView = (ScrollView) findViewById(R.id.my_interests_activity_scrollView);

		RelativeLayout rLayout1 = (RelativeLayout) findViewById(R.id.my_interests_activity_rLayout1);
		RelativeLayout rLayout2 = (RelativeLayout) findViewById(R.id.my_interests_activity_rLayout2);
		RelativeLayout rLayout3 = (RelativeLayout) findViewById(R.id.my_interests_activity_rLayout3);

		lLayout1 = (LinearLayout) findViewById(R.id.my_interests_activity_lLayout1);
		lLayout2 = (LinearLayout) findViewById(R.id.my_interests_activity_lLayout2);
		lLayout3 = (LinearLayout) findViewById(R.id.my_interests_activity_lLayout3);

		iv1 = (ImageView) findViewById(R.id.my_interests_activity_iv1);
		iv2 = (ImageView) findViewById(R.id.my_interests_activity_iv2);
		iv3 = (ImageView) findViewById(R.id.my_interests_activity_iv3);

		// Strips the data-URI prefix so only the base64 text is passed on for decoding.
		String photo = AccountManager.getInstance().bInfo.getHEADPHOTO()
				.replace("data:image/jpg;base64,", "");
		// 取得用户头像
		try {
			// An empty photo or a failed write to Constants.headPhotoPath falls back to the
			// default avatar drawable. On success the written file is read back from that path
			// into a bitmap.
			if (!(TextUtils.isEmpty(photo))
					&& ImageUtil.GenerateImage(photo, Constants.headPhotoPath)) {
				String url = new File(Constants.headPhotoPath).getPath();
				cImageView.setImageBitmap(ImageUtil.getimage(url));
			} else {
				cImageView.setImageResource(R.drawable.touxiang);
			}
		} catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
		rLayout1.setOnClickListener(this);
		rLayout2.setOnClickListener(this);
		rLayout3.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.my_interests_activity_rLayout1:
			if (flag1) {
				flag1 = false;
				lLayout1.setVisibility(View.VISIBLE);
				iv1.setImageResource(R.drawable.select);
			} else {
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
			} else {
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
				// Posting the scroll makes it run after layout reflects the section becoming
				// visible, so fullScroll reaches the new bottom and brings the opened third
				// section into view.
				scrollView.post(new Runnable() {
					@Override
					public void run() {
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
			} else {
				flag3 = true;
				lLayout3.setVisibility(View.GONE);
				iv3.setImageResource(R.drawable.select_up);
			}

			break;

		default:
			break;
		}

	}

	private void getMerinter() {

		// 获取到json对象
		JSONObject entity = WebJsonHelper.webJson(CommandBean.MERINTER,
				WebJsonHelper.MPOS_CONSUME());
		showProgress(MyInterestsActivity2.this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {

				dismissProgress();
				// Each failure builds a new dialog. Retry calls getMerinter before closing it, so
				// a repeated failure opens a further dialog.
				CustomDialog dialog = new CustomDialog.Builder(MyInterestsActivity2.this)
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
					// score stays 0 if TOTALSCORE is missing or is not an integer, because the
					// NumberFormatException is only logged.
					int score = 0;
					try {

						score = Integer.parseInt(body.optString("TOTALSCORE"));
					} catch (NumberFormatException e) {
						AppLogger.d("转换数据错误...");
					}

					// Any LV outside "1" to "8", including a missing one, gets the level 8 values
					// from getLevel.
					MyInterestsBean bean = getLevel(body.optString("LV"));

					tv1.setText(bean.getLevelName());
					tv2.setText("积分：" + score);
					tv3.setText(bean.getLevelName());
					tv4.setText(bean.getLevelSecondName());
					// The points still needed are the next level's score minus score: LV "2" with
					// 3000 points shows 7500 - 3000 = 4500分.
					tv5.setText((bean.getLevelSecondScore() - score) + "分");
					tv6.setText("\"官位\"越高，\"俸禄\"越丰厚，还甘心做"
							+ bean.getLevelName() + "么，赶快去努力升官发财吧！");
					// Replaces the avatar set in initViews with the current level image.
					cImageView.setImageResource(bean.getLevelImg());
					cImageView3.setImageResource(bean.getLevelImg());
					cImageView4.setImageResource(bean.getLevelSecondImg());

				} catch (Exception e) {
					AppLogger.e(e.toString());
				}

			}
		});
	}

	/**
	 * Maps the LV code to a bean. Code n from "1" to "8" gets level n, takes vip_level(n-1) and
	 * my_vip_level(n-1) as the current image and name, and takes vip_leveln and my_vip_leveln as
	 * the next ones. The next-level scores are 2000, 7500, 15000, 30000, 60000, 90000, 150000 and
	 * 300000 for codes 1 to 8, and the points shown in tv5 are subtracted from them.
	 */
	private MyInterestsBean getLevel(String level) {
		MyInterestsBean bean = new MyInterestsBean();

		if ("1".equals(level)) {
			bean.setLevel(1);
			bean.setLevelImg(R.drawable.vip_level0);
			bean.setLevelName(getResources().getString(R.string.my_vip_level0));
			bean.setLevelSecondName(getResources().getString(
					R.string.my_vip_level1));
			bean.setLevelSecondImg(R.drawable.vip_level1);
			bean.setLevelSecondScore(2000);

		} else if ("2".equals(level)) {
			bean.setLevel(2);
			bean.setLevelImg(R.drawable.vip_level1);
			bean.setLevelName(getResources().getString(R.string.my_vip_level1));
			bean.setLevelSecondName(getResources().getString(
					R.string.my_vip_level2));
			bean.setLevelSecondImg(R.drawable.vip_level2);
			bean.setLevelSecondScore(7500);

		} else if ("3".equals(level)) {
			bean.setLevel(3);
			bean.setLevelImg(R.drawable.vip_level2);
			bean.setLevelName(getResources().getString(R.string.my_vip_level2));
			bean.setLevelSecondName(getResources().getString(
					R.string.my_vip_level3));
			bean.setLevelSecondImg(R.drawable.vip_level3);
			bean.setLevelSecondScore(15000);

		} else if ("4".equals(level)) {
			bean.setLevel(4);
			bean.setLevelImg(R.drawable.vip_level3);
			bean.setLevelName(getResources().getString(R.string.my_vip_level3));
			bean.setLevelSecondName(getResources().getString(
					R.string.my_vip_level4));
			bean.setLevelSecondImg(R.drawable.vip_level4);
			bean.setLevelSecondScore(30000);

		} else if ("5".equals(level)) {
			bean.setLevel(5);
			bean.setLevelImg(R.drawable.vip_level4);
			bean.setLevelName(getResources().getString(R.string.my_vip_level4));
			bean.setLevelSecondName(getResources().getString(
					R.string.my_vip_level5));
			bean.setLevelSecondImg(R.drawable.vip_level5);
			bean.setLevelSecondScore(60000);
		} else if ("6".equals(level)) {
			bean.setLevel(6);
			bean.setLevelImg(R.drawable.vip_level5);
			bean.setLevelName(getResources().getString(R.string.my_vip_level5));
			bean.setLevelSecondName(getResources().getString(
					R.string.my_vip_level6));
			bean.setLevelSecondImg(R.drawable.vip_level6);
			bean.setLevelSecondScore(90000);

		} else if ("7".equals(level)) {
			bean.setLevel(7);
			bean.setLevelImg(R.drawable.vip_level6);
			bean.setLevelName(getResources().getString(R.string.my_vip_level6));
			bean.setLevelSecondName(getResources().getString(
					R.string.my_vip_level7));
			bean.setLevelSecondImg(R.drawable.vip_level7);
			bean.setLevelSecondScore(150000);

		} else if ("8".equals(level)) {
			bean.setLevel(8);
			bean.setLevelImg(R.drawable.vip_level7);
			bean.setLevelName(getResources().getString(R.string.my_vip_level7));
			bean.setLevelSecondName(getResources().getString(
					R.string.my_vip_level8));
			bean.setLevelSecondImg(R.drawable.vip_level8);
			bean.setLevelSecondScore(300000);

		} else {

			// Any other code, null included, gets the same values as "8".
			bean.setLevel(8);
			bean.setLevelImg(R.drawable.vip_level7);
			bean.setLevelName(getResources().getString(R.string.my_vip_level7));
			bean.setLevelSecondName(getResources().getString(
					R.string.my_vip_level8));
			bean.setLevelSecondImg(R.drawable.vip_level8);
			bean.setLevelSecondScore(300000);
		}
		return bean;
	}

}
