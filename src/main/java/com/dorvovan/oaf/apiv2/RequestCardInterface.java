package com.dorvovan.oaf.apiv2;

import com.dorvovan.oaf.card.PbocQPBOCProcessAttribute;
import com.dorvovan.oaf.card.StartPbocOptionAttribute;

/**
 * Card, ICC and PBOC requests to the reader. Each answer arrives later on the matching
 * CallBackCardInterface method.
 */
public interface RequestCardInterface {

    void requestIccState();

    void requestPowerOnIcc(int slot, int cardType, int voltage);

    void requestPowerOffIcc(int slot);

    void requestSendApdu(int slot, byte[] apduData, int apduLen);

    void requestCheckCard(int slotType, int timeout, int tone, int cardOption);

    void requestCheckCard(int slotType, int timeout, int tone, int cardOption, byte[] keyAuthData);

    void requestCloseCheckCard(int slotType);

    void requestPbocStartOption(StartPbocOptionAttribute attribute);

    void requestPbocSecondAuthorize(byte[] info);

    void requestPbocEndOption(int state);

    void requestPbocStartQPBOCOption(PbocQPBOCProcessAttribute attribute);

    void requestPbocSetPosTerminal(byte[] info);

    void requestCalculationMAC(int calType, int encodeOption, int cardOption, byte[] dataSource);

    void requestReset();

    void onSetConfirmCardNoResponse(boolean result);

    void onSetSelAppResponse(int index);

    void onCardHolderInputPinResult(boolean result, boolean bypass);

    void onSetCertVerifyResponse(boolean result);
}
