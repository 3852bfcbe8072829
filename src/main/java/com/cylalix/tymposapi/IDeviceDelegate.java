/*
 * Callbacks the app implements to receive device events and results. ApiMessageHandler calls
 * onHandleError with the error HashMap from each what-1001 message, on that handler's looper
 * thread.
 */
package com.cylalix.tymposapi;

import java.util.HashMap;

public abstract interface IDeviceDelegate
{
	public abstract void onConnectedDevice(boolean success);

	public abstract void onDisconnectedDevice(boolean success);

	public abstract void onDownGradeTransaction(HashMap cardInfo);

	public abstract void onReadCard(HashMap cardInfo);

	public abstract void onReadCardData(HashMap cardInfo);

	public abstract void onGetSignData(byte[] signData);

	public abstract void onGetPinBlock(HashMap pinResult);

	public abstract void onGetMacWithMKIndex(byte[] mac);

	public abstract void onUpdateWorkingKey(boolean[] updated);

	public abstract void onHandleError(HashMap error);

	public abstract void onWaitingcard();
}
