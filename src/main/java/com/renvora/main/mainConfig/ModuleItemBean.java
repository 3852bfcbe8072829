/*
 * Mutable holder of one home-page tile's settings, filled through setters. The drawable is given
 * by its text name, not by a resource id.
 */
package com.renvora.main.mainConfig;

/**
 * One tile of a home-page module: label, state, drawable name, target and colour.
 */
public class ModuleItemBean {
	private String name;
	private String state;
	private String iamgenamed;
	private String gotoUrl;
	private int color;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getIamgenamed() {
		return iamgenamed;
	}

	public void setIamgenamed(String iamgenamed) {
		this.iamgenamed = iamgenamed;
	}

	public void setGotoUrl(String gotoUrl) {
		this.gotoUrl = gotoUrl;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
