/*
 * Holds one row of the tier list: display name, image resource id and score threshold as text. The
 * constructor takes them in the order name, image, threshold, not in field order.
 */
package com.renvora.my.vip;

class VIPIntroductionBean {
	private int imgID;
	private String vipLv;
	private String vipIntegral;

	public VIPIntroductionBean(String vipLv, int imgID, String vipIntegral) {
		this.vipLv = vipLv;
		this.imgID = imgID;
		this.vipIntegral = vipIntegral;
	}

	public String getVipLv() {
		return vipLv;
	}

	public void setVipLv(String vipLv) {
		this.vipLv = vipLv;
	}

	public int getImgID() {
		return imgID;
	}

	public void setImgID(int imgID) {
		this.imgID = imgID;
	}

	public String getVipIntegral() {
		return vipIntegral;
	}

	public void setVipIntegral(String vipIntegral) {
		this.vipIntegral = vipIntegral;
	}

}
