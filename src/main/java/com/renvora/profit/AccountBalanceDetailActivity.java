/*
 * Shows the details of one balance record, using only the values passed in the launching Intent
 * and making no network call. The integer "isTrade" extra decides which rows are shown and which
 * icon and labels fill them. Card-trade records also get a bank icon from assets and a freeze
 * status row. That row's button opens ThawFromFreeze. For type 1 only, a second button opens the
 * receipt screen by order number. Amounts are formatted to two decimals with DecimalFormat.
 */
package com.renvora.profit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.mpos.tools.Util;
import com.renvora.base.BaseActivity;
import com.renvora.businessdeal.DeliverBean;
import com.renvora.businessdeal.recepy.RecepyActivity;
import com.renvora.mpos.R;
import com.renvora.thawfund.ThawFromFreeze;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class AccountBalanceDetailActivity extends BaseActivity {
	private TextView tv_amount_left_amount, tv_amount_left_cardNum, tv_amount_left_time, tv_amount_left_ticketNum, tv_bank_name,
			tv_trade_type, tv_amount_status, tv_fee_amount, tv_amount_bal;
	private TextView btn_amount_left_ice;
	private RelativeLayout lay_ice, lay_cardNum, lay_ticketNum, lay_fee_amount;
	private ImageView imgV_bank_icon;
	private Button open_recepy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_balance_detail);
		initView();
	}

	private void initView() {
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(getResources().getString(R.string.detail));
		tv_amount_left_amount = (TextView) findViewById(R.id.tv_amount_left_amount);
		tv_amount_left_cardNum = (TextView) findViewById(R.id.tv_amount_left_cardNum);
		tv_amount_left_time = (TextView) findViewById(R.id.tv_amount_left_time);
		tv_amount_left_ticketNum = (TextView) findViewById(R.id.tv_amount_left_ticketNum);
		tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
		tv_trade_type = (TextView) findViewById(R.id.account_balance_tv_tradeType);
		btn_amount_left_ice = (TextView) findViewById(R.id.btn_amount_left_ice);
		lay_ice = (RelativeLayout) findViewById(R.id.lay_ice);
		lay_cardNum = (RelativeLayout) findViewById(R.id.lay_cardNum);
		lay_ticketNum = (RelativeLayout) findViewById(R.id.lay_ticketNum);
		imgV_bank_icon = (ImageView) findViewById(R.id.balance_detail_icon);
		tv_amount_status = (TextView) findViewById(R.id.tv_amount_status);
		tv_fee_amount = (TextView) findViewById(R.id.tv_amount_left_fee_amount);
		lay_fee_amount = (RelativeLayout) findViewById(R.id.lay_fee_amount);
		tv_amount_bal = (TextView) findViewById(R.id.tv_amount_left_amount_bal);
		open_recepy = (Button) findViewById(R.id.open_recepy);

		Intent intent = getIntent();
		final String cardNum = intent.getStringExtra("cardNum");
		final String ticketNum = intent.getStringExtra("ticketNum");
		// For an incoming transfer ("转入") the fee is subtracted before display, e.g. transfer
		// "100" and feeAmount "0.6" show "99.40"; other types show transfer alone. The extras used
		// here must be numeric strings, since Double.valueOf throws on null or non-numeric text.
		DecimalFormat df = new DecimalFormat("0.00");
		if ("转入".equals(intent.getStringExtra("tradeType"))) {
			tv_amount_left_amount
					.setText(df.format(Double.valueOf(intent.getStringExtra("transfer"))
							- Double.valueOf(intent.getStringExtra("feeAmount"))));
		} else {
			tv_amount_left_amount.setText(df.format(Double.valueOf(intent.getStringExtra("transfer"))));
		}
		tv_amount_left_time.setText(intent.getStringExtra("time"));
		// amount_bal is optional and, unlike transfer and feeAmount, is divided by 100: "2550"
		// shows "25.50元".
		if (intent.getStringExtra("amount_bal") != null)
			tv_amount_bal.setText(df.format(Double.parseDouble(intent.getStringExtra("amount_bal")) / 100) + "元");
		Bitmap image = null;
		// "isTrade" selects the kind of record: 1 and 3 are card trades, 2, 4 and 7 are not
		if (intent.getIntExtra("isTrade", 0) == 1 || intent.getIntExtra("isTrade", 0) == 3) {
			tv_amount_left_ticketNum.setText(ticketNum);
			tv_trade_type.setText(intent.getStringExtra("tradeType"));
			tv_bank_name.setText(intent.getStringExtra("bankName").replace("\n", ""));
			// Only the displayed text goes through Util.replaceCharInString with 6, 4 and '*'; the
			// unchanged cardNum is what the thaw button later sends.
			tv_amount_left_cardNum.setText(Util.replaceCharInString(cardNum, 6, 4, '*'));
			tv_fee_amount.setText(df.format(Double.parseDouble(intent.getStringExtra("feeAmount"))) + "元");

			InputStream in = null;
			try {
				// The asset name uses characters 1 to 3 of bankCode, e.g. "abcdef" loads
				// icon_bank/bank_bcd.png, so a non-empty code needs at least 4 characters. A
				// missing asset throws IOException, which is printed and leaves image null.
				if (!TextUtils.isEmpty(intent.getStringExtra("bankCode"))) {
					in = getAssets().open(
							"icon_bank/bank_" + intent.getStringExtra("bankCode").substring(1, 4) + ".png");
					image = BitmapFactory.decodeStream(in);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// A null image, whether from an empty code, a missing file or a stream BitmapFactory
			// cannot decode, falls back to the bank_yl drawable.
			if (image == null) {
				imgV_bank_icon.setImageResource(R.drawable.bank_yl);
			} else {
				imgV_bank_icon.setImageBitmap(image);
			}
			// State "1" shows the freeze row with its button. State "6" shows the row without the
			// button and with a checking status. Any other state leaves the row as the layout sets
			// it. The state extra must be present for these types, since equals is called on it.
			if (intent.getStringExtra("state").equals("1")) {
				lay_ice.setVisibility(View.VISIBLE);
			} else if (intent.getStringExtra("state").equals("6")) {
				lay_ice.setVisibility(View.VISIBLE);
				btn_amount_left_ice.setVisibility(View.GONE);
				tv_amount_status.setText(R.string.blocking_checking);
			}
			if (intent.getIntExtra("isTrade", 0) == 3) {
				lay_ticketNum.setVisibility(View.GONE);
			}
			// The thaw screen gets the card and order numbers with inquiry set to false. This
			// screen finishes, so going back skips it.
			btn_amount_left_ice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AccountBalanceDetailActivity.this, ThawFromFreeze.class);
					DeliverBean bean = new DeliverBean();
					bean.setIsInquire(false);
					bean.setCard_no(cardNum);
					bean.setOrder_no(ticketNum);
					intent.putExtra("DeliverBean", bean);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
		} else if (intent.getIntExtra("isTrade", 0) == 2) {
			lay_fee_amount.setVisibility(View.GONE);
			lay_cardNum.setVisibility(View.GONE);
			lay_ticketNum.setVisibility(View.GONE);

			imgV_bank_icon.setImageResource(R.drawable.touxiang);
			tv_bank_name.setText(intent.getStringExtra("bankCode"));
			tv_trade_type.setText(R.string.contribute);
		} else if (intent.getIntExtra("isTrade", 0) == 4) {
			lay_fee_amount.setVisibility(View.GONE);
			lay_cardNum.setVisibility(View.GONE);
			lay_ticketNum.setVisibility(View.GONE);

			imgV_bank_icon.setImageResource(R.drawable.calls_pay);
			tv_bank_name.setText("手机充值");
			tv_trade_type.setText("转出");
		} else if (intent.getIntExtra("isTrade", 0) == 7) {
			lay_fee_amount.setVisibility(View.GONE);
			lay_cardNum.setVisibility(View.GONE);
			lay_ticketNum.setVisibility(View.GONE);

			imgV_bank_icon.setImageResource(R.drawable.calls_pay);
			tv_bank_name.setText("手机充值失败");
			tv_trade_type.setText("转入");
		}
		// Only type 1 makes the receipt button visible here; for the other types its visibility is
		// whatever the layout gives it.
		if (intent.getIntExtra("isTrade", 0) == 1) {
			open_recepy.setVisibility(View.VISIBLE);
		}

		open_recepy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty or missing ticket number stops the receipt from opening and shows a
				// toast instead, since ORDERID is the only value passed to the receipt screen.
				if (TextUtils.isEmpty(ticketNum)) {
					toastShort("订单号为空，无法查看签购单");
				} else {
					Intent intent = new Intent(getApplicationContext(), RecepyActivity.class);
					intent.putExtra("ORDERID", ticketNum);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
	}

}
