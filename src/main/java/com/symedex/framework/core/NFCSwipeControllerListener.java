package com.symedex.framework.core;

import com.symedex.card.bean.Card;

public interface NFCSwipeControllerListener {
	
	/**
	 * 无密交易返回。
	 * @param card
	 */
	void onResultBankNoInputPwd(Card card);//返回卡数据
    
	/**
	 * 有密交易返回
	 * @param result
	 */
	void onResultBankWithInputPwd(Object result);
		
	/**
	 * Receives whatever CardManager.load returned for the tag.
	 */
	void onResultTraficInfo(Card card);//交通卡

	/**
	 * 错误
	 * @param string
	 */
	void getReturnErrorMessage(String string);
	public enum NFC_Error{
		Error,//错误
		Inconformity//交易数据不符合
	}
}
