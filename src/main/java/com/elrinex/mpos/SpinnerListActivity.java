/*
 * Lets the user pick a region through three chained spinners, each filled from the T_REGION table
 * of the jlacc.db asset database, and hands the chosen REGION_ID back to the caller with
 * RESULT_OK. The first spinner holds rows matching a fixed REGION_RANK. Choosing an item in the
 * first or second spinner queries the rows whose REGION_SUPERIOR_ID equals its REGION_ID and sets
 * them as the next spinner's adapter. The fields rb_1 to rb_3 hold the current pick at each level
 * and are cleared downward whenever a higher level changes, so onClick returns the deepest region
 * chosen.
 */
package com.elrinex.mpos;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.elrinex.mpos.bean.RegionBean;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.mpos.R;

import java.util.ArrayList;

// 联动框
public class SpinnerListActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private Spinner spinner1, spinner2, spinner3;
	private Button bt;
	/**
	 * Rows shown by each spinner; a list is replaced, not appended to, whenever its parent
	 * selection changes.
	 */
	private ArrayList<RegionBean> spinner1_data, spinner2_data, spinner3_data;
	/**
	 * Current pick per level; a null deeper pick means that level has no choice yet.
	 */
	private RegionBean rb_1, rb_2, rb_3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spinner_list);
		spinner1 = (Spinner) findViewById(R.id.spinner1);
		spinner2 = (Spinner) findViewById(R.id.spinner2);
		spinner3 = (Spinner) findViewById(R.id.spinner3);
		bt = (Button) findViewById(R.id.ok);
		bt.setOnClickListener(this);
		mContext = getApplicationContext();
		// Listeners are registered before init_spinner sets the first adapter, so the selection
		// reported for the first level-one row starts the cascade that fills levels two and three.
		set_spinner();
		init_spinner();
		((TextView) findViewById(R.id.title)).setText("选择地区");
	}

	private void set_spinner() {
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A new level-one pick invalidates both lower picks; they are set again only when
				// the lower spinners report a selection from their new adapters.
				rb_3 = null;
				rb_2 = null;
				// The size guard keeps get(position) from running on an empty result list.
				if (spinner1_data.size() > 0) {
					rb_1 = spinner1_data.get(position);
					spinner2_data = BaseApp.Assets_Manager.query("jlacc.db", "select * from T_REGION where REGION_SUPERIOR_ID = '" + rb_1.getREGION_ID() + "'");
					SpinnerAdapter adapter2 = new BaseSpinnerAdapter(spinner2_data);
					spinner2.setAdapter(adapter2);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				rb_3 = null;
				if (spinner2_data.size() > 0) {
					rb_2 = spinner2_data.get(position);
					spinner3_data = BaseApp.Assets_Manager.query("jlacc.db", "select * from T_REGION where REGION_SUPERIOR_ID = '" + rb_2.getREGION_ID() + "'");
					SpinnerAdapter adapter3 = new BaseSpinnerAdapter(spinner3_data);
					spinner3.setAdapter(adapter3);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (spinner3_data.size() > 0) {
					rb_3 = spinner3_data.get(position);
					System.out.println(rb_3.getREGION_ID());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	private void init_spinner() {
		spinner1_data = BaseApp.Assets_Manager.query("jlacc.db", "select * from T_REGION where REGION_RANK = '1 '");
		SpinnerAdapter adapter1 = new BaseSpinnerAdapter(spinner1_data);
		spinner1.setAdapter(adapter1);
	}

	/**
	 * Adapter for all three spinners: it keeps the list it is given and shows each row's
	 * REGION_NAME in the item_bank layout, reusing convertView when the spinner passes one.
	 */
	class BaseSpinnerAdapter extends BaseAdapter {
		private ArrayList<RegionBean> rbs;

		BaseSpinnerAdapter(ArrayList<RegionBean> rbs) {
			this.rbs = rbs;
		}

		@Override
		public int getCount() {
			return rbs.size();
		}

		@Override
		public Object getItem(int position) {
			return rbs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bank, parent, false);
			TextView tv = (TextView) convertView.findViewById(R.id.item_name);
			tv.setText(rbs.get(position).getREGION_NAME());
			tv.setTextSize(16);
			tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			tv.setTextColor(Color.BLACK);
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			Intent intent = new Intent();
			// Without a level-three pick, the level-two region id is returned instead, and
			// without a level-two pick, the level-one region id.
			if (rb_3 == null && rb_2 == null)
				intent.putExtra("REGION_ID", rb_1.getREGION_ID());
			else if (rb_3 == null)
				intent.putExtra("REGION_ID", rb_2.getREGION_ID());
			else
				intent.putExtra("REGION_ID", rb_3.getREGION_ID());
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
