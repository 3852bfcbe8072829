package com.symedex.framework.swiper.nfc;

/**
 * 刷卡命令
 */
public class TradeType {
	/**
	 * 刷卡
	 */
	 public static final byte Action_SwiperCard  = (byte) 0x00;
	 

	/**
	 * 输入密码
	 */
	 public static final byte Action_InputPwd  = (byte) 0x08;
	
}
