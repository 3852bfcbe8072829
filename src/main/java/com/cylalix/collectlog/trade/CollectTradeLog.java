/*
 * Gathers diagnostics from a device reached through AndroidDeviceApi after a failed trade and
 * turns them into a text report. Every device query goes through transcommand, and a reply counts
 * as success only when its last two bytes are 90 00. The two public entry points,
 * getTradeLog(sdkVersion, errorCode, respCode) and sendTradeLogToServer, each reset the shared
 * mUploadInfo buffer and filter out listed codes. They then fill the buffer in a fixed order:
 * error code, app and phone details, SDK version, device fields via getInfo, then the paged log.
 * getUploadString appends each field that is not null; the server path also encrypts the report
 * with a key derived from the hardware version and hands it to UploadTask.
 */
package com.cylalix.collectlog.trade;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.cylalix.bluetoothsdk.util.Utils;
import com.cylalix.device.inter.AndroidDeviceApi;
import com.cylalix.device.utils.CustomLog;
import com.cylalix.device.utils.GPMethods;
import com.cylalix.device.utils.LogManager;
import com.cylalix.device.utils.TLVParser;

import java.net.Socket;
import java.util.Locale;

public class CollectTradeLog {
	private Context mContext;
	
	/**
	 * Gates openTradeLog and both entry points; when false they return before any device traffic.
	 */
	private Boolean isOpenLog;
	private String tag=CollectTradeLog.class.getSimpleName();
	
	private String openLogCommand="F066000000";
	private String closeLogCommand="F066010000";
	/**
	 * Its fourth byte (hex characters 6 to 8) is replaced by the page index 00 to 0F in
	 * getTradeLog.
	 */
	private String getLogCommand="F066020000";
	
	private String queryDeviceSN="FE01010600";
	private String queryDevicePN="FE01010300";
	private String queryDeviceVersion="FE01010400";
	private String queryHardWareVersion="FE01010700";
	private String queryParameter="F08A010000";
	
	/**
	 * Root hex value passed with the hardware-version factor to GPMethods.desecb to derive the
	 * per-device key k in encryptUploadInfo.
	 */
	private static final String LOG_KEY = "776874792E6C6F672E7365727665722E";
	
	private String mApplicationName;
	
	/**
	 * Device fields below hold hex strings filled by getInfo; each is null when its query fails or
	 * times out.
	 */
	private String mDevicePn;
	private String mDeviceSn;
	private String mDeviceVersion;
	private String mHardWareVersion;
	private String mParameter;
	
	/**
	 * Text decoded from the paged log hex, cut at the first "FF"; null if no page succeeded.
	 */
	private String mTradeLog;
	
	private String mVersion;

	Socket mSocket;
	
	private AndroidDeviceApi deviceApi;
	/**
	 * Report buffer created only by the two public entry points, so getApplicationInfo, getVersion
	 * and getUploadString rely on one of them having run first.
	 */
	private StringBuffer mUploadInfo;
	
	public CollectTradeLog(Context context,AndroidDeviceApi api,Boolean isOpenLog){
		this.mContext=context;
		this.deviceApi=api;
		this.isOpenLog=isOpenLog;
	}
	
