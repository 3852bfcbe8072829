/*
 * Runs a card-payment amount-entry screen. On creation it fetches the rate list, which supplies
 * single and daily limits and rate channels, and makes the first rate current. A text watcher
 * keeps the amount to at most two decimals and at most 99999999 yuan, and refreshes the estimated
 * fee from the current rate, cap and minimum. A dialog lets the user pick another rate. Submitting
 * validates the amount, turns it into a 12-digit cent string, checks the single limit and the
 * Bluetooth connection, creates an order on the server, and then hands the amount, order id and
 * checked rate id to ReadCardActivity.
 */
package com.renvora.businessdeal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.user.AccountManager;
import com.galvevik.bluetooth.BluetoothManageService;
import com.renvora.base.BaseActivity;
import com.renvora.bean.RatesBean;
import com.renvora.businessdeal.numberkeyboard.NumberKeyboardEditText;
import com.renvora.mpos.R;
import com.renvora.my.bankcard.MyBankCardActivity;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;
import com.renvora.view.CustomDialogNotiMoreMsg;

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
 * 刷卡订单录入activity
 */
public class EnterMoneyActivity extends BaseActivity implements View.OnTouchListener {
	private Context mContext;
	private NumberKeyboardEditText enter_money_et;
	private Button deal_business_btn;
	private LinearLayout rl_fee;
	/**
	 * feeTv shows the estimated fee and limtTv the parsed single and daily limits.
	 */
	private TextView feeTv, limtTv, msgText;
	private String ratesJson;
	private TextView msgTv;
	private RatesListViewAdapter rlvap;
	private ImageView warm_noti_close;
	/**
	 * Bound in yuan, compared against the raw text parsed as a double, not against the cent
	 * string.
	 */
	private static final int MAX_MONEY = 99999999;
	private static final int MIN_MONEY = 1;
	// 日志记录
	public Logger tLogger;
	// 订单号
	private String orderId = "";
	// 金额
	private String money = "";
	// 费率
	private String rateId = "";
	// 费率列表
	private ArrayList<RatesBean> arrayList = new ArrayList<RatesBean>();
	/**
	 * Cents; zero, whether absent or unparseable, disables the per-transaction check in onDone.
	 */
	private Long SINGLELIMIT = 0L;// 单笔限额 （分）
	/**
	 * Cents, only shown in limtTv; no check uses it.
	 */
	private Long DAYLIMIT = 0L;
	// 费率的费量
	private double rate = 0;
	// 封顶
	private double max = 0;
	// 最低值
	private double min = 0.01;
	/**
	 * Starts at -1 so the first pick in the rate dialog is always treated as a change, even for
	 * the default-checked first entry.
	 */
	private int clickPosition = -1;
	private Intent intent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.businessdeal_enter_money_layout_activity);
		mContext = this;
		initView();
		// getAmount logs through tLogger, so it must be set before the first text change reaches
		// the watcher added in initView.
		tLogger = LoggerFactory.getLogger("trade");
		arrayList.clear();
		getRates();

		// 输入金额后键盘完成键提交
		enter_money_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only editor action id -3 submits, running the same validation and order flow as
				// the button; returning false leaves default handling in place.
				if (actionId == -3) {
					onDone(null);
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// creat_order disables the button while a request is pending, so coming back to this
		// screen, for example from card reading, makes it usable again.
		deal_business_btn.setEnabled(true);
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		((TextView) findViewById(R.id.title)).setText("刷卡");
		msgText = (TextView) findViewById(R.id.title_tv_amount);
		deal_business_btn = (Button) findViewById(R.id.deal_business_btn);
		msgText.setVisibility(View.VISIBLE);
		msgText.setText("刷卡说明");
		msgText.setTextSize(14);
		msgText.setTextColor(Color.WHITE);
		msgText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CustomDialogNotiMoreMsg.Builder builder = new CustomDialogNotiMoreMsg.Builder(
						mContext);

				builder.setTitle("刷卡说明");
				builder.setMessage(getResources().getString(
						R.string.check_card_explain));
				builder.setPositiveButton(
						getResources().getString(R.string.ensure),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				builder.create().show();

			}
		});
		findViewById(R.id.root_layout).setOnTouchListener(this);
		enter_money_et = (NumberKeyboardEditText) findViewById(R.id.enter_money_et);
		enter_money_et.onTouchEvent(null);
		rl_fee = (LinearLayout) findViewById(R.id.layout_fee);
		// The fee row stays hidden until setRatesList finds more than one rate.
		rl_fee.setVisibility(View.GONE);
		msgTv = (TextView) findViewById(R.id.msg_tv);
		msgTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The choice dialog opens only when there are at least two rates to choose from.
				if (arrayList.size() > 1) {
					AlertDialog ad = new AlertDialog.Builder(mContext).create();
					ad.show();
					Window window = ad.getWindow();
					window.setContentView(R.layout.layout_dialog_fee);
					ListView rates_lst = (ListView) window
							.findViewById(R.id.rates_lst);
					rlvap = new RatesListViewAdapter(mContext, arrayList);
					rates_lst.setAdapter(rlvap);
					// Hides the soft keyboard when the list is touched; returning false lets
					// scrolling and item clicks proceed.
					rates_lst.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							InputMethodManager imm = (InputMethodManager) getSystemService(
									Context.INPUT_METHOD_SERVICE);
							if (getCurrentFocus() != null) {
								imm.hideSoftInputFromWindow(
										getCurrentFocus().getWindowToken(),
										0);
							}
							return false;

						}
					});
					rates_lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							// Tapping the already-selected rate does nothing and leaves the dialog
							// open.
							if (clickPosition != position) {
								if (position < arrayList.size()) {
									clickPosition = position;
									// Clearing every flag keeps exactly one rate checked, which
									// intentToReadCard relies on when it takes the first checked
									// bean.
									for (int i = 0; i < arrayList.size(); i++) {
										arrayList.get(i).setIsChecked(false);
									}
									arrayList.get(position).setIsChecked(true);
									setRateAndMax(arrayList.get(position));
									// getAmount yields a 12-digit cent string, e.g. "12.5" becomes
									// "000000001250", parsed as 1250.
									Long ll = Long
											.parseLong(getAmount(enter_money_et
													.getText().toString()));
									// An empty field parses to zero, so 0.00 is shown instead of
									// the rate's minimum fee.
									if (ll == 0) {
										feeTv.setText("预计手续费：0.00  元");
									} else {
										feeTv.setText("预计手续费："
												+ Fee(ll, rate, min, max)
												+ "  元");
									}
									rlvap.notifyDataSetChanged();
									ad.dismiss();
									showSelectFee(position);
								}
							}
						}
					});

				}

			}
		});
		feeTv = (TextView) findViewById(R.id.fee);
		limtTv = (TextView) findViewById(R.id.limt);

		setPricePoint(enter_money_et);
		warm_noti_close = (ImageView) findViewById(R.id.wram_noti_close);
		findViewById(R.id.wram_noti_title).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LinearLayout layout = (LinearLayout) findViewById(R.id.wram_noti_layout);
						if (layout.getVisibility() == View.VISIBLE) {
							layout.setVisibility(View.GONE);
							warm_noti_close.setSelected(true);
							warm_noti_close
									.setImageResource(R.drawable.select);
						} else {
							layout.setVisibility(View.VISIBLE);
							warm_noti_close.setSelected(false);
							warm_noti_close
									.setImageResource(R.drawable.select_up);
						}

					}
				});
		findViewById(R.id.tv_bind_bank_card).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBindCard(null);
					}
				});
	}

	/*
	 * 绑定卡
	 */
	public void onBindCard(View v) {
		// Opens the bank card screen with a left-slide transition.
		Intent bankcardIntent = new Intent(this, MyBankCardActivity.class);
		startActivity(bankcardIntent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Installs the watcher that restricts the amount field and keeps feeTv in step with what is
	 * typed.
	 */
	public void setPricePoint(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String local_s = s.toString();
				if (!TextUtils.isEmpty(local_s)) {
					// A leading "." or "0" clears the field, so the amount must start with a digit
					// from 1 to 9.
					if (local_s.startsWith(".") || local_s.startsWith("0")) {
						editText.setText("");
					} else {
						if (local_s.contains(".")) {
							// More than two digits after the point are cut to two, e.g. "12.345"
							// becomes "12.34"; setText re-enters this watcher with the shortened
							// text.
							if (s.length() - 1 - local_s.indexOf(".") > 2) {
								CharSequence _byte = local_s.subSequence(0,
										local_s.indexOf(".") + 3);
								editText.setSelection(_byte.length());
								editText.setText(_byte);
							}
						}
						// ll is the amount in cents, which Fee expects.
						Long ll = Long.parseLong(getAmount(local_s));

						feeTv.setText("预计手续费："
								+ Fee(ll, rate, min, max) + "  "
								+ "元");
						if (!TextUtils.isEmpty(local_s)
								&& Double.parseDouble(local_s) < MIN_MONEY) {

							editText.setText("");
							toastShort("最低交易金额1元");

						} else if (!TextUtils.isEmpty(local_s)
								&& Double.parseDouble(local_s) > MAX_MONEY) {
							// Over the maximum, the last typed character is dropped, e.g.
							// "999999990" becomes "99999999".
							CharSequence _byte = local_s.subSequence(0,
									local_s.length() - 1);

							editText.setSelection(_byte.length());
							editText.setText(_byte);
							toastShort("输入金额不得大于" + MAX_MONEY + "元");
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

					feeTv.setText("预计手续费：0.00" + "  " + "元");
				} else {
					if (!local_s.startsWith(".")) {
						// A trailing point right after the maximum is removed, so "99999999."
						// becomes "99999999" and no decimals can be added.
						if (Double.parseDouble(local_s) == MAX_MONEY
								&& local_s.endsWith(".")) {
							editText.setSelection(s.length());
							editText.setText(s.subSequence(0, s.length() - 1));
						}
					}
				}
				String edit_s = editText.getText().toString();
				if (!TextUtils.isEmpty(edit_s)) {

					// Moves the cursor to the end after every change, since the setText
					// replacements above reset it.
					editText.setSelection(edit_s.length());

				}
			}
		});
	}

	/**
	 * 计算手续费
	 *
	 * @param in   金额（分）
	 * @param rate 费率
	 * @param min  最低值
	 * @param max  封顶，不大于0时不封顶
	 * @return 手续费（元）
	 */
	private double Fee(Long in, double rate, double min, double max) {
		// Amount in cents times the rate in percent, divided by 10000, gives yuan; e.g. 10000
		// cents at rate 0.6 gives 0.6.
		double fee = ((double) in * rate) / 10000.0;

		// Rounds to at most two decimals with DecimalFormat's default rounding, then parses the
		// result back to a double.
		fee = Double.parseDouble(new DecimalFormat("#.##").format(fee));
		// The minimum is tested first, so it wins even when it exceeds the cap; with the defaults
		// (rate 0, min 0.01) any amount shows 0.01.
		if (fee <= min) {
			fee = min;
		} else if (max <= 0) {
			// 不封顶
		} else if (fee >= max) {
			fee = max;
		}
		return fee;
	}

	/**
	 * @param rb
	 *            设置费率 最低值 费用
	 */
	private void setRateAndMax(RatesBean rb) {
		// Makes this bean's rate, cap and minimum current for every later Fee call.
		this.rate = rb.getChannelvalue();
		max = rb.getChannelrateceil();
		min = rb.getChannelMinValue();
	}

	/*
	 * 输金额，并访问服务器获取订单号
	 */
	public void onDone(View v) {
		String moneyStr = enter_money_et.getText().toString();
		if (TextUtils.isEmpty(moneyStr)) {
			toastLong("金额不得为空");
		} else {
			if (Double.parseDouble(moneyStr) < MIN_MONEY) {
				toastLong("输入金额不小于1元");
			} else {
				if (Double.parseDouble(moneyStr) > MAX_MONEY) {
					toastShort("输入金额不得大于" + MAX_MONEY + "元");
				} else {
					// money holds the 12-digit cent string that is sent in the order request and
					// passed to card reading.
					money = getAmount(moneyStr);

					// With a limit of, say, 5000000 cents, amounts above it are refused with the
					// limit shown as 50000.00 via formatAmunt.
					if (SINGLELIMIT > 0) {
						if (Long.parseLong(money) > SINGLELIMIT) {
							toastLong("超过单笔金额"
									+ formatAmunt(SINGLELIMIT + "")
									+ "元的限制");
						}else
	                	{
	                		// An order is created only when the Bluetooth service reports online;
	                		// otherwise macthBluetoothManageService is called and no request is
	                		// sent.
	                		if(BluetoothManageService.isOnline())
	            				creat_order();
	            			else
	            				BaseActivity.macthBluetoothManageService(mContext);
	                	}
					} else {
						if (BluetoothManageService.isOnline())
							creat_order();
						else
							BaseActivity.macthBluetoothManageService(mContext);
					}
				}
			}

		}

	}

	@Override
	public void onMore(View v) {

	}

	/**
	 * 金额格式化，以元为单位
	 * 
	 * @param money 金额（分）
	 * @return String
	 */
	private String formatAmunt(String money) {
		String s = null;
		if (TextUtils.isEmpty(money)) {
			s = "0.00";
		} else {
			// The input is cents, divided by 100 and formatted to two decimals, e.g. "5000000"
			// gives "50000.00".
			Double dd = Double.valueOf(money) / 100;

			s = String.format("%.02f", dd);
		}
		return s;
	}

	/**
	 * 金额格式化
	 */
	public String getAmount(String amount) {

		// Returned unchanged if parsing or formatting throws, so callers always get a parseable
		// 12-digit value.
		String s = "000000000000";
		try {

			if (TextUtils.isEmpty(amount)) {
				amount = "0.00";
			}
			double am = Double.parseDouble(amount);

			// "#.00" always prints two decimals; HALF_DOWN applies to longer inputs. E.g. 0.5
			// formats as ".50", which becomes "50".
			DecimalFormat df = new DecimalFormat("#.00");
			df.setRoundingMode(RoundingMode.HALF_DOWN);

			amount = df.format(am);

			if (amount.indexOf(".") > -1) {
				amount = amount.replace(".", "");
			}
			int len = amount.length();

			String tmp = "";
			// Left-pads with zeros to 12 digits; the largest allowed amount, 99999999.99, has only
			// 10 digits, so padding always applies.
			for (int i = 0; i < (12 - len); i++) {
				tmp += "0";
			}
			s = tmp + amount;
			tLogger.debug("{}", s);

		} catch (Exception e) {
			tLogger.debug("{}", e);
		}
		return s;
	}

	/**
	 * 下单失败提示框
	 */
	private void tryAginDialog() {
		// Re-enables the button so the user can also resubmit manually after dismissing the
		// dialog.
		deal_business_btn.setEnabled(true);
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("网络连接不稳定，是否重试一次？");
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				}).setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Retries with the same money already computed by onDone.
						creat_order();
						dialog.dismiss();
					}
				});
		builder.create().show();

	}

	/**
	 * 创建订单
	 */
	private void creat_order() {
		// Disabled to block duplicate order requests while this one is pending.
		deal_business_btn.setEnabled(false);
		// Cleared so the error callback can tell whether this request has yielded an order id.
		orderId = "";
		JSONObject entity = WebJsonHelper.webJson(CommandBean.CREATE_ORDER,
				WebJsonHelper.CREATE_ORDER(money));
		showProgress(mContext);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				// Retry is offered only while no order id has been received for this request.
				if (TextUtils.isEmpty(orderId)) {
					deal_business_btn.setEnabled(true);
					try {
						tryAginDialog();
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {
				dismissProgress();
				// optString gives an empty string when ORDERID is missing, and then no navigation
				// happens.
				orderId = body.optString("ORDERID");
				if (!TextUtils.isEmpty(orderId)) {
					intentToReadCard();
				}

			}
		});

	}

	/**
	 * 跳转到ReadCardActivity
	 */
	private void intentToReadCard() {
		rateId = "";
		// Takes the first checked rate; the selection logic keeps at most one checked.
		for (int i = 0; i < arrayList.size(); i++) {
			if (arrayList.get(i).isChecked()) {
				rateId = arrayList.get(i).getRateID();
				tLogger.debug("rate-rateId-->" + rateId);
				tLogger.debug("rate-RateMsg-->" + arrayList.get(i).getRateMsg());
				tLogger.debug(
						"rate-Channelvalue-->" + arrayList.get(i).getChannelvalue());
				tLogger.debug("rate-Channelrateceil-->"
						+ arrayList.get(i).getChannelrateceil());
				break;
			}
		}
		// With no checked rate the trade cannot proceed, so the rate list can be reloaded instead.
		if (TextUtils.isEmpty(rateId)) {
			toastLong("没有找到可用费率，无法继续进行交易！");
			tryAginRates();
		} else {
			ReadCardActivity.startReadCardActivityConsume(this,
					BusinessDealBean.MICROMER_OWN, money, orderId, rateId, "",
					"");
		}
	}

	/**
	 * 获取费率
	 */
	private void getRates() {
		JSONObject entity = WebJsonHelper.webJson(CommandBean.GET_RATE_LIST,
				WebJsonHelper.UserJsonNoPWD());
		showProgress(mContext);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				// ratesJson is set only on success, so a retry prompt appears only while no rate
				// list has been received.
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
				// The raw body is stored in AccountManager and parsed before ratesJson marks the
				// load as done.
				AccountManager.getInstance().setRatesJson(body.toString());
				setRatesList(body);
				ratesJson = body.toString();
			}
		});

	}

	/**
	 * 获取费率失败提示框
	 */
	private void tryAginRates() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("网络连接不稳定，是否重试一次？");
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				}).setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						getRates();
						dialog.dismiss();
					}
				});
		builder.create().show();

	}

	/**
	 * 解析限额与费率列表
	 *
	 * @param body
	 */
	private void setRatesList(JSONObject body) {
		if (body.has("SINGLELIMIT")) {
			try {

				// A non-numeric value falls back to 0, which hides the limit and disables the
				// check.
				SINGLELIMIT = Long.parseLong(body.optString("SINGLELIMIT"));
			} catch (Exception e) {
				SINGLELIMIT = 0L;
			}
		}
		if (body.has("DAYLIMIT")) {
			try {

				DAYLIMIT = Long.parseLong(body.optString("DAYLIMIT"));
			} catch (Exception e) {
				DAYLIMIT = 0L;
			}
		}
		StringBuffer sbf = new StringBuffer();
		if (SINGLELIMIT > 0) {
			// Divides cents to yuan and prints without exponent, e.g. 1000000000 cents gives
			// 1.0E7, shown as "10000000".
			sbf.append("单笔限额  " + bigDoubleToString(SINGLELIMIT / 100.0)
					+ " 元 ");
		}
		if (DAYLIMIT > 0) {
			// A separator is added only when the single limit text is already present.
			if (TextUtils.isEmpty(sbf.toString())) {

				sbf.append("单日限额  " + bigDoubleToString(DAYLIMIT / 100.0)
						+ " 元 ");
			} else {
				sbf.append("，  单日限额  "
						+ bigDoubleToString(DAYLIMIT / 100.0)
						+ " 元 ");
			}
		}
		limtTv.setText(sbf.toString());
		if (body.has("RATELIST")) {
			JSONArray ja = body.optJSONArray("RATELIST");
			for (int i = 0; i < ja.length(); i++) {
				RatesBean rb = new RatesBean();
				try {
					rb.setRateID(ja.getJSONObject(i).optString("CHANNELCODE"));
					String RateMsg = ja.getJSONObject(i).optString("CHANNELNAME");
					rb.setRateMsg(RateMsg);
					rb.setChannelrateceil(ja.getJSONObject(i).optString(
							"CHANNELRATECEIL"));
					rb.setChannelvalue(ja.getJSONObject(i).optString(
							"CHANNELVALUE"));
					// RATEBELOW is set only when present; otherwise the bean keeps its own default
					// minimum.
					if(ja.getJSONObject(i).has("RATEBELOW")){
					rb.setChannelMinValue(ja.getJSONObject(i).optString(
							"RATEBELOW"));}
					arrayList.add(rb);
				} catch (JSONException e) {
					tLogger.debug("{}", e);
				} finally {
					// 默认选中第一个费率
					if (i == 0) {
						rb.setIsChecked(true);
						setRateAndMax(rb);
					}

				}

			}
			// Shows the first rate's text; showSelectFee ignores the index if the list is empty.
			showSelectFee(0);
			// With a single rate there is nothing to choose, so the row and checkbox are hidden;
			// with several the row is shown.
			if (arrayList.size() == 1) {
				rl_fee.setVisibility(View.GONE);
				findViewById(R.id.mark_checkbox).setVisibility(View.GONE);
			}
			if (arrayList.size() > 1) {
				rl_fee.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * @param d
	 * @return 不带千分位的数字字符串
	 */
	public String bigDoubleToString(double d) {
		String s = "";
		try {
			// Going through the double's string form gives a plain decimal string without
			// exponent; on failure the result is an empty string.
			BigDecimal bigDecimal = new BigDecimal(d + "");
			s = bigDecimal.toPlainString();
		} catch (Exception e) {
			tLogger.debug(e.toString());
		}
		return s;
	}

	/**
	 * 显示选中的费率
	 *
	 * @param index
	 */
	private void showSelectFee(int index) {

		if (index < arrayList.size()) {
			RatesBean bean = arrayList.get(index);
			// A cap of 0 means uncapped, consistent with Fee treating max <= 0 as no cap.
			if (bean.getChannelrateceil() == 0) {

				msgTv.setText(bean.getRateMsg() + "    "
						+ bean.getChannelvalue() + "% ");
			} else {

				msgTv.setText(bean.getRateMsg() + "    "
						+ bean.getChannelvalue() + "%    封顶  "
						+ bean.getChannelrateceil() + "  元");
			}
			if(arrayList.size() == 1){
				rl_fee.setVisibility(View.INVISIBLE);
				findViewById(R.id.mark_checkbox).setVisibility(View.GONE);
			}
		}
	}

	/*
	 * 触摸时隐藏软键盘
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Returns true, consuming the touch, only when a focused view exists and the keyboard was
		// actually hidden.
		return getCurrentFocus() != null && imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				0);
	}
}
