/*
 * Lists the three outcomes a QR code display attempt can report to a listener: success, a position
 * out of range, or any other error.
 */
package com.dorvovan.oaf.api.display;

public enum DisplayQRCodeEnum {
    /*************************************************
     * 生成二维码成功
     *************************************************/
    SUCCESS,
/*************************************************
 * 位置数据有问题，超界了
 *************************************************/
    WRONG_POSITION,
    /*************************************************
     * 其他错误
     *************************************************/
    OTHER_ERROR,
}
