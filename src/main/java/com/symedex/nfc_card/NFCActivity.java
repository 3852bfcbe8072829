/*
 * Screen that reads an NFC card of the kind named by the "type" extra and shows its details.
 * onCreate binds the views and registers itself with the NFCSDKInitializer singleton, and onResume
 * and onPause switch foreground dispatch on and off. Each new intent's tag is handed to runTag on
 * NFCSDKInitializer.executorService, away from the UI thread. The listener callbacks post their
 * results to uihandle, which fills the traffic or bank panel, or lists key/value pairs after a
 * password is sent through inputpwd.
 */
package com.symedex.nfc_card;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symedex.card.bean.BankCard;
import com.symedex.card.bean.Card;
import com.symedex.card.bean.TrafficCard;
import com.symedex.framework.core.NFCSDKInitializer;
import com.symedex.framework.core.NFCSwipeControllerListener;
import com.symedex.framework.swiper.nfc.HPLog;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * 刷卡处理页面
 * 
 * 
 */
public class NFCActivity extends Activity implements
		NFCSwipeControllerListener {
	/**
	 * Holds the last tag taken from an NFC intent; an intent with another action leaves it
	 * unchanged, so runTag may get an older tag or null.
	 */
	private Tag mtag = null;
	/**
	 * Stays -1 only until onCreate replaces it with the "type" extra, or 1 when the extra is
	 * absent.
	 */
	private int type = -1;

	private LinearLayout ll_trafic_view, linear_bankcard;
	private TextView tv_card_name, tv_card_blance, tv_card_exparedate,
			tv_card_serialnum, tv_card_version, tv_card_extra, tv_card_info,
			tv_card_userecord; // 交通卡信息
	// 银行卡信息
	private TextView tv_card_name1, tv_card_no, tv_card_date;
	private EditText card_pwd;
	private TextView tv_cardinfo_inputpwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.type = this.getIntent().getIntExtra("type", 1);
		Log.i("result", "type:" + type);
		setContentView(R.layout.nfcard);
		ll_trafic_view = (LinearLayout) findViewById(R.id.ll_trafic_view);
		linear_bankcard = (LinearLayout) findViewById(R.id.linear_bankcard);
		// INVISIBLE keeps the traffic panel's space in the layout until a TrafficCard result makes
		// it visible.
		ll_trafic_view.setVisibility(View.INVISIBLE);
		// 交通卡
		tv_card_name = (TextView) findViewById(R.id.tv_card_name);
		tv_card_blance = (TextView) findViewById(R.id.tv_card_blance);
		tv_card_exparedate = (TextView) findViewById(R.id.tv_card_exparedate);
		tv_card_serialnum = (TextView) findViewById(R.id.tv_card_serialnum);
		tv_card_version = (TextView) findViewById(R.id.tv_card_version);
		tv_card_extra = (TextView) findViewById(R.id.tv_card_extra);
		tv_card_info = (TextView) findViewById(R.id.tv_card_info);
		tv_card_userecord = (TextView) findViewById(R.id.tv_card_userecord);

		// 银行卡
		tv_card_name1 = (TextView) findViewById(R.id.tv_card_name1);
		tv_card_no = (TextView) findViewById(R.id.tv_card_no);
		tv_card_date = (TextView) findViewById(R.id.tv_card_date);
		card_pwd = (EditText) findViewById(R.id.card_pwd);
		tv_cardinfo_inputpwd = (TextView) findViewById(R.id.tv_cardinfo_inputpwd);
		// The listener stays registered on the singleton until onDestroy sets it back to null, so
		// results can arrive while the screen is paused.
		NFCSDKInitializer.GetInstance().setNFCSwipeControllerListener(this);
		NFCSDKInitializer.GetInstance().initNFCIntent(this);
		NFCSDKInitializer.GetInstance().setCurrentType(type);
	}

	/**
	 * 处理密码校验
	 * 
	 * @param v
	 */
	public void inputpwd(View v) {
		// An empty field does nothing; any other text is passed on as typed, with no length or
		// digit check.
		if (!TextUtils.isEmpty(card_pwd.getText().toString())) {
			NFCSDKInitializer.GetInstance().inputpwd(
					card_pwd.getText().toString());
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Dispatch is enabled only while resumed and is turned off again in onPause.
		NFCSDKInitializer.GetInstance().enableForegroundDispatch();
	}

	@Override
	protected void onPause() {
		super.onPause();
		NFCSDKInitializer.GetInstance().disableForegroundDispatch();
	}

	@Override
	protected void onDestroy() {
		NFCSDKInitializer.GetInstance().setNFCSwipeControllerListener(null);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i("result", "newIntent----type:" + type);
		HPLog.i("result", "nfcactivity-----onNewIntent");
		if (intent != null) {
			String action = intent.getAction();
			HPLog.i("result", "initNFC: action =" + action);
			// An intent without an action returns here and starts no read.
			if (TextUtils.isEmpty(action)) {
				HPLog.i("result", "initNFC: action  is Null!!");
				return;
			}
			// Only tech- or tag-discovered actions replace mtag; any other action still goes on to
			// runTag with the previous value.
			if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
					|| NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
				mtag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			}
		}
		// The Runnable reads the mtag field when it runs, not when it is queued, so a newer intent
		// can change which tag it sees.
		NFCSDKInitializer.executorService.execute(new Runnable() {

			@Override
			public void run() {
				NFCSDKInitializer.GetInstance().runTag(mtag);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the NFC settings screen returns, NFC intent setup is run again.
		if (requestCode == NFCSDKInitializer.startSetingNFC) {
			HPLog.i("result", "NFCActivitiy-----onActivityResult--:");
			NFCSDKInitializer.GetInstance().initNFCIntent(this);
		}

	}

	/**
	 * 判断NFC连接状态
	 * 
	 * @return
	 */
	protected boolean check_NFC_Is_Connect() {
		// Any non-null Transfer counts as connected; its isConnect method is not called.
		return NFCSDKInitializer.GetInstance().getTransfer() != null;
	}

	/**
	 * Bank and traffic results share message 100; handleMessage tells them apart with instanceof.
	 */
	@Override
	public void onResultBankNoInputPwd(final Card card) {
		// 显示卡信息
		uihandle.obtainMessage(100, card).sendToTarget();

	}

	@Override
	public void onResultBankWithInputPwd(Object map) {
		Log.i("result", map.toString());
		// handleMessage casts message 101 payloads to Hashtable, so the object passed here must be
		// one.
		uihandle.obtainMessage(101, map).sendToTarget();

	}

	@Override
	public void onResultTraficInfo(Card trafficCard) {
		uihandle.obtainMessage(100, trafficCard).sendToTarget();

	}

	@Override
	public void getReturnErrorMessage(String message) {
	}

	public void showAlertDialog(NFCActivity ctx, String title, String message,
			boolean iscancelable, DialogInterface.OnClickListener listener) {

	}

	public void showAlertDialog(NFCActivity ctx, String title, String message,
			boolean iscancelable, String pbText,
			DialogInterface.OnClickListener pblistene, String nbText,
			DialogInterface.OnClickListener nblistener,
			Object negativeObj, Object postiveObj) {

	}

	/**
	 * Created along with the activity, so its messages are handled on the main looper, where the
	 * views may be changed.
	 */
	private Handler uihandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:

				final Card card = (Card) msg.obj;
				// A null card, or a Card of neither subtype, matches no branch and leaves the
				// views as they were.
				if (card instanceof TrafficCard) {
					// 交通卡信息
					ll_trafic_view.setVisibility(View.VISIBLE);
					linear_bankcard.setVisibility(View.GONE);
					TrafficCard tcard = (TrafficCard) card;
					// Each field shows the text "null" when its getter returns null; the balance
					// gets the ￥ suffix only when present.
					tv_card_name.setText(tcard.getCardName() != null ? tcard
							.getCardName() : "null");
					tv_card_blance
							.setText(tcard.getCardBlance() != null ? tcard
									.getCardBlance() + "￥" : "null");
					tv_card_exparedate
							.setText(tcard.getCardExpareDate() != null ? tcard
									.getCardExpareDate() : "null");
					tv_card_serialnum
							.setText(tcard.getCardSerialNumber() != null ? tcard
									.getCardSerialNumber() : "null");
					tv_card_version
							.setText(tcard.getCardVersion() != null ? tcard
									.getCardVersion() : "null");
					tv_card_extra.setText(tcard.getExtra() != null ? tcard
							.getExtra() : "null");

					tv_card_info.setText(tcard.getInfo() != null ? tcard
							.getInfo() : "null");
					// Each "<br />" in the use record becomes a line break, so "A<br />B" shows as
					// two lines.
					tv_card_userecord
							.setText(tcard.getCardUseRecord() != null ? tcard
									.getCardUseRecord().replace("<br />", "\n")
									: "null");

				} else if (card instanceof BankCard) {
					// 银行卡信息
					ll_trafic_view.setVisibility(View.GONE);
					linear_bankcard.setVisibility(View.VISIBLE);
					BankCard bcard = (BankCard) card;
					// The name lookup uses the first seven PAN characters, e.g. "1234567890123456"
					// gives "1234567"; a PAN shorter than seven characters makes substring throw.
					tv_card_name1.setText(BankCard.getCardName(bcard.getPan().substring(0,7), 0));
					tv_card_no.setText(bcard.getPan());
					tv_card_date.setText(bcard.getExpireDate());

				}
				break;
			case 101:
				// Only the Hashtable type is checked at runtime; the String key and value types
				// are not.
				Hashtable<String, String> map = (Hashtable<String, String>) msg.obj;
				StringBuffer sb = new StringBuffer();
				Set<Map.Entry<String, String>> set = map.entrySet();
				// Hashtable gives no fixed iteration order, so lines may appear in any order; each
				// entry becomes "key=value" plus a newline, e.g. {a=1} gives "a=1\n".
				for (Map.Entry<String, String> entry : set) {
					sb.append(entry.getKey() + "=" + entry.getValue());
					sb.append("\n");
				}
				tv_cardinfo_inputpwd.setText(sb.toString());
				break;
			}
		};

	};

}
