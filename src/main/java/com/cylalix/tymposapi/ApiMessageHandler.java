package com.cylalix.tymposapi;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

class ApiMessageHandler extends Handler
{
  final DeviceApi api;

  ApiMessageHandler(DeviceApi paramDeviceApi)
  {
    api = paramDeviceApi;
  }

  @Override
  public void handleMessage(Message paramMessage)
  {
    super.handleMessage(paramMessage);
    // Only message 1001 carries an error map; every other message is ignored.
    if (paramMessage.what != 1001)
    	return;
    
    final HashMap localHashMap = (HashMap) paramMessage.obj;
    if (api.delegate != null)
    {
      api.delegate.onHandleError(localHashMap);
    }
    // ErrorCode is cast and compared without a null check, so every 1001 map must hold a String
    // under that key.
    if ((api.isConnected()) && (((String) localHashMap.get("ErrorCode")).equals("interaction timeout")))
    {
      new TimeoutRetryTask(this).start();
    }
  }
}
