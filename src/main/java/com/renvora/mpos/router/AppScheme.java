package com.renvora.mpos.router;

/**
 * APP 使用的 scheme 常量
 */
public class AppScheme {

    //跳转支付宝scheme
    public static final String SCHEME_ALIPAY = "alipays://";

    //跳转微信scheme
    public static final String SCHEME_WEIXIN = "weixin://";

    //app自身scheme
    public static final String SCHEME_LISHUA = "lishua://";

    //跳转我的客服
    public static final String SCHEME_LISHUA_CUSTOMERSERVICE = "lishua://customerService";

    //app默认scheme
    public static final String SCHEME_LISHUA_DEFAULT = "lishuacomeback://";

    //拨号功能scheme
    public static final String SCHEME_TEL = "tel://";

    //邮件功能scheme
    public static final String SCHEME_MAIL = "mailto://";

}
