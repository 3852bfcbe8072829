package com.renvora.deviceOrder.bean;

/**
 * One goods entry of the GOODS_LIST reply: its id and its picture (a data URI).
 */
public class goodbean {
	private String GOODSID;
	private String IMG;

	public String getGOODSID() {
		return GOODSID;
	}

	public String getIMG() {
		return IMG;
	}
}
