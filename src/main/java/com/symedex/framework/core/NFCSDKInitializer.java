/*
 * Drives NFC card reading for an Activity through a lazily created singleton. initNFCIntent binds
 * the Activity, gets the adapter and a PendingIntent, and prompts the user when NFC is missing or
 * off. enableForegroundDispatch then routes IsoDep and NfcF tag intents to that Activity, and the
 * caller passes each discovered Tag to runTag. In bank mode runTag wraps the tag in an IsoTransfer
 * and calls swiperTrade to read the card; onLineTrade later runs swiperTrade again with a PIN on
 * the same BankQpboc. Results and errors go to the registered NFCSwipeControllerListener, and
 * static flags in Constants record whether a card read or a PIN read is pending.
 */
package com.symedex.framework.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcF;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.symedex.card.bean.BankCard;
import com.symedex.card.bean.Card;
import com.symedex.framework.swiper.nfc.BankQpboc;
import com.symedex.framework.swiper.nfc.Constants;
import com.symedex.framework.swiper.nfc.HPLog;
import com.symedex.framework.swiper.nfc.IsoTransfer;
import com.symedex.framework.swiper.nfc.TradeType;
import com.symedex.nfc_card.CustomDialog;
import com.symedex.xnfc.card.CardManager;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("HandlerLeak")
public class NFCSDKInitializer {

