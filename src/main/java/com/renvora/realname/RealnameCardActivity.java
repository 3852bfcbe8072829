/*
 * Shows the bank card chosen for real-name verification and leads on to the photo step. It takes
 * the card type and number from the launching intent and the bank name from shared account state,
 * then shows all three. The button opens the photo screen. Leaving by the on-screen back or the
 * hardware back key first blanks every cached document picture and the user name in the shared
 * picture singleton, so a later pass through the flow starts empty.
 */
package com.renvora.realname;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.PaperworkPicture;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

/**
 * 实名认证银行卡信息界面
 * 
 */
public class RealnameCardActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set once in onCreate before initViews reads it; no later code changes it.
     */
    private String cardType;    // 卡类型
    private String cardNo;      // 卡号
    private String bankName;    // 银行名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realname_card_activity);
        Intent intent = getIntent();
        cardType = intent.getStringExtra("CARDTYPE");
        cardNo = intent.getStringExtra("cardNO");
        // Unlike the other two values, the bank name comes from the shared account singleton, so
        // that account info must already be loaded when this screen opens.
        bankName = AccountManager.getInstance().bInfo.getBRANCHNAME();
        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.title)).setText("实名认证");
        TextView tv1 = (TextView) findViewById(R.id.realname_card_activity_tv1);
        TextView tv2 = (TextView) findViewById(R.id.realname_card_activity_tv2);
        TextView tv3 = (TextView) findViewById(R.id.realname_card_activity_tv3);
        Button btn1 = (Button) findViewById(R.id.realname_card_activity_btn1);
        btn1.setOnClickListener(this);
        
        // Each value is copied into its view only once, so later changes to the fields or the
        // account state do not show here.
        tv1.setText(bankName);
        tv2.setText(cardType);
		tv3.setText(cardNo);
    }

    @Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.realname_card_activity_btn1:
                // The cache is not cleared here, so pictures already captured stay available to
                // the photo screen.
                Intent intent = new Intent(this, RealnamePhoto.class);
                startActivity(intent);
				switchPage();
                break;
        }
    }

	@Override
	public void onBack(View v) {
	    // Clearing runs before super.onBack so the cache is already empty by the time the screen
	    // is left.
	    clearCache(); 
		super.onBack(v);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the back key resets the cache; every key, back included, is still passed to super
	    // unchanged.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
            clearCache(); 
        }
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 清除缓存
	 */
	private void clearCache(){
	    // Every image field, its audit counterpart and the user name are reset.
	    PaperworkPicture.getInstance().setID_FRONT("");
	    PaperworkPicture.getInstance().setID_BACK("");
	    PaperworkPicture.getInstance().setBANK_FRONT("");
	    PaperworkPicture.getInstance().setHAND_IDCARD("");
	    PaperworkPicture.getInstance().setID_FRONT_AUDIT("");
	    PaperworkPicture.getInstance().setID_BACK_AUDIT("");
	    PaperworkPicture.getInstance().setHAND_IDCARD_AUDIT("");
	    PaperworkPicture.getInstance().setBANK_FRONT_AUDIT("");
	    PaperworkPicture.getInstance().setUSER_NAME("");
	}
}
