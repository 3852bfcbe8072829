/*
 * Specialises the abstract reader as a lazily created singleton backed by its own customer
 * implementation, and adds PKCS#10 retrieval, RSA MAC calculation and a blocking master-key load.
 * Card reading first configures an online data-object list on the device, and the base readCard
 * starts only after that succeeds. Before the base TUSN step, an all-F PIN block is cleared to
 * null.
 */
package com.landicorp.mpos.jialian;

import android.content.Context;
import android.util.Log;

import com.landicorp.android.mpos.newReader.LandiAbstractReader;
import com.landicorp.android.mpos.newReader.MposCardInfo;
import com.landicorp.android.mpos.newReader.PublicInterface;
import com.landicorp.mpos.readerBase.BasicReader;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.mpos.readerBase.basicCommand.DOLType;
import com.landicorp.mpos.readerBase.basicCommand.MPocCalculateMacDataIn;
import com.landicorp.robert.comm.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.net.util.Base64;

public class JiaLianReader extends LandiAbstractReader {
	/**
	 * Set by getInstance and cleared by closeDevice, so the next getInstance builds a new reader.
	 */
	private static JiaLianReader mJLPReader;
	private LandiJiaLianCustomer mJLPCustomer;
	/**
	 * Used both as the master-key index and as the MAC key index in rsaCalMac.
	 */
	private static final byte LOAD_KEY_INDEX = (byte) 0x00;
	private boolean flag = false;
	/**
	 * Logged at error level on each Bluetooth connect and each readCard call.
	 */
	private static final String jlpVersion = "JLP_V1.0.10_20181102_001";

	/**
	 * If construction throws, the exception is swallowed and null is returned, so callers must
	 * check the result.
	 */
	public static synchronized JiaLianReader getInstance(Context context) {
		if (mJLPReader != null)
			return mJLPReader;
		try {
			mJLPReader = new JiaLianReader(context);
		} catch (Exception e) {
			mJLPReader = null;
		}
		return mJLPReader;
	}

	@Override
	public void closeDevice() {
		// Closes only while an instance is cached, so a second call does nothing.
		if (mJLPReader != null) {
			super.closeDevice();
			mJLPReader = null;
		}
	}

	@Override
	public boolean loadKey(PublicInterface.KeyType keyType, byte[] checkValue, byte[] encKey) {
		// master key must be loaded through loadMasterKey
		if (keyType.equals(PublicInterface.KeyType.MASTER_KEY))
			return false;
		// Other key types reach the base loader unchanged; a null keyType throws, because equals
		// is called on it.
		return super.loadKey(keyType, checkValue, encKey);
	}

	@Override
	protected BasicReader getReaderImpl() {
		// Null until createReaderImpl runs; getPkcs10, rsaCalMac and loadMasterKey use the field
		// directly.
		return mJLPCustomer;
	}

	@Override
	protected void createReaderImpl(Context context) {
		mJLPCustomer = new LandiJiaLianCustomer(context);
	}

	private JiaLianReader(Context context) {
		super(context);
	}

	public void getPkcs10(GetPkcs10Listener getPkcs10Listener) {
		mJLPCustomer.getPkcs10(getPkcs10Listener);
	}

	public void rsaCalMac(byte[] rsaCalculateMacDataIn,
			CalcMacListener_JLP calMacListener_JLP) {
		// The result arrives on the listener, not as a return value.
		MPocCalculateMacDataIn inCal = new MPocCalculateMacDataIn();
		inCal.setMacKeyIndex(LOAD_KEY_INDEX);
		inCal.setMacDataIn(rsaCalculateMacDataIn);
		mJLPCustomer.rsaCalMac(inCal, calMacListener_JLP);
	}

	@Override
	public void connectDeviceWithBluetooth(String btMac,
			PublicInterface.ConnectDeviceListener connectDeviceListener) {
		Log.e(JiaLianReader.class.getSimpleName(),jlpVersion);
		super.connectDeviceWithBluetooth(btMac, connectDeviceListener);
	}

