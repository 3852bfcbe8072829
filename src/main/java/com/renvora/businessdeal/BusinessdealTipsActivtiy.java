/*
 * Screen that only loads the card-swipe instructions layout and sets its title text.
 */
package com.renvora.businessdeal;

import android.os.Bundle;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

public class BusinessdealTipsActivtiy extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.businessdeal_tips_layout);
        TextView tView = (TextView)findViewById(R.id.title);
        tView.setText("刷卡说明");
    }
    
}
