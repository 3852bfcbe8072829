/*
 * Plain holder for one sale notice: id, title, content, date, image string and read flag, all set
 * by the constructor and exposed through getters and setters with no checks.
 */
package com.renvora.mymsg.bean;

public class SaleBean {
	private String imgurl;
	private String id;
	private String content;
	private String noti_date;
	private String noti_title;
	private boolean has_read;
	/**
	 * Parameter order differs from field order: content comes before date and title, and imgurl
	 * before has_read, so callers must follow this signature.
	 */
	public SaleBean(String id, String content, String noti_date, String noti_title, String imgurl, boolean has_read) {
		super();
		this.id = id;
		this.content = content;
		this.noti_date = noti_date;
		this.noti_title = noti_title;
		this.imgurl=imgurl;
		this.has_read = has_read;
	}
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getNotiDate() {
		return noti_date;
	}
	public void setNotiDate(String noti_date) {
		this.noti_date = noti_date;
	}
	public String getNotiTitle() {
		return noti_title;
	}
	public void setNotiTitle(String noti_title) {
		this.noti_title = noti_title;
	}
	
	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public void setHasRead(boolean has_read){
		this.has_read = has_read;
	}
	public boolean isHasRead() {
		return has_read;
	}
}