	/**
	 * Relies on mHardWareVersion and mDevicePn being non-null, which sendTradeLogToServer checks
	 * before calling. The result is hardware version, then an 8-hex check value, then the
	 * ciphertext, all as one hex string.
	 */
	private String encryptUploadInfo(String uploadInfo){
		LogManager.printLog("e", tag, "uploadInfo: "+uploadInfo);
		String hardwareVersionStr = mHardWareVersion.toUpperCase();
		// The diversification factor is the upper-cased hardware version followed by
		// GPMethods.doReverse of the same string.
		String disFactorStr = hardwareVersionStr + GPMethods.doReverse(hardwareVersionStr);
		LogManager.printLog("e", tag, "disFactorString: "+disFactorStr);
		String k = GPMethods.desecb(LOG_KEY, disFactorStr, 0);
		// The check value is the first 8 hex characters (4 bytes) of encrypting a zero data block
		// under k, which ties the output to the derived key.
		String sval = GPMethods.desecb(k, "0000000000000000", 0);
		String cv = sval.substring(0,8);
		LogManager.printLog("e", tag, "cv: "+cv);
		
		String dirName = mDevicePn.toUpperCase();
		LogManager.printLog("e", "01", "dirName: "+dirName);
		// The length is in bytes, so a PN hex of 8 characters gives 4, written as a width-2 hex
		// string.
		String dirNameLenString = GPMethods.Int2HexStr(dirName.length()/2, 2).toUpperCase();
		LogManager.printLog("e", "01", "dirNameLenString: "+dirNameLenString);
		// Plaintext layout is "01", the PN length byte, the PN hex, then the report converted to
		// hex.
		uploadInfo = "01" + dirNameLenString + dirName + GPMethods.str2HexStr(uploadInfo);
		LogManager.printLog("e", "01", "uploadInfo: "+uploadInfo);
		// Padding is applied before DES-ECB, which works on whole 8-byte blocks.
		uploadInfo = GPMethods.padding00(uploadInfo);
		LogManager.printLog("e", "01", "uploadInfo padding00: "+uploadInfo);
		
		String enStr = GPMethods.desecb(k, uploadInfo, 0);
		LogManager.printLog("e", "01", "encryptData: "+enStr);
		
		enStr = hardwareVersionStr + cv + enStr;
		LogManager.printLog("e", "01", "encryptUploadInfo: "+enStr);
		return enStr;
	}

	/**
	 * Reads the device log in up to 16 pages, concatenating each page's data without its status
	 * word. Pages that fail or time out are skipped and the loop moves on to the next index.
	 */
	private void getTradeLog(){
		int i = 0;
		String tmpStr,cmdStr = getLogCommand;
		StringBuffer sBuffer = new StringBuffer();
		mTradeLog = null;
		for(i = 0;i < 16;i++){
			tmpStr = GPMethods.bytesToHexString(new byte[]{(byte)i});
			// For i = 3 this builds "F06602" + "03" + "00" = "F066020300".
			cmdStr = cmdStr.substring(0,6) + tmpStr + cmdStr.substring(8,10);
			byte[] cmdbytes=GPMethods.str2bytes(cmdStr);
			byte[] response=new byte[300];
			int responselength=transcommand(cmdbytes, cmdbytes.length,response,3000);
			if(responselength>0){
				byte[] re=new byte[responselength];
				System.arraycopy(response, 0, re, 0, responselength);
				if(re[responselength-2]==(byte)0x90&&re[responselength-1]==(byte)0x00){
					CustomLog.d(tag, "operation success");
					LogManager.printLog("d", tag, "operation success");
					String jsonstr=GPMethods.bytesToHexString(re);
					// Drops the last 4 hex characters, which are the 90 00 status word.
					sBuffer.append(jsonstr.substring(0, jsonstr.length()-4));
					// Decoded after every good page so the text read so far survives if later
					// pages fail.
					mTradeLog = new String(GPMethods.str2bytes(sBuffer.toString()));
					// An "FF" marks the end of the log; the hex is upper-cased for the search
					// because bytesToHexString may produce lower case, and the cut keeps
					// everything before it.
					if(sBuffer.toString().toUpperCase(Locale.getDefault()).contains("FF")){
						String temstr = sBuffer.toString();
						temstr=temstr.substring(0, temstr.toUpperCase(Locale.getDefault()).indexOf("FF"));
						mTradeLog = new String(GPMethods.str2bytes(temstr));
						break;
					}
				}else{
					LogManager.printLog("d", tag, "operation failed error code is "+GPMethods.bytesToHexString(new byte[]{re[responselength-2],re[responselength-1]}));
				}
			}else{
				CustomLog.d(tag, "command interaction timeout!");
				LogManager.printLog("d", tag, "command interaction timeout!");
			}
		}
		
	}
	
