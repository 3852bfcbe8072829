/*
 * Shows whether a gesture lock is stored and lets the user turn it on, turn it off or change it by
 * launching the check and set screens for a result. Turning it off requires passing the check
 * screen, after which the stored gesture is removed. Changing it requires passing the check and
 * then opens the set screen. onResume reloads the hasSet flag, the switch image and the modify row
 * from LockPatternUtils, so each return from those screens redraws the current state.
 */
package com.renvora.information.password;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.gestureLock.activity.CheckGestureLockActivity;
import com.renvora.gestureLock.activity.SetGestureLockActivity;
import com.renvora.gestureLock.utils.LockPatternUtils;
import com.renvora.mpos.R;

/**
 * Description :开启或更新手势
 */

public class GesturePasswordctivity extends BaseActivity implements View.OnClickListener{
    private TextView gesture_tv_modify;
    private ImageView gesture_iv_switch; //开启关闭手势密码
    private RelativeLayout update_gesture_password;
    /**
     * Mirrors LockPatternUtils.hasSetGesture as of the last refresh; the switch click branches on
     * it.
     */
    private boolean hasSet;//是否设置过手势
    protected static final String TAG = GesturePasswordctivity.class.getSimpleName();
    /**
     * These request codes tell onActivityResult which flow has returned.
     */
    private static final int REQUESTCODE_UPDATE_GESTURELOCK = 3;
    private static final int REQUESTCODE_SET_GESTURELOCK = 2;
    private static final int REQUESTCODE_CHECK_GESTURELOCK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_gesture_password_activity);
        findView();
        init();
        mStackList.add(this);
    }

    private void findView() {
        gesture_iv_switch = (ImageView) findViewById(R.id.gesture_iv_switch);
        gesture_tv_modify = (TextView) findViewById(R.id.gesture_tv_modify);
        update_gesture_password= (RelativeLayout) findViewById(R.id.update_gesture_password);
    }

    private void init() {
        ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.information_open_gesture_pwd));
        gesture_iv_switch.setOnClickListener(this);
        // The modify row is clickable only when a gesture exists; without one its listener is
        // removed and its text is greyed.
        if (LockPatternUtils.hasSetGesture(this)) {
            hasSet = true;
            gesture_iv_switch.setImageResource(R.drawable.gesturelock_on);
            update_gesture_password.setOnClickListener(this);
        } else {
            hasSet = false;
            gesture_iv_switch.setImageResource(R.drawable.gesturelock_off);
            gesture_tv_modify.setTextColor(getResources().getColor(R.color.mydevice_gray));
            update_gesture_password.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gesture_iv_switch:
                // With a gesture stored, the switch turns the lock off after a check; without one
                // it opens the set screen.
                if (hasSet) {
                    Intent intent = new Intent(this, CheckGestureLockActivity.class);
                    startActivityForResult(intent, REQUESTCODE_CHECK_GESTURELOCK);
                }else{
                    Intent setIntent = new Intent(this, SetGestureLockActivity.class);
                    startActivityForResult(setIntent, REQUESTCODE_SET_GESTURELOCK);
                }
            break;
            case R.id.update_gesture_password:
                Intent intent = new Intent(this, CheckGestureLockActivity.class);
                startActivityForResult(intent, REQUESTCODE_UPDATE_GESTURELOCK);
            break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUESTCODE_CHECK_GESTURELOCK:
                // Only a passed check removes the lock, and a cancelled check leaves it in place;
                // onResume then redraws the switch.
                if (resultCode == RESULT_OK) {
                    LockPatternUtils.removeGestureLock(this);
                }
                break;
            case REQUESTCODE_SET_GESTURELOCK:
                // Nothing to do here, because onResume re-reads the stored gesture when this
                // screen comes back.
                break;
            case REQUESTCODE_UPDATE_GESTURELOCK:
                if (resultCode == RESULT_OK) {
                    // A passed check leads straight to the set screen, whose result is then
                    // handled as a plain set.
                    Intent setIntent = new Intent(this, SetGestureLockActivity.class);
                    startActivityForResult(setIntent, REQUESTCODE_SET_GESTURELOCK);
                }
                break;
        }
    }



    // 显示已经设置过手势密码
    private void showHasGesture() {
        hasSet = true;
        gesture_iv_switch.setImageResource(R.drawable.gesturelock_on);
        gesture_tv_modify.setTextColor(getResources().getColor(R.color.black));
        update_gesture_password.setOnClickListener(this);
    }

    // 显示没有设置过手势密码
    private void showNoGesture() {
        hasSet = false;
        gesture_iv_switch.setImageResource(R.drawable.gesturelock_off);
        gesture_tv_modify.setTextColor(getResources().getColor(R.color.mydevice_gray));
        update_gesture_password.setOnClickListener(null);
    }

    /**
     * Called from onResume so that changes made in the check or set screens show up at once.
     */
    private void checkGesture() {
        if (LockPatternUtils.hasSetGesture(this)) {
            showHasGesture();
        } else {
            showNoGesture();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkGesture();
    }

    

}
