/*
 * Message hub screen with two rows, notices and offers; each row shows a red icon while
 * PreferenceUtils reports unread items of that kind. The icons are refreshed on every resume. They
 * are also refreshed whenever a notification-received broadcast arrives while the receiver is
 * registered, which is from onCreate to onDestroy. Opening either list clears its flag, so that
 * icon turns plain when this screen resumes.
 */
package com.renvora.mymsg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.utils.PreferenceUtils;

public class MyMsgActivity extends BaseActivity implements View.OnClickListener {
    /**
     * TAG
     */
    private String TAG = MyMsgActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_msg_main);
        initViews();
        // The receiver registered here is released in onDestroy.
        registerListener();
    }

    ImageView im_notice, im_sale;

    private void initViews() {
        initTitle();
        findViewById(R.id.rl_my_msg_notice).setOnClickListener(this);
        findViewById(R.id.rl_my_msg_sale).setOnClickListener(this);
        im_notice = (ImageView) findViewById(R.id.im_notice);
        im_sale = (ImageView) findViewById(R.id.im_sale);
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.my_msg);
        ImageView titleLeft = (ImageView) findViewById(R.id.back_btn);
        titleLeft.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume shows the flags cleared by the row taps once the user comes
        // back.
        updateView();
    }

    private void updateView() {
        PreferenceUtils.isHasMsg(MyMsgActivity.this);
        boolean isNotice = PreferenceUtils.isHasNoti(MyMsgActivity.this);
        boolean isSale = PreferenceUtils.isHasSale(MyMsgActivity.this);
        // A set flag selects the red variant of each icon.
        im_notice.setImageResource(isNotice ? R.drawable.my_msg_notice_red : R.drawable.my_msg_notice);
        im_sale.setImageResource(isSale ? R.drawable.my_msg_sale_red : R.drawable.my_msg_sale);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 我的通知列表
            case R.id.rl_my_msg_notice:
                Intent personalIntent = new Intent(this, NoticeListActivity.class);
                startActivity(personalIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                // The notice flag is cleared right after the list is started; the icon changes
                // when this screen resumes.
                PreferenceUtils.setHasNoti(MyMsgActivity.this, false);
                break;
            // 我的优惠
            case R.id.rl_my_msg_sale:
                Intent saleIntent = new Intent(this, SaleListActivity.class);
                startActivity(saleIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                // The offer flag is cleared the same way.
                PreferenceUtils.setHasSale(MyMsgActivity.this, false);
                break;
            default:
                break;
        }
    }

    /**
     * 注册广播接收信息
     */
    private void registerListener() {
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with this action reach mReceiver; onReceive checks the action again
        // before refreshing.
        filter.addAction("com.renvora.ACTION.ACTION_NOTIFI_RECEIVED");
        registerReceiver(mReceiver, filter);
    }

    /**
     * 反注册广播
     */
    private void unRegisterListener() {
        // mReceiver is assigned when the activity is created and is never cleared in this class,
        // so the unregister call always runs.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }

    }

    /**
     * 监听消息
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("com.renvora.ACTION.ACTION_NOTIFI_RECEIVED".equals(action)) {
                    // Redraws the icons while the screen is open, without waiting for the next
                    // resume.
                    updateView();
                }

            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterListener();
    }

}
