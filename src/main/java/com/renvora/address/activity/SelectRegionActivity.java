/*
 * Lets the user pick a province, then a city, then optionally a district from a region table read
 * through BaseApp.Assets_Manager, and returns the chosen RegionBean objects to the caller. The
 * list starts with rank-1 rows; each tap stores the region in the field for its rank, adds its
 * name to tv_addr_name, and replaces the list with that region's children, found by
 * REGION_SUPERIOR_ID. Selection ends at rank 3, or at rank 2 when the city has no children, and
 * onSelectFinish then puts the choices in the result. Back returns RESULT_CANCELED.
 */
package com.renvora.address.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.mpos.bean.RegionBean;
import com.renvora.address.adapter.RegionListAdapter;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.mpos.R;

import java.util.ArrayList;

public class SelectRegionActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = SelectRegionActivity.class.getSimpleName();
	/**
	 * Result extra keys; the district extra is put only when a district was chosen.
	 */
	public static final String KEY_PROVICE = "province";
	public static final String KEY_CITY = "city";
	public static final String KEY_DISTRICT = "district";
	private TextView tv_addr_name;
	private ListView lv_address;
	private RegionListAdapter adapter;
	private ArrayList<RegionBean> data;
	private RegionBean province, city, district;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_select_region);
		findViews();
		setViews();
		initTitle();
	}

	private void findViews() {
		tv_addr_name = (TextView) findViewById(R.id.tv_addr_name);
		lv_address = (ListView) findViewById(R.id.lv_address);
	}

	private void setViews() {
		data = BaseApp.Assets_Manager.query("jlacc.db", "select * from T_REGION where REGION_RANK = '1 '");
		adapter = new RegionListAdapter(data, this);
		lv_address.setAdapter(adapter);
		lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RegionBean region = adapter.getItem(position);
				// Trimming is needed because rank values can carry padding, as the '1 ' in the
				// first query shows; a non-numeric rank throws NumberFormatException.
				int rank = Integer.valueOf(region.getREGION_RANK().trim());
				switch (rank) {
				case 1:// 省
					province = region;
					// setText restarts the label at the province; later ranks append with no
					// separator, so province "A" then city "B" reads "AB".
					tv_addr_name.setText(region.getREGION_NAME());
					data = BaseApp.Assets_Manager.query("jlacc.db",
							"select * from T_REGION where REGION_SUPERIOR_ID = '" + region.getREGION_ID() + "'");
					adapter.clearItem();
					adapter.addAll(data);
					adapter.notifyDataSetChanged();
					break;
				case 2:// 市
					city = region;
					tv_addr_name.append(region.getREGION_NAME());
					data = BaseApp.Assets_Manager.query("jlacc.db",
							"select * from T_REGION where REGION_SUPERIOR_ID = '" + region.getREGION_ID() + "'");
					// A city with no child rows ends selection with district left null.
					if (data != null && data.size() >= 1) {// 有区数据
						adapter.clearItem();
						adapter.addAll(data);
						adapter.notifyDataSetChanged();
					} else {
						onSelectFinish();
					}
					break;
				case 3:// 区
					district = region;
					tv_addr_name.append(region.getREGION_NAME());
					onSelectFinish();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * True only when the region id equals one of four fixed id strings; a null region gives false.
	 */
	private boolean isMunicipality(RegionBean region)// 是否是直辖市
	{
		boolean result = false;
		if (region != null) {
			String id = region.getREGION_ID();
			if ("310000".equals(id) || "500000".equals(id) || "110000".equals(id) || "120000".equals(id)) {
				result = true;
			}
		}
		return result;
	}

	private void onSelectFinish() {
		String addr_name = tv_addr_name.getText().toString();
		// With an empty label, no result is set here before the activity closes.
		if (!TextUtils.isEmpty(addr_name)) {
			// 根据一级、二级、三级地址联动，返回选择结果
			Intent intent = getIntent();
			intent.putExtra(KEY_PROVICE, province);
			intent.putExtra(KEY_CITY, city);
			if (district != null) {
				intent.putExtra(KEY_DISTRICT, district);
			}
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Unlike the address list, every back key event, repeats included, goes to onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void initTitle() {
		((TextView) findViewById(R.id.title)).setText("选择地址");
		ImageView titleLeft = (ImageView) findViewById(R.id.back_btn);
		titleLeft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
