/*
 * Texts the slip of the order passed as ORDERID to a phone number. The send button first checks
 * the typed number: it must be non-empty and then pass Util.isPhone. Only then does sendRecpy post
 * SEND_POS_SLIP with the user name, the mobile number and the order id. On success the server's
 * MESSAGE is shown and both RecepyActivity and this activity are removed by name. On error only
 * the server's message is shown, so the user can correct the number and send again.
 */
package com.renvora.businessdeal.recepy;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.OverScrollView;

import org.json.JSONException;
import org.json.JSONObject;

public class SendRecepyActivity extends BaseActivity implements OnClickListener {

	private OverScrollView ad_srcollView;
	private final String IMAGE_TITLE = "data:image/jpg;base64,";
	private Button enter_btn;
	private EditText phone_et;
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_send_recepy_layout);
		// getExtras() is assumed non-null; unlike RecepyActivity, an empty id is not checked here
		// and is sent as it is.
		orderId=getIntent().getExtras().getString("ORDERID");
		initView();
		init();
	}
	
    private void initView() {
    	((TextView) findViewById(R.id.title)).setText("发送签购单");
		enter_btn = (Button) findViewById(R.id.send_msg);
		phone_et=(EditText) findViewById(R.id.phone_ed);
		ad_srcollView = (OverScrollView) findViewById(R.id.ad_srcollView);
	}
    
    private void init() {
    	enter_btn.setOnClickListener(this);
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_msg:
			// The empty check comes before the format check; each failure shows its own string
			// resource and sends nothing.
			if(TextUtils.isEmpty(phone_et.getText().toString())){
				toastLong(getResources().getString(R.string.information_phonenumber_not_be_null));
			}else if (!Util.isPhone(phone_et.getText().toString())) {
				toastLong(getResources().getString(R.string.informatoin_is_not_right));
			}else{
				sendRecpy();
			}
			break;
		default:
			break;
		}
	}
	
	private void sendRecpy() {
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", AccountManager.getInstance().getUserName());
			json.put("MOBILE", phone_et.getText().toString());
			json.put("ORDERID", orderId);
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		// The inherited asyClient gets a timeout of 30, while the Volley task itself is given
		// 30*1000 milliseconds.
		asyClient.setTimeout(30);
		JSONObject entity = WebJsonHelper.webJson(CommandBean.SEND_POS_SLIP, json);
		VolleyHelper.getInstance().addSSLTask(30*1000,entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				toastShort(ErrorMsg);
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
				dismissProgress();
				String msg=body.optString("MESSAGE");
				toastShort(msg);
				// Both screens are closed by class name, which returns the user to whatever came
				// before the slip view.
				RemoveActivity("RecepyActivity");
				RemoveActivity("SendRecepyActivity");
			}
		});		
	}
	
}
