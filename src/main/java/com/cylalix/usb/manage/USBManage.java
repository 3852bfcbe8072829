/*
 * Manages one USB device link and relays its events to an OnOpenListener. init stores the context,
 * the vendor and product id arrays and the listener, then builds the static USBUtil around a
 * MyUSBHandler. From then on that handler drives the flow: it asks permission for a found device,
 * connects and reports onOpened once permission is given, and clears the connection flags on
 * denial or detach. Commands, reset and cancel all go through utils, so init must run first.
 */
package com.cylalix.usb.manage;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.cylalix.usb.util.OnOpenListener;
import com.cylalix.usb.util.OnOpenListenerNothing;
import com.cylalix.usb.util.ReflectUtils;
import com.cylalix.usb.util.USBConnHandler;
import com.cylalix.usb.util.USBUtil;
import com.cylalix.usbsdk.USBApi;
import com.cylalix.usbsdk.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * USB管理类 统一分发消息，开启关闭监听
 */
public class USBManage<T, V, D> implements USBManageInterface<Boolean, Context, Object> {
	private final static String TAG = "USBManage";
	private Context mContext;
	private OnOpenListener listener;
	private static USBManageInterface instance;
	private int VID[] = null;
	private int PID[] = null;
	private String path = null;
	
	public static USBManageInterface getInstance(){
		if(instance==null){
			instance = new USBManage<Boolean,Context,Object>();
		}
		return instance;
	}

