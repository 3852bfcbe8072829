/*
 * Drives a card-reader firmware or core upgrade. onCreate reads UPDATE_TYPE from the launching
 * intent and sets the title. readyData then copies the matching bundled asset to
 * Constants.local_file and enables the button only when the copy succeeds. onResume binds the
 * device and card interfaces, and the button passes the copied path to the device interface.
 * Progress callbacks are posted to mHandler, which updates the text, the progress bar and
 * updateStatus, then shows a result dialog. While updateStatus is 0, back navigation is blocked
 * with a warning; a GATT disconnect broadcast resets it and closes the screen.
 */
package com.renvora.businessdeal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.user.AccountManager;
import com.dorvovan.oaf.apiv2.APIProxy;
import com.dorvovan.oaf.apiv2.RequestCardInterface;
import com.dorvovan.oaf.apiv2.RequestDeviceInterface;
import com.dorvovan.oaf.device.UpdateProgress;
import com.renvora.mpos.R;
import com.renvora.view.CustomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MposUpdateActivity extends BaseBusinessActivity implements
		View.OnClickListener {

	private RequestDeviceInterface requestDeviceInfo;
	private RequestCardInterface requestCard;
	private TextView contentTv;
	private Button updateBtn;
	private ProgressBar pb;

	// 升级类型
	public static final String UPDATE_TYPE = "UPDATE_TYPE";
	// 升级固件
	public static final String K200P_BIN_UPDATE = "K200P_BIN_UPDATE";
	public static final String K200Q_BIN_UPDATE = "K200Q_BIN_UPDATE";
	public static final String K200Q_ZIP_UPDATE = "K200Q_ZIP_UPDATE";
	// 升级内核
	public static final String K200P_CORE_UPDATE = "K200P_CORE_UPDATE";
	public static final String K200Q_CORE_UPDATE = "K200Q_CORE_UPDATE";
	// K100固件型升级
	public static final String K100_BIN_UPDATE = "K100P_BIN_UPDATE";

	private CustomDialog dialog;

	private Intent intent;

	/**
	 * Stays "" until replaced from the intent. getStringExtra can give null, which the
	 * TextUtils.isEmpty check below treats the same as "".
	 */
	private String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the display awake through the asset copy and the device upgrade; onDestroy clears
		// the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		this.setContentView(R.layout.business_mposupdate_layout);

		// Registered before any finish() call below, so the unregisterReceiver in onDestroy always
		// has a matching registration.
		IntentFilter intentFliter = new IntentFilter();
		intentFliter.addAction("com.dorvovan.com.mpos.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFliter.addAction("com.dorvovan.com.mpos.bluetooth.le.ACTION_GATT_DISCONNECTED");
		registerReceiver(receiver, intentFliter);

		intent = this.getIntent();

		if (intent != null) {
			type = intent.getStringExtra(UPDATE_TYPE);
		}

		if (TextUtils.isEmpty(type)) {
			toastLong("参数错误");
			this.finish();
		} else {
			if (K200P_BIN_UPDATE.equals(type) || K200Q_BIN_UPDATE.equals(type)
					|| K200Q_ZIP_UPDATE.equals(type)) {
				((TextView) findViewById(R.id.title)).setText("固件升级");
			} else if (K200P_CORE_UPDATE.equals(type)
					|| K200Q_CORE_UPDATE.equals(type)) {
				((TextView) findViewById(R.id.title)).setText("内核升级");
			} else if (K100_BIN_UPDATE.equals(type)) {
				((TextView) findViewById(R.id.title)).setText("K100固件升级");
			} else {
				toastLong("未知的升级参数!");
				this.finish();
				// Returns early so the view lookups and readyData are skipped for unrecognised
				// types.
				return;
			}

			updateBtn = (Button) this.findViewById(R.id.update_btn);
			contentTv = (TextView) this.findViewById(R.id.content_textview);
			updateBtn.setOnClickListener(this);

			pb = (ProgressBar) this.findViewById(R.id.update_progressBar);
			pb.setVisibility(View.INVISIBLE);

			readyData();
		}
	}

	/** 准备bin文件 */
	private void readyData() {
		try {
			this.RemoveActivity("ReadCardActivity");
			// The button stays disabled while the file is prepared and is re-enabled only after a
			// successful copy.
			updateBtn.setEnabled(false);
			contentTv.setText("升级文件准备中");
			if (K200P_BIN_UPDATE.equals(type)) {
				copyBigDataToSD(Constants.local_file + "K21App.bin",
						MposUpdateActivity.this, "200P/K21App.bin");
			} else if (K200P_CORE_UPDATE.equals(type)) {
				copyBigDataToSD(Constants.local_file + "core.bin",
						MposUpdateActivity.this, "200P/core.bin");
			} else if (K200Q_ZIP_UPDATE.equals(type)) {
				copyBigDataToSD(Constants.local_file + "K200q.bin",
						MposUpdateActivity.this, "200Q/K200q.bin");
			} else if (K100_BIN_UPDATE.equals(type)) {
				copyBigDataToSD(Constants.local_file
						+ "V600000160129106_encrypted.bin",
						MposUpdateActivity.this, "K100/V600000160129106_encrypted.bin");
			} else {
				// Types accepted by onCreate but with no asset branch (K200Q_BIN_UPDATE) land
				// here, so the catch shows the file-error text and leaves the button disabled.
				throw new IOException("no update file for " + type);
			}
			contentTv.setText("升级文件准备完成");
		} catch (IOException e) {
			Log.e("copyBigDataToSD", e.toString());
			contentTv.setText("固件文件故障");
			updateBtn.setEnabled(false);
			updateStatus = -1;
			return;
		}
		updateBtn.setEnabled(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		unregisterReceiver(receiver);
		unregMpos();
	}

	/**
	 * Runs on every resume, so the interfaces are rebound to this activity each time it returns to
	 * the foreground; a reset is requested only when the POS serial number contains "K200".
	 */
	private void initMpos() {
		requestDeviceInfo = APIProxy.getDevice(this);
		requestCard = APIProxy.getCard(this);
		if (AccountManager.getInstance().bInfo.getPOSSN().contains("K200")) {
			requestCard.requestReset();
		}
	}

	/**
	 * Passing null releases the binding; exceptions are swallowed so onDestroy always completes.
	 */
	private void unregMpos() {
		try {
			requestDeviceInfo = APIProxy.getDevice(null);
			requestCard = APIProxy.getCard(null);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initMpos();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_btn:
			// Besides blocking a second tap, the disabled button is the gate onReceiveProcess
			// checks, so progress messages are handled only from here on.
			updateBtn.setEnabled(false);
			if (K200P_BIN_UPDATE.equals(type)) {
				requestDeviceInfo.onUpdatePosAppAndFirmware(Constants.local_file
						+ "K21App.bin");
			} else if (K200P_CORE_UPDATE.equals(type)) {
				requestDeviceInfo.onUpdateCore(Constants.local_file
						+ "core.bin", 1);
			} else if (K200Q_ZIP_UPDATE.equals(type)) {
				requestDeviceInfo.onUpdatePosAppAndFirmware(Constants.local_file
						+ "K200q.bin");
			} else if (K100_BIN_UPDATE.equals(type)) {
				requestDeviceInfo.onUpdateCore(Constants.local_file
					+ "V600000160129106_encrypted.bin", 2);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 0 while the handler is showing partial progress, -1 otherwise; onBack and onKeyDown read it
	 * to decide whether leaving is allowed.
	 */
	private int updateStatus = -1;
	private static final String msg_s = "升级成功，请等待POS机重新开机！";
	private static final String msg_f = "升级失败，请重新将POS机开机！";

	/** 接收Mpos固件升级回调 */
	@Override
	public void onReceiveUpdatePosAppAndFirmware(int status) {

	}

	/** 接收升级进度回调 */
	@Override
	public void onReceiveProcess(UpdateProgress updateProgress) {
		// Progress is dropped while the button is enabled, that is, before the user starts an
		// upgrade or after a failure has re-enabled it.
		if (updateBtn.isEnabled()) {
			return;
		}
		// Posting to mHandler moves the UI updates onto the thread that created the handler, here
		// the one that built this activity.
		mHandler.obtainMessage(0, updateProgress).sendToTarget();
	}

	/**
	 * A null progress or a nonzero state counts as failure: the bar is hidden, the button
	 * re-enabled, status set to -1 and the failure dialog shown. State 0 with progress 100 counts
	 * as success: the serial is recorded with "1", the card is reset and the success dialog is
	 * shown, with the button left disabled. For example, state 0 with progress 42 shows "正在升级...42
	 * %" and sets the status to 0.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			UpdateProgress updateProgress = null;
			try {
				// A failed cast leaves updateProgress null, which falls into the failure branch.
				updateProgress = (UpdateProgress) msg.obj;
			} catch (Exception e) {

			}
			if (updateProgress == null) {
				contentTv.setText("升级失败");
				pb.setVisibility(View.INVISIBLE);
				updateBtn.setEnabled(true);
				updateStatus = -1;
				closeDialog(msg_f);
			} else if (updateProgress.getState() == 0) {
				if (updateProgress.getProgress() == 100) {
					ConfigVersion.getInstance().putKeyValue(
							AccountManager.getInstance().bInfo.getPOSSN(), "1");
					contentTv.setText("升级成功");
					pb.setVisibility(View.INVISIBLE);
					closeDialog(msg_s);
					requestCard.requestReset();
					updateStatus = -1;
				} else {
				// A progress value above 100 keeps the previous text but still marks the upgrade
				// as running.
				if (updateProgress.getProgress() <= 100) {
					contentTv.setText("正在升级..." + updateProgress.getProgress()
							+ " %");
				}
				updateStatus = 0;
				if (pb.getVisibility() != View.VISIBLE) {
					pb.setVisibility(View.VISIBLE);
				}
				}
			} else {
				requestCard.requestReset();
				pb.setVisibility(View.INVISIBLE);
				contentTv.setText("升级失败");
				updateBtn.setEnabled(true);
				updateStatus = -1;
				closeDialog(msg_f);
			}

		};
	};

	/**
	 * Any existing file is deleted first, so the output holds only the asset's bytes; its folder is
	 * made when missing. IOExceptions propagate to readyData.
	 */
	public static void copyBigDataToSD(String strOutFileName, Context context,
			String assets_name) throws IOException {

		// Copies in 2048-byte chunks until read returns 0 or -1. For example, a 5000-byte asset is
		// written as 2048, 2048 and 904 bytes.
		File file = new File(strOutFileName);
		if (file.exists()) {
			file.delete();
		}
		file.getParentFile().mkdirs();
		file.createNewFile();

		OutputStream myOutput = new FileOutputStream(strOutFileName);
		InputStream myInput = context.getAssets().open(assets_name);
		byte[] buffer = new byte[2048];
		int length = myInput.read(buffer);
		while (length > 0) {
			myOutput.write(buffer, 0, length);
			length = myInput.read(buffer);
		}
		myOutput.flush();
		myInput.close();
		myOutput.close();
	}

	/**
	 * The connected action is ignored. A disconnect sets the status to -1 so back is no longer
	 * blocked, then removes this activity.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			final String action = intent.getAction();
			if ("com.dorvovan.com.mpos.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
			} else if ("com.dorvovan.com.mpos.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				updateStatus = -1;
				toastLong("设备连接断开");
				MposUpdateActivity.this.RemoveActivity("MposUpdateActivity");
			}

		}
	};

	@Override
	public void onBack(View view) {
		// While an upgrade is running, the screen stays open and a warning is shown instead.
		if (updateStatus == 0) {
			exitDialog();
		} else {
			super.onBack(view);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the back key during a running upgrade is consumed; returning true stops the default
		// back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && updateStatus == 0) {
			exitDialog();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * The OK button only dismisses the warning, so the activity keeps running.
	 */
	private void exitDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("升级正在进行中请勿退出！");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Cancels any earlier result dialog so at most one is shown. Outside touches are disabled, so
	 * the user must press OK, which also removes this activity. Any exception while building or
	 * showing the dialog is swallowed.
	 */
	private void closeDialog(String msg) {
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
		try {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle("温馨提示");
			builder.setMessage(msg);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							MposUpdateActivity.this.RemoveActivity("MposUpdateActivity");
						}
					});
			dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} catch (Exception e) {
		}
	}

}
