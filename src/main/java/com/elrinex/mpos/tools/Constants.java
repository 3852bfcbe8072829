package com.elrinex.mpos.tools;

import android.os.Environment;

/**	
 *	常量	
 *	
 */
public class Constants {
	/** 注册路径*/
	public static String regUrl = "http://172.19.0.177:1380/reg/appReg";
	/** 通用参数下载路径*/
	public static String test =  "http://172.19.0.177:1380/reg";
	/** 版本号 */
	public static String APP_VERSION = "0.1.0.1";
	/** 查询参数的序列号 */
	public static String PROTOCOL = "0.1.0.0";
	/** system.id 服务器对应 */
	public static final String system_id = "1";
	/** 文件存储名称 */
	public static String fileName = "serialNum.txt";
	/** 贴附本地管理文件 */
	public static String local_file = Environment.getExternalStorageDirectory().getAbsolutePath()+"/down/";
	/** pci终端号存储文件 */
	public static final String termno_fileName = "termnoNum.txt";
	/** pci商户号存储文件 */
	public static final String merno_fileName = "mernoNum.txt";
	/** pci批次号存储文件 */
	public static final String pci_fileName = "batchNum.txt";
	/** mpos 下载文件 */
	public static final String mpos_fileName = "mposNum.txt";
	/** 签到文件存储 */
	public static final String signtime_fileName = "signtimeNum.txt";
	/** 上次连接的蓝牙设备 */
	public static final String mpos_lastbluetooth_mac = "com.galvevik.bluetooth.txt";
	/** 上次连接的设备 mac */
	public static final String lsat_connect_mac = "last_mac.txt";
	/** 头像存储地址 */
	public static final String headPhotoPath = local_file+"head.jpg";
}
