/*
 * Settings screen with one checkbox for push messages, kept in step with a stored preference
 * through PreferenceUtils. onResume loads the stored value into the box, and every change of the
 * box writes it back.
 */
package com.renvora.mymsg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.utils.PreferenceUtils;

public class MsgSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * TAG
     */
    private String TAG = MsgSettingActivity.class.getSimpleName();
    CheckBox cb_msg_push_on_off;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_msg_setting);
        initViews();
    }

    private void initViews() {
        initTitle();
        cb_msg_push_on_off = ((CheckBox) findViewById(R.id.cb_msg_push_on_off));
        cb_msg_push_on_off.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The value is loaded on every resume. Because the listener is already attached,
        // setChecked calls onCheckedChanged when the state differs, which writes the same value
        // back.
        boolean isSelct = PreferenceUtils.isSelect(this);
        cb_msg_push_on_off.setChecked(isSelct);

    }

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.msg_settting);
        ImageView titleLeft = (ImageView) findViewById(R.id.back_btn);
        titleLeft.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each toggle is stored at once; there is no separate save step.
        PreferenceUtils.setSelect(this, isChecked);
    }

}
