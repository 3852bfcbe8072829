/*
 * Holds device details as plain fields that are filled through setters and read back through
 * getters, with no checks or derived values. Every String field is null and batteryLevel is 0
 * until its setter runs. The device type is written through setDevTyoe and read through
 * getDevType, and batteryLevel is reached only through the percent-named pair.
 */
package com.landicorp.android.mpos.newReader;

/**
 * MPOS设备信息
 *
 */
public class MposDeviceInfo {
	/**
	 * 23域信息（卡片序列号CSN）
	 */
	private String CSN;
	/**
	 * 联迪序列号
	 */
	private String LandiSn;
	/**
	 * 蓝牙MAC地址
	 */
	private String BtMac;
	/**
	 * 用户程序版本
	 */
	private String userVer;
	/**
	 * BOOT版本
	 */
	private String bootVer;
	/**
	 * 控制模块版本
	 */
	private String ctrlVer;
	/**
	 * 设备类型
	 */
	private String devType;
	/**
	 * 电量 ，单位是百分比
	 */
	private int batteryLevel;
	/**
	 * 密码键盘SN号
	 */
	private String pinpadSn;

	public String getCSN() {
		return CSN;
	}

	public void setCSN(String cSN) {
		CSN = cSN;
	}

	public String getLandiSn() {
		return LandiSn;
	}

	public void setLandiSn(String landiSn) {
		LandiSn = landiSn;
	}

	public String getBtMac() {
		return BtMac;
	}

	public void setBtMac(String btMac) {
		BtMac = btMac;
	}

	public String getUserVer() {
		return userVer;
	}

	public void setUserVer(String userVer) {
		this.userVer = userVer;
	}

	public String getBootVer() {
		return bootVer;
	}

	public void setBootVer(String bootVer) {
		this.bootVer = bootVer;
	}

	public String getCtrlVer() {
		return ctrlVer;
	}

	public void setCtrlVer(String ctrlVer) {
		this.ctrlVer = ctrlVer;
	}

	/**
	 * 
	 * @desc 获取电量 ，单位是百分比
	 */
	public int getBatteryPercent() {
		return batteryLevel;
	}

	/**
	 * No range is enforced, so any int, including negatives or values above 100, is stored as
	 * given.
	 */
	public void setBatteryPercent(int batterypercent) {
		this.batteryLevel = batterypercent;
	}

	/**
	 * @desc 获取设备类型
	 */
	public String getDevType() {
		return devType;
	}

	public void setDevTyoe(String devType) {
		this.devType = devType;
	}

	public String getPinpadSn() {
		return pinpadSn;
	}

	public void setPinpadSn(String pinpadSn) {
		this.pinpadSn = pinpadSn;
	}

}
