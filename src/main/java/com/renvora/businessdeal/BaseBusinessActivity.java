/*
 * Implements the card callbacks and the device callbacks with empty bodies, so a subclass
 * overrides only the answers it handles. An answer that is not overridden is dropped: no field
 * changes, no view updates, and nothing is passed on. Because none of these bodies call another, a
 * subclass can override any single one without knowing the others. Overrides need not call super,
 * since the base versions do nothing.
 */
package com.renvora.businessdeal;

import com.dorvovan.oaf.apiv2.CallBackCardInterface;
import com.dorvovan.oaf.apiv2.CallBackDeviceInterface;
import com.dorvovan.oaf.card.ApduResult;
import com.dorvovan.oaf.card.MagCardInfo;
import com.dorvovan.oaf.card.PowerOnICCardBean;
import com.dorvovan.oaf.card.ResultCalculationMAC;
import com.dorvovan.oaf.device.DateTime;
import com.dorvovan.oaf.device.DeviceInfo;
import com.dorvovan.oaf.device.UpdateProgress;
import com.renvora.base.BaseActivity;

import java.util.List;

/**
 * Base of the screens that talk to the card reader directly (APIProxy.getCard/getDevice(this)):
 * every reader answer is ignored unless the screen overrides it.
 */
public class BaseBusinessActivity extends BaseActivity implements CallBackCardInterface, CallBackDeviceInterface {

	/**
	 * Every method below is empty and returns at once, whatever the reader sends, including null
	 * or empty arrays.
	 */
	@Override
	public void onReceiveCheckCard(MagCardInfo magCardInfo) {
	}

	@Override
	public void onReceivePower(PowerOnICCardBean powerOnICCardBean) {
	}

	@Override
	public void onReceiveSendApdu(ApduResult apduResult) {
	}

	@Override
	public void onReceiveCloseCheckCard(int result) {
	}

	@Override
	public void onReceivePbocStartOption(byte[] data) {
	}

	@Override
	public void onReceivePbocSecondAuthorize(byte[] data) {
	}

	@Override
	public void onReceivePbocStartQPBOCOption(byte[] data) {
	}

	@Override
	public void onReceiveSetPosTerminal(int result) {
	}

	@Override
	public void onReceiveCalculationMAC(ResultCalculationMAC result) {
	}

	@Override
	public void onReceiveReset() {
	}

	@Override
	public void onReceiveIccState(byte[] state) {
	}

	/**
	 * The cardholder callbacks (card number, PIN, certificate, application choice and key input)
	 * do nothing here either. A screen whose reader flow uses them has to override them, because
	 * nothing answers the reader from this class.
	 */
	@Override
	public void onConfirmCardNo(String cardNo) {
	}

	@Override
	public void onCardHolderInputPin(boolean isOnlinePin, int pinTryCount) {
	}

	@Override
	public void onCertVerify(String cerName, String cerNo) {
	}

	@Override
	public void onSelApp(List<String> appNames, boolean firstSelect) {
	}

	@Override
	public void onInputKey(byte key) {
	}

	@Override
	public void onReceiveDeviceInfo(DeviceInfo deviceInfo) {
	}

	@Override
	public void onReceiveShowMultiLine(boolean ok) {
	}

	@Override
	public void onReceiveBatteryState(int state) {
	}

	@Override
	public void onReceiveProcess(UpdateProgress updateProgress) {
	}

	@Override
	public void onReceiveUpdateCore(int result) {
	}

	@Override
	public void onReceiveUpdatePosAppAndFirmware(int result) {
	}

	@Override
	public void onReceiveGetSn(String sn, String other) {
	}

	@Override
	public void onReceiveSetSn(int result) {
	}

	@Override
	public void onReceivePosDataAndTime(DateTime dateTime) {
	}

	@Override
	public void onReceiveSetDefaultDisplay(int result) {
	}

	@Override
	public void onReceiveDownLoadFile(int result) {
	}

	@Override
	public void onReceiveSetWriteTextContent(int result) {
	}

	@Override
	public void onReceiveSetWriteBitmapContent(int result) {
	}

	@Override
	public void onReceviePrintInit() {
	}

	@Override
	public void onReceivePrintState(int state) {
	}

	@Override
	public void onReceivePrintMovingPaper() {
	}

	@Override
	public void onReceivePrintWriteContent(int result) {
	}

	@Override
	public void onReceivePrintSetSpacingOfLine(int result) {
	}

	@Override
	public void onReceivePrintSetConcentration(int result) {
	}

	@Override
	public void onReceiveStartPrint(int result) {
	}
}