	/**
	 * If the package lookup throws, mApplicationName keeps its previous value, which is null on
	 * first use, and the line is still appended.
	 */
	public void getApplicationInfo(){
		PackageManager pm = mContext.getPackageManager();
		ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo(mContext.getPackageName(), 0);
			mApplicationName = (String) pm.getApplicationLabel(ai);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		mUploadInfo.append("\r\n应用名称:" + mApplicationName + 
				"\r\n手机型号:" + Build.MODEL + 
				"\r\n系统版本:" + Build.VERSION.RELEASE + 
				"\r\n手机品牌:" + Build.MANUFACTURER);
	}
	
	/**
	 * Sends the firmware-version query, removes the status word, and returns the data of the first
	 * TLV tagged "04" as hex. It returns null on a non-9000 status or when no bytes come back.
	 */
	public String getDeviceVersion(){
		// 获取固件版本号
		byte[] cmdbytes = GPMethods.str2bytes(queryDeviceVersion);
		byte[] response=new byte[300];
		int responselength = transcommand(cmdbytes, cmdbytes.length,response,3000);
		if(responselength > 0){
			byte[] re=new byte[responselength];
			System.arraycopy(response, 0, re, 0, responselength);
			if((re[responselength-2] == (byte)0x90) && (re[responselength-1] == (byte)0x00)){
				CustomLog.d(tag, "operation success");
				// Converts every byte except the trailing two status bytes.
				String jsonstr = Utils.bytesToHexString(re, re.length-2);
				TLVParser deviceversionparser = new TLVParser(new String[] { "04" });
				String deviceversion = GPMethods.bytesToHexString(deviceversionparser.getTLVs(GPMethods.str2bytes(jsonstr))[0].getData());
				LogManager.printLog("d", tag, "device version is " + deviceversion);
				Log.i("hu", "device version is " + deviceversion+"version = "+GPMethods.hexStr2Str(deviceversion));
				return deviceversion;
			}else{
				LogManager.printLog("d", tag, "operation failed error code is "+GPMethods.bytesToHexString(new byte[]{re[responselength-2],re[responselength-1]}));
			}
		}else{
			CustomLog.d(tag, "command interaction timeout!");
			LogManager.printLog("d", tag, "command interaction timeout!");
		}
		return null;
	}
	
	/**
	 * Same pattern as getDeviceVersion, taking the first TLV tagged "07".
	 */
	public String getHardWareVersion(){
		// 获取硬件序列号
		byte[] cmdbytes = GPMethods.str2bytes(queryHardWareVersion);
		byte[] response=new byte[300];
		int responselength = transcommand(cmdbytes, cmdbytes.length,response,3000);
		if(responselength > 0){
			byte[] re=new byte[responselength];
			System.arraycopy(response, 0, re, 0, responselength);
			if((re[responselength-2] == (byte)0x90) && (re[responselength-1] == (byte)0x00)){
				CustomLog.d(tag, "operation success");
				String jsonstr = Utils.bytesToHexString(re, re.length-2);
				TLVParser hardwareVersionParser = new TLVParser(new String[] { "07" });
				String hardwareVersion = GPMethods.bytesToHexString(hardwareVersionParser.getTLVs(GPMethods.str2bytes(jsonstr))[0].getData());
				LogManager.printLog("d", tag, "hard version is " + hardwareVersion);
				Log.i("hu", "hard version is " + hardwareVersion+"version = "+GPMethods.hexStr2Str(hardwareVersion));
				return hardwareVersion;
			}else{
				LogManager.printLog("d", tag, "operation failed error code is "+GPMethods.bytesToHexString(new byte[]{re[responselength-2],re[responselength-1]}));
			}
		}else{
			CustomLog.d(tag, "command interaction timeout!");
			LogManager.printLog("d", tag, "command interaction timeout!");
		}
		return null;
	}
	