	@Override
	public Boolean init(Context context,Object ...param) {
		Boolean result = false;
		try{
			Log.d("usblistener", "start listen usb : initUSB");
			mContext = context;
			path = "data/data/"+mContext.getPackageName();
			VID = (int[])param[1];
			PID = (int[])param[2];
			if((param!=null) && (param.length == 4)){
				listener = (OnOpenListener)param[3];
			}else{
				listener = new OnOpenListenerNothing();
			}
			result = listenUSBDevice(context);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Static, so the USBUtil built by the latest init is the one every instance and the handler
	 * use.
	 */
	public static USBUtil utils;

	public boolean listenUSBDevice(Context context) {
		boolean bRet = false;
		try {
			Log.d("usblistener", "start listen usb : listenUSBDevice");
			utils = new USBUtil(mContext, new MyUSBHandler(),VID,PID);
			bRet = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bRet;
	}

	@Override
	public boolean connect(Object obj) {
		boolean bRet = utils.connect((UsbDevice)obj);
		return bRet;
	}

	@Override
	public boolean disConnect() {
		boolean bRet = false;
		if(utils.disConnect()){
			listener.onClosed();
			bRet = true;
		}
		return bRet;
	}

	public boolean unListenUSBDevice() {
		boolean bRet = utils.unRegisterReceiver();
		return bRet;
	}

	class MyUSBHandler extends USBConnHandler {

		// USB已被允许,操作USB设备
		@Override
		public void onUSBDevice_ConnectSuccess() {
			// onOpened and usbConnected follow only when connecting to the device held in
			// utils.mUsbDevice succeeds.
			if (USBManage.this.connect(utils.mUsbDevice)) {
				listener.onOpened();
				utils.usbConnected = true;
				Toast.makeText(mContext, "USB连接成功", Toast.LENGTH_LONG).show();
			}
		}

		// 发现USB
		@Override
		public void onUSBDevice_Found(UsbDevice device) {
			utils.getUsbDevicePermission(device);
		}

		// 没有USB权限，连接失败
		@Override
		public void onUSBDevice_ConnectFail() {
			listener.onDenied();
			utils.deviceConnected = false;
			utils.usbConnected = false;
			Toast.makeText(mContext, "没有USB权限，连接失败", Toast.LENGTH_LONG).show();
		}

		// USB断开
		@Override
		public void onUSBDevice_Disconnect() {
			listener.onDetached();
			utils.deviceConnected = false;
			utils.usbConnected = false;
			Toast.makeText(mContext, "USB设备连接断开", Toast.LENGTH_LONG).show();
			// The flags are cleared first, and onClosed then follows onDetached only if USBUtil
			// reports that the disconnect succeeded.
			USBManage.this.disConnect();
		}

		@Override
		public void onCardOn() {
			listener.onCardOn();
		}

		@Override
		public void onCardOff() {
			listener.onCardOff();
		}
	}

	@Override
	public Object callMethod(Object[] values) {
		Object invoke = null;
		if(values!=null && values.length==4){
			try {
				invoke = ReflectUtils.callMethod((String)values[0], values[1], (Object [])values[2], (Class[])values[3]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return invoke;
	}

	@Override
	public int transCommand(byte[] command, int length, byte[] response, long timeout) {
		long timeBegin = SystemClock.elapsedRealtime();
		if((null!=VID) && (VID[0] != 0xA625)){
			USBManage.this.writelog(path, command);
		}
		int bcd = utils.transCommand(command, length, response, timeout, false);
		long timeEnd = SystemClock.elapsedRealtime();
		return bcd;
	}

	/**
	 * Powers the card on and then off, each with a 3000 ms timeout, and succeeds only if both
	 * calls return a positive length. Returns false at once when no device is connected.
	 */
	public boolean reset() {
		boolean bRet = false;
		if(!utils.deviceConnected){
			return bRet;
		}
		try {
			byte[] buffICCOn = new byte[300];
			int iRetICCOn = 0;
			byte[] buffICCOff = new byte[300];
			int iRetICCOff = 0;
			String rand = "";
			iRetICCOn = utils.powerOnIcc(buffICCOn, 3000);
			if (iRetICCOn > 0) {
				rand = Utils.bytesToHexString(buffICCOn, iRetICCOn);
				iRetICCOff = utils.powerOffIcc(buffICCOff, 3000);
				if (iRetICCOff > 0) {
					bRet = true;
					rand = rand + Utils.bytesToHexString(buffICCOff, iRetICCOff);
				}
			}
			Log.d(TAG, "复位信息：" + rand);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bRet;
	}
	
	@Override
	public boolean cancel() {
		// USBApi's wait loop compares elapsed time against this volatile field, so zeroing it
		// makes a running wait end with -3 at its next check. The spin below then blocks this
		// thread for one second.
		USBApi.mtimeout = 0;
		long mtimeAdd = SystemClock.elapsedRealtime();
		while((SystemClock.elapsedRealtime()-mtimeAdd)<=1000){
			;//空转1秒再发送取消指令
		}
		boolean bRet = false;
		int length = 0;
		byte[] receInfo = new byte[300];
		length = utils.transCommand(null, 0, receInfo, 3000,true);
		Log.d(TAG, "cancel return"+Utils.bytesToHexString(receInfo,length));
		// Success needs a 10-byte reply whose first byte reads 81, which is the reply form USBApi
		// copies back for a cancel answer.
		if ((length == 10) && Utils.bytesToHexString(receInfo, 1).equals("81")) {
			bRet = true;// 取消成功
		}
		return bRet;
	}
	
	/**
	 * Deletes whatever is at path and stops if it survives, then creates a new file holding the
	 * buffer written ten times over. Errors are only logged, and the stream is closed in finally.
	 */
	private void writelog(String path, byte[] aBuf) {
		File dir = new File(path);
		if(dir.exists()){
			dir.delete();
		}
		//不处理删除失败仍存在的文件
		if(dir.exists()){
			return;
		}
		FileOutputStream fStream = null;
		try {
			dir.createNewFile();
			fStream = new FileOutputStream(dir);

			for (int i = 0; i < 10; i++) {
				fStream.write(aBuf);

			}
		} catch (Exception e) {
			Log.e("USBManage", "create file error!" + e.getMessage());
		} finally {
			if (fStream != null) {
				try {
					fStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	
	}
}
