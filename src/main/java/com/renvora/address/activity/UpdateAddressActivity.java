/*
 * Lets the user edit or delete a saved delivery address that arrives as the "addr" intent extra.
 * onCreate inflates the layout, then posts the title setup and form filling to run after the
 * current message. Filling the form also wires the save button and the linked province, city and
 * district spinners, whose listeners store the current choices in shared fields. On save,
 * checkData reads and validates the input, checkIfChanged compares it with the original, and
 * updateAddress sends it. The title-bar action asks for confirmation and sends a delete request,
 * and either success returns RESULT_OK with the address id and finishes.
 */
package com.renvora.address.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.bean.RegionBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.address.adapter.RegionSpinnerAdapter;
import com.renvora.address.bean.Address;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAddressActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = UpdateAddressActivity.class.getSimpleName();
	/**
	 * Read once when the activity is constructed and sent as USERMP in both the save and the
	 * delete request.
	 */
	private String USERMP = AccountManager.getInstance().getUserName();
	private Address address;
	//地址信息变量
	private EditText et_detail_addr,et_receive_people,et_receive_phoneno;
	private Button btn_update_addr;
	private Spinner spinner_province,spinner_city,spinner_district;
	/**
	 * Assigned only in onClick, from checkIfChanged.
	 */
	private boolean hasChanged = false;
	//用户添加或更新过后的地址信息
	private String detailAddr;//详细地址
	/**
	 * province, city and district are set by the spinner listeners; picking a province clears city
	 * and district, and picking a city clears district, so a lower level from an earlier parent is
	 * never kept.
	 */
	private RegionBean province;//省
	private RegionBean city;// 城市
	private RegionBean district;// 地区
	private String receive_name;// 收货人
	private String receive_phone;// 收货人电话号码
	/* 下拉框内容（由省市区构成的集合） */
	private ArrayList<RegionBean> province_data;
	private ArrayList<RegionBean> city_data;
	private ArrayList<RegionBean> district_data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_update_addr);
		findViews();
		// Deferring through a Handler lets onCreate return before the title and form are filled.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				initTitle();
				setViews();	
			}
		});
	}

	/**
	 * 查找控件
	 */
	private void findViews(){
		et_detail_addr = (EditText) findViewById(R.id.et_detail_addr);
		et_receive_people = (EditText) findViewById(R.id.et_receive_people);
		et_receive_phoneno = (EditText) findViewById(R.id.et_receive_phoneno);
		btn_update_addr = (Button) findViewById(R.id.btn_update_addr);
		spinner_province = (Spinner) findViewById(R.id.spinner_province);
		spinner_city = (Spinner) findViewById(R.id.spinner_city);
		spinner_district = (Spinner) findViewById(R.id.spinner_district);
	}
	
	private void setViews(){
		// Without the extra the fields stay empty, the save button gets no listener and the
		// spinners are never filled.
		address = (Address)getIntent().getSerializableExtra("addr");
		if(address != null){
			et_detail_addr.setText(address.getADDRESS_DETAIL());
			et_receive_people.setText(address.getACCEPT_PERSON());
			et_receive_phoneno.setText(address.getPHONE());
			btn_update_addr.setOnClickListener(this);		
			initSpinner();
		}
	}
	/**
	 * 标题栏
	 */
	private void initTitle(){
		((TextView)findViewById(R.id.title)).setText("修改收货地址");
		ImageView titleLeft = (ImageView) findViewById(R.id.back_btn);
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView titleRight = (TextView) findViewById(R.id.title_tv_amount);
		// Routes title-bar clicks to onClick under the title_tv_amount case, which opens the
		// delete confirmation.
		titleRight.setOnClickListener(this);
		titleRight.setText("删除");
		titleRight.setTextColor(getResources().getColor(R.color.white));
		titleRight.setVisibility(View.VISIBLE);
	}


	/**
	 * 三级联动的下拉框初始化
	 */
	private void initSpinner() {
		spinner_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				city = null;
				district = null;
				// Guards against an empty list before indexing by position.
				if (province_data.size() > 0) {
					province = province_data.get(position);
					// Loads the chosen province's children from the asset database; setting the
					// new adapter makes the city spinner report a selection, which in turn loads
					// the districts.
					city_data = BaseApp.Assets_Manager.query("jlacc.db",
							"select * from T_REGION where REGION_SUPERIOR_ID = '"
									+ province.getREGION_ID() + "'");
					SpinnerAdapter city_adapter = new RegionSpinnerAdapter(
							city_data, UpdateAddressActivity.this);
					spinner_city.setAdapter(city_adapter);
					// For the region ids listed in isMunicipality the district spinner is hidden,
					// and checkData then accepts the address without a district.
					if (isMunicipality(province)) {
						spinner_district.setVisibility(View.GONE);
					} else {
						spinner_district.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spinner_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				district = null;			
				if (city_data.size() > 0) {
					city = city_data.get(position);
					district_data = BaseApp.Assets_Manager.query("jlacc.db",
							"select * from T_REGION where REGION_SUPERIOR_ID = '"
									+ city.getREGION_ID() + "'");
					SpinnerAdapter district_adapter = new RegionSpinnerAdapter(
							district_data,UpdateAddressActivity.this);
					spinner_district.setAdapter(district_adapter);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spinner_district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only this listener sets district; the other two only clear it.
				if (district_data.size() > 0) {
					district = district_data.get(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// 数据
		province_data = BaseApp.Assets_Manager.query("jlacc.db",
				"select * from T_REGION where REGION_RANK = '1 '");
		SpinnerAdapter province_adapter = new RegionSpinnerAdapter(
				province_data, this);
		spinner_province.setAdapter(province_adapter);
		// Preselects the stored province, and getPosition falls back to the first entry when the
		// id isn't found.
		spinner_province.setSelection(getPosition(province_data,address.getPROVINCE()), true);
		
		// The city selection waits 100 ms so the province listener can rebuild city_data first,
		// and the district selection waits a further 10 ms for district_data; getPosition reads
		// whichever list is current when each runnable runs.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				spinner_city.setSelection(getPosition(city_data,address.getCITY()), true);
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// An address stored without a district leaves the district spinner on
						// whatever entry the adapter selected.
						if(!TextUtils.isEmpty(address.getDISTRICT()))
							spinner_district.setSelection(getPosition(district_data,address.getDISTRICT()), true);
					}
				}, 10);
			}
		}, 100);
	}
	
	/**
	 * Linear search by region id that returns the first match. With ids [A, B, C], "B" gives 1,
	 * while "X" or an empty list gives 0.
	 */
	private int getPosition(ArrayList<RegionBean> data,String region_id){
		int size = data.size();
		for(int i=0;i<size;i++){
			if(data.get(i).getREGION_ID().equals(region_id))
				return i;
		}
		return 0;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_update_addr:
			// checkData has to run first because it copies the trimmed text into the fields that
			// checkIfChanged and updateAddress read.
			if(checkData()){
				hasChanged = checkIfChanged();
				if(hasChanged)
					updateAddress();
				else
					toastShort("没有任何修改");
			}
			break;
		case R.id.title_tv_amount:
			// Deletion only happens from the positive button; the negative button just cancels the
			// dialog.
			CustomDialog dialog = new CustomDialog.Builder(UpdateAddressActivity.this).setTitle("提示")
			.setMessage("确定要删除该地址吗？")
			.setPositiveButton("刪除",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							deleteAddr(address);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).create();
			dialog.show();
			break;
		}
		
	}

	/**
	 * 删除地址
	 */
	private void deleteAddr(Address addr){
		// The request carries only the user and the address id. A JSONException is printed and the
		// request is still sent.
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", USERMP);
			json.put("ADDR_ID", addr.getADDRESS_ID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject jsonObject = WebJsonHelper.webJson(
				CommandBean.ADDR_DEL, json);
		showProgress(this);
		// The progress indicator shown above is dismissed in both the success and the error
		// callback.
		VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {
			
			@Override
			public void onResponse_Body(int CommandID, String TokenID, JSONObject body)
					throws JSONException {
				dismissProgress();
				try {
					LogUtil.d(TAG, "返回参数：");
					LogUtil.debugJson(TAG, body);
					// Deleting finishes the same way as saving, returning the deleted address's id
					// to the caller.
					onUpdateSuccess();
				} catch (Exception err) {
					AppLogger.e(err.toString());
				}
			}

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);
				// Shows the server's error message, and the screen stays open so the user can
				// retry.
				CustomDialog dialog = new CustomDialog.Builder(UpdateAddressActivity.this).setTitle("提示")
						.setMessage(ErrorMsg).setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create();
						dialog.show();
			}
		});
	}
	/**
	 * 检测数据是否改变
	 */
	private boolean checkIfChanged(){
		// Compares field by field and returns at the first difference, in the order text fields,
		// then province, then city, then district.
		if(!detailAddr.equals(address.getADDRESS_DETAIL()))
			return true;
		if(!receive_name.equals(address.getACCEPT_PERSON()))
			return true;
		if(!receive_phone.equals(address.getPHONE()))
			return true;
		if(!province.getREGION_ID().equals(address.getPROVINCE()))
			return true;
		if(!city.getREGION_ID().equals(address.getCITY()))
			return true;
		
		// When the original has no district, any chosen district counts as a change. Otherwise a
		// missing or different district counts.
		if(TextUtils.isEmpty(address.getDISTRICT())){
			if(district != null)
				return true;
		}else{
			if(district == null || !district.getREGION_ID().equals(address.getDISTRICT()))
				return true;
		}
		return false;
	}
	/**
	 * 判断用户数据是否有效
	 */
	private boolean checkData() {
		// Values are trimmed, so input made only of spaces counts as empty.
		detailAddr = et_detail_addr.getText().toString().trim();
		receive_name = et_receive_people.getText().toString().trim();
		receive_phone = et_receive_phoneno.getText().toString().trim();
		if (TextUtils.isEmpty(detailAddr)) {
			toastShort(getResources().getString(
					R.string.deviceorder_toast_no_addr));
			return false;
		} else if (TextUtils.isEmpty(receive_name)) {
			toastShort("请填写收货人名称");
			return false;
		} else if (TextUtils.isEmpty(receive_phone)) {
			toastShort("请填写收货人电话");
			return false;
		}else if(!Util.isPhone(receive_phone)){
			toastShort("手机号格式不对");
			return false;
		}
		// A missing province or city rejects the save without a toast.
		if (province == null || city == null) {
			return false;
		} else {
			// For these regions the district is not required, so validation passes even when
			// district is null.
			if (isMunicipality(province)) {
				return true;
			} else {
				if (district == null) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 保存地址
	 */
	private void updateAddress() {
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", USERMP);
			json.put("ADDRESS_DETAIL", detailAddr);
			json.put("PROVINCE", province.getREGION_ID());
			json.put("CITY", city.getREGION_ID());
			// DISTRICT is left out of the request when no district is selected.
			if (district != null) {
				json.put("DISTRICT", district.getREGION_ID());
			}
			json.put("ACCEPT_PERSON", receive_name);
			json.put("PHONE", receive_phone);
			// ADDR_ID tells the server which existing address the ADDR_SAVE command updates.
			json.put("ADDR_ID",address.getADDRESS_ID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject jsonObject = WebJsonHelper.webJson(
						CommandBean.ADDR_SAVE, json);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {
			
			@Override
			public void onResponse_Body(int CommandID, String TokenID, JSONObject body)
					throws JSONException {
				dismissProgress();
				try {
					LogUtil.d(TAG, "返回参数：");
					LogUtil.debugJson(TAG, body);
					onUpdateSuccess();
				} catch (Exception err) {
					AppLogger.e(err.toString());
				}
			}

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);
				CustomDialog dialog = new CustomDialog.Builder(UpdateAddressActivity.this).setTitle("提示")
						.setMessage(ErrorMsg).setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create();
						dialog.show();
			}
		});
	}
	/**
	 * 删除成功或者保存成功后的操作
	 */
	private void onUpdateSuccess(){
		Intent intent = new Intent();
		// The caller receives the affected address id under "addrid".
		intent.putExtra("addrid", address.getADDRESS_ID());
		setResult(RESULT_OK,intent);
		finish();
	}
	
	/**
	 * 判断是否是直辖市
	 */
	private boolean isMunicipality(RegionBean region) {
		boolean result = false;
		if (region != null) {
			String id = region.getREGION_ID();
			// Compared against a fixed set of four region ids; any other id, or a null region,
			// gives false.
			if ("310000".equals(id) || "500000".equals(id)
					|| "110000".equals(id) || "120000".equals(id)) {
				result = true;
			}
		}
		return result;
	}

}
