/*
 * Runs a two-step pattern enrolment. The user draws a pattern of at least four cells and then
 * draws it again. Only when both drawings match is it saved for the current account through
 * LockPatternUtils, after which the screen finishes. firstPattern carries the first drawing from
 * one onPatternDetected call to the next. setSuccess tells finish() whether to report RESULT_OK to
 * the caller.
 */
package com.renvora.gestureLock.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.renvora.base.BaseActivity;
import com.renvora.gestureLock.utils.LockPatternUtils;
import com.renvora.gestureLock.view.LockPatternView;
import com.renvora.mpos.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SetGestureLockActivity extends BaseActivity implements LockPatternView.OnPatternListener {

	private static final String TAG = SetGestureLockActivity.class.getSimpleName();
	LockPatternView lock_pattern;
	TextView tv_top_tip, tv_bottom_tip;
	/**
	 * Stays null until the first valid drawing. It is filled with a new list, so the kept first
	 * drawing is a separate list object from the one the view passes to later callbacks.
	 */
	List<LockPatternView.Cell> firstPattern;
	private boolean setSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesturelock_set);
		tv_top_tip = 	(TextView)findViewById(R.id.tv_top_tip);
		tv_bottom_tip  =(TextView)findViewById(R.id.tv_bottom_tip);
		lock_pattern    = (LockPatternView)findViewById(R.id.lock_pattern);
		tv_top_tip.setText("设置解锁图案");
		lock_pattern.clearPattern();
		lock_pattern.enableInput();
		lock_pattern.setOnPatternListener(this);
	}

	@Override
	public void onPatternStart() {
		Log.d(TAG, "onPatternStart...");
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		Log.d(TAG, "onPatternDetected...");
		// Short patterns are rejected in both steps. firstPattern is not touched here, so a
		// rejected confirmation still keeps the first drawing.
		if(pattern.size() < 4) {
			Toast.makeText(SetGestureLockActivity.this, "至少连接4个点，请重试", Toast.LENGTH_SHORT).show();
			lock_pattern.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		}
		else if(firstPattern == null) {
			firstPattern = new ArrayList<LockPatternView.Cell>(pattern);
			Log.d(TAG, "firstPattern recorded");
			tv_top_tip.setText("再次绘制解锁图案");
			lock_pattern.clearPattern();
			lock_pattern.enableInput();
		}
		else {
			Log.d(TAG, "confirming pattern");
			// List.equals compares the two lists element by element in order. The same cells drawn
			// in a different order therefore count as a mismatch.
			if(firstPattern.equals(pattern)) {
				LockPatternUtils.writeGestureLock(firstPattern, this);
				Toast.makeText(this, "手势密码设置成功", Toast.LENGTH_SHORT).show();
				lock_pattern.disableInput();
				setSuccess = true;
				// Once a pattern is saved, the prompt to set a gesture is turned off for this
				// account.
				LockPatternUtils.setAllowTip(this, false);
				finish();
			}
			else {
				// firstPattern is kept on a mismatch, so the next attempt is checked against the
				// same first drawing. Input stays disabled for 1000 ms so the wrong pattern stays
				// visible before it is cleared.
				tv_top_tip.setText("与上一次绘制不一致");
				YoYo.with(Techniques.Shake).duration(1000).playOn(tv_top_tip);
				lock_pattern.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				lock_pattern.disableInput();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						lock_pattern.clearPattern();
						lock_pattern.enableInput();
					}
				}, 1000);
			}
		}
	}

	@Override
	public void onPatternCleared() {
		Log.d(TAG, "onPatternCleared...");
	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		Log.d(TAG, "onPatternCellAdded...");
	}

	@Override
	public void finish() {
		// RESULT_OK is set only after a confirmed save. Any other exit sets no result, so the
		// caller receives Android's default RESULT_CANCELED.
		if(setSuccess) {
			setResult(RESULT_OK);
		}
		super.finish();
	}
}
