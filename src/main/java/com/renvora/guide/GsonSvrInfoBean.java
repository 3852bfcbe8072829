/*
 * Holds the server info fields as strings with non-null defaults: state is "0" and every other
 * field is "". Getters return these defaults until a setter replaces them. There is no logic
 * beyond the getter and setter pairs.
 */
package com.renvora.guide;

public class GsonSvrInfoBean {
	/**
	 * Default state is "0". Setters accept any value, including null, which would replace this
	 * default.
	 */
	private String state = "0";
	private String adver = "";
	private String notever = "";
	private String trdver = "";
	private String title = "";
	private String content = "";
	private String guide_page_ver = "";// 引导页版本号
	
	
	public String getGuide_page_ver() {
		return guide_page_ver;
	}
	public void setGuide_page_ver(String guide_page_ver) {
		this.guide_page_ver = guide_page_ver;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTrdver() {
		return trdver;
	}
	public void setTrdver(String trdver) {
		this.trdver = trdver;
	}
	public String getNotever() {
		return notever;
	}
	public void setNotever(String notever) {
		this.notever = notever;
	}
	public String getAdver() {
		return adver;
	}
	public void setAdver(String adver) {
		this.adver = adver;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}	
	
	
}
