/*
 * Lets the user edit or delete a saved delivery address that arrives in the "addr" intent extra.
 * onCreate binds the views, sets up the title bar with a delete action, and fills the form,
 * turning the stored province, city and district IDs into names through the asset region database.
 * Tapping the region row starts SelectRegionActivity with request code 1, and onActivityResult
 * replaces the shared region fields. Saving runs checkData first, because it caches the trimmed
 * inputs that checkIfChanged and updateAddress read. Save and delete both post a JSON command
 * through VolleyHelper and, on success, return the address ID to the caller and finish.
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

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.bean.RegionBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.address.bean.Address;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAddressActivity1 extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Read once when the activity is constructed and sent with every request as the account key.
	 */
	private String USERMP = AccountManager.getInstance().getUserName();
	private Address address;
	private EditText et_detail_addr, et_receive_people, et_receive_phoneno;
	private Button btn_update_addr;
	/**
	 * Currently chosen regions, first taken from the stored address and later replaced by picker
	 * results; district may be null when the address has no district.
	 */
	private RegionBean province,city,district;
	private RelativeLayout rl_select_region;
	private TextView tv_address_name;//所在地区
	private boolean hasChanged = false;
	/**
	 * Trimmed form values cached by checkData; they stay null until the first validation, so
	 * checkIfChanged and updateAddress must only run after it.
	 */
	private String detailAddr, receive_name, receive_phone;
	private static final String TAG = UpdateAddressActivity1.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_update);
		// findViews must run before initTitle and setViews, since both use the bound views.
		findViews();
		initTitle();
		setViews();
	}

	private void findViews() {
		et_detail_addr = (EditText) findViewById(R.id.et_detail_addr);
		et_receive_people = (EditText) findViewById(R.id.et_receive_people);
		et_receive_phoneno = (EditText) findViewById(R.id.et_receive_phoneno);
		btn_update_addr = (Button) findViewById(R.id.btn_update_addr);
		rl_select_region = (RelativeLayout) findViewById(R.id.rl_select_region);
		tv_address_name = (TextView) findViewById(R.id.tv_address_name);
	}

	private void setViews() {
		address = (Address) getIntent().getSerializableExtra("addr");
		// Without an address extra, the update and region listeners are never attached, so only
		// the title buttons respond.
		if(address!=null){
			
			et_detail_addr.setText(address.getADDRESS_DETAIL());
			et_receive_people.setText(address.getACCEPT_PERSON());
			et_receive_phoneno.setText(address.getPHONE());
			
			btn_update_addr.setOnClickListener(this);
			rl_select_region.setOnClickListener(this);
			//动态拼出来地址
			province = BaseApp.Assets_Manager.queryByID("jlacc.db",
					address.getPROVINCE());
			city = BaseApp.Assets_Manager.queryByID("jlacc.db",
					address.getCITY());
			// The district lookup runs only for a non-empty stored ID; otherwise district stays
			// null and the label holds just province and city.
			if (!TextUtils.isEmpty(address.getDISTRICT())) {// 有可能没有区/县
				district = BaseApp.Assets_Manager.queryByID(
						"jlacc.db", address.getDISTRICT());
			}
			// The label is plain concatenation: province "A", city "B" and district "C" give
			// "ABC".
			String addr_name = "";
			addr_name += province.getREGION_NAME();
			if(city!=null){
				addr_name += city.getREGION_NAME();
			}
			if(district!=null){
				addr_name += district.getREGION_NAME();
			}
			tv_address_name.setText(addr_name);
			//完成
			et_detail_addr.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Pressing Done in the detail field runs the same validation path as tapping
					// the button; returning false leaves the editor's default handling in place.
					if(actionId ==EditorInfo.IME_ACTION_DONE){
						btn_update_addr.performClick();
					}
					return false;
				}
			});
		}
	}

	private void initTitle() {
		TextView title_center = (TextView) findViewById(R.id.title);
		title_center.setText("修改收货地址");

		ImageView titleLeft = (ImageView) findViewById(R.id.back_btn);
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		//右按钮
		TextView titleRight = (TextView) findViewById(R.id.title_tv_amount);
		// The right title text acts as the delete action and is routed by onClick through the id
		// title_tv_amount.
		titleRight.setOnClickListener(this);
		titleRight.setText("删除");
		titleRight.setTextColor(getResources().getColor(R.color.white));
		titleRight.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_select_region:
				Intent intent = new Intent(this, SelectRegionActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.btn_update_addr:
				// A request is sent only when validation passes and something differs from the
				// original; an unchanged form just shows a toast.
				if(checkData()){//校验
					hasChanged = checkIfChanged();
					if(hasChanged){//有改变
						updateAddress();
					}else{
						toastShort("没有任何修改");
					}
				}
				break;		
			case R.id.title_tv_amount:
				// Delete asks for confirmation first; only the positive button calls deleteAddr
				// with the address loaded in setViews.
				CustomDialog dialog = new CustomDialog.Builder(this)
						.setTitle("提示").setMessage("确定要删除该地址吗？")
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										dialog.cancel();
									}
								})
						.setPositiveButton("刪除", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,	int which) {
										dialog.dismiss();
										deleteAddr(address);
									}// 删除
								}).create();
				dialog.show();
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				// A cancelled picker leaves the current regions and label untouched. Province and
				// city are always read, while the district key is optional and its absence clears
				// district so an earlier choice is not kept.
				if (resultCode == RESULT_OK) {//接受 所在地区返回数据
					Bundle bundle1 = data.getExtras();
					String addr_name = "";
					province = (RegionBean) bundle1.get("province");
					addr_name += province.getREGION_NAME();
					city = (RegionBean) bundle1.get("city");
					addr_name += city.getREGION_NAME();
					if (bundle1.containsKey("district")) {
						district = (RegionBean) bundle1.get("district");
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
	 * 删除收货地址
	 *@param addr 要删除的地址
	 */
	private void deleteAddr(Address addr) {
		// The delete request carries only the account and the address ID; a JSONException from put
		// is printed and the request is still sent.
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", USERMP);
			json.put("ADDR_ID", addr.getADDRESS_ID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.ADDR_DEL, json);
		showProgress(UpdateAddressActivity1.this);
		// The callback dismisses the progress shown just before, and success ends the activity
		// through onUpdateSuccess, as a save does.
		VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {

			@Override
			public void onResponse_Body(int CommandID, String TokenID,JSONObject body) throws JSONException {
				dismissProgress();
				try {
					LogUtil.d(TAG, "返回参数：");
					LogUtil.debugJson(TAG, body);
					//删除成功
					onUpdateSuccess();
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);
				CustomDialog dialog = new CustomDialog.Builder(UpdateAddressActivity1.this)
						.setTitle("提示")
						.setMessage(ErrorMsg)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,	int which) {
										dialog.dismiss();
									}
								}).create();
				// The error dialog is shown only while the activity is not finishing, since the
				// response may arrive after the user has left.
				if (!isFinishing()) {
					dialog.show();
				}
			}
		});
	}

	/**
	 * 地址是否发生了改变
	 *@return BOOL
	 */
	private boolean checkIfChanged() {
		// Compares each cached input and region ID with the original address in turn and stops at
		// the first difference. For district: if the original had none, it counts as changed only
		// when a district is now selected; if it had one, it counts as changed when there is now
		// none or a different ID. Example: original district empty and picker returned no
		// district, so district is null and the result is unchanged.
		boolean hasChangded = false;
		if (!detailAddr.equals(address.getADDRESS_DETAIL())) {
			hasChangded = true;
		} else if (!receive_name.equals(address.getACCEPT_PERSON())){
			hasChangded = true;
		} else if (!receive_phone.equals(address.getPHONE())) {
			hasChangded = true;
		} else if (!province.getREGION_ID().equals(address.getPROVINCE())) {
			hasChangded = true;
		} else if (!city.getREGION_ID().equals(address.getCITY())) {
			hasChangded = true;
		} else if (TextUtils.isEmpty(address.getDISTRICT())) {//原来没有区/县
			if(district!= null){
				hasChangded = true;
			}
		}else if(district == null) {//原来有区/县
			hasChangded = true;
		}else if(!district.getREGION_ID().equals(address.getDISTRICT())){//跟原来的不同
			hasChangded = true;
		}
		return hasChangded;
	}
	
	/**
	 * 检查输入是否合法
	 * @return  BOOL
	 */
	private boolean checkData(){//输入数据有效性的判断
		// Checks run in order: name, phone present, phone format through Util.isPhone, region
		// label non-empty, detail address. The first failure shows a toast and returns false. The
		// fields are stored before the checks, so they hold the latest text even when validation
		// fails.
		boolean checkPass = false;
		detailAddr = et_detail_addr.getText().toString().trim();
		receive_name = et_receive_people.getText().toString().trim();
		receive_phone = et_receive_phoneno.getText().toString().trim();
		if(TextUtils.isEmpty(receive_name)){
			toastShort("请填写收货人名称");
		}else if(TextUtils.isEmpty(receive_phone)){
			toastShort("请填写收货人电话");
		}else if(!Util.isPhone(receive_phone)){
			toastShort("手机号格式不对");
		}else if(TextUtils.isEmpty(tv_address_name.getText().toString())){
				toastShort("请选择所在地区");
		}else if(TextUtils.isEmpty(detailAddr)){
			toastShort(this.getResources().getString(R.string.deviceorder_toast_no_addr));
		}else{//检验全部通过
			checkPass = true;
		}
		return checkPass;
	}
	
	/**
	 * 保存修改后的收货地址
	 */
	private void updateAddress() {
		// Sends the full address together with ADDR_ID so the existing record is updated; DISTRICT
		// is left out when no district is selected.
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", USERMP);
			json.put("ADDRESS_DETAIL", detailAddr);
			json.put("PROVINCE", province.getREGION_ID());
			json.put("CITY", city.getREGION_ID());
			if (district != null) {
				json.put("DISTRICT", district.getREGION_ID());
			}
			json.put("ACCEPT_PERSON", receive_name);
			json.put("PHONE", receive_phone);
			json.put("ADDR_ID", address.getADDRESS_ID());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.ADDR_SAVE,json);
		showProgress(UpdateAddressActivity1.this);
		VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {

			@Override
			public void onResponse_Body(int CommandID, String TokenID,JSONObject body) throws JSONException {
				dismissProgress();
				try {
					LogUtil.d(TAG, "返回参数：");
					LogUtil.debugJson(TAG, body);
					//保存成功
					onUpdateSuccess();
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);
				CustomDialog dialog = new CustomDialog.Builder(UpdateAddressActivity1.this)
						.setTitle("提示")
						.setMessage(ErrorMsg)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,	int which) {
										dialog.dismiss();
									}
								}).create();
				dialog.show();
			}
		});
	}
	
	private void onUpdateSuccess(){
		Intent intent = new Intent();
		// The address ID goes back under "addrid" with RESULT_OK so the caller can refresh; the
		// same path serves both save and delete.
		intent.putExtra("addrid", address.getADDRESS_ID());
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * 地区是否属于直辖市
	 * @param region 地区
	 * @return  BOOL
	 */
	private boolean isMunicipality(RegionBean region) {
		// Returns true only when the region ID equals one of the four fixed codes; a null region
		// or any other ID gives false.
		boolean isMunicipality = false;
		if (region != null) {
			String id = region.getREGION_ID();
			if ("310000".equals(id) || "500000".equals(id)
					|| "110000".equals(id) || "120000".equals(id)) {
				isMunicipality = true;
			}
		}
		return isMunicipality;
	}

}
