/*
 * Collects a delivery address from a form and sends it to the server with the ADDR_ADD command.
 * The user picks province, city and an optional district in SelectRegionActivity, and
 * onActivityResult stores them. Tapping the add button, or pressing Done in the detail field, runs
 * checkData, which validates the fields and builds the Address; only then does addAddress post the
 * same values. When the server returns the new ADDR_ID, the completed Address goes back to the
 * launching screen under "addr" and this screen closes.
 */
package com.renvora.address.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.bean.RegionBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.address.bean.Address;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity1 extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Read once when the activity object is created, then sent as USERMP in the request.
	 */
	private String USERMP = AccountManager.getInstance().getUserName();
	private static final String TAG = AddAddressActivity1.class.getSimpleName();
	public static final int REQUESTCODE_PIC_ADDRESS = 1;
	private EditText et_receive_people, et_detail_addr, et_receive_phoneno;
	private Button btn_add_addr;
	private RelativeLayout rl_select_region;
	private TextView tv_address_name, tv_tip_receivepeople, tv_tip_detailaddr,
			tv_addr_tip, tv_tip_phoneno;
	/**
	 * Set only by onActivityResult; district stays null when the picked region has no district
	 * level.
	 */
	private RegionBean province, city, district;
	private Address address;
	/**
	 * Trimmed form values captured by checkData and reused by addAddress, so the request carries
	 * exactly the validated input.
	 */
	private String detailAddr, receive_name, receive_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViews looks up widgets, and findViews must run before
		// setViews attaches listeners to them.
		setContentView(R.layout.address_add1);
		initTitle();
		findViews();
		setViews();
	}

	private void findViews() {
		et_detail_addr = (EditText) findViewById(R.id.et_detail_addr);
		et_receive_people = (EditText) findViewById(R.id.et_receive_people);
		et_receive_phoneno = (EditText) findViewById(R.id.et_receive_phoneno);
		btn_add_addr = (Button) findViewById(R.id.btn_add_addr);
		rl_select_region = (RelativeLayout) findViewById(R.id.rl_select_region);
		tv_address_name = (TextView) findViewById(R.id.tv_address_name);
		tv_tip_receivepeople = (TextView) findViewById(R.id.tv_tip_receivepeople);
		tv_tip_detailaddr = (TextView) findViewById(R.id.tv_tip_detailaddr);
		tv_addr_tip = (TextView) findViewById(R.id.tv_addr_tip);
		tv_tip_phoneno = (TextView) findViewById(R.id.tv_tip_phoneno);

	}

	private void setViews() {
		btn_add_addr.setOnClickListener(this);
		rl_select_region.setOnClickListener(this);
		et_detail_addr.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Done on the detail-address keyboard submits the form like the add button;
				// returning false leaves the action unconsumed, so default IME handling still
				// runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					btn_add_addr.performClick();
				}

				return false;
			}
		});

	}

	private void initTitle() {
		TextView text = (TextView) findViewById(R.id.title);
		text.setText("添加收货地址");
		ImageView titleLeft = (ImageView) findViewById(R.id.back_btn);
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_add_addr:// 添加地址
			// checkData assigns address as a side effect, so the null check passes only after at
			// least one successful validation.
			if (checkData() && address != null) {
				// 调用添加地址接口，添加成功后，跳回地址列表界面
				addAddress();
			}
			break;
		case R.id.rl_select_region:// 选择省市区

			Intent intent = new Intent(this, SelectRegionActivity.class);
			startActivityForResult(intent, REQUESTCODE_PIC_ADDRESS);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUESTCODE_PIC_ADDRESS:// 省市区选择完成，显示所选地区
			if (resultCode == RESULT_OK) {
				// Province and city are read unconditionally, so the picker must return both.
				// District is optional and is reset to null when absent, so an earlier pick cannot
				// leak into the new selection.
				Bundle bundle = data.getExtras();
				// Names are joined without separators, e.g. province "A", city "B", district "C"
				// are shown as "ABC".
				String addr_name = "";
				province = (RegionBean) bundle.get("province");
				addr_name += province.getREGION_NAME();
				city = (RegionBean) bundle.get("city");
				addr_name += city.getREGION_NAME();
				if (bundle.containsKey("district")) {
					district = (RegionBean) bundle.get("district");
					addr_name += district.getREGION_NAME();
				} else {
					district = null;
				}
				tv_address_name.setText(addr_name);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Checks run in order: name, phone present, phone format via Util.isPhone, region picked,
	 * detail address. The first failure shows a toast, shakes its tip view and returns false. The
	 * region check reads the displayed text, which is filled only after a successful pick, so city
	 * and province are non-null by the success branch.
	 */
	private boolean checkData() {
		boolean result = false;
		detailAddr = et_detail_addr.getText().toString().trim();
		receive_name = et_receive_people.getText().toString().trim();
		receive_phone = et_receive_phoneno.getText().toString().trim();
		if (TextUtils.isEmpty(receive_name)) {
			toastShort("请填写收货人名称");
			YoYo.with(Techniques.Shake).duration(1000).playOn(tv_tip_receivepeople);
		} else if (TextUtils.isEmpty(receive_phone)) {
			toastShort("请填写收货人电话");
			YoYo.with(Techniques.Shake).duration(1000).playOn(tv_tip_phoneno);
		} else if (!Util.isPhone(receive_phone)) {
			toastShort("手机号格式不对");
			YoYo.with(Techniques.Shake).duration(1000).playOn(et_receive_phoneno);
		} else if (TextUtils.isEmpty(tv_address_name.getText().toString())) {
			toastShort("请选择所在地区");
			YoYo.with(Techniques.Shake).duration(1000).playOn(tv_addr_tip);
		}else if (TextUtils.isEmpty(detailAddr)) {
			toastShort(getResources().getString(
                    R.string.deviceorder_toast_no_addr));
			YoYo.with(Techniques.Shake).duration(1000).playOn(tv_tip_detailaddr);
		}  else {
			// A fresh Address is built on each successful check; DISTRICT is left unset when no
			// district was chosen.
			address = new Address();
			address.setACCEPT_PERSON(receive_name);
			address.setADDRESS_DETAIL(detailAddr);
			address.setCITY(city.getREGION_ID());
			if(district!=null){
				address.setDISTRICT(district.getREGION_ID());
			}
			address.setPHONE(receive_phone);
			address.setPROVINCE(province.getREGION_ID());
			result = true;
		}
		return result;
	}

	private void addAddress() {
		// The keys mirror the Address fields set in checkData; DISTRICT is omitted entirely when
		// district is null.
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", USERMP);
			json.put("ADDRESS_DETAIL", detailAddr);
			json.put("PROVINCE", province.getREGION_ID());
			json.put("CITY", city.getREGION_ID());
			if(district!=null){
				 json.put("DISTRICT", district.getREGION_ID());
			}
			json.put("ACCEPT_PERSON", receive_name);
			json.put("PHONE", receive_phone);

		} catch (JSONException e) {

			e.printStackTrace();
		}

		// Wraps the payload together with the ADDR_ADD command id for the server.
		JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.ADDR_ADD,
				json);

		// Both callbacks dismiss the progress indicator, so it closes on either outcome.
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {

				dismissProgress();
				try {
					LogUtil.d(TAG, "返回参数：");
					LogUtil.debugJson(TAG, body);

					// If ADDR_ID is missing, getInt throws; the exception is only logged, and the
					// screen stays open without returning a result.
					onAddSuccess(body.getInt("ADDR_ID"));

				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {

				dismissProgress();
				LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);
				CustomDialog dialog = new CustomDialog.Builder(
						AddAddressActivity1.this)
						.setTitle("提示")
						.setMessage(ErrorMsg)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
				dialog.show();

			}
		});
	}

	/**
	 * Stores the server-assigned id on the same Address, returns it under "addr" with RESULT_OK
	 * via the intent that started this screen, then closes.
	 */
	private void onAddSuccess(int addr_id) {
		address.setADDRESS_ID(addr_id);
		Intent intent = getIntent();
		intent.putExtra("addr", address);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Returns true only for a non-null region whose REGION_ID equals one of the four fixed ids;
	 * null or any other id gives false.
	 */
	private boolean isMunicipality(RegionBean region) {
		boolean result = false;
		if (region != null) {
			String id = region.getREGION_ID();
			if ("310000".equals(id) || "500000".equals(id)
					|| "110000".equals(id) || "120000".equals(id)) {
				result = true;
			}
		}
		return result;
	}
}
