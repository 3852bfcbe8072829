/*
 * Shows the payment ways in a list and starts the chosen one. The choice lives in the static field
 * PayWayAdapter.choosed, which this screen writes and the adapter shares. The intent extras give
 * the caller type and the preselected way. On confirm, a caller marked as order creation just gets
 * RESULT_OK back; any other caller is sent to the payment screen for the chosen way.
 */
package com.renvora.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.pay.adapter.PayWayAdapter;
import com.renvora.pay.alipay.AlipayActivity;
import com.renvora.pay.bean.PayWay;

/**
 * 选择支付方式
 *
 */
public class SelectPayWayActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = SelectPayWayActivity.class.getSimpleName();
	/**
	 * Caller markers read from the KEY_FROM extra; when the extra is absent, FROM_NORMAL applies.
	 */
	public static final int FROM_CREATE_ORDER = 1;
	public static final int FROM_NORMAL = 2;
	public static final String KEY_FROM = "from";
	public static final String KEY_CHOOSED = "choosed";
	//界面控件
	private ListView lv_payway;
	private Button btn_ok;
	private String USERMP = AccountManager.getInstance().getUserName();
	private int from = FROM_NORMAL;
	/**
	 * Fallback selection, used when the intent carries no KEY_CHOOSED extra.
	 */
	private int defaultChoosed = PayWay.getDefaultType();
	private PayWayAdapter adapter;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_select_payway);
        
        initTitle();
        findViews();
        setViews();
        
        Intent intent = getIntent();
        if (intent != null) {
        	from = intent.getIntExtra(KEY_FROM, FROM_NORMAL);
        	// Writes the static shared with the adapter, so the preselection shows in the list and
        	// later choices carry into onClick.
        	PayWayAdapter.choosed = intent.getIntExtra(KEY_CHOOSED, defaultChoosed);
        }
    }  
	
    private void findViews() {
    	lv_payway = (ListView) findViewById(R.id.lv_payway);
    	btn_ok = (Button) findViewById(R.id.btn_ok);
    }
    
    private void setViews() {
    	btn_ok.setOnClickListener(this);
    	adapter = new PayWayAdapter(this);
    	lv_payway.setAdapter(adapter);
    	lv_payway.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			PayWay p = adapter.getItem(position);
    			// Redraws only when a different way is tapped; tapping the current one does
    			// nothing.
    			if (PayWayAdapter.choosed != p.getType()) {
    				PayWayAdapter.choosed = p.getType();
    				adapter.notifyDataSetChanged();
    			}
    		}
    	});
    }
    
    private void initTitle() {
    	TextView title = (TextView) findViewById(R.id.title);
    	title.setText("选择支付方式");
    	ImageView titleLeft = (ImageView) findViewById(R.id.back_btn);
    	titleLeft.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.btn_ok:// 确定
			// An order-creation caller gets no way type in the result; the choice stays in
			// PayWayAdapter.choosed.
			if (from == FROM_CREATE_ORDER) {
				setResult(RESULT_OK);
				finish();
			} else {// 进行支付
				// Type 1 opens the card flow and type 2 opens Alipay; any other value leaves this
				// screen open with nothing started.
				switch (PayWayAdapter.choosed) {
				case 1:
					startYeebaopay();
					break;
				case 2:
					startAlipay();
					break;
				default:
					break;
				}
			}
			break;
		}
	}
	
	private void startYeebaopay() {
		Intent intent = new Intent(this, ChooseCardListActivity1.class);
		startActivity(intent);
		// Finishing here means Back from the card screen skips this chooser.
		finish();
		
	}

	public void startAlipay() {
    	Intent alipayIntent = new Intent(SelectPayWayActivity.this,
				AlipayActivity.class);
		startActivity(alipayIntent);
		finish();
	}
}
