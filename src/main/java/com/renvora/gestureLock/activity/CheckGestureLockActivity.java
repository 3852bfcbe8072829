package com.renvora.gestureLock.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.gestureLock.utils.LockPatternUtils;
import com.renvora.gestureLock.view.LockPatternView;
import com.renvora.mpos.R;

import java.util.List;

/**
 * Asks for the account's gesture. The extra "from" tells what a correct pattern leads to: 3 (app
 * start) logs in with the stored password, 2 (back from the background, or a push) returns to the
 * screen underneath, none (a settings screen asking for a result) returns RESULT_OK. Started with
 * 2 or 3 it cannot be left with the back key.
 */
public class CheckGestureLockActivity extends BaseActivity implements LockPatternView.OnPatternListener {

	private LockPatternView lock_pattern;
	private TextView tv_top_tip;
	private int from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesturelock_set);
		from = getIntent().getIntExtra("from", 0);
		tv_top_tip = (TextView) findViewById(R.id.tv_top_tip);
		lock_pattern = (LockPatternView) findViewById(R.id.lock_pattern);
		tv_top_tip.setText("请绘制解锁图案");
		lock_pattern.setOnPatternListener(this);
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		if (pattern.equals(LockPatternUtils.readGestureLock(this))) {
			lock_pattern.disableInput();
			if (from == 3) {
				BaseApp.loginFromBackground(this, false, true);
			} else {
				setResult(RESULT_OK);
				finish();
			}
			return;
		}
		tv_top_tip.setText("手势密码错误，请重试");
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && from != 0) {
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPatternStart() {
	}

	@Override
	public void onPatternCleared() {
	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
	}
}
