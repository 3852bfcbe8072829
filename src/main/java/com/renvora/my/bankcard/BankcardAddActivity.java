/*
 * Adds a bank card for the logged-in user by pulling the card's issuing bank, the province and
 * city lists and matching branches from the server, then submitting them together. Setup ends by
 * requesting provinces. Choosing a province loads its cities, and choosing a city sets the
 * branch-search scope. When the card field loses focus, a Luhn check runs and then a server lookup
 * fills bankEntity. The search button needs bankEntity and cityEntity, and the branch it picks
 * becomes branchEntity. Submit checks every piece before sending, and searchFlag decides whether
 * the search button searches or clears.
 */
package com.renvora.my.bankcard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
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

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.bean.EntityBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.realname.CheckBankNumber;
import com.renvora.realname.MyWatcher;
import com.renvora.realname.RealnameMyDialog;
import com.renvora.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own view clicks and touches, so the listeners set in inintViews all come back to
 * onClick and onTouch here.
 */
public class BankcardAddActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener {

	private EditText cardNumberEdit, branchNameEdit;
	private Spinner bankSpinner, provinceSpinner, citySpinner;
	private Button searchButton, submitButton;
	private ImageButton clearButton;
	/**
	 * The search button switches between these two labels. The label always follows searchFlag:
	 * SEARCH_LABEL when the flag is true, CLEAR_LABEL when it is false.
	 */
	private final String SEARCH_LABEL = "检索", CLEAR_LABEL = "清空";
	/**
	 * Filled from server responses. The spinner positions index straight into these lists, so each
	 * list must match the adapter it was bound to.
	 */
	private List<EntityBean> bankList = new ArrayList<>(),
			provinceList = new ArrayList<>(), cityList = new ArrayList<>();
	/**
	 * Branch results from getAllBanks. The response loop appends and never clears, so callers
	 * clear this list before each search. Submit refuses to go on while it is empty.
	 */
	private ArrayList<EntityBean> branchList = new ArrayList<>();

	private String cardNumber, branchName;
	private LinearLayout contentLayout, cardNumberLayout;
	/**
	 * Issuing bank of the entered card. getTBank or the bank spinner sets it, and null blocks both
	 * branch search and submit.
	 */
	private EntityBean bankEntity = null;
	/**
	 * The chosen branch. It is set only by the single-result auto-pick or by dialogCallback. It is
	 * reset to null on clear, on a city change and after a successful "continue adding".
	 */
	private EntityBean branchEntity = null;
	private TextView bankNameText;

	/**
	 * True means the next search-button press queries branches. False means a branch is selected
	 * and the next press clears it.
	 */
	private boolean searchFlag = true;

	// 当前选中的城市
	private EntityBean cityEntity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The province request starts the province → city → branch chain that every later step
		// depends on.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realname_card);

		this.inintViews();

