package com.dorvovan.oaf.api.display;

/**
 * Receives the outcome of a QR code display request as a DisplayQRCodeEnum.
 */
public interface OnDisplayQRCodeListener {
    /*************************************************
     * 功能描述: 显示二维码结果回调
     *
     * @param displayQRCodeEnum 显示结果
     *
     * @return none
     *************************************************/
    void onDisplayQRCodeResult(DisplayQRCodeEnum displayQRCodeEnum);
}
