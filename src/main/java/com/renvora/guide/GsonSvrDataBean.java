/*
 * Holds one server data object: an info object and four lists, for ads, notes, trdsvr entries and
 * guide pages. Every field starts as an empty, non-null instance, so getters do not return null
 * unless a setter was passed null. Setters store the reference they are given as is.
 */
package com.renvora.guide;

import com.renvora.bean.NotiBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 更新主动下载信息的bean
 */
public class GsonSvrDataBean {

	/**
	 * A new GsonSvrInfoBean starts with state "0" and empty strings in every other field.
	 */
	private GsonSvrInfoBean svrinfo = new GsonSvrInfoBean();   
	/**
	 * All four list fields start as empty ArrayLists, so callers can loop over them without a null
	 * check while they are unset.
	 */
	private List<GsonADlistBean> adlist = new ArrayList<GsonADlistBean>();     
	private List<NotiBean> notelist = new ArrayList<NotiBean>();
	private List<GsonTrdsvrListBean> trdsvrlist = new ArrayList<GsonTrdsvrListBean>();  
	private List<GsonGuidPageBean> guide_page_list = new ArrayList<GsonGuidPageBean>(); // 引导页列表
	public GsonSvrInfoBean getSvrinfo() {
		return svrinfo;
	}
	public void setSvrinfo(GsonSvrInfoBean svrinfo) {
		this.svrinfo = svrinfo;
	}
	public List<GsonADlistBean> getAdlist() {
		return adlist;
	}
	public void setAdlist(List<GsonADlistBean> adlist) {
		this.adlist = adlist;
	}
	public List<NotiBean> getNotelist() {
		return notelist;
	}
	public void setNotelist(List<NotiBean> notelist) {
		this.notelist = notelist;
	}
	public List<GsonTrdsvrListBean> getTrdsvrlist() {
		return trdsvrlist;
	}
	public void setTrdsvrlist(List<GsonTrdsvrListBean> trdsvrlist) {
		this.trdsvrlist = trdsvrlist;
	}
	public List<GsonGuidPageBean> getGuide_page_list() {
		return guide_page_list;
	}
	public void setGuide_page_list(List<GsonGuidPageBean> guide_page_list) {
		this.guide_page_list = guide_page_list;
	}
	
	
	
	
}
