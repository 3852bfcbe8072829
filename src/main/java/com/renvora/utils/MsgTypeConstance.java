package com.renvora.utils;

/**
 * Message type codes, kept as strings: 1 personal, 2 promotion, 3 system notice.
 */
public class MsgTypeConstance {
	// 1-"个人业务信息", 2-"促销信息", 3-"系统通知"
	// 1-个人 2-促销 3-系统

	public static final String TYPE_MSG_PERSONAL = "1";

	public static final String TYPE_MSG_SALE = "2";

	public static final String TYPE_MSG_NOTI = "3";

}
