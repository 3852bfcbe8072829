/*
 * Relative API paths. ApiRouter appends them to a module base URL, and the NetConfig bases end in
 * a slash, so these carry no leading one; ApiRouter would return a path starting with http
 * unchanged.
 */
package com.renvora.mpos.http.config;

public class NetApi {

    /**
     * The constant LOGIN.
     */
    public static final String LOGIN = "h/user-srv/login";
    public static final String REGISTER = "h/user-srv/register";
    public static final String USER_INFO = "h/auth-srv/authAndBindQuery";
    /**
     * The constant CAPTCHA.
     */
    public static final String CAPTCHA = "h/user-srv/captcha";
    public static final String PAY_SALESSLIP = "h/trans-srv/salesSlip";
    public static final String AES_KEY = "h/user-srv/downCypher";
    public static final String FACE_AUTH = "h/auth-srv/faceAuthRisk";

    public static final String TRADE_COSUME = "h/trans-srv/pay";
    public static final String TRADE_QRPAY = "h/trans-srv/qrpay";
    public static final String TRADE_CREATE_ORDER = "h/trans-srv/createPayOrder";

    public static final String TRADE_FREEZ_STATUS = "h/auth-srv/freezeCardQuery";
    public static final String TRADE_FREEE_TAKE_CARD = "h/auth-srv/bindCredit";
    /**
     * 签到，获取工作密钥
     */
    public static final String TRADE_SIGN = "h/trans-srv/posWorkKey";

    /**
     * 交易查询
     */
    public static final String TRADE_COSUME_QUERY = "h/trans-srv/payQuery";

    public static final String GETACCESSTOKEN="h/user-srv/getAccessToken";

    public static final String GETAPPSIGN="h/user-srv/getAppSign";

    /**
     * 邀请分享的连接
     */
    public static final String INVITATION_URL="h/user-srv/invitationUrl";


    public static final String PAY_QUERY_INS="h/trans-srv/insCalc";

    public static final String POS_CA_CERT="h/trans-srv/posSignCert";
    public static final String POS_UP_TMK_PK="h/trans-srv/posTmk";

    public static final String MANAGE_APP="h/app-manage-api/app";


    /**
     * Ends with a slash, unlike the others, so anything appended forms a further path segment.
     */
    public static final String JL_CARD_AES_KEY="downloadKey/";
}
