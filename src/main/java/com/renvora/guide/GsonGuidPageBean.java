package com.renvora.guide;

/**
 * One guide page image of the server list.
 */
public class GsonGuidPageBean {
	private String imageurl;

	public String getImageurl() {
		return imageurl;
	}
}
