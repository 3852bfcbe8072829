/*
 * Shows the friend detail screen: onCreate inflates the layout, then sets up the title bar before
 * the view lookup and view binding steps. The title bar gets a fixed heading and a right-hand text
 * button labelled for more options.
 */
package com.renvora.friends.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

/**
 * 好友详情
 *
 */
public class FriendDetailActivity extends BaseActivity {

    private static final String TAG = FriendDetailActivity.class.getSimpleName();
    private String USERMP = AccountManager.getInstance().getUserName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends_detail);
        initTitle();
        findViews();
        setViews();
    }

    private void findViews() {

    }

    private void setViews() {

    }

    private void initTitle() {
        ((TextView) findViewById(R.id.title)).setText("好友详情");
        TextView rightBT = (TextView) findViewById(R.id.title_tv_amount);
        // The right-hand title text view is reused as a button; a tap only shows a short toast
        // with the same label.
        rightBT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toastShort("更多");
            }
        });
        rightBT.setText("更多");
        rightBT.setTextColor(getResources().getColor(R.color.white));
        rightBT.setVisibility(View.VISIBLE);
    }
}