		// 获取省
		getAllProvince();

	}

	/**
	 * init views
	 */
	@SuppressWarnings("deprecation")
	private void inintViews() {

		((TextView) findViewById(R.id.title)).setText("新增银行卡");

		// 卡号输入框
		cardNumberEdit = (EditText) findViewById(R.id.realname_card_activity_ed1);
		bankSpinner = (Spinner) findViewById(R.id.realname_card_activity_sp1);
		provinceSpinner = (Spinner) findViewById(R.id.realname_card_activity_sp2);
		citySpinner = (Spinner) findViewById(R.id.realname_card_activity_sp3);
		branchNameEdit = (EditText) findViewById(R.id.realname_card_activity_ed2);
		searchButton = (Button) findViewById(R.id.realname_card_activity_bt1);
		submitButton = (Button) findViewById(R.id.realname_card_activity_bt2);
		clearButton = (ImageButton) findViewById(R.id.realname_card_activity_bt3);

		contentLayout = (LinearLayout) findViewById(R.id.realname_card_activity_layout);
		cardNumberLayout = (LinearLayout) findViewById(R.id.realname_card_activity_layout1);

		bankNameText = (TextView) findViewById(R.id.realname_card_activity_tv1);
		// Reads the user name from AccountManager's shared bInfo, so bInfo must already be filled
		// when this screen opens.
		cardNumberEdit.setHint("请输入【"
				+ AccountManager.getInstance().bInfo.getUSERNAME() + "】的银行卡");
		searchButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		cardNumberEdit.setOnClickListener(this);

		searchButton.setText(SEARCH_LABEL);
		submitButton.setText("提交");

		// The clear button only empties the card field; the focus listener decides when it is
		// visible.
		clearButton.setOnClickListener(this);
		// 添加卡号观察者
		cardNumberEdit.addTextChangedListener(new MyWatcher(cardNumberEdit,
				clearButton, this));
		// 卡号失去焦点时的监听
		cardNumberEdit.setOnFocusChangeListener(cardNumberFocusListener);
		// Any edit to the branch text puts the button back into search mode. A typed or cleared
		// name therefore has to be searched again before it can be cleared.
		branchNameEdit.addTextChangedListener(branchNameWatcher);

		// Touching a spinner, the content area or the bank label moves focus to the branch field
		// (see onTouch). That takes focus off the card field and so fires the bank lookup in
		// cardNumberFocusListener.
		bankSpinner.setOnTouchListener(this);
		provinceSpinner.setOnTouchListener(this);
		citySpinner.setOnTouchListener(this);
		contentLayout.setOnTouchListener(this);

		cardNumberLayout.setOnClickListener(this);
		bankNameText.setOnTouchListener(this);
	}

	/**
	 * On Click实现
	 */
	@Override
	public void onClick(View v) {
		// Routes every click registered in inintViews by view id. Ids not listed fall through to
		// default and do nothing.
		switch (v.getId()) {
		/* 输入卡号的布局 */
		case R.id.realname_card_activity_layout1:
			// Tapping anywhere on the card-number row makes the field focusable and brings up the
			// keyboard.
			cardNumberEdit.setFocusable(true);
			showSoftKeyBoard();
			break;
		/* 卡号右边按键 */
		case R.id.realname_card_activity_bt3:
			cardNumberEdit.setText("");
			break;
		/* 检索/清空 */
		case R.id.realname_card_activity_bt1:
			// Hides the keyboard first so the toast or the branch dialog is not covered.
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			View v1 = this.getCurrentFocus();
			imm.hideSoftInputFromWindow(v1.getWindowToken(), 0);
			if (bankEntity == null) {
				toastShort("开户银行名称错误");
				break;
			}
			// In clear mode the press only resets the branch text, branchEntity and the label, and
			// no request is made.
			if (!searchFlag) {
				branchNameEdit.setText("");
				branchEntity = null;
				searchButton.setText(SEARCH_LABEL);
				searchFlag = true;
				break;
			}
			String keyStr = branchNameEdit.getText().toString();

			// Cleared here because the search response appends to branchList; without this, old
			// results would mix with the new ones.
			branchList.clear();
			getAllBanks(keyStr);
			break;
		/* 提交 */
		case R.id.realname_card_activity_bt2:

			cardNumber = cardNumberEdit.getText().toString();
			if (TextUtils.isEmpty(cardNumber)) {
				toastShort("银行卡号不能为空");
				break;
			}
			// Spaces are removed before the Luhn check and before sending. luhmCheck returns the
			// string "true" on a pass, or a message that is shown as the toast.
			cardNumber = cardNumber.replaceAll(" ", "");
			String res = CheckBankNumber.luhmCheck(cardNumber);
			if (!"true".equals(res)) {
				toastShort(res);
				break;
			}
			branchName = branchNameEdit.getText().toString();
			if (TextUtils.isEmpty(branchName)) {
				toastShort("支行名称不能为空");
				break;
			}
			// If any of the lists is still empty, earlier loads failed, so provinces are requested
			// again and this submit is dropped. The user has to press submit again.
			if (provinceList.size() == 0 || cityList.size() == 0
					|| branchList.size() == 0) {
				toastShort("未获取到有效数据，正在重试");
				getAllProvince();
				break;
			}
			// A typed branch name alone is not enough; the branch must come from a search result
			// so that its code is known.
			if (branchEntity == null) {
				toastShort("支行名称错误，请检索选择");
				break;
			}
			submitCard();
			break;
		default:
			break;
		}
	}

	/** 屏幕触屏 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Returns false so the touched view still handles the event, for example a spinner still
		// opens its list.
		AppLogger.d("进入ouTouch方法。。。。。");
		// 设置文本框聚焦，并关闭软键盘
		branchNameEdit.requestFocus();
		branchNameEdit
				.setSelection(branchNameEdit.getText().toString().length());
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View v1 = this.getCurrentFocus();
		imm.hideSoftInputFromWindow(v1.getWindowToken(), 0);
		return false;
	}

	/** 返回按钮 */
	@Override
	public void onBack(View v) {
		backTo();
	}

	/** 按键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = false;
		// The back key is consumed and goes to the card list through backTo instead of the default
		// finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backTo();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Starts the card list screen and then finishes this one, so going back always lands on a
	 * fresh list.
	 */
	private void backTo() {

		Intent intent = new Intent(this, MyBankCardActivity.class);
		startActivity(intent);
		this.finish();
		// 切换效果
		switchPage();
	}

	/** 卡号失去焦点时的监听 */
	private View.OnFocusChangeListener cardNumberFocusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			// On gaining focus, the clear button shows only when the field already has text.
			if (hasFocus) {
				if (!TextUtils.isEmpty(cardNumberEdit.getText().toString()))
					clearButton.setVisibility(View.VISIBLE);
				else
					clearButton.setVisibility(View.GONE);
			} else {
				clearButton.setVisibility(View.GONE);
				// 如果失去焦点，则获取该卡的开户行
				String cn = cardNumberEdit.getText().toString()
						.replaceAll(" ", "");
				if (TextUtils.isEmpty(cn)) {
					toastShort("卡号不能为空");
				} else {
					// A failed check clears the shown bank and bankEntity, which stops a branch
					// search against the previous card's bank.
					String res = CheckBankNumber.luhmCheck(cn);
					if (!"true".equals(res)) {
						bankNameText.setText("");
						bankEntity = null;
						toastShort(res);
					} else
						getTBank(cn);
				}
			}
		}
	};

	/** 提交银行卡信息 */
	private void submitCard() {

		// 准备请求参数
		JSONObject json = new JSONObject();
		// Copies the chosen bank, card, province and city codes into the shared bInfo before
		// sending. The spinner positions are used as indexes into provinceList and cityList.
		try {
			AccountManager.getInstance().bInfo
					.setBANKCODE(bankEntity.getCODE());
			AccountManager.getInstance().bInfo.setCARDNO(cardNumber);
			AccountManager.getInstance().bInfo
					.setPROVINCE(provinceList.get(
							provinceSpinner.getSelectedItemPosition()).getCODE());
			AccountManager.getInstance().bInfo
					.setCITY(cityList.get(citySpinner.getSelectedItemPosition())
							.getCODE());

			json.put("USERMP", AccountManager.getInstance().getUserName());
			json.put("CARDNO", cardNumber);
			json.put("BANKCODE", bankEntity.getCODE());
			// branchEntity is non-null here only because onClick checks it before calling
			// submitCard.
			json.put("SUBBANKCODE", branchEntity.getCODE());
			json.put("BRANCHNAME", branchEntity.getNAME());
			json.put("PROVINCE",
					provinceList.get(provinceSpinner.getSelectedItemPosition())
							.getCODE());
			json.put("CITY",
					cityList.get(citySpinner.getSelectedItemPosition())
							.getCODE());
			json.put("BANKNAME",
					bankEntity.getNAME());

		} catch (Exception e) {
			AppLogger.e("BankcardAddActivity提交银行卡组json错误" + e.toString());
			return;
		}

		// 发送添加银行卡请求
		JSONObject entity = WebJsonHelper.webJson(
				CommandBean.ADD_AUTH_CARD, json);

		// The progress shown here is dismissed in both callbacks below.
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			// 处理错误
			@Override
			public void onResponse_Error(String RetCode, final String ErrorMsg) {
				dismissProgress();
				CustomDialog dialog = new CustomDialog.Builder(
						BankcardAddActivity.this)
						.setTitle("错误提示")
						.setMessage(ErrorMsg)
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								})

						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
										// 切换页面
										RemoveActivity("BankcardAddActivity");
										RemoveActivity("MyBankCardActivity");
										switchPage();
									}
								}).create();
				dialog.show();
			}

			// 提交银行卡信息验证
			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					org.json.JSONObject body) throws JSONException {
				dismissProgress();

				// 解析Json对象，获取提示信息
				try {
					// The server's MESSAGE text is shown whatever it says. The user then chooses
					// to leave or to add another card.
					String message = body
							.optString("MESSAGE");
					CustomDialog dialog = new CustomDialog.Builder(
							BankcardAddActivity.this)
							.setTitle("温馨提示")
							.setMessage(message)
							.setNegativeButton("退出添加",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
											backTo();
										}
									})

							.setPositiveButton("继续添加",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
											// Clearing the card text leaves bankEntity, the
											// spinners and the city as they were, so a second card
											// from the same area needs only a new number and a
											// branch search.
											cardNumberEdit.setText("");
											branchNameEdit.setText("");
											branchEntity = null;
											branchList.clear();
										}
									}).create();
					dialog.show();

				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}
		});
	}

	/** 根据卡号获取开户行 */
	private void getTBank(String cardNo) {

		// The request carries only the card number; a JSONException from put is only printed.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("CARDNO", cardNo);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		JSONObject entity = WebJsonHelper.webJson(
				CommandBean.FIND_BANK_BY_CARDNO, jsonObject);

		// No progress dialog is shown for this lookup, yet both callbacks call dismissProgress.
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, final String ErrorMsg) {
				dismissProgress();
				toastLong(ErrorMsg);
				// A failed lookup clears bankEntity and shows the label in red, which blocks
				// branch search until a card with a known bank is entered.
				bankEntity = null;
				bankNameText.setText("请检查卡号是否错误");
				bankNameText.setTextColor(getResources()
						.getColor(R.color.red));
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					org.json.JSONObject body) throws JSONException {
				dismissProgress();
				try {
					AppLogger.d(body.toString());

					String BANKNAME = body.optString("BANKNAME");
					body.optString("CARDTYPE");
					String BANKCODE = body.optString("BANKCODE");

					// 保存Bankentity
					bankEntity = new EntityBean();
					bankEntity.setNAME(BANKNAME);
					bankEntity.setCODE(BANKCODE);
					bankNameText.setText(BANKNAME);
					bankNameText.setTextColor(getResources().getColor(
							R.color.black));
				} catch (Exception e) {
					AppLogger.e("解析Json出错！");
					e.printStackTrace();
				}
			}
		});
	}

	/** 获取银行 */
	private void getAllBank() {
		// Builds the bank spinner from BANK_INFOS. Entries are appended to bankList without
		// clearing, so a second call would list each bank twice.
		JSONObject entity = WebJsonHelper.webJson(
				CommandBean.QUERY_BANK,
				WebJsonHelper.UserJsonNoPWD());
		showProgress(getParent());
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, final String ErrorMsg) {
				dismissProgress();
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					org.json.JSONObject body) throws JSONException {
				dismissProgress();
				// 解析Json对象，获取银行列表
				try {
					System.out.println(body.toString());

					// 银行列表
					org.json.JSONArray banks = body
							.optJSONArray("BANK_INFOS");
					for (int i = 0; i < banks.length(); i++) {
						EntityBean bb = new EntityBean();
						bb.setCODE(banks.getJSONObject(i).optString(
								"BANK_CODE"));
						bb.setNAME(banks.getJSONObject(i).optString(
								"BANK_NAME"));
						bankList.add(bb);
					}
					// 绑定数据
					bankSpinner.setAdapter(new MyAdapter(
							BankcardAddActivity.this, bankList));
					bankSpinner
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								// Choosing a bank empties the branch text. The old branch list and
								// selection are dropped only once a city is set, since before that
								// no branch search can have run.
								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									bankEntity = bankList.get(position);
									branchNameEdit.setText("");
									if (cityEntity != null) {
										branchList.clear();
										branchEntity = null;
									}
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {
								}
							});
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}
		});
	}

	/** 获取省 */
	private void getAllProvince() {
		// Level "1" with an empty parent code requests the top-level province list.
		JSONObject entity = WebJsonHelper.webJson(
				CommandBean.QUERY_PROVINCE_CITY,
				WebJsonHelper.PROVINCE_CITY("", "1"));
		showProgress(getParent());
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, final String ErrorMsg) {
				dismissProgress();
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					org.json.JSONObject body) throws JSONException {
				dismissProgress();
				// 解析Json对象，获取省列表
				try {
					System.out.println(body.toString());

					// 省列表
					org.json.JSONArray banks = body
							.optJSONArray("INFOS");
					// Cleared first so the retry from onClick replaces the list instead of growing
					// it.
					provinceList.clear();
					for (int i = 0; i < banks.length(); i++) {
						EntityBean bb = new EntityBean();
						bb.setNAME(banks.getJSONObject(i).optString("NAME"));
						bb.setCODE(banks.getJSONObject(i).optString("CODE"));
						provinceList.add(bb);
					}
					// 绑定数据
					provinceSpinner.setAdapter(new MyAdapter(
							getApplicationContext(), provinceList));
					provinceSpinner
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									// getAllCity appends, so the old province's cities are removed
									// first.
									cityList.clear();
									getAllCity(provinceList.get(position));
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {
								}
							});
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}
		});
	}

	/** 获取市 */
	private void getAllCity(final EntityBean entityBean) {
		// Level "2" with the province code requests the cities under that province.
		JSONObject entity = WebJsonHelper.webJson(
				CommandBean.QUERY_PROVINCE_CITY,
				WebJsonHelper.PROVINCE_CITY(entityBean.getCODE(), "2"));
		showProgress(getParent());
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, final String ErrorMsg) {
				dismissProgress();
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					org.json.JSONObject body) throws JSONException {
				dismissProgress();
				// 解析Json对象，获取市列表
				try {
					System.out.println(body.toString());

					// 市列表
					org.json.JSONArray banks = body
							.optJSONArray("INFOS");
					for (int i = 0; i < banks.length(); i++) {
						EntityBean bb = new EntityBean();
						bb.setNAME(banks.getJSONObject(i).optString("NAME"));
						bb.setCODE(banks.getJSONObject(i).optString("CODE"));
						cityList.add(bb);
					}
					// 绑定数据
					citySpinner.setAdapter(new MyAdapter(
							getApplicationContext(), cityList));
					citySpinner
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									// Branches belong to a city, so changing the city throws away
									// the branch results, the text and the selection.
									cityEntity = cityList.get(position);
									branchList.clear();
									branchNameEdit.setText("");
									branchEntity = null;
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {
								}
							});
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}
		});
	}

	/** 获取支行 */
	private void getAllBanks(String keyword) {
		// Returns silently without a bank because onClick already warned the user. A missing city
		// gets its own toast.
		if (bankEntity == null)
			return;
		if (cityEntity == null) {
			toastShort("请选择城市");
			return;
		}
		JSONObject entity = WebJsonHelper.webJson(
				CommandBean.QUERY_SUBBANK,
				WebJsonHelper.QUERY_SUBBANK(bankEntity.getCODE(),
						cityEntity.getCODE(), keyword));
		showProgress(getParent());
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, final String ErrorMsg) {
				dismissProgress();
				toastShort(ErrorMsg);
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					org.json.JSONObject body) throws JSONException {
				dismissProgress();
				// 解析Json对象，获取支行列表
				try {
					System.out.println(body.toString());

					// 支行列表
					org.json.JSONArray banks = body
							.optJSONArray("SUBBANK_LST");
					for (int i = 0; i < banks.length(); i++) {
						EntityBean bb = new EntityBean();
						bb.setNAME(banks.getJSONObject(i).optString(
								"SUBBANK_NAME"));
						bb.setCODE(banks.getJSONObject(i).optString(
								"SUBBANK_CODE"));
						branchList.add(bb);
					}
					AppLogger.d("----------返回的支行集合长度为："+branchList.size());
					// One match is picked at once: the text, branchEntity and bInfo's branch code
					// and name are all set.
					if (branchList.size() == 1) {
						// 只有一个支行时直接选中
						final String bName = branchList.get(0).getNAME();
						final String bCode = branchList.get(0).getCODE();
						// setText runs the branch watcher, which sets search mode. The label and
						// flag are therefore set after it so that clear mode sticks.
						branchNameEdit.setText(bName);
						branchEntity = branchList.get(0);
						searchButton.setText(CLEAR_LABEL);
						searchFlag = false;
						AccountManager.getInstance().bInfo
								.setSUBBANKCODE(bCode);
						AccountManager.getInstance().bInfo
								.setBRANCHNAME(bName);
					} else {
						LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View view = mLayoutInflater.inflate(
								R.layout.realname_sub_bank, null);
						ListView device_list = (ListView) view
								.findViewById(R.id.realname_sub_bank_lv);
						device_list.setAdapter(new MyAdapter(
								BankcardAddActivity.this, branchList));
						// With zero or several matches a dialog lists branchList, and the chosen
						// row goes to dialogCallback. Zero matches show an empty list.
						RealnameMyDialog myDialog = new RealnameMyDialog(
								BankcardAddActivity.this);
						myDialog.setContent(new MyAdapter(
								BankcardAddActivity.this, branchList));
						myDialog.setDialogCallback(dialogCallback);
						myDialog.show();
					}
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}

			}
		});

	}

	/**
	 * onTextChanged and afterTextChanged both return the button to search mode. This also happens
	 * when the code itself sets the text.
	 */
	private TextWatcher branchNameWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			searchButton.setText(SEARCH_LABEL);
			searchFlag = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			searchButton.setText(SEARCH_LABEL);
			searchFlag = true;
		}
	};

	/**
	 * Shows EntityBean names in spinners and lists. It keeps the caller's list itself, so the list
	 * must not change while the view is displayed unless the adapter is reset.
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
			// The id is just the position, so items have no stable ids across list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call, and each row shows only the entity's name.
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.item_bank, null);
			TextView nameText = (TextView) view.findViewById(R.id.item_name);
			nameText.setText(mList.get(position).getNAME());
			return view;
		}
	}

	/**
	 * position indexes branchList, the same list the dialog's adapter was built from. As in the
	 * single-result case, setText comes before the switch to clear mode because the watcher would
	 * otherwise undo it.
	 */
	RealnameMyDialog.Dialogcallback dialogCallback = new RealnameMyDialog.Dialogcallback() {
		@Override
		public void dialogdo(int position) {
			final String bName = branchList.get(position).getNAME();
			final String bCode = branchList.get(position).getCODE();
			branchNameEdit.setText(bName);
			branchEntity = branchList.get(position);
			searchButton.setText(CLEAR_LABEL);
			searchFlag = false;
			AccountManager.getInstance().bInfo.setSUBBANKCODE(bCode);
			AccountManager.getInstance().bInfo.setBRANCHNAME(bName);
			AppLogger.d("tester", "支行名称" + bName + "支行联号为：" + bCode);
		}
	};

}
