/*
 * Lets a merchant enter a payment amount in yuan, pick a rate channel, optionally see a fee quote,
 * and start a card-reading consume transaction. onCreateView loads the rate list from the server,
 * starts location updates and focuses the amount field. The text watcher keeps the entry to at
 * most two decimals within MIN_MONEY..MAX_MONEY. onDone then checks the single-transaction limit
 * and the Bluetooth reader, fetches the fee if it is not already shown, creates an order, and
 * hands the amount, order ID and checked rate ID to ReadCardActivity. Amounts sent to the server
 * are 12-digit cent strings built by getAmount, and the selected rate is held both in rateId and
 * in the isChecked flags of arrayList.
 */
package com.renvora.businessdeal.enterMoney;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.galvevik.bluetooth.BluetoothManageService;
import com.renvora.base.BaseApp;
import com.renvora.base.BaseFragment;
import com.renvora.bean.RatesBean;
import com.renvora.businessdeal.BusinessDealBean;
import com.renvora.businessdeal.RatesListViewAdapter;
import com.renvora.businessdeal.ReadCardActivity;
import com.renvora.businessdeal.numberkeyboard.NumberKeyboardEditText;
import com.renvora.mpos.R;
import com.renvora.my.bankcard.MyBankCardActivity;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;
import com.renvora.view.customTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The fragment must be attached to an activity whose application is BaseApp, because onCreateView
 * casts it to reach the shared location client.
 */
public class AccountFragment extends BaseFragment {

