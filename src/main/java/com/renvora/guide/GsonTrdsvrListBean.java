package com.renvora.guide;

/**
 * One trade server of the server list: a base address that is used when enable is "0".
 */
public class GsonTrdsvrListBean {
	private String url;
	private String enable;

	public String getUrl() {
		return url;
	}

	public String getEnable() {
		return enable;
	}
}
