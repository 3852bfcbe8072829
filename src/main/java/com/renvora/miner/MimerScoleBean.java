package com.renvora.miner;

/**
 * One business scope of the MIMER_SCOPE list: its MCC code and name, and whether it is the chosen one.
 */
public class MimerScoleBean {
	private String mccCode;
	private String mccName;
	private boolean isChecked;

	public String getMccCode() {
		return mccCode;
	}

	public void setMccCode(String mccCode) {
		this.mccCode = mccCode;
	}

	public String getMccName() {
		return mccName;
	}

	public void setMccName(String mccName) {
		this.mccName = mccName;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
