package com.dorvovan.oaf.apiv2;

import com.dorvovan.oaf.card.ApduResult;
import com.dorvovan.oaf.card.MagCardInfo;
import com.dorvovan.oaf.card.PowerOnICCardBean;
import com.dorvovan.oaf.card.ResultCalculationMAC;

import java.util.List;

/**
 * Answers to RequestCardInterface and the EMV kernel's questions to the cardholder.
 */
public interface CallBackCardInterface {

    void onReceiveCheckCard(MagCardInfo magCardInfo);

    void onReceivePower(PowerOnICCardBean powerOnICCardBean);

    void onReceiveSendApdu(ApduResult apduResult);

    void onReceiveCloseCheckCard(int result);

    void onReceivePbocStartOption(byte[] data);

    void onReceivePbocSecondAuthorize(byte[] data);

    void onReceivePbocStartQPBOCOption(byte[] data);

    void onReceiveSetPosTerminal(int result);

    void onReceiveCalculationMAC(ResultCalculationMAC result);

    void onReceiveReset();

    void onReceiveIccState(byte[] state);

    void onConfirmCardNo(String cardNo);

    void onCardHolderInputPin(boolean isOnlinePin, int pinTryCount);

    void onCertVerify(String cerName, String cerNo);

    void onSelApp(List<String> appNames, boolean firstSelect);

    void onInputKey(byte key);
}
