/*
 * Binds to the task service and sends it commands through ITaskBinder, lighting LEDs while a
 * command is out. bind must run first, because it sets the BeepLedManager that sendData and the
 * result callback use; service stays null until onServiceConnected. Each result clears the LEDs
 * and registers uartCallback again. It reaches the ResultCallback only when it carries this app's
 * package name.
 */
package smit.sdk.libs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import smit.app.lib.Smit;
import smit.app.lib.SmitConstant;

public class UartClient {
    private ResultCallback callback;
    private ITaskBinder service;
    private String tag = "UartAidl";
    private BeepLedManager deviceHelper = null;

    private ServiceConnection connection = (new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName serviceCompoent, IBinder serviceBinder) {
            service = ITaskBinder.Stub.asInterface(serviceBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName serviceCompoent) {
            service = null;
        }
    });

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public void bind(Context mContext) {
        Intent intent = new Intent();
        intent.setPackage("smit.sdk.service");
        intent.setAction("smit.sdk.service");
        deviceHelper = BeepLedManager.getInstance(mContext);
        mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void sendData(String data) {
        Log.w(tag, "send data to uart： " + data);

        String extraContent = "";
        // Characters 8 to 11 of the command pick the order code; a command shorter than 12
        // characters throws StringIndexOutOfBoundsException.
        String order = data.substring(8, 12);
        // Only a db08 command sent while Smit.task holds the cancel-reset value carries isCancle
        // as extra content.
        if (order.equals("db08") && Smit.task == Smit.MSG_TYPE_EX_TM_CANCEL_RESET) {
            Log.w(tag, "Cancle Cancle Cancle Cancle");


            deviceHelper.setLeds(true, false, false);
            //任务取消时附带发送isCancle
            extraContent = "isCancle";
        }else{
            deviceHelper.setLeds(true, true, false);
        }
        try {
            // The field is read once into a local, since onServiceDisconnected can set it to null
            // at any time.
            ITaskBinder current = service;
            // Without a connection, the LEDs are switched off and the command is dropped.
            if (current != null)
                current.sendCommand(SmitConstant.packageName, data, extraContent, uartCallback);
            else
                deviceHelper.setLeds(false, false, false);
        } catch (RemoteException e) {
            deviceHelper.setLeds(false, false, false);
            e.printStackTrace();
        }
    }

    public TaskCallback uartCallback = (new TaskCallback.Stub() {
        @Override
        public void onTaskResult(String packageName, String result) {
            try {
                deviceHelper.setLeds(false, false, false);
                ITaskBinder current = service;
                if (current != null)
                    current.registerCallback(uartCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (packageName.equals(SmitConstant.packageName)) {
                UartClient.this.callback.onResponse(result);
            }
        }
    });

    public interface ResultCallback {
        void onResponse(String data);
    }
}
