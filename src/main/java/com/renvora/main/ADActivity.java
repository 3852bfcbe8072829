/*
 * Shows one full-screen picture. A default drawable is shown first, and the ad's large image is
 * loaded over it once the ad is found in the stored list by id, falling back to an index. The
 * goods link comes from the intent, not from the ad.
 */
package com.renvora.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.elrinex.mpos.user.AccountManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvora.base.BaseActivity;
import com.renvora.bean.ADBean;
import com.renvora.deviceOrder.activity.GoodsDetailActivity;
import com.renvora.mpos.R;

import java.util.List;

/**
 * One banner ad in full: its large picture, found by the extra "ADID" (else "position") among the
 * stored ads. When the ad names goods ("GOODSID"), a tap opens them.
 */
public class ADActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setImageResource(R.drawable.main_default_ad);
		setContentView(image);

		// position defaults to -1, which findAd treats as having no index.
		ADBean ad = findAd(getIntent().getIntExtra("position", -1), getIntent().getStringExtra("ADID"));
		if (ad != null && !TextUtils.isEmpty(ad.getBigImg())) {
			ImageLoader.getInstance().displayImage(ad.getBigImg(), image);
		}
		final String goodsId = getIntent().getStringExtra("GOODSID");
		// "-1" counts the same as a missing goods id, so such an ad does not respond to taps.
		if (!TextUtils.isEmpty(goodsId) && !"-1".equals(goodsId)) {
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(ADActivity.this, GoodsDetailActivity.class).putExtra("GOODSID", goodsId));
				}
			});
		}
	}

	private static ADBean findAd(int position, String adId) {
		List<ADBean> ads = AccountManager.getInstance().adInfo.getADInfo();
		for (ADBean ad : ads) {
			// When adId is null, equals is false for every ad, so the index fallback below
			// decides.
			if (ad.getId().equals(adId)) {
				return ad;
			}
		}
		// Example: with three ads and no id match, position 2 gives the third ad, while -1 or 3
		// gives null and the default picture stays.
		return position >= 0 && position < ads.size() ? ads.get(position) : null;
	}
}
