/*
 * Declares the calls a device API offers its callers and carries no behaviour of its own. Results
 * come back as booleans, Strings, boolean arrays or raw HashMaps, so the keys of each map are
 * fixed only by the implementing class. Event callbacks go to the IDeviceDelegate passed to
 * setDelegate, and several card and PIN calls end in Object varargs whose meaning is left to the
 * implementation.
 */
package com.cylalix.tymposapi;

import com.cylalix.device.delegate.UpgradeListener;
import com.cylalix.device.facade.SalesSlip;

import java.util.HashMap;

public interface IDeviceApi
{
	public abstract String ICTradeResponse(String authorizeCode, String scriptCode);

	public abstract String getLastError();

	public abstract String encryptData(String aEventType);

	public abstract void setDebugMode(boolean _debug);

	/**
	 * commandParam is typed Object, so the parameter expected for each commandType byte is fixed
	 * only by the implementation.
	 */
	public abstract boolean sendCommand(byte commandType, Object commandParam);

	public abstract HashMap getStatusInfo();

	public abstract boolean verifyPassword(String aPassword);

	public abstract boolean setMerchantNo(String aMerchantNo);

	public abstract void cancel();

	/**
	 * Channel ids here and in openChannel and resetCard are boxed Byte, so the type also admits
	 * null.
	 */
	public abstract boolean closeChannel(Byte channelId);

	public abstract boolean confirmTransaction();

	/**
	 * Overload that passes a response code string along with the confirmation.
	 */
	public abstract boolean confirmTransaction(String aResponseCode);

	public abstract boolean connectDevice(String address);

	public abstract int getConnectionState();

	public abstract boolean setTerminalId(String aTerminalId);

	public abstract boolean disconnectDevice();

	public abstract boolean isReady();

	public abstract boolean isBusy();

	public abstract String getDeviceCSN();

	public abstract HashMap getDeviceIdentifyInfo();

	public abstract HashMap getDeviceKSNInfo();

	public abstract String getDeviceSN();

	/**
	 * The trailing varargs accept any number of extra PIN pad values, and when none are given they
	 * arrive as an empty array.
	 */
	public abstract HashMap getEncPinblock(String cardNo, byte compressFormat,
										   Object... pinPadInfo);

	public abstract String getIso8583Feild117();

	public abstract String getIso8583Feild59();

	public abstract String getJLPubSrc();

	public abstract String getMacWithMKIndex(int keyUsage, byte[] data);

	public abstract String getParam(String paramName);

	public abstract HashMap getPosInfo();

	public abstract String getVersion();

	public abstract boolean isCardInserted();
	
	public abstract boolean initDevice(String type);

	public abstract boolean isConnected();

	public abstract boolean[] isKeyUpdate();

	public abstract boolean isDeviceCSNReadable();

	public abstract String getTerminalId();

	public abstract String getCardNumber();

	public abstract String getLastTradeLog();

	public abstract HashMap onlyReadCard(String amount, String cashBackAmount,
										 byte cardSlot, byte cardType, Object... pinInfo);

	public abstract boolean openChannel(Byte channelId);

	public abstract boolean printSalesSlip(SalesSlip slip,
										   HashMap logoImageInfo, byte heatingTime);

	public abstract HashMap readCard(String amount, String needPinBlock,
									 byte cardSlot, byte cardType, Object... pinInfo);

	public abstract boolean resetCard(Byte channelId);

	public abstract void setDelegate(IDeviceDelegate delegate);

	public abstract void setLimitAmount(String amountLimit);

	public abstract void setParam(String key, String value);

	/**
	 * Callers pass the command bytes with their length and their own receive buffer with its
	 * capacity; what the int result means is set by the implementation.
	 */
	public abstract int transCommand(byte[] sendData, int nLen,
									 byte[] dataBuffer, int nBufLen);

	public abstract int transCommandForIDCard(byte[] sendData, int nLen,
											  byte[] dataBuffer, int nBufLen);

	public abstract boolean updateAID(String tlvStr);

	/**
	 * Returns Boolean rather than boolean, so an implementation may return null as a third
	 * outcome; the same holds for updateJLTMK, showQRcode and requestQRcodePayResult.
	 */
	public abstract Boolean updateJLPK(String jlpktlvStr);

	public abstract Boolean updateJLTMK(String jltmktlvStr);

	public abstract boolean updateMainKey(byte[] keyInfo);

	public abstract boolean updateRID(String tlvStr);

	/**
	 * Returns a boolean array whose length and order are set by the implementation, as isKeyUpdate
	 * does.
	 */
	public abstract boolean[] updateWorkingKey(String amount, String type,
											   String key);
	
	/**
	 * Takes the whole update image as a single in-memory byte array.
	 */
	public abstract boolean upgrade(byte[] updateFile, UpgradeListener upgradeListener);

	public abstract HashMap readCardWithQRCode(String offlineTradeAmount,
			String srcFlag, byte timeOut, byte offlineAppType, String qrcodeAmt,
			String tradeNo, Object... pinPadInfo);

	public abstract Boolean showQRcode(String xmlContent, String printContent,
			int timeOut);

	public abstract Boolean requestQRcodePayResult(String orderNo, int times);
}