	/**
	 * Runs the five queries in sequence and overwrites each field, so a failed query leaves that
	 * field null rather than a stale value.
	 */
	public void getInfo(){
		mDevicePn = getPN();
		mDeviceSn = getSN();
		mDeviceVersion = getDeviceVersion();
		mHardWareVersion = getHardWareVersion();
		mParameter = getParameter();
		
	}
	
	/**
	 * Same request and parse pattern, taking the first TLV tagged "03"; encryptUploadInfo uses the
	 * result as its directory name.
	 */
	public String getPN(){
		byte[] cmdbytes=GPMethods.str2bytes(queryDevicePN);
		byte[] response=new byte[300];
		int responselength=transcommand(cmdbytes, cmdbytes.length,response,3000);
		if(responselength>0){
			byte[] re=new byte[responselength];
			System.arraycopy(response, 0, re, 0, responselength);
			if(re[responselength-2]==(byte)0x90&&re[responselength-1]==(byte)0x00){
				CustomLog.d(tag, "operation success");
				String jsonstr=Utils.bytesToHexString(re, re.length-2);
				TLVParser pnParser = new TLVParser(new String[] { "03" });
				String devicePn = GPMethods.bytesToHexString(pnParser.getTLVs(GPMethods.str2bytes(jsonstr))[0].getData());
				LogManager.printLog("d", tag, "device pn is " + devicePn);
				Log.i("hu", "device pn is " + devicePn+"pn = "+GPMethods.hexStr2Str(devicePn));
				return devicePn;
			}else{
				LogManager.printLog("d", tag, "operation failed error code is "+GPMethods.bytesToHexString(new byte[]{re[responselength-2],re[responselength-1]}));
			}
		}else{
			CustomLog.d(tag, "command interaction timeout!");
			LogManager.printLog("d", tag, "command interaction timeout!");
		}
		return null;
	}
	
	/**
	 * Unlike the other queries, returns the whole response data as hex with no TLV parsing.
	 */
	public String getParameter(){
		byte[] cmdbytes=GPMethods.str2bytes(queryParameter);
		byte[] response=new byte[300];
		int responselength=transcommand(cmdbytes, cmdbytes.length,response,3000);
		if(responselength>0){
			byte[] re=new byte[responselength];
			System.arraycopy(response, 0, re, 0, responselength);
			if(re[responselength-2]==(byte)0x90&&re[responselength-1]==(byte)0x00){
				CustomLog.d(tag, "operation success");
				String parameter=Utils.bytesToHexString(re, re.length-2);
				LogManager.printLog("d", tag, "device version is " + parameter);
				Log.i("hu", "device Parameter is " + parameter);
				return parameter;
			}else{
				LogManager.printLog("d", tag, "operation failed error code is "+GPMethods.bytesToHexString(new byte[]{re[responselength-2],re[responselength-1]}));
			}
		}else{
			CustomLog.d(tag, "command interaction timeout!");
			LogManager.printLog("d", tag, "command interaction timeout!");
		}
		return null;
	}

	/**
	 * Takes the first TLV tagged "06" and upper-cases it before returning.
	 */
	public String getSN(){
		byte[] cmdbytes=GPMethods.str2bytes(queryDeviceSN);
		Log.i("hu", "aa"+cmdbytes);
		byte[] response=new byte[300];
		int responselength=transcommand(cmdbytes, cmdbytes.length,response,3000);
		if(responselength>0){
			byte[] re=new byte[responselength];
			System.arraycopy(response, 0, re, 0, responselength);
			if(re[responselength-2]==(byte)0x90&&re[responselength-1]==(byte)0x00){
				CustomLog.d(tag, "operation success");
				String jsonstr=Utils.bytesToHexString(re, re.length-2);
				TLVParser snParser = new TLVParser(new String[] { "06" });
				String deviceSn = GPMethods.bytesToHexString(snParser.getTLVs(GPMethods.str2bytes(jsonstr))[0].getData());
				LogManager.printLog("d", tag, "success device sn is " + deviceSn);
				Log.i("hu", "success device sn is " + deviceSn+"sn = "+GPMethods.hexStr2Str(deviceSn));
				return deviceSn.toUpperCase();
			}else{
				LogManager.printLog("d", tag, "operation failed error code is "+GPMethods.bytesToHexString(new byte[]{re[responselength-2],re[responselength-1]}));
			}
		}else{
			CustomLog.d(tag, "command interaction timeout!");
			LogManager.printLog("d", tag, "command interaction timeout!");
		}
		return null;
	}
	
