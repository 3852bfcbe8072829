/*
 * Checks a sale's slip screen: the slip for a paid order shows its image, and its more menu opens
 * a QR code screen, a WeChat share screen and an SMS form. The QR bitmap is read back with ZXing
 * to check the address it encodes, and sending the SMS closes both the form and the slip.
 */
package com.renvora.businessdeal.recepy;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renvora.mpos.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.TradeAppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ReceiptTest extends TradeAppTest {

	/** The sales slip of a sale is shown, sent by SMS, shown as a QR code of its address, and shared. */
	@Test
	public void slipIsShownSentAsQrCodeAndShared() throws Exception {
		String orderId = paidOrder(12850);
		RecepyActivity slip = show(RecepyActivity.class, new Intent().putExtra("ORDERID", orderId));
		settle();
		assertNotNull(((ImageView) slip.findViewById(R.id.ad_iv)).getDrawable());

		Dialog more = more(slip);
		more.findViewById(R.id.layout_changge_qrcode).performClick();
		ShowOrderCodeActivity code = await(ShowOrderCodeActivity.class);
		// The drawn code is decoded from its pixels: ARGB ints go into a luminance source, are
		// binarized and then read as a QR code; the text must start with the stub server's address
		// and end in the order id followed by .png.
		Bitmap qr = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		assertTrue(url, url.startsWith(serverUrl) && url.endsWith(orderId + ".png"));

		more(slip).findViewById(R.id.layout_weixin).performClick();
		await(com.renvora.mpos.wxapi.WXEntryActivity.class);

		more(slip).findViewById(R.id.layout_sms).performClick();
		SendRecepyActivity send = await(SendRecepyActivity.class);
		type(send, R.id.phone_ed, "13800138000");
		click(send, R.id.send_msg);
		pump(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("签购单已发送至 13800138000", ShadowToast.getTextOfLatestToast());
		assertTrue(send.isFinishing() && slip.isFinishing());
	}

	/**
	 * Each option needs the menu opened again from the title amount; the wait needs the latest
	 * dialog to be showing, not just to exist.
	 */
	private Dialog more(RecepyActivity slip) throws Exception {
		click(slip, R.id.title_tv_amount);
		pump(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}
}
