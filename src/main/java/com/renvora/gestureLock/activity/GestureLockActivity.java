/*
 * Menu screen for the gesture lock with three buttons. Two of them open the set-pattern and
 * check-pattern screens. The third deletes the stored pattern for the logged-in account through
 * LockPatternUtils. onCreate routes every button's clicks to onClick, which picks the action from
 * the view id.
 */
package com.renvora.gestureLock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.renvora.base.BaseActivity;
import com.renvora.gestureLock.utils.LockPatternUtils;
import com.renvora.mpos.R;

/**
 * 手势密码主界面<br>
 */
public class GestureLockActivity extends BaseActivity implements View.OnClickListener {

	Button btn_init, btn_check, btn_reset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesturelock_main);
		btn_init  = (Button)findViewById(R.id.btn_init);
		btn_check = (Button)findViewById(R.id.btn_check);
		btn_reset = (Button)findViewById(R.id.btn_reset);

		btn_init.setOnClickListener(this);
		btn_check.setOnClickListener(this);
		btn_reset.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_init :
				Intent intent0 = new Intent(GestureLockActivity.this, SetGestureLockActivity.class);
				startActivity(intent0);
				break;

			case R.id.btn_check :
				Intent intent1 = new Intent(GestureLockActivity.this, CheckGestureLockActivity.class);
				startActivity(intent1);
				break;

			case R.id.btn_reset :
				// Only the pattern stored under the current user name is removed. The allow-tip
				// flag for that account is left unchanged.
				LockPatternUtils.removeGestureLock(this);
				Toast.makeText(this, "已删除设置的手势密码", Toast.LENGTH_SHORT).show();
				break;
		}
	}

}
