/*
 * Shows a guide layout whose only wired control, btn_sure, closes the screen and returns to the
 * previous one.
 */
package com.renvora.businessdeal.enterMoney;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

public class EnterMoneyGuideActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_money_guide_layout);
        initView();
    }
    
    private void initView() {
        // The cast requires btn_sure in enter_money_guide_layout to be an ImageView.
        ImageView btn_sure = (ImageView) findViewById(R.id.btn_sure);
    	
    	btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
}
