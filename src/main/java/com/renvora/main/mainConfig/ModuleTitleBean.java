/*
 * Mutable holder of one module's header text, header colour and tiles.
 */
package com.renvora.main.mainConfig;

import java.util.ArrayList;

/**
 * A home-page module: its title, the title's colour and its tiles.
 */
public class ModuleTitleBean {
	private String title;
	private int titleColor;
	/**
	 * Starts as an empty list, so getModules returns null only after setModules(null). The stored
	 * list itself is handed out, so callers that change it change this bean.
	 */
	private ArrayList<ModuleItemBean> modules = new ArrayList<ModuleItemBean>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public ArrayList<ModuleItemBean> getModules() {
		return modules;
	}

	public void setModules(ArrayList<ModuleItemBean> modules) {
		this.modules = modules;
	}
}
