/*
 * Runs a screen that collects a debit card for account verification. When the card number field
 * loses focus, the number is Luhn-checked and then looked up on the server to find the issuing
 * bank, and credit cards are rejected. Provinces load at start, and picking a province loads its
 * cities. With a bank and a city known, the search button queries branches by the typed keyword
 * and picks one directly or through a dialog. Submit checks everything again, writes the result
 * into AccountManager's bInfo and opens RealnamePhoto.
 */
package com.renvora.realname;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrinex.mpos.MyAsyncHttpResponseHandler;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.bean.EntityBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick and one onTouch serve all of the screen's buttons, spinners, the outer layout and
 * the bank label, told apart by view id in onClick.
 */
public class RealnameCard extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener {
	private LinearLayout layout1;
	/**
	 * Set by the submit handler from the card field with spaces removed; setBusinessInfo copies it
	 * into bInfo.
	 */
	private String cardNumber;

	private EditText ed1;
	private Spinner sp1;
	private Spinner sp2;
	private Spinner sp3;
	private EditText ed2;
	private Button bt1;
	private Button bt2;
	private ImageButton bt3;
	private TextView tv1;
	private LinearLayout layout;
	/**
	 * Labels for bt1's two modes. In search mode a click sends a branch query; in clear mode it
	 * empties the branch field. jsFlag records which one is showing.
	 */
	private final String JIANSUO = "检索";
	private final String QINGKONG = "清空";
	private String zhihangName;
	// 用来设置支行按钮的状态，检索和清空
	private boolean jsFlag = true;
	/**
	 * These list objects are never reassigned, so adapters built on them keep pointing at the same
	 * lists. setBusinessInfo indexes mList_p and mList_c by spinner position.
	 */
	private List<EntityBean> mList_banks = new ArrayList<EntityBean>();
	private List<EntityBean> mList_p = new ArrayList<EntityBean>();
	private List<EntityBean> mList_c = new ArrayList<EntityBean>();
	private ArrayList<EntityBean> mList_z = new ArrayList<EntityBean>();
	/**
	 * Bank resolved for the card. Null means there is no usable debit bank, which blocks both the
	 * branch search and submit.
	 */
	private EntityBean bank_entity = null;
	/**
	 * Branch picked either as the single search hit or from the dialog. Province and city changes
	 * reset it to null, and submit requires it.
	 */
	private EntityBean zhihang_bean = null;
	/**
	 * Shows the clear button only while the card field is focused and not empty. On losing focus
	 * it validates the number. luhmCheck returns the string "true" on success; anything else is
	 * shown as the toast message.
	 */
	private View.OnFocusChangeListener ed1_listener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus && !TextUtils.isEmpty(ed1.getText().toString())) {
				bt3.setVisibility(View.VISIBLE);
			} else {
				bt3.setVisibility(View.GONE);
			}
			if (!hasFocus) {
				// Spaces are removed first, so "1234 5678" is checked as "12345678".
				String cn = ed1.getText().toString().replaceAll(" ", "");
				if (TextUtils.isEmpty(cn)) {
					toastShort("卡号不能为空");
				} else {
					String res = CheckBankNumber.luhmCheck(cn);
					if (!"true".equals(res)) {
						// A failed check also clears the shown bank and bank_entity, so search
						// stays blocked until a valid number is entered.
						tv1.setText("");
						bank_entity = null;
						toastShort(res);
					} else {
						getTBank(cn);
					}
				}
			}
		}
	};

	/**
	 * Any edit to the branch field, including text set from code, puts bt1 back in search mode.
	 */
	private TextWatcher ed2_watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			bt1.setText(JIANSUO);
			jsFlag = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			bt1.setText(JIANSUO);
			jsFlag = true;
		}
	};
	private EntityBean city = null;
	/**
	 * Called with the row chosen in the branch dialog. It follows the single-result path in
	 * getAllBanks and stores the branch code and name in bInfo at once, not at submit.
	 */
	RealnameMyDialog.Dialogcallback dialogcallback = new RealnameMyDialog.Dialogcallback() {

		@Override
		public void dialogdo(int position) {
			String bName = mList_z.get(position).getNAME();
			String bCode = mList_z.get(position).getCODE();
			// The text must be set before bt1 and jsFlag change, because ed2_watcher fires on this
			// setText and would switch them back to search mode.
			ed2.setText(bName);
			zhihang_bean = mList_z.get(position);
			bt1.setText(QINGKONG);
			jsFlag = false;
			AccountManager.getInstance().bInfo.setSUBBANKCODE(bCode);
			AccountManager.getInstance().bInfo.setBRANCHNAME(bName);
			AppLogger.d("jordan", "支行名称" + bName + "支行联号为：" + bCode);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realname_card);
		inintViews();
		// Province loading starts at once, since cities and the branch search depend on it.
		getAllProvince();
		// When the user status is "3", the card and bank already held in bInfo are filled back in
		// and bank_entity is rebuilt from them, so branch search works without a new card lookup.
		if ("3".equals(AccountManager.getInstance().bInfo.getUSER_STATUS())) {
			ed1.setText(AccountManager.getInstance().bInfo.getCARDNO());
			tv1.setText(AccountManager.getInstance().bInfo.getBANKNAME());
			bank_entity = new EntityBean();
			bank_entity.setNAME(AccountManager.getInstance().bInfo.getBANKNAME());
			bank_entity.setCODE(AccountManager.getInstance().bInfo.getBANKCODE());
		}
		
	}

	// 初始化所有的view
	private void inintViews() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("实名认证");

		ed1 = (EditText) findViewById(R.id.realname_card_activity_ed1);
		sp1 = (Spinner) findViewById(R.id.realname_card_activity_sp1);
		sp2 = (Spinner) findViewById(R.id.realname_card_activity_sp2);
		sp3 = (Spinner) findViewById(R.id.realname_card_activity_sp3);
		ed2 = (EditText) findViewById(R.id.realname_card_activity_ed2);
		bt1 = (Button) findViewById(R.id.realname_card_activity_bt1);
		bt2 = (Button) findViewById(R.id.realname_card_activity_bt2);
		bt3 = (ImageButton) findViewById(R.id.realname_card_activity_bt3);
		layout = (LinearLayout) findViewById(R.id.realname_card_activity_layout);
		layout1 = (LinearLayout) findViewById(R.id.realname_card_activity_layout1);
		tv1 = (TextView) findViewById(R.id.realname_card_activity_tv1);
		ed1.setHint("请输入【" +AccountManager.getInstance().bInfo.getUSERNAME()+"】的借记卡");
		bt1.setOnClickListener(this);
		bt2.setOnClickListener(this);
		bt3.setOnClickListener(this);
		// The card field has two listeners: MyWatcher on each edit and ed1_listener on focus
		// change, which runs the validation.
		ed1.addTextChangedListener(new MyWatcher(ed1, bt3, this));
		ed1.setOnFocusChangeListener(ed1_listener);
		ed2.addTextChangedListener(ed2_watcher);
		// Touches on the spinners, the outer layout and the bank label go to onTouch, which moves
		// focus to the branch field.
		sp1.setOnTouchListener(this);
		sp2.setOnTouchListener(this);
		sp3.setOnTouchListener(this);
		layout.setOnTouchListener(this);
		layout1.setOnClickListener(this);
		tv1.setOnTouchListener(this);

	}

	// 将businessinfo中的数据存入 单利中
	private void setBusinessInfo() {
		// Needs a non-null bank_entity and spinner positions that fall inside mList_p and mList_c.
		// The submit handler checks the bank and that both lists are non-empty. Branch code and
		// name are not written here because they were stored when the branch was picked.
		AccountManager.getInstance().bInfo.setBANKCODE(bank_entity.getCODE());
		AccountManager.getInstance().bInfo.setBANKNAME(bank_entity.getNAME());
		AccountManager.getInstance().bInfo.setCARDNO(cardNumber);
		AccountManager.getInstance().bInfo.setPROVINCE(mList_p.get(sp2.getSelectedItemPosition()).getCODE());
		AccountManager.getInstance().bInfo.setCITY(mList_c.get(sp3.getSelectedItemPosition()).getCODE());
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.realname_card_activity_bt3:
			ed1.setText("");
			break;
		case R.id.realname_card_activity_bt1:
			// The keyboard is hidden even when the checks below stop the click.
			InputMethodManager imm_close = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm_close.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
			if (bank_entity == null) {
				toastShort("开户银行名称错误");
				return;
			}
			// In clear mode the click only empties the branch field and choice and returns to
			// search mode; no query is sent.
			if (!jsFlag) {
				ed2.setText("");
				zhihang_bean = null;
				bt1.setText(JIANSUO);
				jsFlag = true;
				return;
			}
			String keyStr = ed2.getText().toString();
			// Old results are dropped first because getAllBanks appends to mList_z. An empty
			// keyword is passed on unchanged.
			mList_z.clear();
			getAllBanks(keyStr);
			break;
		case R.id.realname_card_activity_bt2:
			// Submit runs its checks in order: card present, Luhn, branch text, loaded lists,
			// chosen branch, bank. The first failure shows a toast and stops.
			cardNumber = ed1.getText().toString();
			if (TextUtils.isEmpty(cardNumber)) {
				toastLong("银行卡号不能为空");
				return;
			}
			AppLogger.d("银行卡号：" + cardNumber);
			cardNumber = cardNumber.replaceAll(" ", "");
			AppLogger.d("银行卡号：" + cardNumber);
			String res = CheckBankNumber.luhmCheck(cardNumber);
			if (!"true".equals(res)) {
				toastShort(res);
				return;
			}
			zhihangName = ed2.getText().toString();
			if (TextUtils.isEmpty(zhihangName)) {
				toastShort("支行名称不能为空");
				return;
			}
			AppLogger.d("支行集合的长度为：" + mList_z.size());
			// mList_z is emptied by each new search and by city changes. So branch text typed
			// without a search also lands here. The retry only reloads the province list.
			if (mList_p.size() == 0 || mList_c.size() == 0
					|| mList_z.size() == 0) {
				toastShort("未获取到有效数据，正在重试");
				getAllProvince();
				return;
			} else {
				if (zhihang_bean == null) {
					toastShort("支行名称错误，请检索选择");
					return;
				}
				if (bank_entity == null) {
					toastShort("开户银行名称错误");
					return;
				}
				// Data goes into bInfo before the next screen starts.
				setBusinessInfo();
				Intent intent1 = new Intent(this, RealnamePhoto.class);
				startActivity(intent1);
				switchPage();
				break;
			}

		default:
			break;
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Pulling focus onto the branch field makes ed1 lose focus if it had it, which runs the
		// card check in ed1_listener.
		ed2.requestFocus();
		ed2.setSelection(ed2.getText().toString().length());
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus()
				.getWindowToken(), 0);
		// Returning false leaves the touch unconsumed, so the spinner or layout still handles it
		// as usual.
		return false;
	}

	// 获取银行名称
	private void getTBank(final String cardNo) {
		// The space-stripped card number is sent with FIND_BANK_BY_CARDNO through asyClient, while
		// the other lookups here go through VolleyHelper.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("CARDNO", cardNo);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		StringEntity entity = WebJsonHelper.webJsonString(
				CommandBean.FIND_BANK_BY_CARDNO, jsonObject);
		asyClient.postAsyncHttpClient(entity,
				new MyAsyncHttpResponseHandler(null) {

					@Override
					public void onResponse_Body(int CommandID, String TokenID,
							JSONObject body) {
						try {
							AppLogger.d(body.toString());
							// optString gives a non-null value for a missing field, so an absent
							// CARDTYPE does not match the credit check and takes the debit path.
							String BANKNAME = body.optString("BANKNAME");
							String CARDTYPE = body.optString("CARDTYPE");
							String BANKCODE = body.optString("BANKCODE");
							// The card type is compared with the exact text the server returns. A
							// credit card drops bank_entity, so it cannot be submitted.
							if ("信用卡".equals(CARDTYPE)) {
								bank_entity = null;
								toastLong("实名认证需要借记卡，不能使用信用卡");
								tv1.setText("请输入借记卡卡号");
								tv1.setTextColor(getResources().getColor(
										R.color.red));
							} else {
								bank_entity = new EntityBean();
								bank_entity.setNAME(BANKNAME);
								bank_entity.setCODE(BANKCODE);
								tv1.setText(BANKNAME);
								tv1.setTextColor(getResources().getColor(
										R.color.black));
							}

						} catch (Exception e) {
							AppLogger.e("解析Json出错！");
							e.printStackTrace();
						}
					}

					@Override
					public void onResponse_Error(String RetCode, String ErrorMsg) {
						toastLong(ErrorMsg);
						// A lookup error also clears bank_entity, so search and submit stay
						// blocked.
						bank_entity = null;
						tv1.setText("请检查卡号是否错误");
						tv1.setTextColor(getResources().getColor(R.color.red));
					}
				});
	}

	// 获取所有的银行名称（开户银行名字）
	private void getAllBank() {
		// Loads the bank list into mList_banks and sp1. Picking a bank there replaces bank_entity
		// and empties the branch field. It clears the branch list and choice only once a city is
		// set.
		JSONObject entity = WebJsonHelper.webJson(CommandBean.QUERY_BANK,
				WebJsonHelper.UserJsonNoPWD());
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				toastShort(ErrorMsg);
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {
				dismissProgress();

				try {
					System.out.println(body.toString());
					JSONArray banks = body.optJSONArray("BANK_INFOS");
					for (int i = 0; i < banks.length(); i++) {
						EntityBean bb = new EntityBean();
						bb.setCODE(banks.getJSONObject(i).optString("BANK_CODE"));
						bb.setNAME(banks.getJSONObject(i).optString("BANK_NAME"));
						mList_banks.add(bb);
					}
					sp1.setAdapter(new MyAdapter(RealnameCard.this, mList_banks));
					sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						// 监听事件
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							bank_entity = mList_banks.get(position);
							ed2.setText("");
							if (city != null) {
								mList_z.clear();
								zhihang_bean = null;
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}
		});

	}

	// 获得所有的省份
	private void getAllProvince() {
		// Provinces are requested with an empty code and "1". getAllCity sends the same command
		// with the province's code and "2".
		JSONObject entity = WebJsonHelper.webJson(
				CommandBean.QUERY_PROVINCE_CITY,
				WebJsonHelper.PROVINCE_CITY("", "1"));
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				// Errors only close the progress dialog. Submit later notices the empty lists and
				// retries.
				dismissProgress();
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {
				dismissProgress();

				try {
					JSONArray banks = body.optJSONArray("INFOS");
					// Cleared before refilling because submit's retry can call this again.
					mList_p.clear();
					for (int i = 0; i < banks.length(); i++) {
						EntityBean bb = new EntityBean();
						bb.setNAME(banks.getJSONObject(i).optString("NAME"));
						bb.setCODE(banks.getJSONObject(i).optString("CODE"));
						mList_p.add(bb);
					}
					sp2.setAdapter(new MyAdapter(getApplicationContext(), mList_p));
					sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						// 监听事件
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// A new province drops the branch choice. mList_c is cleared here
							// because getAllCity only appends to it.
							zhihang_bean = null;
							mList_c.clear();
							getAllCity(mList_p.get(position));
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}
		});

	}

	// 获得所有的城市
	private void getAllCity(EntityBean cb) {
		JSONObject entity = WebJsonHelper.webJson(
				CommandBean.QUERY_PROVINCE_CITY,
				WebJsonHelper.PROVINCE_CITY(cb.getCODE(), "2"));
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {
				dismissProgress();

				try {
					System.out.println(body.toString());
					JSONArray banks = body.optJSONArray("INFOS");
					for (int i = 0; i < banks.length(); i++) {
						EntityBean bb = new EntityBean();
						bb.setNAME(banks.getJSONObject(i).optString("NAME"));
						bb.setCODE(banks.getJSONObject(i).optString("CODE"));
						mList_c.add(bb);
					}
					sp3.setAdapter(new MyAdapter(getApplicationContext(), mList_c));
					sp3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						// 监听事件
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// Choosing a city resets the branch state. Emptying ed2 also puts bt1
							// back in search mode through ed2_watcher.
							city = mList_c.get(position);
							mList_z.clear();
							zhihang_bean = null;
							ed2.setText("");
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}
		});
	}

	// 获得匹配的所有支行名称(根据传入的keyword来查询)
	private void getAllBanks(String keyword) {
		// Without a resolved bank and a selected city, no search is sent.
		if (bank_entity != null && city != null) {
			// Sends the bank code, city code and keyword with QUERY_SUBBANK. Results are appended
			// to mList_z, which the search click cleared.
			JSONObject entity = WebJsonHelper.webJson(
					CommandBean.QUERY_SUBBANK, WebJsonHelper.QUERY_SUBBANK(
							bank_entity.getCODE(), city.getCODE(), keyword));
			showProgress(this);
			VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

				@Override
				public void onResponse_Error(String RetCode, String ErrorMsg) {
					dismissProgress();
					toastShort(ErrorMsg);
				}

				@Override
				public void onResponse_Body(int CommandID, String TokenID,
						JSONObject body) throws JSONException {
					dismissProgress();
					try {
						JSONArray banks = body.optJSONArray("SUBBANK_LST");
						for (int i = 0; i < banks.length(); i++) {
							EntityBean bb = new EntityBean();
							bb.setNAME(banks.getJSONObject(i).optString(
									"SUBBANK_NAME"));
							bb.setCODE(banks.getJSONObject(i).optString(
									"SUBBANK_CODE"));
							mList_z.add(bb);
						}
						AppLogger.d( "----------返回的支行集合长度为："
								+ mList_z.size());
						// Exactly one match is picked without a dialog. Any other count, including
						// zero, opens RealnameMyDialog, whose choice comes back through
						// dialogcallback.
						if (mList_z.size() == 1) {
							String bName = mList_z.get(0).getNAME();
							String bCode = mList_z.get(0).getCODE();
							// Text is set first, so the next two lines override ed2_watcher's
							// reset to search mode.
							ed2.setText(bName);
							zhihang_bean = mList_z.get(0);
							bt1.setText(QINGKONG);
							jsFlag = false;
							AccountManager.getInstance().bInfo
									.setSUBBANKCODE(bCode);
							AccountManager.getInstance().bInfo
									.setBRANCHNAME(bName);
						} else {
							LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View ll = inflater.inflate(
									R.layout.realname_sub_bank, null);
							ListView device_list = (ListView) ll
									.findViewById(R.id.realname_sub_bank_lv);
							device_list.setAdapter(new MyAdapter(
									RealnameCard.this, mList_z));
							RealnameMyDialog myDialog = new RealnameMyDialog(
									RealnameCard.this);
							// The dialog's adapter wraps the same mList_z, so the position passed
							// to dialogdo indexes mList_z directly.
							myDialog.setContent(new MyAdapter(RealnameCard.this,
									mList_z));
							myDialog.setDialogCallback(dialogcallback);
							myDialog.show();
						}

					} catch (Exception e) {
						AppLogger.e(e.toString());
					}
				}
			});

		}
	}

	/**
	 * Shows each EntityBean by name only, one TextView per row. It keeps the given list object
	 * itself rather than a copy, so positions line up with that list.
	 */
	class MyAdapter extends BaseAdapter {
		private Context mContext;
		private List<EntityBean> mList;

		public MyAdapter(Context pContext, List<EntityBean> pList) {
			mContext = pContext;
			mList = pList;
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
			// The position also serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call; convertView is not used.
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.item_bank, null);
			TextView nameText = (TextView) view.findViewById(R.id.item_name);
			nameText.setText(mList.get(position).getNAME());
			return view;
		}
	}

}