	public boolean loadMasterKey(String encMasterKey,byte[] kcv) {
		// Reset first so that a failed load returns false even after an earlier success.
		flag = false;
		final CountDownLatch startSignal = new CountDownLatch(1);
		// The master key arrives as Base64 text and is sent as the decoded bytes.
		byte[] empinKey = Base64.decodeBase64(encMasterKey);
		mJLPCustomer.loadMasterKey(LOAD_KEY_INDEX,
				empinKey,
				new BasicReaderListeners.LoadMasterKeyListener() {
					@Override
					public void onError(int errCode, String messages) {
						// The error code and message are dropped; only the latch is released,
						// leaving flag false.
						startSignal.countDown();
					}

					@Override
					public void onLoadMasterKeySucc() {
						JiaLianReader.this.flag = true;
						startSignal.countDown();
					}
				});
		// block until the device reports the result
		try {
			// No timeout, so this thread stays blocked until a callback fires.
			startSignal.await();
		} catch (InterruptedException e) {
			// On interrupt, whatever flag holds at that moment is returned.
			e.printStackTrace();
		}
		return flag;
	}

	@Override
	public void readCard(final PublicInterface.TradeType tradeType, final long amount,
			final int timeOut, final String displayTitle,
			final boolean needEncTrack, final boolean needPin,
			final boolean isQps, final PublicInterface.ReadCardListener readCardListener) {
		Log.e("JiaLianReader",jlpVersion);
		// The 21 tags are rebuilt on every call and sent in this order.
		List<String> onlineTags = new ArrayList<>();
		onlineTags.add("9F26");
		onlineTags.add("9F27");
		onlineTags.add("9F10");

		onlineTags.add("9F37");
		onlineTags.add("9F36");
		onlineTags.add("95");
		onlineTags.add("9A");
		onlineTags.add("9C");

		onlineTags.add("9F02");
		onlineTags.add("5F2A");
		onlineTags.add("82");
		onlineTags.add("9F1A");
		onlineTags.add("9F03");

		onlineTags.add("9F33");
		onlineTags.add("9F34");
		onlineTags.add("9F35");
		onlineTags.add("9F1E");
		onlineTags.add("84");
		onlineTags.add("9F09");
		onlineTags.add("9F41");
		onlineTags.add("9F63");
		// configure the online DOL first, then start reading the card
		getReaderImpl().configDOL(DOLType.ONLINE_DOL, onlineTags,
				new BasicReaderListeners.ConfigDolListener() {
					@Override
					public void onConfigDolSucc() {
						tempReadCard(tradeType, amount, timeOut,
								displayTitle, needEncTrack, needPin,
								isQps, readCardListener);
					}

					@Override
					public void onError(int i, String s) {
						// The read is skipped, and only failReadCard is reported, without the code
						// or message.
						readCardListener.failReadCard();
					}
				});
	}
	
	/**
	 * Calls the base readCard directly, bypassing this class's override so the DOL is not
	 * configured again.
	 */
	private void tempReadCard(final PublicInterface.TradeType tradeType, final long amount,
			final int timeOut, final String displayTitle,
			final boolean needEncTrack, final boolean needPin,
			final boolean isQps, final PublicInterface.ReadCardListener readCardListener){
		super.readCard(tradeType, amount, timeOut, displayTitle, needEncTrack, needPin, isQps, readCardListener);
	}

	@Override
	protected void getTusnStep(MposCardInfo mCardInfo) {
		// an all-F PIN block means no PIN was entered
		if (mCardInfo.getEncrypPin() != null
				&& StringUtil.byte2HexStr(mCardInfo.getEncrypPin())
						.equalsIgnoreCase("FFFFFFFFFFFFFFFF"))
			mCardInfo.setEncrypPin(null);
		// A null block is left as is; only a block whose hex string equals sixteen F characters,
		// in any case, is cleared.
		super.getTusnStep(mCardInfo);
	}
}