	/**
	 * Builds the report for local use; it returns null when logging is off or the error code is in
	 * the skip list.
	 */
	public String getTradeLog(String sdkVersion,String errorCode,String respCode){
		// Reset happens before the isOpenLog check, so even a disabled call discards the previous
		// report.
		mUploadInfo=new StringBuffer();
		if(!isOpenLog){
			
			return null;
		}
		// Device logging is closed on a "9000" response unless the error code is 0010, 0011 or
		// 0016; those three then return null at the next check.
		if(respCode.equals("9000")&&(!errorCode.equals("0010"))&&(!errorCode.equals("0011"))&&(!errorCode.equals("0016"))){
			closeTradeLog();
		}
		if(errorCode.equals("9000")||errorCode.equals("0010")||errorCode.equals("8005")||errorCode.equals("8004")||errorCode.equals("0011")||errorCode.equals("0015")||errorCode.equals("0016")){
			return null;
		}
		mUploadInfo.append("错误码："+errorCode);
		getApplicationInfo();	
		getVersion(sdkVersion);
		getInfo();
		getTradeLog();
 		// Passing false leaves out the PN and shortens the parameter to its last 4 hex characters.
 		return getUploadString(false);
	}

	/**
	 * Appends fields in a fixed order and returns the whole buffer, including whatever earlier
	 * steps added.
	 */
	public String getUploadString(Boolean isSendToServer){
		if(mDevicePn!=null&&isSendToServer)
		mUploadInfo.append("\r\n设备pn:" + GPMethods.hexStr2Str(mDevicePn));
		if(mDeviceSn!=null)
			mUploadInfo.append("\r\n设备sn:" + mDeviceSn);
		if(mDeviceVersion!=null){
				// Turns the firmware hex back into text one byte per char, for example "312E30"
				// into "1.0".
				byte[] bytes=GPMethods.str2bytes(mDeviceVersion);
				StringBuffer sBuffer= new StringBuffer();
			for (int i = 0; i < bytes.length; i++) {
				char a=(char)bytes[i];
				sBuffer.append(a);
			}
			mDeviceVersion=sBuffer.toString();
			mUploadInfo.append("\r\n固件版本:" + mDeviceVersion);
		}
		
		if(mHardWareVersion!=null){
			mUploadInfo.append("\r\n硬件序列号:" + mHardWareVersion);
		}
		
		if(mParameter!=null){
			if (isSendToServer) {
				mUploadInfo.append("\r\n设备参数配置:" + mParameter);
			}else{
				// Keeps only the last 4 hex characters, so "...1A2B" becomes "1A2B".
				mUploadInfo.append("\r\n设备参数配置:" + mParameter.substring(mParameter.length()-4));
			}
		}
		
		if(mTradeLog!=null)
			mUploadInfo.append("\r\n交易信息:" + mTradeLog);
		
		Log.i("hu", "mUploadInfo = "+mUploadInfo.toString());
		
		return mUploadInfo.toString();

	}
	
	/**
	 * A null sdkVersion adds nothing to the report.
	 */
	public void getVersion(String sdkVersion) {
		mVersion=sdkVersion;
		if (mVersion!=null) {
			mUploadInfo.append("\r\nsdkVersion:" + mVersion);
		}
		
	}
	
