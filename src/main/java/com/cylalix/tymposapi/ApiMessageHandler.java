/*
 * Handles messages whose what is 1001 as error reports. The HashMap in msg.obj goes to the API's
 * delegate when one is set. A TimeoutRetryTask is started when the API is still connected and
 * ErrorCode is "interaction timeout".
 */
package com.cylalix.tymposapi;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

class ApiMessageHandler extends Handler
{
  final DeviceApi api;

  ApiMessageHandler(DeviceApi deviceApi)
  {
    api = deviceApi;
  }

  @Override
  public void handleMessage(Message msg)
  {
    super.handleMessage(msg);
    if (msg.what != 1001)
    	return;
    
    final HashMap error = (HashMap) msg.obj;
    if (api.delegate != null)
    {
      api.delegate.onHandleError(error);
    }
    if ((api.isConnected()) && (((String) error.get("ErrorCode")).equals("interaction timeout")))
    {
      new TimeoutRetryTask(this).start();
    }
  }
}
