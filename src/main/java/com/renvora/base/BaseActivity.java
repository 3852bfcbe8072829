/*
 * Base for the app's screens. On create it hides the title and action bar, sets pan mode for the
 * soft keyboard, adds the activity to the static mStackList and takes the shared HTTP client. On
 * destroy it removes the activity from that list again. mStackList keeps activities in the order
 * they were created, so its last entry is the newest activity still listed, and static helpers
 * finish entries by instance, by class simple name or all at once. Resume and stop report
 * visibility to AppForegroundStateManager. It also provides shared toasts, back navigation with
 * slide animations, a Bluetooth enable request and one replaceable progress dialog.
 */
package com.renvora.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.elrinex.mpos.AsyncHttpClientHelper;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.galvevik.bluetooth.BluetoothManageService;
import com.renvora.businessdeal.CustomProgressDialog;
import com.renvora.mpos.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BaseActivity extends Activity {

	protected AsyncHttpClientHelper asyClient;
	private WindowManager mWm = null;
	private View parent;
	private CustomProgressDialog progressDialog = null;


	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content view is set, so subclasses have to call
		// setContentView after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// getActionBar returns null when the window has no action bar, and then there is nothing
		// to hide.
		if (getActionBar() != null) {
			getActionBar().hide();
		}
		mStackList.add(this);
		asyClient = AsyncHttpClientHelper.getInstance(getApplicationContext());
		mWm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
	}

	@Override
	protected void onDestroy() {
		// super.onDestroy sits in finally so the framework callback still runs if cleanup throws.
		try {
			mStackList.remove(this);
			asyClient = null;
		} catch (Exception e) {
			AppLogger.e(e.toString());
		} finally {
			super.onDestroy();
		}

	}

	/**
	 * Static and shared by every subclass. It holds strong references to each listed activity
	 * until that activity is removed.
	 */
	public static LinkedList<Activity> mStackList = new LinkedList<Activity>();



	/**
	 * Removal here and again in onDestroy does no harm, because removing an absent element from a
	 * LinkedList does nothing.
	 */
	public static void RemoveActivity(Activity mActivity) {
		if (mActivity != null) {
			mActivity.finish();
			mStackList.remove(mActivity);
		}
	}

	/**
	 * Returns null when the list is empty.
	 */
	public static Activity GetTopActivity() {
		Activity mActivity = null;
		if (mStackList.size() > 0)
			mActivity = mStackList.get(mStackList.size() - 1);
		return mActivity;
	}

	/**
	 * With [A, B, C] this returns B; with fewer than two entries it returns null.
	 */
	public static Activity GetSecondLastActivity() {
		Activity mActivity = null;
		if (mStackList.size() > 0 && mStackList.size() >= 2) {
			mActivity = mStackList.get((mStackList.size() - 1) - 1);
		}
		return mActivity;
	}

	/**
	 * Matches on simple name only, so classes with the same name in different packages all match.
	 */
	public static boolean hasActivity(String str) {
		for (Activity activity : mStackList) {
			if (activity.getClass().getSimpleName().equals(str)) {
				return true;
			}
		}
		return false;
	}

	public ArrayList<Activity> getActivity(String str) {
		ArrayList<Activity> aList = new ArrayList<Activity>();
		for (Activity activity : mStackList) {
			if (activity.getClass().getSimpleName().equals(str)) {
				aList.add(activity);
			}
		}
		return aList;
	}
	/**
	 * Matches are collected first and finished in a second pass, because removing from mStackList
	 * while iterating it would throw ConcurrentModificationException.
	 */
	public void RemoveActivity(String str){
		if (!TextUtils.isEmpty(str)) {
			ArrayList<Activity> tempList = new ArrayList<Activity>();
			for (Activity activity : mStackList) {
				if (str.equals(activity.getClass().getSimpleName())) {
					tempList.add(activity);
				}
			}

			for (Activity activity : tempList) {
				activity.finish();
				mStackList.remove(activity);
			}
		}
	}

	/**
	 * Finishes a copy of every listed activity, then System.exit ends the process at once.
	 */
	public static void EXIT() {
		ArrayList<Activity> tempList = new ArrayList<Activity>();
		for (Activity activity : mStackList) {
			tempList.add(activity);
		}

		for (Activity activity : tempList) {
			activity.finish();
		}
		tempList.clear();
		System.exit(0);
	}

	/**
	 * Works on a copy for the same iteration reason. Each entry is finished and dropped through
	 * the static RemoveActivity, and the process keeps running.
	 */
	public static void RemoveAll() {

		ArrayList<Activity> tempList = new ArrayList<Activity>();
		for (Activity activity : mStackList) {
			tempList.add(activity);
		}

		for (Activity activity : tempList) {
			activity.finish();
			RemoveActivity(activity);
		}
		tempList.clear();
	}

	/**
	 * True only if a process named exactly like the package has IMPORTANCE_FOREGROUND. Other
	 * process names do not count, and a null process list gives false.
	 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		boolean isForeground = false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				isForeground = true;
				break;
			}
		}
		return isForeground;
	}


	// 吐司
	public void toastShort(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		// Shown at the bottom, raised 80 pixels from the edge.
		toast.setGravity(Gravity.BOTTOM, 0, 80);
		toast.show();
	}

	public void toastLong(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.BOTTOM, 0, 80);
		toast.show();
	}

	@Override
	public void setContentView(int layoutResID) {
		// Keeps the inflated root in parent and then hands it to the window.
		parent = getLayoutInflater().inflate(layoutResID, null);
		super.setContentView(parent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back finishes the activity with the slide animation and returns true, so the default
		// back handling does not run. Every other key goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_rigt_out,
					R.anim.push_right_in);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Takes a View so layouts can bind it through android:onClick.
	 */
	public void onBack(View v) {
		finish();
		overridePendingTransition(R.anim.push_rigt_out, R.anim.push_right_in);
	}

	/**
	 * Does nothing here; subclasses override it.
	 */
	public void onMore(View v) {
	}

	protected void showSoftKeyBoard() {
		// Runs 300 ms later. toggleSoftInput flips the keyboard, so it hides the keyboard if it is
		// already showing.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mInputMethodManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 300);
	}

	/**
	 * overridePendingTransition takes effect only right after startActivity or finish.
	 */
	public void switchPage() {
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This call and the one in onStop report visibility, so every subclass is counted in the
		// app's foreground state.
		AppForegroundStateManager.getInstance().onActivityVisible(this);
	}

	@Override
	protected void onStop() {
		AppForegroundStateManager.getInstance().onActivityNotVisible(this);
		super.onStop();
	}
	/**
	 * Request code that onActivityResult matches for the Bluetooth enable prompt.
	 */
	public static final int ENABLE_BLUETOOTH = 111;

	public void startBluetoothForResult() {
		Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		this.startActivityForResult(intent, ENABLE_BLUETOOTH);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On RESULT_OK, a false result from enableBuletooth shows the denial toast and otherwise
		// the service starts. Any other result code shows the same toast, and other request codes
		// do nothing here.
		switch (requestCode) {
			case ENABLE_BLUETOOTH:
				if (resultCode == RESULT_OK)
				{
					if (!BluetoothManageService.enableBuletooth()) {
						toastLong("蓝牙权限被拒绝，无法与POS机通讯");
					}else
						macthBluetoothManageService(getApplicationContext());
				} else
				{
					toastLong("蓝牙权限被拒绝，无法与POS机通讯");
				}
				break;
		}
	}


	/**
	 * Static so any context can start the service. It passes the POS serial from the current
	 * account's bInfo.
	 */
	public static void macthBluetoothManageService(Context context) {
		// 启动蓝牙连接服务
		BluetoothManageService.startBluetoothManageService(context,
				AccountManager.getInstance().bInfo.getPOSSN());
	}

	public void showProgress(Context context) {
		showProgress(null,context);
	}

	/**
	 * Cancels any earlier dialog before creating a new one, so only the newest stays referenced.
	 * The one-argument overload passes a null message. Exceptions are logged, not thrown.
	 */
	public void showProgress(String msg,Context context)
	{
		try
		{
			if(progressDialog!=null)
			{
				progressDialog.cancel();
			}
			progressDialog=CustomProgressDialog.createNetworkCustomProgressDialog(context,
					msg);
			progressDialog.show();
		}catch(Exception e)
		{
			Log.e("showProgress", e.toString());
		}
	}

	/**
	 * Dismissing keeps the reference, and the next showProgress cancels it again.
	 */
	public void dismissProgress()
	{
		try
		{
			if(progressDialog!=null)
			{
				progressDialog.dismiss();
			}
		}catch(Exception e)
		{
			Log.e("dismissProgress", e.toString());
		}
	}


}
