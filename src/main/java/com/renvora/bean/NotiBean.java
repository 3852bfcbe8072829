/*
 * Holds one notification message: id, title, content, date, image, note type and a read flag. ID,
 * IMG and NOTETYPE default to empty strings and hasread to false, while title, content and date
 * stay null until a constructor or setter fills them.
 */
package com.renvora.bean;

public class NotiBean {
	private String ID = "";
	private String NOTI_TITLE;
	private String CONTENT;
	private String NOTI_DATE;
	private String IMG = "";
	private String NOTETYPE = "";
	private boolean hasread = false;

	public NotiBean() {
	}

	/**
	 * Leaves ID, IMG and NOTETYPE empty and hasread false.
	 */
	public NotiBean(String title, String content, String date) {
		this.NOTI_TITLE = title;
		this.CONTENT = content;
		this.NOTI_DATE = date;
	}

	/**
	 * The argument order differs from the field order: sid, content, date, then title. IMG and
	 * NOTETYPE keep their empty defaults.
	 */
	public NotiBean(String sid, String content, String date, String title,
			boolean hasread) {
		this.ID = sid;
		this.CONTENT = content;
		this.NOTI_DATE = date;
		this.NOTI_TITLE = title;
		this.hasread = hasread;
	}

	public boolean isHasread() {
		return hasread;
	}

	public void setHasread(boolean hasread) {
		this.hasread = hasread;
	}

	public String getTitle() {
		return NOTI_TITLE;
	}

	public void setTitle(String title) {
		this.NOTI_TITLE = title;
	}

	public String getContent() {
		return CONTENT;
	}

	public void setContent(String content) {
		this.CONTENT = content;
	}

	public String getDate() {
		return NOTI_DATE;
	}

	public void setDate(String date) {
		this.NOTI_DATE = date;
	}

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getIMG() {
		return IMG;
	}

	public void setIMG(String IMG) {
		this.IMG = IMG;
	}

	public String getNOTETYPE() {
		return NOTETYPE;
	}

	public void setNOTETYPE(String NOTETYPE) {
		this.NOTETYPE = NOTETYPE;
	}
}
