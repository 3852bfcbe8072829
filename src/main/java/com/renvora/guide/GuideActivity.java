/*
 * Shows a full-screen first-launch guide of four images with a row of dots beneath it. The enter
 * button leads to SplashActivity and is visible only on the last page. If AccountManager reports
 * that this is not the first launch, it goes straight to SplashActivity and finishes without
 * building any views. The setup order is findViews, then setViews, then initPages, because
 * initPages and the listener need the views findViews looks up. onPageSelected keeps the dots and
 * the enter button in step with the current page.
 */
package com.renvora.guide;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private static final String TAG = GuideActivity.class.getSimpleName();

	private ViewPager vp_guide;
	private LinearLayout ll_guide_dots;
	private ImageButton btn_enter;

	private GuidePagerAdapter adapter;

	private List<View> views;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isFirstOpen = AccountManager.getInstance().isFirst();
		if (isFirstOpen) {
			// 设置全屏
			this.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.guide_activity);
			findViews();
			setViews();
			initPages();
		} else {
			// On this path no layout is set and every view field stays null, which is why
			// onDestroy checks views for null.
			startActivity(new Intent(GuideActivity.this, SplashActivity.class));
			finish();
		}
	}

	private void findViews() {
		vp_guide = (ViewPager) this.findViewById(R.id.vp_guide);
		ll_guide_dots = (LinearLayout) this.findViewById(R.id.ll_guide_dots);
		btn_enter = (ImageButton) this.findViewById(R.id.btn_enter);
	}

	private void setViews() {
		btn_enter.setOnClickListener(this);
	}

	private void initPages() {
		views = new ArrayList<View>();
		// The length of this array fixes the number of pages and dots. It also decides which index
		// onPageSelected treats as the last page: index 3 with four images.
		int[] images = {R.drawable.guide_image_01, R.drawable.guide_image_02,
						R.drawable.guide_image_03, R.drawable.guide_image_04};
		
		for (int i = 0; i < images.length; i++) {
			views.add(initPage(images[i]));
		}
		initDots(images.length);
		adapter = new GuidePagerAdapter(views);
		vp_guide.setAdapter(adapter);
		vp_guide.setOnPageChangeListener(this);
	}

	private void initDots(int length) {
		for (int i = 0; i < length; i++) {
			View dot = LayoutInflater.from(this).inflate(
					R.layout.guide_dot, null);
			ll_guide_dots.addView(dot);
		}
		// The pager opens on page 0, so the first dot is marked selected here. This needs at least
		// one image, or getChildAt(0) returns null.
		ll_guide_dots.getChildAt(0).setSelected(true);
	}

	private View initPage(int res) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.guide_item, null);
		ImageView guide_img = (ImageView) view.findViewById(R.id.guide_img);
		setBitmap(guide_img, res);
		return view;
	}

	/**
	 * Decodes in two passes. The first pass reads only the image size with inJustDecodeBounds. The
	 * larger whole-number ratio of image size to screen size becomes inSampleSize, and the second
	 * pass decodes the full image. For a 2160x3840 image on a 1080x1920 screen, both ratios are 2,
	 * so it decodes at half size.
	 */
	private void setBitmap(ImageView guide_img, int res) {
		InputStream inputStream = getResources().openRawResource(res);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(inputStream, null, opts);
		try {
			inputStream.close();
		} catch (IOException e) {
		}
		int bitmapWidth = opts.outWidth;
		int bitmapHeight = opts.outHeight;
		if (bitmapHeight > height || bitmapWidth > width) {
			// Integer division truncates the ratios. A 1200x1800 image on a 1080x1920 screen gives
			// scaleX 1 and scaleY 0, so it is decoded at full size even though it is wider than
			// the screen.
			int scaleX = bitmapWidth / width;
			int scaleY = bitmapHeight / height;
			if (scaleX > scaleY) {
				opts.inSampleSize = scaleX;
			} else {
				opts.inSampleSize = scaleY;
			}
		} else {
			opts.inSampleSize = 1;
		}
		opts.inJustDecodeBounds = false;
		// A fresh stream is opened because the bounds pass has already read and closed the first
		// one.
		InputStream decodeInput = getResources().openRawResource(res);
		guide_img.setImageBitmap(BitmapFactory.decodeStream(
				decodeInput, null, opts));
		try {
			decodeInput.close();
		} catch (IOException e) {
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_enter:
			// The first-launch flag is cleared before leaving, so the next launch takes the
			// direct-to-splash path in onCreate.
			AccountManager.getInstance().setFirst(false);
			// 进入启动页
			startActivity(new Intent(GuideActivity.this, SplashActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int index) {
		LogUtil.d(TAG, "index:" + index);
		int count = ll_guide_dots.getChildCount();
		// Exactly one dot, the one at the selected index, stays selected; all the others are
		// cleared.
		for (int i = 0; i < count; i++) {
			if (i == index) {
				ll_guide_dots.getChildAt(i).setSelected(true);
			} else {
				ll_guide_dots.getChildAt(i).setSelected(false);
			}
		}
		// The enter button is shown only on the last page and hidden again when the user swipes
		// back.
		if (index == count - 1) {
			LogUtil.d(TAG, "setVisibility(View.VISIBLE):");
			btn_enter.setVisibility(View.VISIBLE);
		} else {
			btn_enter.setVisibility(View.GONE);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// views is still null when onCreate took the non-first-launch path, so it is cleared only
		// if it was built.
		if (views != null) {
			views.clear();
		}
		super.onDestroy();
	}

}
