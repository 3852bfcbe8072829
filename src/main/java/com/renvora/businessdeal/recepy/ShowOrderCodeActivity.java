/*
 * Draws the URL passed by RecepyActivity as a QR code. onCreate calls initTitle first because
 * createQRImage's result is set on the qrcode view that initTitle binds. The URL is encoded with
 * ZXing into a 300dp square black-and-white ARGB bitmap. An empty or missing URL gives null, which
 * leaves the image view blank.
 */
package com.renvora.businessdeal.recepy;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

import java.util.Hashtable;

/**
 * 生成二维码详情
 * 
 */
public class ShowOrderCodeActivity extends BaseActivity {
	private static final String TAG = ShowOrderCodeActivity.class.getSimpleName();
	private ImageView qrcode;
    private Bitmap bmp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.businessdeal_recepay_code);
        initTitle();
	    String URL=getIntent().getStringExtra("URL");
		Bitmap qrcodeBitmap = createQRImage(URL);
		qrcode.setImageBitmap(qrcodeBitmap);
		
    }
    
    private void initTitle() {
    	qrcode= (ImageView) findViewById(R.id.qrcode);
        ((TextView) findViewById(R.id.title)).setText("签购单二维码");
        ImageView titleLeft = (ImageView) findViewById(R.id.back_btn);
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	onBackPressed();
            }
        });
    }
    
    public Bitmap createQRImage(final String content) {
		if (TextUtils.isEmpty(content))
			return null;
		// Example: at density 2.0, 300 * 2 + 0.5 = 600.5, which the cast turns into 600 pixels per
		// side.
		final int QR_WIDTH = dip2px(300);
		final int QR_HEIGHT = dip2px(300);
		try {
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			// The content is encoded as UTF-8 bytes, so non-ASCII characters in the URL survive.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			
			BitMatrix bitMatrix = new QRCodeWriter().encode(content,BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			// Row-major fill: module (x, y) goes to index y * QR_WIDTH + x; set modules become
			// opaque black and clear ones opaque white.
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}
			
			// The bitmap is kept in the bmp field as well as returned.
			bmp = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,Bitmap.Config.ARGB_8888);
			bmp.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			return bmp;
		} catch (WriterException e) {
			// An encoding failure is only printed, and the method falls through to return null.
			e.printStackTrace();
		}
		return null;
	}
    
	public int dip2px(float dipValue) {
		float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel instead of
		// truncating them.
		return (int) (dipValue * scale + 0.5f);
	}
    
}
