package com.elrinex.mpos;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.elrinex.mpos.tools.ImageUtil;
import com.renvora.base.BaseActivity;

/**
 * Shows the photo file named by the extra "imge_url" on a black screen; a tap closes it.
 */
public class ZoomActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		image.setBackgroundColor(Color.BLACK);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setImageBitmap(ImageUtil.getimage(getIntent().getStringExtra("imge_url")));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(image);
	}
}
