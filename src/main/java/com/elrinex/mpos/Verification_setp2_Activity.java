/*
 * Second verification step: it collects settlement details by chaining server queries for banks,
 * provinces, cities and branches into four spinners, then saves the picks and card number into
 * AccountManager's bInfo and opens step three. Banks and provinces are requested once at startup.
 * Picking a province loads its cities; picking a city, or a bank once a city is known, loads the
 * branches for that bank and city. Each response handler parses a JSON array into EntityBean
 * items, then hands adapter and listener setup to postRunnable.
 */
package com.elrinex.mpos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.bean.EntityBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class Verification_setp2_Activity extends BaseActivity {
	private Spinner bank_sp, sheng_sp, shi_sp, zhihang_sp;
	/**
	 * Backing lists for the bank, province, city and branch spinners; adapters keep a reference to
	 * these lists rather than a copy.
	 */
	private List<EntityBean> mList_banks = null;
	private List<EntityBean> mList_p = null;
	private List<EntityBean> mList_c = null;
	private List<EntityBean> mList_z = null;
	/**
	 * Currently chosen bank; getAllBanks does nothing while it is null.
	 */
	private EntityBean bank_entity = null;
	private EntityBean zhihang_bean = null;
	private TextView bank_code_tv;
	private EditText bank_card_id_et0, account_name;
	private boolean isTwo = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verified_setp2);
		mList_banks = new ArrayList<EntityBean>();
		mList_p = new ArrayList<EntityBean>();
		mList_c = new ArrayList<EntityBean>();
		mList_z = new ArrayList<EntityBean>();
		if (getIntent() != null)
			isTwo = getIntent().getBooleanExtra("Second", false);
		if (isTwo) {
		}
		initView();
		// Card number and name are loaded from bInfo once, so text typed here survives a pause.
		getBusinessInfo();
		// Both requests are sent together and their replies may arrive in either order; the branch
		// query waits until both a bank and a city are chosen.
		getAllBank();
		getAllProvince();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Requests the bank list with the user JSON without password, appends every BANK_CODE and
	 * BANK_NAME pair to mList_banks and then attaches the bank adapter.
	 */
	private void getAllBank() {
		StringEntity entity = WebJsonHelper.webJsonString(
				CommandBean.QUERY_BANK, WebJsonHelper.UserJsonNoPWD());
		asyClient.postAsyncHttpClient(entity, new MyAsyncHttpResponseHandler(
				getParent()) {
			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) {
				try {
					System.out.println(body.toString());
					// A missing BANK_INFOS array gives null from optJSONArray, so length() throws
					// and the catch only logs it, leaving the spinner unset.
					JSONArray banks = body.optJSONArray("BANK_INFOS");
					for (int i = 0; i < banks.length(); i++) {
						EntityBean bb = new EntityBean();
						bb.setCODE(banks.getJSONObject(i).optString("BANK_CODE"));
						bb.setNAME(banks.getJSONObject(i).optString("BANK_NAME"));
						mList_banks.add(bb);
					}
					postRunnable(new Runnable() {
						@Override
						public void run() {
							bank_sp.setAdapter(new MyAdapter(getApplicationContext(), mList_banks));
							bank_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

										@Override
										public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
											// Changing bank drops the old branch pick and, when a
											// city is already chosen, empties the branch spinner
											// and queries branches for the new bank in that city.
											zhihang_bean = null;
											bank_entity = mList_banks.get(position);
											if (city != null) {
												mList_z.clear();
												zhihang_sp.setAdapter(new MyAdapter(getApplicationContext(),
														mList_z));
												getAllBanks(city);
											}
										}

										@Override
										public void onNothingSelected(AdapterView<?> parent) {

										}
									});
						}
					});
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}
		});
	}

	/**
	 * The top-level request passes an empty parent code with level "1"; getAllCity passes a
	 * province CODE with level "2".
	 */
	private void getAllProvince() {
		StringEntity entity = WebJsonHelper.webJsonString(
				CommandBean.QUERY_PROVINCE_CITY,
				WebJsonHelper.PROVINCE_CITY("", "1"));
		asyClient.postAsyncHttpClient(entity, new MyAsyncHttpResponseHandler(
				getParent()) {
			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) {
				try {
					System.out.println(body.toString());
					JSONArray banks = body.optJSONArray("INFOS");
					for (int i = 0; i < banks.length(); i++) {
						EntityBean bb = new EntityBean();
						bb.setNAME(banks.getJSONObject(i).optString("NAME"));
						bb.setCODE(banks.getJSONObject(i).optString("CODE"));
						mList_p.add(bb);
					}
					postRunnable(new Runnable() {
						@Override
						public void run() {
							sheng_sp.setAdapter(new MyAdapter(
									getApplicationContext(), mList_p));
							sheng_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

										@Override
										public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
											// A new province voids the city and branch choice
											// before its cities are fetched; mList_c is cleared
											// here so the fresh reply does not add to the old
											// cities.
											zhihang_bean = null;
											city = null;
											mList_c.clear();
											getAllCity(mList_p.get(position));
										}

										@Override
										public void onNothingSelected(AdapterView<?> parent) {

										}
									});
						}
					});
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}
		});
	}

	private void getAllCity(EntityBean cb) {
		StringEntity entity = WebJsonHelper.webJsonString(
				CommandBean.QUERY_PROVINCE_CITY,
				WebJsonHelper.PROVINCE_CITY(cb.getCODE(), "2"));
		asyClient.postAsyncHttpClient(entity, new MyAsyncHttpResponseHandler(
				getParent()) {
			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) {
				try {
					System.out.println(body.toString());
					JSONArray banks = body.optJSONArray("INFOS");
					for (int i = 0; i < banks.length(); i++) {
						EntityBean bb = new EntityBean();
						bb.setNAME(banks.getJSONObject(i).optString("NAME"));
						bb.setCODE(banks.getJSONObject(i).optString("CODE"));
						mList_c.add(bb);
					}
					postRunnable(new Runnable() {
						@Override
						public void run() {
							shi_sp.setAdapter(new MyAdapter(
									getApplicationContext(), mList_c));
							shi_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

										@Override
										public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
											city = mList_c.get(position);
											// mList_z is emptied and shown as an empty adapter
											// first, so the previous city's branches are not
											// offered while the new query is pending.
											mList_z.clear();
											zhihang_sp.setAdapter(new MyAdapter(getApplicationContext(),
													mList_z));
											getAllBanks(city);
										}

										@Override
										public void onNothingSelected(AdapterView<?> parent) {

										}
									});
						}
					});
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}
		});
	}

	/**
	 * City whose branches are loaded; null until a city is picked and reset whenever the province
	 * changes.
	 */
	private EntityBean city = null;

	private void getAllBanks(EntityBean cb) {
		// Clearing the code first means a stale branch code does not stay on screen; it is set
		// again only when a branch is selected from the new list.
		bank_code_tv.setText("");
		if (bank_entity == null)
			return;
		StringEntity entity = WebJsonHelper.webJsonString(
				CommandBean.QUERY_SUBBANK,
				WebJsonHelper.QUERY_SUBBANK(bank_entity.getCODE(), cb.getCODE(),
						""));
		asyClient.postAsyncHttpClient(entity, new MyAsyncHttpResponseHandler(
				getParent()) {
			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) {
				try {
					System.out.println(body.toString());
					JSONArray banks = body.optJSONArray("SUBBANK_LST");
					for (int i = 0; i < banks.length(); i++) {
						EntityBean bb = new EntityBean();
						bb.setNAME(banks.getJSONObject(i).optString(
								"SUBBANK_NAME"));
						bb.setCODE(banks.getJSONObject(i).optString(
								"SUBBANK_CODE"));
						mList_z.add(bb);
					}
					postRunnable(new Runnable() {
						@Override
						public void run() {
							zhihang_sp.setAdapter(new MyAdapter(getApplicationContext(), mList_z));
							zhihang_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

										@Override
										public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
											// The chosen branch's code goes to bank_code_tv, and
											// setBusinessInfo later stores that text as
											// SUBBANKCODE.
											bank_code_tv.setText(mList_z.get(position).getCODE());
										}

										@Override
										public void onNothingSelected(AdapterView<?> parent) {

										}
									});
						}
					});
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}
		});
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText("结算信息");
		bank_sp = (Spinner) findViewById(R.id.bank_sp);
		sheng_sp = (Spinner) findViewById(R.id.sheng_sp);
		shi_sp = (Spinner) findViewById(R.id.shi_sp);
		zhihang_sp = (Spinner) findViewById(R.id.zhihang_sp);
		bank_code_tv = (TextView) findViewById(R.id.bank_code_tv);
		bank_card_id_et0 = (EditText) findViewById(R.id.bank_card_id_et0);
		account_name = (EditText) findViewById(R.id.account_name);
	}

	/**
	 * Proceeds only when all four spinners have an in-range pick; otherwise it returns with no
	 * message.
	 */
	public void next_setp(View v) {
		if (!isPicked(bank_sp, mList_banks) || !isPicked(sheng_sp, mList_p)
				|| !isPicked(shi_sp, mList_c) || !isPicked(zhihang_sp, mList_z))
			return;
		setBusinessInfo();
		Intent intent = new Intent(this, Verification_setp3_Activity.class);
		intent.putExtra("Second", isTwo);
		startActivity(intent);
	}

	/**
	 * Example: with an empty list the spinner reports -1 and fails, and with three items only
	 * positions 0 to 2 pass.
	 */
	private boolean isPicked(Spinner sp, List<EntityBean> list) {
		int pos = sp.getSelectedItemPosition();
		return pos >= 0 && pos < list.size();
	}

	/**
	 * Reads each list at its spinner's selected position, already range-checked by next_setp; the
	 * bank is saved by CODE, province, city and branch by NAME, and the branch code comes from
	 * bank_code_tv.
	 */
	private void setBusinessInfo() {
		AccountManager.getInstance().bInfo.setBANKCODE(mList_banks.get(bank_sp.getSelectedItemPosition()).getCODE());
		AccountManager.getInstance().bInfo.setSUBBANKCODE(bank_code_tv.getText().toString());
		AccountManager.getInstance().bInfo.setCARDNO(bank_card_id_et0.getText().toString());
		AccountManager.getInstance().bInfo.setPROVINCE(mList_p.get(sheng_sp.getSelectedItemPosition()).getNAME());
		AccountManager.getInstance().bInfo.setCITY(mList_c.get(shi_sp.getSelectedItemPosition()).getNAME());
		AccountManager.getInstance().bInfo.setBRANCHNAME(mList_z.get(zhihang_sp.getSelectedItemPosition()).getNAME());
	}

	private void getBusinessInfo() {
		bank_card_id_et0.setText(AccountManager.getInstance().bInfo.getCARDNO());
		account_name.setText(AccountManager.getInstance().bInfo.getUSERNAME());
	}

	/**
	 * Adapter for all four spinners that shows each item's NAME; getView inflates a new item_bank
	 * row on every call rather than reusing convertView.
	 */
	class MyAdapter extends BaseAdapter {
		private Context mContext;
		private List<EntityBean> mList;

		public MyAdapter(Context pContext, List<EntityBean> pList) {
			super();
			this.mContext = pContext;
			this.mList = pList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_bank, null);
			TextView textView = (TextView) view.findViewById(R.id.item_name);
			textView.setText(mList.get(position).getNAME());
			return view;
		}
	}
}
