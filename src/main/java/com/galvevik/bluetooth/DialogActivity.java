/*
 * Shows a small two-button prompt with the message passed in the MSG_TAG extra. The confirm button
 * opens the system Bluetooth settings so the user can pair the device; the other button just
 * closes the prompt.
 */
package com.galvevik.bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class DialogActivity extends Activity implements OnClickListener {
	private TextView titleTv;
	private TextView messageTv;
	private Button negativeButton;
	private Button positiveButton;
	private String msg = "";
	private static final String TAG = "DialogActivity";
	public static final String MSG_TAG = "message";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dialog);

		Intent intent = this.getIntent();
		if (intent != null) {
			// The message comes only from the intent. BluetoothManageService starts this activity
			// with FLAG_ACTIVITY_NEW_TASK and fills this extra.
			msg = intent.getStringExtra(MSG_TAG);
		}

		positiveButton = (Button) this.findViewById(R.id.positiveButton);
		negativeButton = (Button) this.findViewById(R.id.negativeButton);
		messageTv = (TextView) this.findViewById(R.id.message);
		messageTv.setText(msg);
		titleTv = (TextView) this.findViewById(R.id.title);
		titleTv.setText("温馨提示");
		titleTv.setVisibility(View.VISIBLE);
		positiveButton.setOnClickListener(this);
		negativeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The prompt closes only after the settings screen has started. If no activity handles the
		// settings intent, the exception is logged and the prompt stays open.
		if (v.getId() == R.id.positiveButton) {
			try {
				Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				this.finish();
			} catch (Exception e) {
				Log.e(TAG, TAG + "-->" + e.toString());
			}
		} else if (v.getId() == R.id.negativeButton) {
			this.finish();
		}
	}

}
