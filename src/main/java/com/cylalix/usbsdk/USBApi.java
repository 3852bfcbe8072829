/*
 * Exchanges framed commands with a USB device over bulk endpoints. A frame is built, sent in
 * 128-byte packets, and one reply is read through a UsbRequest. Replies carry a 10-byte header
 * with the payload after it. A zero-length reply with 80 at byte 7 is a waiting status that starts
 * a read loop, and a reply starting with 81 is a cancel answer. Every public method is static
 * synchronized on USBApi.class, so these exchanges never overlap, while the volatile mtimeout lets
 * another thread cut a wait short.
 */
package com.cylalix.usbsdk;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;
import android.os.SystemClock;
import android.util.Log;

import com.cylalix.usbsdk.util.CCID;
import com.cylalix.usbsdk.util.Utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class USBApi {

	private static final String TAG = "USBApi";

	/**
	 * Size of the receive buffer; the send packet size is an eighth of it, 128 bytes.
	 */
	private static final int BYTE_BUFF_MAX = 1024;

	/**
	 * Each transCommand sets this to its own timeout, and every pass of the wait loop reads it.
	 * Because it is volatile, a zero written by USBManage.cancel on another thread is seen without
	 * taking the class lock.
	 */
	public static volatile long mtimeout;

	/**
	 * Sends the query frame through cmdType 1, which hands back the whole 10-byte reply, then
	 * keeps the two low bits of byte 7, giving 0 to 3. For example, 0x42 & 3 gives 2. Any negative
	 * transfer result becomes -1.
	 */
	public static synchronized int queryCard(long timeout, UsbDevice ud, UsbDeviceConnection udc){
		int result = -1;
		byte[] recei = new byte[10];
		try {
			result = transCommand(null, 0, recei, timeout, ud, udc, false, 1);//查询指令
			if(result < 0){
				result = -1;
			}else{
				result = (int)recei[7]&3;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static synchronized int powerOffIcc(byte[] recei, long timeout, UsbDevice ud, UsbDeviceConnection udc){
		int result = -1;
		try {
			// This frame is already complete, so haveCmd true sends it as is, and the reply
			// payload after the 10-byte header lands in recei.
			byte[] sendData = new byte[]{0x61,0x05,0x00,0x00,0x00,0x00,0x25,0x00,0x00,0x00,0x11,0x00,0x00,0x0A,0x00};
			result = USBApi.transCommand(sendData,sendData.length,recei, timeout, ud, udc,false,true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	

	/**
	 * Works like powerOffIcc but with the power-on frame, returning the payload length or a
	 * negative code from transCommand.
	 */
	public static synchronized int powerOnIcc(byte[] receiveData,long timeout, UsbDevice ud, UsbDeviceConnection udc) {
		int result = -1;
		try {
			byte[] sendData = new byte[] { 0x62, 0x00, 0x00, 0x00, 0x00, 0x00,0x24, 0x00, 0x00, 0x00 };
			result = USBApi.transCommand(sendData, sendData.length,receiveData, timeout, ud, udc, false ,true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Splits the frame into 128-byte bulk transfers when getPackageNum asks for more than one, and
	 * the last chunk takes the remainder. If it gives 3 for 300 bytes, the chunks are 128, 128 and
	 * 300 % 128 = 44. Success requires the bulkTransfer returns to add up exactly to the frame
	 * length, so a short or negative transfer makes it false.
	 */
	private static boolean partPackageSendData(UsbDeviceConnection udc, UsbEndpoint outEndpoint, byte[] realSendData, int realSendLen, long timeout){
		int maxPacket = USBApi.BYTE_BUFF_MAX/8;//通讯包大小128
		Log.d(TAG,"outEndpoint.getMaxPacketSize() : "+outEndpoint.getMaxPacketSize());
		int iRet = 0;
		int partRet = 0;
		int packageNum = Utils.getPackageNum(realSendLen, maxPacket);
		if(packageNum > 1){
			for (int i = 0; i < packageNum; i++) {
				int byteLen = maxPacket;//分包128字节
				if(i==(packageNum-1)){
					byteLen = realSendLen%maxPacket;
				}
				byte[] partData = new byte[byteLen];
				System.arraycopy(realSendData, i*maxPacket, partData, 0, byteLen);
				// bulkTransfer takes an int timeout in milliseconds, hence the narrowing cast.
				iRet = udc.bulkTransfer(outEndpoint, partData, partData.length, (int)timeout);
				partRet += iRet;
			}
		}else{
			partRet = udc.bulkTransfer(outEndpoint, realSendData, realSendLen, (int)timeout);//发送数据
		}
		
		if(partRet == realSendLen){
			return true;
		}else{
			return false;
		}
	}
	
	
	/**
	 * Builds the outgoing frame from one of three sources: the cancel frame, the caller's frame as
	 * is when haveCmd is set, or the payload wrapped by CCID.fillCmd and counted as 10 bytes
	 * longer. It sends the frame, then reads one reply into a 1024-byte buffer. On success the
	 * payload after the 10-byte header is copied to dataBuffer and its length returned, so
	 * dataBuffer must hold that many bytes. Other results: -7 with no connection, -2 when sending
	 * fails, -6 when another request completes, -3 on wait timeout, -5 on any exception.
	 */
	public static synchronized int transCommand(byte[] ptrCAPDU, int CAPDULen, byte[] dataBuffer,long timeout, UsbDevice ud, UsbDeviceConnection udc, boolean bCancel,boolean haveCmd) {
		int result = 0;
		if(udc==null){
			result = -7;
			return result;
		}
		

		byte[] realSendData =null;
		int realSendLen = 0;
		UsbRequest usbRequest = null;
		try {
			// Stored before anything else, so a cancel on another thread can zero it while this
			// exchange waits.
			USBApi.mtimeout = timeout;
			Log.d(TAG,"wantSendData : "+Utils.bytesToHexString(ptrCAPDU,CAPDULen));
			if(bCancel){
				realSendData=CCID.CANCEL_CMD;//取消指令
				realSendLen = CCID.CANCEL_CMD.length;
			}else{
				if(haveCmd){//带指令包头，直接发送
					realSendData = ptrCAPDU;
					realSendLen = CAPDULen;
				}else{
					realSendData = CCID.fillCmd(ptrCAPDU, CAPDULen);//填充指令
					realSendLen = CAPDULen+10;
				}
			}
			Log.d(TAG,"realSendData : "+Utils.bytesToHexString(realSendData,realSendLen));
			UsbEndpoint inEndpoint = null;
			UsbEndpoint outEndpoint = null;
			// Only interface 0 is used, and if several bulk endpoints share a direction, the last
			// one found wins.
			UsbInterface usbIf = ud.getInterface(0);
			for (int i = 0; i < usbIf.getEndpointCount(); i++) {
				if(usbIf.getEndpoint(i).getType()==UsbConstants.USB_ENDPOINT_XFER_BULK){//使用该协议
					if(usbIf.getEndpoint(i).getDirection()==UsbConstants.USB_DIR_IN){
						 inEndpoint = usbIf.getEndpoint(i);
	                     Log.d(TAG,"inEndpoint: " + i);
	                }else{
	                     outEndpoint = usbIf.getEndpoint(i);
	                     Log.d(TAG,"outEndpoint: " + i);
	                }
				}
			}
			// With force true, Android disconnects a kernel driver holding the interface if
			// needed.
			udc.claimInterface(usbIf, true);
				
			boolean sendSuc = partPackageSendData(udc, outEndpoint, realSendData, realSendLen, USBApi.mtimeout);
			if(!sendSuc){
				result = -2;
			}else{//接收路径
				ByteBuffer reqBuff = ByteBuffer.allocate(BYTE_BUFF_MAX);
				usbRequest = new UsbRequest();
				usbRequest.initialize(udc,inEndpoint);
				usbRequest.queue(reqBuff, BYTE_BUFF_MAX);
				// requestWait blocks until some queued request completes; if that is not this
				// request, the result is -6.
				if (udc.requestWait() == usbRequest) {//通讯回来的数据
					byte[] receiveRealData = reqBuff.array();
					Log.d(TAG,"receiveRealData : "+Utils.bytesToHexString(receiveRealData,100));
					if(receiveRealData!=null && receiveRealData.length>4){
						// A cancel answer copies realSendLen bytes, the length of the frame just
						// sent, from the start of the raw reply and returns that length.
						if(Utils.bytesToHexString(receiveRealData,1).equals("81")){//取消(僵尸数据丢弃操作)
							System.arraycopy(receiveRealData, 0, dataBuffer, 0, realSendLen);
							result = realSendLen;
						}else{
							int actualDataLength =  Utils.getRealDataLength(receiveRealData);//实际长度
							Log.d(TAG,"receiveRealDataLength : "+actualDataLength);
							// The device is still working, so the loop below re-reads until it
							// gets a data reply, a cancel answer, or a gap longer than mtimeout.
							if((actualDataLength==0) && Utils.bytesToHexStringByIndex(receiveRealData,7,1).equals("80")){//等待消息
								boolean mRcvTimeOut = true;
								long mtimeAdd = SystemClock.elapsedRealtime();
								byte[] dataBuff = new byte[BYTE_BUFF_MAX];
								//字节7： 80        状态80
								while ((SystemClock.elapsedRealtime()-mtimeAdd)<= USBApi.mtimeout) {
									((Buffer) reqBuff).clear();//需要清空缓存
									// Re-queues the same request on the buffer cleared just above,
									// which resets its position and limit before each read.
									usbRequest.queue(reqBuff, BYTE_BUFF_MAX);
									if(udc.requestWait() == usbRequest){
										dataBuff = reqBuff.array();//通讯数据
										if(dataBuff!=null && Utils.getRealDataLength(dataBuff)> 0 && Utils.bytesToHexStringByIndex(dataBuff,0,1).equals("80")){//ok,且收到数据
											mRcvTimeOut = false;
											break;
										}else if((dataBuff!=null && Utils.getRealDataLength(dataBuff)==0 && Utils.bytesToHexStringByIndex(dataBuff,7,1).equals("80"))){//等待消息
											// Each new wait status restarts the clock. With a 3000
											// ms timeout and statuses at 0 and 2000 ms, the wait
											// can last until about 5000 ms.
											mtimeAdd = SystemClock.elapsedRealtime();//更新接收超时时间
										}else if(dataBuff!=null && Utils.bytesToHexString(dataBuff,1).equals("81")){//取消(僵尸数据丢弃操作)
											System.arraycopy(dataBuff, 0, dataBuffer, 0, realSendLen);
											// Returning from inside the loop still runs the
											// finally block that closes the request.
											return realSendLen;
										}
									}
								}
								if(mRcvTimeOut){
									// -3 covers both a device that stayed silent and a cancel that
									// set mtimeout to 0.
									result = -3;
								}else{
									actualDataLength = Utils.getRealDataLength(dataBuff);
									System.arraycopy(dataBuff, 10, dataBuffer, 0, actualDataLength);
									Log.d(TAG,"receiveData(hasWait) : "+ Utils.bytesToHexString(dataBuffer,actualDataLength));
									result = actualDataLength;
								}
							}else{
								System.arraycopy(receiveRealData, 10, dataBuffer, 0, actualDataLength);
								Log.d(TAG,"receiveData : "  + Utils.bytesToHexString(dataBuffer,actualDataLength));
								result = actualDataLength;
							}
						}
					}else{
						// -4 when the reply array is 4 bytes or shorter.
						result = -4;
					}
				} else {
					result = -6;
				}							
			}
		} catch (Exception ex) {
			result = -5;
			ex.printStackTrace();
		} finally {
			// The request is closed on every path, including early returns and exceptions.
			if(usbRequest != null){
				usbRequest.close();
			}
		}
		return result;
	}
	
	// cmdType: 0 已带包头直接发送, 1 查询卡状态, 其他 填充包头后发送
	public static synchronized int transCommand(byte[] ptrCAPDU, int CAPDULen, byte[] dataBuffer,long timeout, UsbDevice ud, UsbDeviceConnection udc, boolean bCancel,int cmdType) {
		int result = 0;
		if(udc==null){
			result = -7;
			return result;
		}
		

		byte[] realSendData =null;
		int realSendLen = 0;
		UsbRequest usbRequest = null;
		try {
			USBApi.mtimeout = timeout;
			Log.d(TAG,"wantSendData : "+Utils.bytesToHexString(ptrCAPDU,CAPDULen));
			if(bCancel){
				realSendData=CCID.CANCEL_CMD;//取消指令
				realSendLen = CCID.CANCEL_CMD.length;
			}else{
				if(cmdType == 0){//带指令包头，直接发送
					realSendData = ptrCAPDU;
					realSendLen = CAPDULen;
				}else if(cmdType == 1){
					realSendData = CCID.queryCardCCID();//查询指令
					realSendLen = 10;	
				}else{
					realSendData = CCID.fillCmd(ptrCAPDU, CAPDULen);//填充指令
					realSendLen = CAPDULen+10;
				}
			}
			Log.d(TAG,"realSendData : "+Utils.bytesToHexString(realSendData,realSendLen));
			UsbEndpoint inEndpoint = null;
			UsbEndpoint outEndpoint = null;
			UsbInterface usbIf = ud.getInterface(0);
			for (int i = 0; i < usbIf.getEndpointCount(); i++) {
				if(usbIf.getEndpoint(i).getType()==UsbConstants.USB_ENDPOINT_XFER_BULK){//使用该协议
					if(usbIf.getEndpoint(i).getDirection()==UsbConstants.USB_DIR_IN){
						 inEndpoint = usbIf.getEndpoint(i);
	                     Log.d(TAG,"inEndpoint: " + i);
	                }else{
	                     outEndpoint = usbIf.getEndpoint(i);
	                     Log.d(TAG,"outEndpoint: " + i);
	                }
				}
			}
			udc.claimInterface(usbIf, true);
				
			boolean sendSuc = partPackageSendData(udc, outEndpoint, realSendData, realSendLen, USBApi.mtimeout);
			if(!sendSuc){
				result = -2;
			}else{//接收路径
				ByteBuffer reqBuff = ByteBuffer.allocate(BYTE_BUFF_MAX);
				usbRequest = new UsbRequest();
				usbRequest.initialize(udc,inEndpoint);
				usbRequest.queue(reqBuff, BYTE_BUFF_MAX);
				if (udc.requestWait() == usbRequest) {//通讯回来的数据
					byte[] receiveRealData = reqBuff.array();
					Log.d(TAG,"receiveRealData : "+Utils.bytesToHexString(receiveRealData,100));
					if(receiveRealData!=null && receiveRealData.length>4){
						if(Utils.bytesToHexString(receiveRealData,1).equals("81")){//取消(僵尸数据丢弃操作)
							System.arraycopy(receiveRealData, 0, dataBuffer, 0, realSendLen);
							result = realSendLen;
						}else{
							int actualDataLength =  Utils.getRealDataLength(receiveRealData);//实际长度
							Log.d(TAG,"receiveRealDataLength : "+actualDataLength);
							if((actualDataLength==0) && Utils.bytesToHexStringByIndex(receiveRealData,7,1).equals("80")){//等待消息
								boolean mRcvTimeOut = true;
								long mtimeAdd = SystemClock.elapsedRealtime();
								byte[] dataBuff = new byte[BYTE_BUFF_MAX];
								//字节7： 80        状态80
								while ((SystemClock.elapsedRealtime()-mtimeAdd)<= USBApi.mtimeout) {
									((Buffer) reqBuff).clear();//需要清空缓存
									usbRequest.queue(reqBuff, BYTE_BUFF_MAX);
									if(udc.requestWait() == usbRequest){
										dataBuff = reqBuff.array();//通讯数据
										if(dataBuff!=null && Utils.getRealDataLength(dataBuff)> 0 && Utils.bytesToHexStringByIndex(dataBuff,0,1).equals("80")){//ok,且收到数据
											mRcvTimeOut = false;
											break;
										}else if((dataBuff!=null && Utils.getRealDataLength(dataBuff)==0 && Utils.bytesToHexStringByIndex(dataBuff,7,1).equals("80"))){//等待消息
											mtimeAdd = SystemClock.elapsedRealtime();//更新接收超时时间
										}else if(dataBuff!=null && Utils.bytesToHexString(dataBuff,1).equals("81")){//取消(僵尸数据丢弃操作)
											System.arraycopy(dataBuff, 0, dataBuffer, 0, realSendLen);
											return realSendLen;
										}
									}
								}
								if(mRcvTimeOut){
									result = -3;
								}else{
									actualDataLength = Utils.getRealDataLength(dataBuff);
									int start = 10;
									// A query reply received after waiting is returned whole: 10
									// bytes from offset 0 rather than the payload.
									if(cmdType == 1){
										actualDataLength = 10;
										start = 0;
									}
									System.arraycopy(dataBuff, start, dataBuffer, 0, actualDataLength);
									Log.d(TAG,"receiveData(hasWait) : "+ Utils.bytesToHexString(dataBuffer,actualDataLength));
									result = actualDataLength;
								}
							}else{
								// An immediate query reply with no payload is copied whole as 10
								// bytes, while a query reply that carries payload takes the normal
								// copy from offset 10.
								if(actualDataLength==0 && cmdType == 1){
									System.arraycopy(receiveRealData, 0, dataBuffer, 0,10);
									Log.d(TAG,"receiveData(queryCCID) : "  + Utils.bytesToHexString(dataBuffer,10));
									result = 10;
								}else{
									System.arraycopy(receiveRealData, 10, dataBuffer, 0, actualDataLength);
									Log.d(TAG,"receiveData(normal) : "  + Utils.bytesToHexString(dataBuffer,actualDataLength));
									result = actualDataLength;
								}
							}
						}
					}else{
						result = -4;
					}
				} else {
					result = -6;
				}							
			}
		} catch (Exception ex) {
			result = -5;
			ex.printStackTrace();
		} finally {
			if(usbRequest != null){
				usbRequest.close();
			}
		}
		return result;
	}

}
