package com.renvora.myDevice.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.elrinex.mpos.user.AccountManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renvora.businessdeal.ConfigVersion;
import com.renvora.businessdeal.MposUpdateActivity;
import com.renvora.mpos.R;
import com.renvora.zxing.camera.CameraManager;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import stubserver.TradeAppTest;
import testreader.TestReader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class ReaderTest extends TradeAppTest {

	/** No reader yet; its QR code is scanned, the reader is bound and gets its keys; the device screen shows it. */
	@Test
	public void readerIsBoundByItsQrCodeAndShown() throws Exception {
		freeReader(TestReader.Family.K100, "");
		TestReader.get().card().kind = TestReader.Kind.RF; // no card in the slots while the keys load
		ShowDeviceActivity device = show(ShowDeviceActivity.class, new Intent());
		assertEquals(View.VISIBLE, device.findViewById(R.id.ll_empty_view).getVisibility());
		click(device, R.id.ll_has_device);
		confirmDialog();
		scan(await(ScanningActivity.class), "http://example.com/pos?d=" + serial(TestReader.Family.K100));
		pump(() -> serial(TestReader.Family.K100).equals(AccountManager.getInstance().bInfo.getPOSSN())
				&& TestReader.get().trackKey() != null);

		ShowDeviceActivity shown = show(ShowDeviceActivity.class, new Intent());
		assertEquals(serial(TestReader.Family.K100), text(shown, R.id.tv_machineno));
		assertEquals("已连接", text(shown, R.id.tv_status));
	}

	/** A reader bound to another merchant is refused. */
	@Test
	public void readerOfAnotherMerchantIsRefused() throws Exception {
		freeReader(TestReader.Family.K200, "13900000000");
		TestReader.get().pair(TestReader.Family.K200);
		scan(show(ScanningActivity.class, new Intent()), serial(TestReader.Family.K200));
		awaitDialog(app.getString(R.string.mydevice_tip_device_unavailable));
		assertEquals("", AccountManager.getInstance().bInfo.getPOSSN());
	}

	/** The firmware image the app ships is loaded into the reader. */
	@Test
	public void firmwareUpdateLoadsTheImageIntoTheReader() throws Exception {
		bindReader(TestReader.Family.K100);
		MposUpdateActivity update = show(MposUpdateActivity.class, new Intent().putExtra(MposUpdateActivity.UPDATE_TYPE,
				MposUpdateActivity.K100_BIN_UPDATE));
		assertEquals("升级文件准备完成", text(update, R.id.content_textview));
		click(update, R.id.update_btn);
		awaitDialog("升级成功，请等待POS机重新开机！");
		assertEquals("1", ConfigVersion.getInstance().getValue(serial(TestReader.Family.K100)));
		try (InputStream image = app.getAssets().open("K100/V600000160129106_encrypted.bin")) {
			byte[] bytes = new byte[4096];
			assertArrayEquals(Arrays.copyOf(bytes, image.read(bytes)), TestReader.get().lastFirmware());
		}
		// a type that the screen takes but ships no image for says so
		update = show(MposUpdateActivity.class, new Intent().putExtra(MposUpdateActivity.UPDATE_TYPE,
				MposUpdateActivity.K200Q_BIN_UPDATE));
		assertEquals("固件文件故障", text(update, R.id.content_textview));
	}

	/** The search screen draws its radar: three rings round the middle of the view. */
	@Test
	public void searchScreenDrawsItsRadar() throws Exception {
		View radar = show(SearchDeviceActivity.class, new Intent()).findViewById(R.id.search_device_view);
		Canvas canvas = new Canvas(Bitmap.createBitmap(radar.getWidth(), radar.getHeight(), Bitmap.Config.ARGB_8888));
		radar.draw(canvas);
		ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) Shadow.extract(canvas);
		assertEquals(3, drawn.getCirclePaintHistoryCount());
		assertEquals(radar.getWidth() / 2f, drawn.getDrawnCircle(0).centerX, 0.5f);
	}

	/**
	 * The host's part of the scan: the preview surface is created, and the camera's next frame
	 * shows the QR code of the text (its luminance, as a YUV preview frame holds it).
	 */
	private void scan(ScanningActivity scanning, String text) throws Exception {
		SurfaceView preview = (SurfaceView) scanning.findViewById(R.id.preview_view);
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(preview.getHolder());
		}
		Field field = CameraManager.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(CameraManager.get());
		assertNotNull(camera);
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 0x80);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				boolean dark = x < size.height && code.get(x, y);
				frame[y * size.width + x] = (byte) (dark ? 0x10 : 0xF0);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
	}
}
