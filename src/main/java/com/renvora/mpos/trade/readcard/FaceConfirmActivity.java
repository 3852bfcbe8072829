/*
 * Shows the face-authentication screen and, when its start button is tapped, ends with RESULT_OK
 * so the caller can go on; initData and initView do nothing.
 */
package com.renvora.mpos.trade.readcard;

import butterknife.OnClick;

import com.renvora.mpos.R;
import com.renvora.mpos.base.BaseTitleActivity;

public class FaceConfirmActivity extends BaseTitleActivity {
    @OnClick(R.id.btn_start_auth)
    public void confirm() {
        setResult(RESULT_OK);
        finish();
    }

    public void initData() {
    }

    public int getResourceId() {
        return R.layout.activity_face_confirm;
    }

    public void initView() {

    }

    @Override
    public int getTitleStr() {
        return R.string.face_auth;
    }

}
