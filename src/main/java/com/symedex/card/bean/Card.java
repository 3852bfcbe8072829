/*
 * Base bean for card types; it only records which kind of card an instance represents.
 */
package com.symedex.card.bean;

import java.io.Serializable;

public class Card implements Serializable{
	/**
	 * Public and never set here, so it stays null until a caller assigns it.
	 */
	public CardModle cardmodle;
	
	public enum CardModle{
		BAND_ENTITY_CARD,   	//	银行卡  
		BAND_APPLE_CARD,    	//	Apple Pay卡片
		TRANSPORTATION_BEIJINTONG_CARD,   // 北京通 
		TRANSPORTATION_CHANGANTONG_CARD,   // 长安通 
		TRANSPORTATION_HARD_CARD,		// 通用硬卡
		TRANSPORTATION_SHENZHENTONG_CARD,   // 深圳通
		TRANSPORTATION_WUHANTONG_CARD,	// 武汉通
		TRANSPORTATION_YANGCHENGTONG_CARD,  // 羊城通
		TRANSPORTION_OCTOPUS_CARD,		// 八达通卡
		TRANSPORTION_VICINITY_CARD
	}
}