	/**
	 * Returns "9000" on success, the two status bytes as hex on a device error, and null on
	 * timeout or when logging is off.
	 */
	public String openTradeLog(){
		if(!isOpenLog){
			return null;
		}
		byte[] cmdbytes=GPMethods.str2bytes(openLogCommand);
		byte[] response=new byte[300];
		int responselength=transcommand(cmdbytes, cmdbytes.length,response,3000);
		if(responselength>0){
			byte[] re=new byte[responselength];
			System.arraycopy(response, 0, re, 0, responselength);
			if(re[responselength-2]==(byte)0x90&&re[responselength-1]==(byte)0x00){
				CustomLog.d(tag, "operation success");
				LogManager.printLog("d", tag, "operation success");
				return "9000";
			}else{
				LogManager.printLog("d", tag, "operation failed error code is "+GPMethods.bytesToHexString(new byte[]{re[responselength-2],re[responselength-1]}));
				return GPMethods.bytesToHexString(new byte[]{re[responselength-2],re[responselength-1]});
			}
		}else{
			CustomLog.d(tag, "command interaction timeout!");
			LogManager.printLog("d", tag, "command interaction timeout!");
		}
		return null;
	}
	
	/**
	 * Returns true only on a 90 00 reply; a device error or a timeout both return false.
	 */
	private Boolean closeTradeLog(){
		byte[] cmdbytes=GPMethods.str2bytes(closeLogCommand);
		byte[] response=new byte[300];
		int responselength=transcommand(cmdbytes, cmdbytes.length,response,3000);
		if(responselength>0){
			byte[] re=new byte[responselength];
			System.arraycopy(response, 0, re, 0, responselength);
			if(re[responselength-2]==(byte)0x90&&re[responselength-1]==(byte)0x00){
				CustomLog.d(tag, "operation success");
				LogManager.printLog("d", tag, "operation success");
				return true;
			}else{
				LogManager.printLog("d", tag, "operation failed error code is "+GPMethods.bytesToHexString(new byte[]{re[responselength-2],re[responselength-1]}));
			}
		}else{
			CustomLog.d(tag, "command interaction timeout!");
			LogManager.printLog("d", tag, "command interaction timeout!");
		}
		return false;
	}

	/**
	 * Unlike getTradeLog, this closes device logging on any "9000" response, without the
	 * error-code exceptions.
	 */
	public void sendTradeLogToServer(String sdkVersion,String errorCode,String respCode,String ip,int port){
		mUploadInfo = new StringBuffer();
		if (!isOpenLog) {
			return;
		}
		if (respCode.equals("9000")) {
			closeTradeLog();
		}
		if(errorCode.equals("9000")||errorCode.equals("0010")||errorCode.equals("8005")||errorCode.equals("8004")||errorCode.equals("0011")||errorCode.equals("0015")||errorCode.equals("0016")){
			return ;
		}
		mUploadInfo.append("错误码："+errorCode);
		getApplicationInfo();	
		getVersion(sdkVersion);
		getInfo();
		getTradeLog();
		// Encryption needs both the hardware version and the PN, so the upload stops here if
		// either query failed.
		if (mHardWareVersion == null || mDevicePn == null) {
			LogManager.printLog("d", tag, "device info unavailable, upload skipped");
			return;
		}
		// Passing true puts the PN and the full parameter hex into the report before encryption.
		String data=encryptUploadInfo(getUploadString(true));
		
		new UploadTask(this,ip, port,data).start();
		
	}
		
	
	/**
	 * All device traffic passes through here with trace logging around the call; callers treat a
	 * returned size of zero or less as a timeout and read the reply from the 300-byte response
	 * array.
	 */
	public int transcommand(byte[] command,int commandlength,byte[] response,int timeout){
	LogManager.printLog("d", tag, "transcommand cmd is "+GPMethods.bytesToHexString(command));
	CustomLog.recordTrace(tag, "transcommand invoked");
	int size = deviceApi.transCommand(command, commandlength, response, timeout);
	CustomLog.recordTrace(tag, "transcommand invoked over");
	return size;
	}
	
}
