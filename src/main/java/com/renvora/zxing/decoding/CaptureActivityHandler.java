/*
 * Runs a decode loop between this main-thread handler and a worker thread. CameraManager delivers
 * one preview frame to the worker, which decodes it and posts the outcome back here. NOT_FOUND
 * requests the next frame. FOUND hands the result to the activity and requests nothing more, so
 * scanning pauses until R.id.restart_preview arrives. The constructor starts the preview and the
 * first request, so the camera should already be open; otherwise no frame is ever delivered.
 * quitSynchronously() ends the loop.
 */
package com.renvora.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.renvora.mpos.R;
import com.renvora.myDevice.activity.BaseScanningActivity;
import com.renvora.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan: asks the camera for frames, decodes each on a worker thread and hands the first
 * code found to the activity. R.id.restart_preview starts scanning again.
 */
public final class CaptureActivityHandler extends Handler {

	/**
	 * FRAME is handled by the worker thread; FOUND and NOT_FOUND are results posted back to this
	 * handler.
	 */
	private static final int FRAME = 1;
	private static final int FOUND = 2;
	private static final int NOT_FOUND = 3;

	private final BaseScanningActivity activity;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final HandlerThread decodeThread = new HandlerThread("decode");
	private final Handler decodeHandler;
	/**
	 * Written by quitSynchronously() and read in handleMessage(). Once it is false, results that
	 * arrive late are dropped.
	 */
	private boolean running = true;

	public CaptureActivityHandler(BaseScanningActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		// Binding to the main looper makes handleMessage() and the activity callbacks run on the
		// UI thread, whichever thread constructs this handler.
		super(Looper.getMainLooper());
		this.activity = activity;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// A null or empty format list leaves POSSIBLE_FORMATS unset, so the reader tries all the
		// formats it supports.
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		decodeThread.start();
		// The thread is started first because its looper only exists after start().
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				decode((byte[]) msg.obj, msg.arg1, msg.arg2);
			}
		};
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	private void decode(byte[] data, int width, int height) {
		try {
			// Uses the whole frame uncropped as luminance data, which is the leading Y plane of
			// the preview bytes.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			// Posting through this handler moves the result from the worker thread to the main
			// thread.
			obtainMessage(FOUND, result).sendToTarget();
		} catch (ReaderException e) {
			obtainMessage(NOT_FOUND).sendToTarget();
		} finally {
			// Clears the reader state that decodeWithState keeps, so the next frame starts fresh
			// whether or not this one decoded.
			reader.reset();
		}
	}

	@Override
	public void handleMessage(Message message) {
		if (!running) {
			return;
		}
		if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == FOUND) {
			// No new frame is requested here, so decoding stops after the first code found.
			activity.handleDecode((Result) message.obj, null);
		} else if (message.what == NOT_FOUND) {
			CameraManager.get().requestPreviewFrame(decodeHandler, FRAME);
		}
	}

	private void restartPreviewAndDecode() {
		CameraManager.get().requestPreviewFrame(decodeHandler, FRAME);
		activity.drawViewfinder();
	}

	public void quitSynchronously() {
		running = false;
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			// Waits at most 500 ms for a decode in progress to finish. The following removal then
			// discards any result it posted.
			decodeThread.join(500);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeCallbacksAndMessages(null);
	}
}
