/*
 * Adds two device commands, each building a fresh command object, attaching the caller's listener
 * as both result and error listener, and passing it to execCommand, so outcomes arrive
 * asynchronously.
 */
package com.landicorp.mpos.jialian;

import android.content.Context;

import com.landicorp.android.mpos.customer.LandiCustomer;
import com.landicorp.mpos.readerBase.basicCommand.MPocCalculateMacDataIn;

public class LandiJiaLianCustomer extends LandiCustomer {

	public LandiJiaLianCustomer(Context context) {
		super(context);
	}

	/**
	 * 获取终端证书申请数据pkcs10
	 * 
	 * @param getPkcs10Listener
	 */
	public void getPkcs10(GetPkcs10Listener getPkcs10Listener) {
		GetPkcs10_JLP getPkcs10_JLP = new GetPkcs10_JLP();
		getPkcs10_JLP.setPkcs10Listener(getPkcs10Listener);
		getPkcs10_JLP.onErrorListener = getPkcs10Listener;
		execCommand(getPkcs10_JLP);
	}
	
	public void rsaCalMac(MPocCalculateMacDataIn mPocCalculateMacDataIn,
			CalcMacListener_JLP calcMacListener_JLP) {
		CalMac_JLP calMac_JLP = new CalMac_JLP();
		// The MAC input is placed on the command before execCommand sends it.
		calMac_JLP.mPocCalculateMacDataIn = mPocCalculateMacDataIn;
		calMac_JLP.setCalMacJlpListener(calcMacListener_JLP);
		calMac_JLP.onErrorListener = calcMacListener_JLP;
		execCommand(calMac_JLP);
	}
}