	/**
	 * Request code passed to startActivityForResult when the NFC settings screen is opened, so the
	 * Activity's result callback can match the return.
	 */
	public static final int startSetingNFC = 50921;
	public static ExecutorService executorService = Executors
			.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2);
	/**
	 * The bank-card path in runTag runs only when this is 1; any other value, not just 2, takes
	 * the transit-card path.
	 */
	private int mtype = 1;// 1:银行卡 2：公交卡
	private IntentFilter[] mFilters;
	private String[][] mTechLists;
	private PendingIntent mPendingIntent;
	/**
	 * Built once in the constructor and reused by both the card read and the PIN trade.
	 */
	private BankQpboc pboc;
	private static NFCSDKInitializer instance;
	private PendingIntent pendingIntent;
	private NfcAdapter nfcAdapter;
	private Activity activity;
	/**
	 * Connection to the current card. Each bank tag replaces it, and the error paths in
	 * swiperTrade close it and set it to null.
	 */
	private IsoTransfer transfer;
	/**
	 * Holds the result of getStatus: -1 when there is no adapter, 0 when NFC is disabled, 1 when
	 * it is enabled.
	 */
	private int status;

	public void setNFCSwipeControllerListener(
			NFCSwipeControllerListener nscListener) {
		this.nscListener = nscListener;
	}

	private Handler handler = new Handler();
	private NFCSwipeControllerListener nscListener;
	/**
	 * Each inner array is one alternative for foreground dispatch, so a tag matches if it supports
	 * IsoDep or NfcF.
	 */
	private static String[][] TECHLISTS;
	private static IntentFilter[] TAGFILTERS;
	static {
		try {
			TECHLISTS = new String[][] { new String[] { IsoDep.class.getName() },
		            new String[] { NfcF.class.getName() } };
			// Matches TECH_DISCOVERED intents of any MIME type.
			TAGFILTERS = new IntentFilter[] {new IntentFilter("android.nfc.action.TECH_DISCOVERED", "*/*") };
		} catch (Exception e) {}

	}
	private NFCSDKInitializer() {
		initPBOC();
	}

	/**
	 * Creates the instance on the first call; every later call returns that same object, with its
	 * listener, transfer and mode.
	 */
	public static NFCSDKInitializer GetInstance() {

		if (instance == null) {
			instance = new NFCSDKInitializer();
		}
		return instance;
	}

	public void setNscListener(NFCSwipeControllerListener nscListener) {
		this.nscListener = nscListener;
	}

	private void initPBOC() {

		pboc = new BankQpboc("2PAY.SYS.DDF01");
	}

	public void runTag(Tag tag) {
		if (tag==null) {
			HPLog.i("result", "initNFC: tag  is Null!!");
			return;
		}
		if(mtype==1){
			Log.i("result", "tag:"+tag.toString());
			IsoDep iso = IsoDep.get(tag);
			if (null != iso) {
				// Clears the read flag and any transfer BankQpboc still holds before the new
				// IsoDep is bound, so the read that follows talks to this tag.
				Constants.isReadCard = false;
				BankQpboc.cleanTransfer();
				IsoTransfer transfer = new IsoTransfer(iso);
				this.setTransfer(transfer);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				readCard();
			} else {
				HPLog.i("result", "initNFC: iso is Null");
			}
		}else{
			// The transit path reads resources from the bound Activity, so initNFCIntent must have
			// run first, or activity is null here.
			Card info = CardManager.load(tag, this.activity.getResources());
			Log.i("result", "info:"+info);
			if (nscListener!=null) {
				nscListener.onResultTraficInfo(info);
			}
		}

	}

	/**
	 * Runs the PIN stage using the amount that onLineTrade stored. The empty tradeType and date
	 * are not read by the Action_InputPwd branch.
	 */
	public void inputpwd(String pwd) {
		swiperTrade(pwd, "", Constants.mAMount, false, TradeType.Action_InputPwd, "");
	}

	public void readCard() {
		// Action_SwiperCard reads the card at amount "0" with no date.
		swiperTrade("", "", "0", true, TradeType.Action_SwiperCard, null);
	}

	/**
	 * Action_SwiperCard reads the card and reports onResultBankNoInputPwd. Action_InputPwd runs
	 * pboc.trade with the PIN and reports onResultBankWithInputPwd. Other values only log.
	 */
	private void swiperTrade(String pin, String tradeType, String money,
			boolean isReadCard, byte index, String date) {
		try {
			synchronized (this) {
				// Resets IsoTransfer's static counter at the start of every run, inside the lock.
				IsoTransfer.cmdIndex = 1;
				HPLog.i("result", "swiperTrade: 读取数据开始----读取卡信息");
				BankCard card = null;
				// Only the read action talks to the card here. For Action_InputPwd, card stays
				// null and the exchange happens inside pboc.trade.
				if (index == TradeType.Action_SwiperCard) {
					if (getTransfer() != null) {
						card = pboc.ReadCard(getTransfer(), index, date,
								new BigDecimal(money));
					}
					card.cardmodle = Card.CardModle.BAND_ENTITY_CARD;
				}
				HPLog.i("result", "swiperTrade: 读取数据完成----读取卡信息完成");

				// With no listener registered, neither branch runs and control falls through to
				// the log line and notify below.
				if (nscListener != null && (index == TradeType.Action_SwiperCard)) {
					Constants.isReadCard = false;
					nscListener.onResultBankNoInputPwd(card);
					return;
				} else if (nscListener != null && index == TradeType.Action_InputPwd) {
					try {
						Constants.isReadPwd = false;
						HPLog.i("result", "点击确认密码 按钮Ok  返回数据");
						Object object = pboc.trade(pin);
						nscListener.onResultBankWithInputPwd(object);
						return;
					} catch (Exception e) {
						// A failed PIN trade puts the flags back into card-reading state, closes
						// and drops the transfer, and reports a trade failure rather than a read
						// failure.
						Constants.isReadCard = true;
						Constants.isReadPwd = false;
						HPLog.i("result", "swiperTrade: pboc异常");
						try {
							if (transfer != null) {
								transfer.close();
								transfer = null;
							}
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						if (nscListener != null) {
							nscListener.getReturnErrorMessage("交易失败，请重试");
							return;
						}
					}

				} else {
					HPLog.i("result", "不是点击确认密码！！isReadPwd = false");
				}
				// Wakes one thread waiting on this instance's monitor. It is reached only when no
				// listener branch returned.
				this.notify();
			}
		} catch (Throwable e) {
			// Any Throwable from the read, including runtime errors, ends here. The flags return
			// to card-reading state, the transfer is closed and set to null so the next tag starts
			// fresh, and the listener gets a read-failure message.
			Constants.isReadCard = true;
			Constants.isReadPwd = false;
			HPLog.i("result", "swiperTrade: NFC读卡错误");
			HPLog.i("result", "读卡异常！！！");
			HPLog.e("Throwable", e.toString());

			try {
				if (transfer != null) {
					transfer.close();
					transfer = null;
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (nscListener != null) {
				nscListener.getReturnErrorMessage("读卡失败，请重试");
			}
		}

	}

	public IsoTransfer getTransfer() {
		return transfer;
	}

	public void setTransfer(IsoTransfer transfer) {
		this.transfer = transfer;
	}

	public void setCurrentType(int type) {

		this.mtype = type;
	}

	public void initNFCIntent(Activity context) {
			// Resets the shared trade type. The Activity is kept for dialogs, foreground dispatch
			// and transit-card parsing.
			Constants.mTradeType = (byte) 0x00;
			this.activity = context;
			nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
			// SINGLE_TOP delivers a tag that arrives while this Activity class is on top to the
			// existing instance instead of starting a new one.
			pendingIntent = PendingIntent.getActivity(activity, 0, new Intent(
					activity, activity.getClass())
					.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
			setupBeam(true);
			status = getStatus();
			if (nfcAdapter == null) {
				// Without NFC hardware, a dialog appears after 800 ms and confirming it finishes
				// the Activity. Errors while showing it are swallowed.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						CustomDialog.Builder builder = new CustomDialog.Builder(activity);
						builder.setTitle("提示");
						builder.setMessage("手机没检测到NFC功能！");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										activity.finish();
										dialog.dismiss();
									}
								});

						try {
							builder.create().show();
						} catch (Exception e) {
						}
					}
				}, 800);
				return;
			}
			if (!nfcAdapter.isEnabled()) {
				openSettingNfc();
			}
	}

	public void enableForegroundDispatch() {
		// Needs initNFCIntent to have set activity and pendingIntent. On API 10 to 13 it also
		// turns on foreground NDEF push before dispatch starts.
		setupOldFashionBeam(true);
		if (nfcAdapter != null) {
			nfcAdapter.enableForegroundDispatch(activity, pendingIntent,
					TAGFILTERS, TECHLISTS);
		}
	}
	public void disableForegroundDispatch() {
		// Guarded by the activity check as well, so calling this before initNFCIntent does
		// nothing.
		if (nfcAdapter != null&& activity!=null) {
			nfcAdapter.disableForegroundDispatch(activity);
		}
	}

	private void openSettingNfc() {

		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setTitle("提示");
		builder.setMessage("设备未打开NFC功能,请在\"设置\"中开启");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				Intent wifiSettingsIntent = new Intent(
						"android.settings.NFC_SETTINGS");
				// Cancelling finishes the Activity; confirming opens NFC settings, and the result
				// comes back under startSetingNFC.
				activity.startActivityForResult(wifiSettingsIntent,
						startSetingNFC);

			}
		});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						activity.finish();
						dialog.dismiss();

					}
				});
		try {
			builder.create().show();
		} catch (Exception e) {
		}
	}

	private boolean isOldNFC() {

		if (Integer.valueOf(android.os.Build.VERSION.SDK) <= 19) {
			return true;
		}
		return false;
	}

	public void CleanListener() {
		this.nscListener = null;
	}

	/**
	 * Marks a PIN read as pending and stores the trade type and amount in Constants for inputpwd,
	 * then runs the PIN trade on the calling thread. It returns true whatever the outcome, which
	 * reaches the caller only through the listener.
	 */
	public boolean onLineTrade(byte mTradeType, String pwd, String mAMount) {
		Log.i("result","SDKINIT---onlineTrade:"+mAMount);
		Constants.isReadPwd=true;
		Constants.mTradeType=mTradeType;
		Constants.mAMount = mAMount;
		inputpwd(pwd);
		return true;
	}
	 /**
     * Sets up Android Beam with a URI record as the payload.
     */
    @SuppressLint("NewApi")
	private void setupBeam(boolean beamEnable) {
      int version = android.os.Build.VERSION.SDK_INT;
        // API 14 and above uses the per-Activity push message. setupOldFashionBeam covers 10 to
        // 13, so the two never both act on one device.
        if (nfcAdapter != null && version >= 14 && beamEnable) {
            NdefMessage message = createNdefMessage();
            nfcAdapter.setNdefPushMessage(message, activity);
        }
    }

    /**
     * Toggles foreground NDEF push on API levels 10 to 13.
     */
    @SuppressLint("NewApi")
	private void setupOldFashionBeam(boolean beamEnable) {
        int version = android.os.Build.VERSION.SDK_INT;
        if (nfcAdapter != null && version >= 10 && version < 14) {
            if (beamEnable) {
                NdefMessage message = createNdefMessage();
                nfcAdapter.enableForegroundNdefPush(activity, message);
            } else {
                nfcAdapter.disableForegroundNdefPush(activity);
            }
        }
    }
    /**
     * Creates an NDEF message with a single URI record; the first byte of the
     * payload is the URI prefix code.
     */
    @SuppressLint("NewApi")
	NdefMessage createNdefMessage() {
        byte[] uriField = "3play.google.com/store/apps/details?id=com.sinpo.xnfc".getBytes();
        uriField[0] = 0x3;
        NdefRecord rec = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_URI, null,
                uriField);
        return new NdefMessage(new NdefRecord[] {rec});
    }
    
    private int getStatus() {
        if (nfcAdapter == null) {
            return -1;
        } else {
            return nfcAdapter.isEnabled() ? 1 : 0;
        }
    }
}
