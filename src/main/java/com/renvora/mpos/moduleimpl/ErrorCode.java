/*
 * String codes for the ret_code field of the JSON replies the Weex modules send. ModuleHelper uses
 * SUCC ("00") for success and ERROR_UNKNOWN ("-1") as its default failure. Codes are grouped by
 * leading digit: 1 for binding, 2 for payment, 4 for location, 6 for Bluetooth and 8 for device
 * and NFC. Values are strings, so callers compare them with equals, not numerically.
 */
package com.renvora.mpos.moduleimpl;

/**
 * <p>
 * desc: 错误码 <br/>
 */
public class ErrorCode {

    /*用户未绑定*/
    public final static String ERROR_UNBIND = "1002";

    /*成功*/
    public final static String SUCC = "00";


    /*位置相关错误码*/
    /*1.GPS未开启*/
    public final static String ERROR_LOCATION_GPS_CLOSED = "4001";
    /*2.未授权访问*/
    public final static String ERROR_LOCATION_PERMISSION_NOT_GRANTED = "4002";
    /*3.其它*/
    public final static String ERROR_LOCATION_OTHER = "4003";

    /*相机权限被拒绝*/
    public final static String CAMERA_PERMISSION_DENIED = "7501";
    public final static String ERROR_AUTH_NO_IDDATA = "5072";


    /**
     * 蓝牙相关错误码
     */
    /*1:获得蓝牙权限失败*/
    public final static String ERROR_BLUETOOTH_PERMISSION = "6001";
    /*2:其它*/
    public final static String ERROR_BLUETOOTH_OTHER = "6002";

    /**
     * Payment codes share the 2xxx range; 2097 to 2099 sit at its top, apart from 2001 to 2003.
     */
    public final static String PAY_CHECK = "2002";
    /*未绑定设备*/
    public final static String PAY_NOT_BIND_DEVICE = "2001";
    /*其它支付问题*/
    public final static String PAY_OTHER = "2003";
    /*取消支付*/
    public final static String PAY_CANCLE = "2099";
    public final static String PAY_UNKONWN = "2098";
    public final static String PAY_EXCEPTION = "2097";

    /*未知错误*/
    public final static String ERROR_UNKNOWN = "-1";


    /**
     * 初始化设备失败
     */
    public static final String ERROR_DEVICE_INIT = "8001";
    /**
     * NFC不支持
     */
    public static final String ERROR_DEVICE_NFC_UNSPORT = "8002";
    /**
     * NFC未开启
     */
    public static final String ERROR_DEVICE_NFC_NOT_OPENT = "8003";
    /**
     * 未检测到设备
     */
    public static final String ERROR_DEVICE_UNDETECT = "8004";
    /**
     * tag不能为空
     */
    public static final String ERROR_DEVICE_TAG_VALUE_NOT_NULL = "8005";
    /**
     * 数据写入失败
     */
    public static final String ERROR_DEVICE_WRITE = "8006";

}