	/**
	 * Entry bounds in whole yuan, compared against the typed decimal value rather than against
	 * cent strings.
	 */
	private static final int MAX_MONEY=99999999;
	private static final int MIN_MONEY=1;
	// Context
	private Context mContext;
	/**
	 * Order ID returned by the create-order call; it is passed on to card reading only when
	 * non-empty.
	 */
	private String orderId = "";
	private View mBaseView;
	public NumberKeyboardEditText enter_money_et;
	private LinearLayout rl_fee;
	private TextView mCalculateText;
	private TextView msgTv;
	private TextView msgText;
	private TextView limtTv;
	private customTextView feeTv;
	/**
	 * Amount of the pending order as the 12-digit cent string from getAmount, set in onDone and
	 * read by creat_order and intentToReadCard.
	 */
	private String money = "";
	/**
	 * Channel code of the selected rate used for fee quotes; while it is empty no fee request is
	 * sent.
	 */
	private String rateId = "";
	private ArrayList<RatesBean> arrayList = new ArrayList<RatesBean>();
	/**
	 * Server-sent per-transaction limit in cents; 0 means unset or unparsable and turns the check
	 * in onDone off.
	 */
	private Long SINGLELIMIT = 0l;
	private ImageView warm_noti_close;
	private RatesListViewAdapter rlvap;
	/**
	 * Daily limit in cents, used here only for the limit text.
	 */
	private Long DAYLIMIT = 0l;
	/**
	 * Percentage, fee ceiling and minimum of the selected rate, copied from a RatesBean by
	 * setRateAndMax.
	 */
	private double rate = 0;
	private double max = 0.00;
	private double min = 0.01;
	/**
	 * Row last picked in the rate dialog, -1 before any pick; tapping the same row again is
	 * ignored.
	 */
	private int clickPosition = -1;
	/**
	 * Body of the last successful rate-list response; while it is empty, a failed request offers
	 * the retry dialog.
	 */
	private String ratesJson;
	public Logger tLogger;
	/**
	 * Sent as the fee type and the order status on every fee and order request.
	 */
	private int type_state = 2;
	/**
	 * 定位相关
	 */
	private LocationClient mLocationClient;
	private String latitude;
	private String lontitude;
	/**
	 * Coordinate type and battery-saving mode applied to the location client by InitLocation.
	 */
	private String tempcoor = "gcj02";
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Battery_Saving;
	/**
	 * Posted one second after onCreateView to focus the amount field again; the null check guards
	 * the field before it is assigned.
	 */
	public Runnable requeFocus = new Runnable() {
		@Override
		public void run() {
			if (enter_money_et != null)
				enter_money_et.requestFocus();
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.businessdeal_enter_money_layout,
				null);
		// initView must run after inflation because every view lookup goes through mBaseView.
		initView();
		// getAmount logs through tLogger, so it must not be called before this assignment; the
		// text watcher set up in initView only calls it once input arrives.
		tLogger = LoggerFactory.getLogger("trade");
		// arrayList outlives the view, so it is cleared before a recreated view requests rates;
		// otherwise the channels would be appended a second time.
		arrayList.clear();
		getRates();

		enter_money_et
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// the number keyboard reports "done" as -3
						if (actionId == -3)
							onDone();
						return false;
					}
				});
		enter_money_et.setFocusable(true);
		enter_money_et.setFocusableInTouchMode(true);
		enter_money_et.requestFocus();

		// Shared application-wide location client; InitLocation configures it here and onStop
		// stops it.
		mLocationClient = ((BaseApp) getActivity().getApplication()).mLocationClient;
		// Registered on each view creation and unregistered in onDestroyView, so the two calls
		// stay paired.
		registerBoradcastReceiver();

		/*********
		 * 开启定位
		 *****/
		InitLocation();
		BaseApp.getInstance().startLocation();

		new Handler().postDelayed(requeFocus, 1000);
		final TextView tv_noti = (TextView) mBaseView.findViewById(R.id.tv_auth_noti);
		// User status 12 shows a notice that the real-name photo was rejected, and 13 shows that
		// it is under review; both say normal limits return after approval. Any other status hides
		// the notice.
		if(AccountManager.getInstance().bInfo.getUSER_STATUS().equals("12")){
			tv_noti.setVisibility(View.VISIBLE);
			tv_noti.setText("实名认证照片审核不通过，请重新提交审核通过后将恢复正常额度");
		}else if(AccountManager.getInstance().bInfo.getUSER_STATUS().equals("13") ){
			tv_noti.setVisibility(View.VISIBLE);
			tv_noti.setText("实名认证照片审核中，审核通过后将恢复正常额度");
		}else{
			tv_noti.setVisibility(View.GONE);
		}
		return mBaseView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Focus is requested again on start, on pause and when the page becomes visible, so the
		// amount field keeps it across page switches.
		enter_money_et.requestFocus();
	}

	private void initView() {
		Button btn = ((Button) mBaseView.findViewById(R.id.deal_business_btn));
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		enter_money_et = (NumberKeyboardEditText) mBaseView
				.findViewById(R.id.enter_money_et);
		enter_money_et.requestFocus();
		enter_money_et.onTouchEvent(null);
		rl_fee = (LinearLayout) mBaseView.findViewById(R.id.layout_fee);
		rl_fee.setVisibility(View.GONE);
		msgTv = (TextView) mBaseView.findViewById(R.id.msg_tv);
		mCalculateText = (TextView) mBaseView.findViewById(R.id.calcilateFee);
		mCalculateText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the fee line. With no amount it is hidden; otherwise a quote is fetched
				// only if none is shown yet, and the line is marked visible. The amount goes out
				// in cents: 12.5 becomes 000000001250 and then 1250.
				final String money = enter_money_et.getText().toString();
				Long ll = Long.parseLong(getAmount(enter_money_et.getText()
						.toString()));
				String str_money = Long.toString(ll);
				if (TextUtils.isEmpty(money)) {
					feeTv.setVisibility(View.GONE);
					feeTv.setIsVisiabled(false);
				} else {
					if (!feeTv.isVisiabled()) {
						if (!TextUtils.isEmpty(rateId)
								&& !TextUtils.isEmpty(str_money))
							getFee(type_state + "", rateId, str_money, false);
					}

					feeTv.setVisibility(View.VISIBLE);
					feeTv.setIsVisiabled(true);
				}

			}
		});
		msgTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens only when there is a choice; with a single rate, setRatesList
				// hides the fee row instead.
				if (arrayList.size() > 1) {
					final AlertDialog alertDialog = new AlertDialog.Builder(
							mContext).create();
					alertDialog.show();
					final Window window = alertDialog.getWindow();
					window.setContentView(R.layout.layout_dialog_fee);
					ListView rates_lst = (ListView) window
							.findViewById(R.id.rates_lst);
					rlvap = new RatesListViewAdapter(mContext, arrayList);
					rates_lst.setAdapter(rlvap);
					// Hides the soft keyboard on any touch of the list, and returns false so the
					// list still scrolls and receives item clicks.
					rates_lst.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							InputMethodManager imm = (InputMethodManager) getActivity()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							if (getActivity().getCurrentFocus() != null) {
								imm.hideSoftInputFromWindow(
										getActivity().getCurrentFocus()
												.getWindowToken(), 0);
							}
							return false;
						}
					});
					rates_lst
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// Ignores repeat taps on the current row and positions past
									// the end of the list.
									if (clickPosition == position
											|| position >= arrayList.size())
										return;
									// change state and change UI
									clickPosition = position;
									// Exactly one bean is left checked, which intentToReadCard
									// relies on when it rebuilds rateId.
									for (int i = 0; i < arrayList.size(); i++)
										arrayList.get(i).setIsChecked(false);

									arrayList.get(position).setIsChecked(true);
									setRateAndMax(arrayList.get(position));
									Long ll = Long.parseLong(getAmount(enter_money_et
											.getText().toString()));
									String str_money = Long.toString(ll);
									rateId = arrayList.get(position).getRateID();

									// A zero amount clears the fee line. A visible quote is
									// refreshed for the new rate, and a hidden one stays hidden
									// until it is asked for.
									if (ll == 0l) {
										feeTv.setText("");
										feeTv.setVisibility(View.GONE);
										feeTv.setIsVisiabled(false);
									} else if (feeTv.isVisiabled()) {
										feeTv.setVisibility(View.VISIBLE);
										if (!TextUtils.isEmpty(rateId)
												&& !TextUtils
														.isEmpty(str_money))
											getFee(type_state + "", rateId,
													str_money, false);
									} else {
										feeTv.setVisibility(View.GONE);
									}
									rlvap.notifyDataSetChanged();
									alertDialog.dismiss();
									showSelectFee(position);
								}
							});
				}
			}
		});
		feeTv = (customTextView) mBaseView.findViewById(R.id.fee);

		limtTv = (TextView) mBaseView.findViewById(R.id.limt);

		// Installs the watcher that validates every edit of the amount field.
		setPricePoint(enter_money_et);

		warm_noti_close = (ImageView) mBaseView
				.findViewById(R.id.wram_noti_close);
		// Collapses or expands the warning panel and swaps the arrow icon to match.
		mBaseView.findViewById(R.id.wram_noti_title).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						LinearLayout layout = (LinearLayout) mBaseView.findViewById(R.id.wram_noti_layout);
						if (layout.getVisibility() == View.VISIBLE) {
							layout.setVisibility(View.GONE);
							warm_noti_close.setSelected(true);
							warm_noti_close.setImageResource(R.drawable.select);
						} else {
							layout.setVisibility(View.VISIBLE);
							warm_noti_close.setSelected(false);
							warm_noti_close.setImageResource(R.drawable.select_up);
						}

					}
				});

		mBaseView.findViewById(R.id.tv_bind_bank_card).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onBindCard does not use its view argument, so null is passed.
				onBindCard(null);
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Focuses only once the fragment is visible and attached, because this hint can arrive
		// before the view exists.
		if (isVisibleToUser && this.isVisible() && this.getActivity() != null) {
			enter_money_et.requestFocus();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	public void onBindCard(View v) {
		Intent bankcardIntent = new Intent(mContext,
				MyBankCardActivity.class);
		startActivity(bankcardIntent);
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void setPricePoint(final EditText editText) {

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Input starting with '.' or '0' is wiped with a below-minimum notice, so the
				// field never holds a leading zero.
				String local_s = s.toString();
				if (!TextUtils.isEmpty(local_s)) {
					if (local_s.startsWith(".") || local_s.startsWith("0")) {
						editText.setText("");
						toastShort("输入金额不能小于1.00元");
					} else {
						if (local_s.contains(".")) {
							// Cuts the text to two decimals: "12.345" has its dot at index 2, and
							// 6-1-2 = 3 > 2, so the text becomes subSequence(0, 5) = "12.34". The
							// setText call re-enters this watcher with the shorter text.
							if (s.length() - 1 - local_s.indexOf(".") > 2) {
								CharSequence sequence = local_s.subSequence(0,
										local_s.indexOf(".") + 2 + 1);
								editText.setSelection(sequence.length());
								editText.setText(sequence);
							}
						}
						// Any edit makes a fee quote stale, so the fee line is hidden and its flag
						// cleared; a zero amount also clears the text.
						Long ll = Long.parseLong(getAmount(enter_money_et
								.getText().toString()));
						String str_money = Long.toString(ll);
						if (ll == 0l) {
							feeTv.setVisibility(View.GONE);
							feeTv.setText("");
							feeTv.setIsVisiabled(false);
						} else {
							feeTv.setVisibility(View.GONE);
							feeTv.setIsVisiabled(false);
						}
						// Below MIN_MONEY clears the field. Above MAX_MONEY the last typed
						// character is dropped, so 999999999 becomes 99999999, and the rewritten
						// text passes through this watcher again.
						if(!TextUtils.isEmpty(local_s) && Double.parseDouble(local_s)<MIN_MONEY){
							editText.setText("");
							toastShort("最低交易金额"+MIN_MONEY+"元");
						}else if(!TextUtils.isEmpty(local_s) && Double.parseDouble(local_s)>MAX_MONEY){
							CharSequence sequence = local_s.subSequence(0,local_s.length() - 1);
							editText.setSelection(sequence.length());
							editText.setText(sequence);
							toastShort("输入金额不得大于"+MAX_MONEY+"元");
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String local_s = s.toString();
				if (TextUtils.isEmpty(local_s)) {
					feeTv.setText("");
				} else if (!local_s.startsWith(".")) {
					// At exactly MAX_MONEY a trailing '.' is removed, so no decimals can follow
					// the maximum: "99999999." becomes "99999999".
					if (Double.parseDouble(local_s) == MAX_MONEY && local_s.endsWith(".")) {
						editText.setSelection(s.length());
						editText.setText(local_s.substring(0, local_s.length() - 1));
					}
				}
				// Editing always leaves the fee hidden, and the caret is moved back to the end
				// after any rewrite above.
				feeTv.setVisibility(View.GONE);
				feeTv.setIsVisiabled(false);
				String edit_s = editText.getText().toString();
				if (!TextUtils.isEmpty(edit_s))
					editText.setSelection(edit_s.length());
			}
		});
	}

	private void setRateAndMax(RatesBean rb) {
		rate = rb.getChannelvalue();
		max = rb.getChannelrateceil();
		min = rb.getChannelMinValue();
	}

	public void onDone() {
		// Checks run in order: empty, below MIN_MONEY, above MAX_MONEY (all in yuan), then the
		// single limit in cents, then the reader connection.
		if (TextUtils.isEmpty(enter_money_et.getText().toString()))
			toastLong("金额不得为空");
		else if (Double.parseDouble(enter_money_et.getText().toString()) < MIN_MONEY)
			toastLong("输入金额不小于1元");
		else if(Double.parseDouble(enter_money_et.getText().toString()) > MAX_MONEY)
			toastShort("输入金额不得大于"+MAX_MONEY+"元");
		else {
			money = getAmount(enter_money_et.getText().toString());
			// money is in cents here, so a SINGLELIMIT of 500000 rejects 5000.01 yuan, which is
			// 500001. When the reader is offline, a Bluetooth search starts and the payment stops;
			// the user must press done again.
			if (SINGLELIMIT > 0 && Long.parseLong(money) > SINGLELIMIT)
				toastLong("超过单笔金额"+ formatAmunt(SINGLELIMIT + "")+"元的限制");
			else if(!BluetoothManageService.isOnline())
				startBluetoothWacthService();
			else {
				// Without a shown quote, the fee is fetched with isSuccess true and its response
				// creates the order; with a quote already shown, the order is created at once. An
				// empty rateId sends nothing.
				if (!feeTv.isVisiabled()) {
					Long ll = Long.parseLong(getAmount(enter_money_et.getText()
							.toString()));
					String str_money = Long.toString(ll);
					if (!TextUtils.isEmpty(rateId)
							&& !TextUtils.isEmpty(str_money))
						getFee(type_state + "", rateId, str_money, true);
				} else {
					creat_order(type_state + "");
				}
			}
		}
	}


	private void startBluetoothWacthService(){
		// Does nothing when the account has no reader serial number.
		if(!TextUtils.isEmpty(AccountManager.getInstance().bInfo.getPOSSN())){
			BluetoothManageService.startBluetoothManageService(mContext,AccountManager.getInstance().bInfo.getPOSSN());
			toastShort("正在搜索配对蓝牙，请稍候...");
		}

	}

	/**
	 * Converts a cent string to yuan with two decimals: "1250" gives "12.50", and empty input
	 * gives "0.00".
	 */
	private String formatAmunt(String money) {
		String s = "";
		if (TextUtils.isEmpty(money)) {
			s = "0.00";
		} else {
			Double dd = Double.valueOf(money) / 100;
			s = String.format("%.02f", dd);
		}
		return s;
	}

	/**
	 * Turns a yuan string into a 12-digit cent string. The value is rounded to two decimals
	 * (HALF_DOWN), the dot is removed and zeros are added on the left: "12.5" gives "12.50", then
	 * "1250", then "000000001250". Empty input formats as ".00", which becomes twelve zeros, and
	 * any parse failure also returns twelve zeros.
	 */
	public String getAmount(String amount) {
		String s = "";
		try {
			if (TextUtils.isEmpty(amount)) {
				amount = "0.00";
			}
			double am = Double.parseDouble(amount);
			DecimalFormat df = new DecimalFormat("#.00");
			df.setRoundingMode(RoundingMode.HALF_DOWN);
			amount = df.format(am);
			if (amount.indexOf(".") > -1) {
				amount = amount.replace(".", "");
			}
			int len = amount.length();
			String tmp = "";
			// Pads up to twelve characters only; a longer result is returned unpadded.
			for (int i = 0; i < 12 - len; i++) {
				tmp = tmp + "0";
			}
			s = tmp + amount;
			tLogger.debug("{}", s);
		} catch (Exception e) {
			tLogger.debug("{}", e);
			s = "000000000000";
		}
		return s;
	}


	@Override
	public void onPause() {
		super.onPause();
		enter_money_et.requestFocus();
	}

	private void creat_order(String status) {
		// Sends the status, the cent amount and whatever coordinates the location receiver has
		// stored; these are still null if no fix has arrived.
		JSONObject entity = WebJsonHelper.webJson(CommandBean.CREATE_ORDER,
				WebJsonHelper.CREATE_ORDER(status, money, latitude, lontitude));
		showProgress(getActivity());
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
			@Override
			public void onResponse_Body(int CommandID, String TokenID,
										JSONObject body) throws JSONException {
				dismissProgress();
				orderId = body.optString("ORDERID");
				// Only a non-empty ORDERID leads on to card reading; on error the progress dialog
				// is just closed.
				if (!TextUtils.isEmpty(orderId))
					intentToReadCard();
			}

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
			}
		});
	}

	private void intentToReadCard() {
		// rateId is rebuilt from the first checked bean. If none is checked, the trade stops and a
		// retry of the rate list is offered.
		rateId = "";
		for (int i = 0; i < arrayList.size(); i++)
			if (arrayList.get(i).isChecked()) {
				rateId = arrayList.get(i).getRateID();
				tLogger.debug("rate-rateId-->" + rateId);
				tLogger.debug("rate-RateMsg-->"
						+ arrayList.get(i).getRateMsg());
				tLogger.debug("rate-Channelvalue-->"
						+ arrayList.get(i).getChannelvalue());
				tLogger.debug("rate-Channelrateceil-->"
						+ arrayList.get(i).getChannelrateceil());
				break;
			}
		if (TextUtils.isEmpty(rateId)) {
			toastLong("没有找到可用费率，无法继续进行交易！");
			tryAginRates();
		} else
			ReadCardActivity.startReadCardActivityConsume(getActivity(),
					BusinessDealBean.MICROMER_OWN, money, orderId, rateId, "", "");
	}

	private void getRates() {
		JSONObject json = new JSONObject();
		try {
			// Asks for the rate list of the logged-in user, with TYPE fixed to "1".
			json.put("USERMP", AccountManager.getInstance().getUserName());
			json.put("TYPE", "1");
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		showProgress(getActivity());
		JSONObject entity = WebJsonHelper.webJson(CommandBean.GET_RATE_LIST,
				json);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				// A failure offers a retry only while no rate list has been loaded yet.
				if (TextUtils.isEmpty(ratesJson)) {
					try {
						tryAginRates();
					} catch (Exception e) {
						Log.d("", e.toString());
					}
				}
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {
				dismissProgress();
				// The raw body is also saved on the account manager before it is parsed here.
				AccountManager.getInstance().setRatesJson(body.toString());
				setRatesList(body);
				ratesJson = body.toString();
				if (TextUtils.isEmpty(ratesJson)) {
					try {
						tryAginRates();
					} catch (Exception e) {
						Log.d("", e.toString());
					}
				}
			}
		});
	}

	/**
	 * isSuccess true chains into creat_order after a non-empty FEE; false only updates the fee
	 * line. FEE is in cents: 350 shows as 3.50 yuan and is stored as 3.5 on the account info.
	 */
	private void getFee(String type, String rateId, String amount,
			final boolean isSuccess) {
		showProgress(getActivity());
		JSONObject entity = WebJsonHelper.webJson(CommandBean.TRADE_SHUA_FEE,
				WebJsonHelper.getFee(type, rateId, amount));
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {
				dismissProgress();
				String feeData = body.optString("FEE");
				fee = feeData;
				if (!TextUtils.isEmpty(feeData)) {
					feeTv.setText("手续费：" + formatAmunt(feeData) + "  元");
					AccountManager.getInstance().bInfo.setFEE(Double.valueOf(formatAmunt(feeData)));
					if (isSuccess)
						creat_order(type_state + "");
				} else {
					// A response without FEE hides the fee line and clears its flag.
					feeTv.setText("");
					feeTv.setVisibility(View.GONE);
					feeTv.setIsVisiabled(false);
				}
			}
		});
	}

	/**
	 * Confirming calls getRates again; cancelling only closes the dialog.
	 */
	private void tryAginRates() {
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle("温馨提示");
		builder.setMessage("网络连接不稳定，是否重试一次？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getRates();
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void setRatesList(JSONObject body) {
		// Limits arrive in cents. A value that fails to parse resets the limit to 0, which turns
		// off its check and its text; a missing key keeps the previous value.
		if (body.has("SINGLELIMIT"))
			try {
				SINGLELIMIT = Long.parseLong(body.optString("SINGLELIMIT"));
			} catch (Exception e) {
				SINGLELIMIT = 0l;
			}
		if (body.has("DAYLIMIT"))
			try {
				DAYLIMIT = Long.parseLong(body.optString("DAYLIMIT"));
			} catch (Exception e) {
				DAYLIMIT = 0l;
			}
		StringBuffer sbf = new StringBuffer();

		// SINGLELIMIT 500000 and DAYLIMIT 2000000 show as 5000.0 and 20000.0 yuan, and the comma
		// separator is added only when both are present.
		if (SINGLELIMIT > 0) {
			sbf.append("单笔限额  " + bigDoubleToString(((double)SINGLELIMIT / 100d)) + " 元 ");
		}
		if (DAYLIMIT > 0) {
			if (TextUtils.isEmpty(sbf.toString()))
				sbf.append("单日限额  " + bigDoubleToString(((double)DAYLIMIT / 100d)) + " 元 ");
			else
				sbf.append("，  单日限额  " + bigDoubleToString(((double)DAYLIMIT / 100d)) + " 元 ");
		}
		limtTv.setText(sbf.toString());
		if (body.has("RATELIST")) {
			JSONArray ja = body.optJSONArray("RATELIST");
			// CHANNELCODE becomes the rate ID, CHANNELNAME the label, CHANNELRATECEIL the ceiling
			// and CHANNELVALUE the percentage; RATEBELOW is copied only if present.
			for (int i = 0; i < ja.length(); i++) {
				RatesBean rb = new RatesBean();
				try {
					rb.setRateID(ja.getJSONObject(i).optString("CHANNELCODE"));
					rb.setRateMsg(ja.getJSONObject(i).optString("CHANNELNAME"));
					rb.setChannelrateceil(ja.getJSONObject(i).optString(
							"CHANNELRATECEIL"));
					rb.setChannelvalue(ja.getJSONObject(i).optString(
							"CHANNELVALUE"));
					if(ja.getJSONObject(i).has("RATEBELOW"))
						rb.setChannelMinValue(ja.getJSONObject(i).optString(
							"RATEBELOW"));
					arrayList.add(rb);
				} catch (JSONException e) {
					tLogger.debug("{}", e);
				} finally {
					// the first rate is selected by default
					if (i == 0) {
						rb.setIsChecked(true);
						setRateAndMax(rb);
					}
				}
			}
			// Shows the first rate as the default and takes its code as rateId; with a single
			// rate, the fee row and checkbox are hidden.
			showSelectFee(0);
			if (!arrayList.isEmpty())
				rateId = arrayList.get(0).getRateID();
			if (arrayList.size() == 1) {
				rl_fee.setVisibility(View.GONE);
				mBaseView.findViewById(R.id.mark_checkbox).setVisibility(
						View.GONE);
			}

		}

	}

	/**
	 * 科学计数法转String
	 *
	 * @param d
	 * @return
	 */
	public String bigDoubleToString(double d) {
		// Building the BigDecimal from the double's string form and printing it with toPlainString
		// avoids exponent notation: 1.0E7 becomes "10000000". A failure returns an empty string.
		String s = "";
		try {
			BigDecimal bb = new BigDecimal(d + "");
			s = bb.toPlainString();
		} catch (Exception e) {
			tLogger.debug(e.toString());
		} finally {
			return s;
		}
	}

	/**
	 * Returns the ID of the last checked bean, or null when none is checked.
	 */
	private String getID() {
		String mRateID = null;
		for (int i = 0; i < arrayList.size(); i++)
			if (arrayList.get(i).isChecked())
				mRateID = arrayList.get(i).getRateID();
		return mRateID;
	}

	private void showSelectFee(int index) {
		if (index < arrayList.size()) {
			RatesBean bean = arrayList.get(index);
			// With a ceiling of 0.0 only the percentage is shown; otherwise the ceiling in yuan is
			// appended after the percentage.
			if (bean.getChannelrateceil() == 0.0) {
				msgTv.setText(bean.getRateMsg() + "    "
						+ bean.getChannelvalue() + "% ");
			} else {
				msgTv.setText(bean.getRateMsg() + "    "
						+ bean.getChannelvalue() + "%"
						+ "    封顶  " + bean.getChannelrateceil() + "  元");
			}
			// With a single rate the fee row is kept out of sight and the checkbox is hidden,
			// since there is nothing to pick.
			if (arrayList.size() == 1) {
				rl_fee.setVisibility(View.INVISIBLE);
				mBaseView.findViewById(R.id.mark_checkbox).setVisibility(
						View.GONE);
			}

		}
	}

	private Intent intent = null;
	private String fee = "";

	private void toastLong(String str) {
		Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
	}

	private void toastShort(String str) {
		Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
	}

	public void registerBoradcastReceiver() {
		IntentFilter inetntfilter = new IntentFilter();
		inetntfilter.addAction("location");
		// From API 33, a receiver registered at runtime must declare whether it is exported;
		// NOT_EXPORTED limits it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(mLocationRecevier, inetntfilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(mLocationRecevier, inetntfilter);
		}
	};

	/**
	 * 定位结果广播
	 */
	private BroadcastReceiver mLocationRecevier = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent is handled like a failed fix.
			if (intent == null) {
				LocationFail();
				return;
			}
			String action = intent.getAction();
			if ("location".equals(action)) {
				// Stores the coordinates for the next order and stops location updates, so later
				// orders reuse this fix until location is started again.
				latitude = intent.getStringExtra("latitude");
				lontitude = intent.getStringExtra("lontitude");
				BaseApp.getInstance().stopLocation();
				AppLogger.d("JAMY", "latitude:" + latitude + "lontitude:"
						+ lontitude);
			} else if ("location_fail".equals(action))
				LocationFail();
		}
	};

	/**
	 * 定位初始化
	 */
	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		// 定位模式
		option.setLocationMode(tempMode);
		// 坐标系
		option.setCoorType(tempcoor);
		// 定位间隔
		int span = 1000;
		// Scan interval of 1000 ms between location requests.
		option.setScanSpan(span);
		// 是否需要地址
		option.setIsNeedAddress(false);
		// The options are set here, before onCreateView calls startLocation.
		mLocationClient.setLocOption(option);
	}

	private void LocationFail() {
		// 关闭
		BaseApp.getInstance().stopLocation();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The receiver is kept after unregistering so that onCreateView can register it again.
		if (mLocationRecevier != null) {
			// Matches the registration made in onCreateView.
			getActivity().unregisterReceiver(mLocationRecevier);
		}
	}

	@Override
	public void onStop() {
		// Stops the shared location client whenever the fragment stops.
		mLocationClient.stop();
		super.onStop();
	}
}
