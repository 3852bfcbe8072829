package com.renvora.bean;

import android.graphics.Bitmap;

/**
 * One prize of the lucky wheel: its name, value, picture (a data URI) and the decoded picture.
 */
public class LuckyGiftBean {
	private String giftName = "";
	private String giftValue = "";
	private String giftPic = "";
	private Bitmap giftBitmap;

	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public void setGiftValue(String giftValue) {
		this.giftValue = giftValue;
	}

	public void setGiftPic(String giftPic) {
		this.giftPic = giftPic;
	}

	public Bitmap getGiftBitmap() {
		return giftBitmap;
	}

	public void setGiftBitmap(Bitmap giftBitmap) {
		this.giftBitmap = giftBitmap;
	}
}
