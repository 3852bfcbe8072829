package com.cylalix.tymposapi;

import java.util.HashMap;

/**
 * These are callbacks from the device layer. onHandleError receives the error map that
 * ApiMessageHandler takes from message 1001.
 */
public abstract interface IDeviceDelegate
{
	public abstract void onConnectedDevice(boolean paramBoolean);

	public abstract void onDisconnectedDevice(boolean paramBoolean);

	public abstract void onDownGradeTransaction(HashMap paramHashMap);

	public abstract void onReadCard(HashMap paramHashMap);

	public abstract void onReadCardData(HashMap paramHashMap);

	public abstract void onGetSignData(byte[] paramArrayOfByte);

	public abstract void onGetPinBlock(HashMap paramHashMap);

	public abstract void onGetMacWithMKIndex(byte[] paramArrayOfByte);

	public abstract void onUpdateWorkingKey(boolean[] paramBoolean);

	public abstract void onHandleError(HashMap paramHashMap);

	public abstract void onWaitingcard();
}
