/*
 * Drives a payment card reader over Bluetooth LE or a serial uart, with a JsBridge building device
 * frames and parsing the device's replies. The constructors pick the context, transport mode and
 * customer id, and start() builds the bridge and the transport; for Bluetooth, scan() and
 * connect() follow before commands are accepted. exec and execSync check parameters, wrap them
 * into command JSON and hand it to the bridge. Bridge output that is not JSON is sent to the
 * device; JSON output is a result and is posted to the main looper for the static listener. Device
 * bytes go back into the bridge, through the packet queue and frame buffer for Bluetooth or
 * through the uart callback. The static task field and the push_data/lastResult pair are shared
 * between the calling threads and the main-looper callbacks.
 */
package smit.app.lib;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import smit.sdk.libs.BleManager;
import smit.sdk.libs.BtManager;
import smit.sdk.libs.ContentFilter;
import smit.sdk.libs.DeviceHelper;
import smit.sdk.libs.FirmwareChecker;
import smit.sdk.libs.FrameBuffer;
import smit.sdk.libs.HexStrings;
import smit.sdk.libs.HexUtils;
import smit.sdk.libs.JsBridge;
import smit.sdk.libs.JsonUtils;
import smit.sdk.libs.PacketQueue;
import smit.sdk.libs.StatusJsonUtils;
import smit.sdk.libs.UartClient;

public class Smit {
    public static final int SMIT_SUCCESS = 1;
    public static final int SMIT_FAIL = 2;
    public static final int SMIT_TIMEOUT = 3;
    public static final int SMIT_CANCELED = 4;
    public static final int SMIT_NOT_CONNECTED = 5;
    public static final int SMIT_NO_ERROR = 6;
    public static final int SMIT_ERROR_PARAM = 7;
    public static final int SMIT_ERROR_CONNECT = 8;
    public static final int SMIT_ERROR_READ_CARD_DATA = 9;
    public static final int SMIT_ERROR_READ_PIN = 10;
    public static final int SMIT_ERROR_AUDIO_HEADSET_JACK_OFF = 11;
    public static final int SMIT_CONNECT_FAILED = 12;
    public static final int SMIT_COMMUNICATION_TIMEOUT = 13;


    /**
     * Message type codes passed as msgType to exec and execSync; validateParams switches on them
     * to decide which parameter keys are required.
     */
    public static final int MSG_TYPE_EX_PW_CALCULATE_MAC = 0x2237;
    public static final int MSG_TYPE_EX_PW_LOAD_WORK_KEY = 0x2238;
    public static final int MSG_TYPE_EX_PW_INPUT_SYMMETRIC = 0x2234;
    public static final int MSG_TYPE_READ_ALL_CARD= 0x2263;
    public static final int MSG_TYPE_UPDATE_MAIN_KEY= 0x2267;
    public static final int MSG_TYPE_EX_ENCRYPT_PIN_WITH_PAN = 0X2256;



    /**
     * jsstart sets task to this value, and myCallback treats a JSON reply under it as the
     * connection handshake.
     */
    public static final int MSG_TYPE_EX_SR_START = 0x0001;  //准备刷卡
    public static final int MSG_TYPE_EX_SR_DEVICE_AUTH =0x222D;  //终端设备认证
    public static final int MSG_TYPE_EX_SR_READ_DEVICE_INFO = 0x222B;  //获取设备物理信息
    public static final int MSG_TYPE_EX_SR_GET_RANDOM = 0x222C;    //获取随机数
    public static final int MSG_TYPE_EX_SR_EXTERNAL_AUTH = 0x222F;   //外部认证
    public static final int MSG_TYPE_EX_TM_CANCEL_RESET = 0x2252;   //取消当前任务
    public static final int MSG_TYPE_EX_TM_GET_FIRMWARE_INFO = 0x2253;   //获取设备硬件版本,固件版本
    public static final int MSG_TYPE_EX_PBOC_SET_PUBLIC_KEY = 0x2243; //下载公钥
    public static final int MSG_TYPE_EX_PBOC_SET_AID = 0x2244; //下载AID
    public static final int MSG_TYPE_UPDATE_FIRMWARE = 0x4010; //更新固件
    public static final int MSG_TYPE_DOWNLOAD_SN_KEY = 0x5011; //下载SN密钥
    public static final int MSG_TYPE_GET_ENCRYPTED_SN = 0x5012; //获取加密后的SN
    public static final int MSG_TYPE_EX_PBOC_SET_SECOND_AUTH = 0x2248; //发送二次授权
    /**
     * Used only as the response type for firmware progress reports; validateParams has no case for
     * it, so passing it to exec gives a param error.
     */
    public static final int MSG_TYPE_UPDATE_SCHEDULE = 0x4011; //获取更新进度
    /**
     * Set from the Bluetooth connect callback.
     */
    private BluetoothDevice connectedDevice;
    /**
     * Returned as is by getVersion.
     */
    private String versionName = "MPOS-SDK-Android-V2.0.3";

    private String TAG = "Smit";
    private Context context;
    /**
     * Holds the command JSON built by execSync so that the runnable posted to the main looper can
     * pass it to the bridge.
     */
    private String lastExecResult = "";
    /**
     * Last raw string from the bridge or the uart. Main-looper runnables read it when they run,
     * not when they are posted.
     */
    private String lastMessage = "";
    private BtManager btManager;
    /**
     * Together with readCardDeadline, this blocks a second read-all-card request while one is
     * outstanding.
     */
    private boolean readCardStat = false;
    private long readCardDeadline = 0;
    /**
     * Static, so it is shared by every Smit instance, and setOnSmitListener on any instance
     * replaces it for all of them. exec, execSync and most callbacks call it without a null check,
     * so it must be set before start and before any command.
     */
    private static OnSmitListener listener;
    private OnSmitExListener exListener;
    /**
     * Both permissions are requested together by verifyStoragePermissions.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Written by main-looper callbacks and read by execSync on the caller's thread, hence
     * volatile.
     */
    private volatile String lastResult = "";

    /**
     * Set by validateParams to a nonzero firmware check result. exec turns 1 or 2 into a specific
     * message and resets it to 0.
     */
    private int error = 0;
    public void setOnSmitExListener(OnSmitExListener exListener) {
        this.exListener = exListener;
    }




    /**
     * Holds the msgType of the latest command. Responses are tagged with whatever value it has
     * when they are delivered, so starting a new command relabels replies that are still pending.
     */
    public static int task;
    /**
     * Stays -1 until applyConfig reads a mode. start builds a transport only for the Bluetooth and
     * serial-port modes.
     */
    private int workModel = -1;
    public  static final int COMMUNICATION_MODE_BLUETOOTH = 0;
    public  static final int COMMUNICATION_MODE_AUDIO = 1;
    public  static final int COMMUNICATION_MODE_SERIAL_PORT = 2;
    public  static final int COMMUNICATION_MODE_USB = 3;
    public  static final int COMMUNICATION_MODE_USB_TO_SERIAL = 4;
    public static final int COMMUNICATION_MODE_NONE = -1;
    /**
     * 3 with an empty config. 4 adds the Buzzer and SM41LED handlers and repeats Buzzer frames on
     * the uart. 9 enables the chained working-key update and skips the firmware version check.
     */
    private int customer_id = -1;
    /**
     * Default wait in milliseconds for execSync. Read-all-card and PIN input use the timeout given
     * in their params instead.
     */
    private int overtime = 10000;
    private UartClient uart;
    /**
     * Gates exec and execSync; while it is false they only log a warning.
     */
    private boolean openUSb_success = true;
    /**
     * Completion flag polled by execSync. Each result path sets it to true: the JSON result
     * runnable, the uart timeout and "0" replies, and the timeout inside the polling loop.
     */
    private volatile boolean push_data = false;
    /**
     * Bound to the main looper, so listener results and device sends all run on the main thread.
     */
    private Handler handler=new Handler(Looper.getMainLooper());
    private String frame_data="";
    private String strData="";
    /**
     * Last JSON that carried both schedule and status. It is reported again whenever the bridge
     * emits a loading marker, and reset to schedule 0 and status 0 when a firmware update passes
     * validation.
     */
    private String updateFirmwareInfo="";
    /**
     * Set to true by the Bluetooth connect callback, by start in serial mode and by the Start
     * handshake reply; set to false on disconnect. exec refuses commands while it is false.
     */
    private boolean isConnect = false;




    /**
     * Created only in start, so a command sent before start hits a null bridge, and the catch in
     * exec logs the init warning.
     */
    private JsBridge myJsBridge;



    /**
     * Gets the process Application through the AppGlobals getInitialApplication method by
     * reflection and applies an empty config, which means Bluetooth mode with customer 3. If
     * reflection fails, the trace is printed and context stays null.
     */
    public Smit() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.AppGlobals");
            Method method = activityThreadClass.getMethod("getInitialApplication");
            Application app = (Application) method.invoke(null, (Object[]) null);
            applyConfig(app, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller's context is used; if it is null, the initial Application is obtained by
     * reflection. A null config throws inside applyConfig after context is assigned, and the
     * catch below swallows it.
     */
    public Smit(Context context, String config){
        try {
            if (context != null) {
                applyConfig(context, config);
                return;
            }


            Class<?> activityThreadClass = Class.forName("android.app.AppGlobals");
            Method method = activityThreadClass.getMethod("getInitialApplication");
            Application app = (Application) method.invoke(null, (Object[]) null);
            applyConfig(app, config);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Assigns the static listener, so the change affects every instance.
     */
    public void setOnSmitListener(OnSmitListener onSmitListener) {
        listener = onSmitListener;
    }

    /**
     * An empty params string gives Bluetooth mode and customer 3. Otherwise each JSON key is
     * optional and a missing one leaves its field at -1. For example
     * {"communication_mode":2,"customer_id":4} selects the uart with the buzzer handlers.
     * Malformed JSON is only logged, so both fields stay -1 and start then builds no transport.
     */
    private void applyConfig(Context appContext, String params) {
        this.context = appContext;
        if (params.length() == 0) {
            this.workModel = COMMUNICATION_MODE_BLUETOOTH;
            this.customer_id = 3;
        } else {
            try {
                JSONObject paramsJson = new JSONObject(params);
                if (paramsJson.has("communication_mode")) {
                    this.workModel = paramsJson.getInt("communication_mode");
                }

                if (paramsJson.has("customer_id")) {
                    this.customer_id = paramsJson.getInt("customer_id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Must run after a constructor has set context and workModel. In any mode other than Bluetooth
     * or serial port, only an unconfigured bridge is created.
     */
    public void start() {
        myJsBridge = new JsBridge();


        // The bridge reports frames and results through myCallback, and MsgToJava and LOG are the
        // handler names it is told to register.
        if (this.workModel == COMMUNICATION_MODE_BLUETOOTH || this.workModel == COMMUNICATION_MODE_SERIAL_PORT) {
            this.myJsBridge.setCallback(this.myCallback);
            context.getApplicationContext();
            this.deviceHelper = new DeviceHelper(context);
            this.myJsBridge.init(this.deviceHelper, context);
            this.myJsBridge.registerHandler("MsgToJava");
            this.myJsBridge.registerHandler("LOG");
            if (customer_id == 4) {
                this.myJsBridge.registerHandler("Buzzer");
                this.myJsBridge.registerHandler("SM41LED");
            }
            // Bluetooth wiring: received chunks go into the PacketQueue, which wraps the shared
            // ContentFilter; the FrameBuffer is attached to that filter, and completed frames are
            // delivered to frameCallback.
            if (workModel == COMMUNICATION_MODE_BLUETOOTH) {
                initBluetoothManager();
                contentFilter = ContentFilter.getInstance();
                frameDecoder = new PacketQueue(contentFilter);
                packetParser = new FrameBuffer();
                contentFilter.attachFrameBuffer(packetParser);
                packetParser.setFrameCallback(frameCallback);
            } else if (workModel == COMMUNICATION_MODE_SERIAL_PORT) {
                Log.d(TAG, "串口通信");
                isConnect = true;
                uart = new UartClient();
                uart.bind(context);
                uart.setCallback(callback2);
                jsstart();
            }
        }
    }




    /**
     * Asynchronous: the result arrives later through listener.onResponse, tagged with task. The
     * checks run in order: the open flag, then isConnect (status 08 if not connected), then
     * validateParams (status 07). Only after all three pass is the command JSON passed to the
     * bridge on the calling thread.
     */
    public void exec(int msgType, String params) {
        task = msgType;
        if (openUSb_success) {
            if (isConnect) {
                if (validateParams(msgType, params)) {
                    JsonUtils jsonUtils = new JsonUtils();
                    String msg = jsonUtils.buildCmdJson(msgType, params);
                    try {
                        if (msgType == Smit.MSG_TYPE_READ_ALL_CARD ) {
                            // While a read-all-card request is outstanding, a second one is
                            // dropped silently with no callback. readCardStat clears when a
                            // JSON result, a uart "timeout" or a uart "0" arrives, and a new
                            // request is accepted once the previous one's timeout has passed.
                            if (!readCardStat || System.currentTimeMillis() > readCardDeadline) {
                                readCardStat = true;
                                // The deadline uses the same formula as execSync, so a timeout of
                                // 30 in params allows a new request after (30 + 5) * 1000 = 35000
                                // ms.
                                readCardDeadline = System.currentTimeMillis() + getovertime_string(params);
                                this.myJsBridge.callHandler("Exec", msg);
                            }
                        } else {
                            this.myJsBridge.callHandler("Exec", msg);
                        }

                    } catch (Exception e) {
                        Log.w(TAG, "请先初始化");
                    }
                } else {
                    // error is read right after validateParams has run for this call. For example,
                    // a firmware check returning 2 produces "file data error", and error then goes
                    // back to 0 so the next failure starts clean.
                    String result;
                    if (error == 2) {
                        error = 0;
                        result = "{\"status\":\"07\",\"msg\":\"file data error\"}";
                    } else if (error == 1) {
                        error = 0;
                        result = "{\"status\":\"07\",\"msg\":\"appversion or hwversion no exist in the list\"}";
                    } else {
                        result = "{\"status\":\"07\",\"msg\":\"param error\"}";
                    }
                    try {
                        listener.onResponse(task, result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // 未连接蓝牙
                listener.onResponse(task, "{\"status\":\"08\",\"msg\":\"bluetooth not connect!\"}");

            }
        } else {
            Log.w("TAG", "open uart error1");
        }
    }



    /**
     * Blocks the caller until a result or timeout, polling every 50 ms. Results are set by
     * runnables on the main looper, so calling it on the main thread blocks them and it can only
     * return the timeout status. Unlike exec, it does not check isConnect.
     */
    public String execSync(int msgType, String params) {
        task = msgType;
        if (openUSb_success) {
            if (validateParams(msgType, params)) {
                JsonUtils jsonUtils = new JsonUtils();
                lastExecResult = jsonUtils.buildCmdJson(msgType, params);
                try {
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the shared lastExecResult field when the runnable runs, not a
                            // copy taken at post time.
                            myJsBridge.callHandler("Exec", lastExecResult);
                        }
                    });

                } catch (Exception e) {
                    Log.w(TAG, "请先初始化");
                }
              int    overtime = this.overtime;

                // Read-all-card and PIN input wait for the timeout in their params plus 5 seconds:
                // a timeout of 60 gives (60 + 5) * 1000 = 65000 ms. Every other command waits the
                // default 10000 ms.
                if (msgType != Smit.MSG_TYPE_READ_ALL_CARD &&  msgType != MSG_TYPE_EX_PW_INPUT_SYMMETRIC ) {
                    overtime=this.overtime;
                }else{
                    overtime=getovertime_string(params);
                }
                // Cleared here, after the command has been posted, so the loop waits for a result
                // produced after this point.
                push_data = false;
                long CurrentTime = System.currentTimeMillis();

                // 轮询等待回调结果，超时则返回超时信息
                while (true) {
                    if (push_data) {
                        break;
                    }

                    // On expiry the loop writes the timeout status and sets the flag, then exits
                    // at the next check. A device reply that arrives later can still overwrite
                    // lastResult.
                    if (System.currentTimeMillis() - CurrentTime > (long)overtime) {
                        push_data = true;
                        lastResult = "{\"status\":\"03\",\"msg\":\"time out\"}";
                    }

                    try {
                        Thread.sleep(50L);
                    } catch (Exception e) {
                    }
                }
            } else {

                // For invalid params the status 07 result is both returned and sent to the
                // listener.
                try{
                    push_data = true;
                    lastResult = "{\"status\":\"07\",\"msg\":\"param error\"}";
                    listener.onResponse(task, "{\"status\":\"07\",\"msg\":\"param error\"}");
                } catch (Exception e) {
                 e.printStackTrace();
                }
            }
        } else {
            Log.w("TAG", "open uart error1");
        }

        // If the open flag is false, nothing is sent and the previous result is returned.
        return this.lastResult;
    }

    public void stop() {
    }

    /**
     * Sets task to MSG_TYPE_EX_SR_START so the Start reply is recognised in myCallback as the
     * connection handshake.
     */
    public void jsstart() {
        task = MSG_TYPE_EX_SR_START;
        JsonUtils jsonUtils = new JsonUtils();
        String auth = jsonUtils.buildAuthJson(2, customer_id, 0);
        this.myJsBridge.callHandler("Start", auth);
    }

    /**
     * Handles everything the bridge emits, in three cases: a firmware loading marker, a non-JSON
     * frame bound for the device, or a JSON result for the app.
     */
    private JsBridge.DataCallback myCallback = new JsBridge.DataCallback() {
        public void onData(final String data) {
            JsonUtils jsonUtils = new JsonUtils();
            lastMessage = data;

          // A loading message containing both "[updateFirmwareLoading]" and "count" reports the
          // last stored progress JSON. It is delivered straight from this callback, not posted to
          // the main looper.
          if(data.contains("[updateFirmwareLoading]")&&data.contains("count")) {
              listener.onResponse(Smit.MSG_TYPE_UPDATE_SCHEDULE, StatusJsonUtils.normalizeStatus(updateFirmwareInfo));
              return;
          }


            if (!jsonUtils.isValidJson(lastMessage)) {  //蓝牙连接成功下发指令
                // For customer 4 on the uart, a Buzzer message is sent three times in a row.
                // strData is a field read when the runnable runs.
                if (data.contains("Buzzer") &&  customer_id == 4 && workModel == COMMUNICATION_MODE_SERIAL_PORT ) {
                    strData = data + data + data;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            uart.sendData(strData);
                        }
                    });


                } else {
                    // The runnable sends the frame captured when posted. Bluetooth
                    // expects hex text converted to bytes, while the uart takes the string
                    // unchanged.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            // isConnect is checked when the runnable runs, so frames produced just
                            // before a disconnect are dropped. Bluetooth needs targetDevice, which
                            // is cleared on disconnect together with isConnect.
                            if (isConnect) {
                                if (workModel == COMMUNICATION_MODE_BLUETOOTH)
                                    btManager.sendBytes(HexUtils.hexToBytes(data), targetDevice.getAddress());
                                else
                                    uart.sendData(data);
                            }
                        }
                    });


                }

            } else {
                // Progress JSON is kept so that later loading markers can report it.
                if( jsonUtils.hasScheduleAndStatus(data))
                     updateFirmwareInfo=data;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // These three fields are set before the listener is called, so a
                            // waiting execSync wakes and a pending read-all-card request is
                            // released even if the listener call throws.
                            push_data = true;
                            lastResult = lastMessage;
                            readCardStat = false;
                            // For customer 9, a successful work-key reply with key_type other than
                            // 19 is an intermediate step of updateWorkingKey. It is withheld from
                            // the listener, and the chain continues at the check below.
                            if (task == MSG_TYPE_EX_PW_LOAD_WORK_KEY && parseStatus(lastMessage) == 0 && parseKeyType(lastMessage) != 19 && customer_id == 9) {
                                // do nothing
                            } else {
                                JsonUtils jsonUtils = new JsonUtils();
                                if (jsonUtils.isValidJson(lastMessage)) {

                                    // The firmware info reply supplies the app and hardware
                                    // versions that validateParams later checks a firmware file
                                    // against.
                                    if (task == Smit.MSG_TYPE_EX_TM_GET_FIRMWARE_INFO) {

                                        storeVersionInfo(lastMessage);
                                    }
                                    // JSON carrying schedule and status is reported as a progress
                                    // update; any other JSON goes out under the current task. Both
                                    // pass through StatusJsonUtils.normalizeStatus first.
                                    if( jsonUtils.hasScheduleAndStatus(lastMessage))
                                    listener.onResponse(Smit.MSG_TYPE_UPDATE_SCHEDULE, StatusJsonUtils.normalizeStatus(lastMessage));
                                    else
                                    listener.onResponse(task, StatusJsonUtils.normalizeStatus(lastMessage));
                                }
                                // In serial mode targetDevice is never set, so the listener
                                // receives null here.
                                if (task == MSG_TYPE_EX_SR_START) {
                                    isConnect = true;
                                    listener.onDeviceConnected(targetDevice);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                // Runs on the callback's thread right away, not in the posted runnable. For
                // example, a reply {"status":0,"key_type":17} sends the encryption key with
                // key_type 18. A reply without status gives -1 and ends the chain.
                if (task == MSG_TYPE_EX_PW_LOAD_WORK_KEY && parseStatus(lastMessage) == 0 && parseKeyType(lastMessage) != 19 && customer_id == 9) {
                    sendNextWorkingKey(lastMessage);
                }
            }
        }
    };

    /**
     * Converts each complete Bluetooth frame to hex text for the bridge, which matches the text
     * form the uart path passes on.
     */
    private FrameBuffer.FrameCallback frameCallback = new FrameBuffer.FrameCallback() {
        public void onFrame(byte[] bytes, Object o) {
            frame_data = HexStrings.toHexString(bytes);
            myJsBridge.callHandler("MsgFromJava", frame_data);
        }
    };

    /**
     * These stay empty until a firmware info reply is parsed, and they are passed to
     * FirmwareChecker when a firmware update is validated.
     */
    private String appversion_str = "";
    private String hwversion_str = "";

    /**
     * Receives uart output. The exact strings "timeout" and "0" are turned into status 03 and
     * status 00 results here, without going through the bridge. Anything else is passed to the
     * bridge on the main looper for parsing.
     */
    private UartClient.ResultCallback callback2 = new UartClient.ResultCallback() {
        public void onResponse(final String str) {
            Log.i(TAG, "to MsgFromJava： " + str.length() + " chars");
            lastMessage = str;
            if (str.equals("timeout")) {
                try {
               handler.post(new Runnable() {
                   @Override
                   public void run() {
                       try {
                           push_data = true;
                           lastResult = "{\"status\":\"03\",\"msg\":\"time out\"}";
                           readCardStat = false;
                           listener.onResponse(task, "{\"status\":\"03\",\"msg\":\"time out\"}");

                       } catch (Exception e) {
                           e.printStackTrace();
                       }

                   }
               }) ;


                } catch (Exception ie) {
                    ie.printStackTrace();
                }
            } else if (str.equals("0")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            push_data = true;
                            lastResult = "{\"status\":\"00\"}";
                            readCardStat = false;

                            listener.onResponse(task, "{\"status\":\"00\"}");
                        } catch (Exception ie) {
                            ie.printStackTrace();
                        }
                    }
                });

            } else {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        myJsBridge.callHandler("MsgFromJava", str);
                    }
                });

            }


        }
    };
    private PacketQueue frameDecoder;
    /**
     * Its address is the destination for every Bluetooth send in myCallback.
     */
    private BluetoothDevice targetDevice = null;

    /**
     * While the listener is unset, the connect and disconnect callbacks skip everything, including
     * the isConnect update.
     */
    private void initBluetoothManager() {

        btManager = new BleManager(context);
        btManager.setCallback(new BtManager.DeviceCallback() {
            // The listener hears of the connection at once. It then hears of it again either
            // straight away, when BleManager.connectState is -1 or the check throws, or after the
            // Start handshake reply. isConnect is true before that handshake finishes.
            public void onDeviceConnected(BluetoothDevice device) {
                if (listener != null) {
                    isConnect = true;

                    listener.onDeviceConnected(device);
                    connectedDevice = device;
                    targetDevice = device;
                    if (workModel == COMMUNICATION_MODE_BLUETOOTH) {
                        try {
                            if (BleManager.connectState == -1) {
                                isConnect = true;
                                listener.onDeviceConnected(device);
                            } else {
                                jsstart();
                            }
                        } catch (Exception e) {
                            isConnect = true;
                            listener.onDeviceConnected(device);
                        }
                    }

                }
            }

            // Clearing targetDevice together with isConnect makes pending send runnables skip the
            // device.
            public void onDeviceDisconnected(BluetoothDevice device) {
                if (listener != null) {
                    isConnect = false;
                    listener.onDeviceDisconnect(device);
                    targetDevice = null;
                }

            }

            // RSSI updates go only to the optional ex listener.
            public void onRssiUpdated(BluetoothDevice device, short rssi) {
                if (exListener != null) {
                    exListener.onUpdateDeviceRssi(device, rssi);
                }

            }

            public void onScanStateChanged(int state, boolean enable, boolean scanning, List<BluetoothDevice> devices) {
            }

            public void onScanFinished(List<BluetoothDevice> devices) {
                if (listener != null) {
                    listener.onScanFinished(devices);
                }
            }

            // The scan record and the RSSI value are not passed on to the listener.
            public void onDeviceFound(List<BluetoothDevice> list, BluetoothDevice device, int rssi, byte[] scanRecord) {
                if (listener != null) {
                    listener.onFoundDevice(list, device);
                }

            }

            // Chunks may be partial frames, so they go to the queue rather than straight to the
            // bridge. Only the chunk length is logged.
            public void onDataReceived(byte[] data, BluetoothDevice device) {
                Log.w(TAG, "get data :         " + data.length + " bytes");
                frameDecoder.enqueue(data, null);

            }
        });
        btManager.initialize(null, null, null, null);
    }

    /**
     * Each command type either requires params to be exactly null or requires params to parse as
     * JSON with all listed keys present and not null. Bad JSON, a missing key, or a type with no
     * case gives false. An empty string for a no-parameter command, such as a cancel, is therefore
     * a param error.
     */
    private boolean validateParams(int msgType, String params) {
        boolean isValid = false;
        JSONObject jsonObject ;
        switch (msgType) {
            case 2561: // 无参数指令
                if (params == null) {
                    isValid = true;
                }
                break;
            case MSG_TYPE_EX_PW_CALCULATE_MAC: // 计算mac
                try {
                    JSONObject jsonObject3 = new JSONObject(params);

                    if (!jsonObject3.isNull("block_data") && !jsonObject3.isNull("mac_mode") && !jsonObject3.isNull("block_flag") && !jsonObject3.isNull("mac_system") && !jsonObject3.isNull("key_index")) {
                        isValid = true;
                    }
                } catch (Exception e) {
                }
                break;
            case MSG_TYPE_EX_PW_LOAD_WORK_KEY: // 更新工作密钥
                try {
                    JSONObject jsonObject2 = new JSONObject(params);
                    if (!jsonObject2.isNull("tmk_index") && !jsonObject2.isNull("wkey") && !jsonObject2.isNull("wkey_checksum") && !jsonObject2.isNull("key_type")) {
                        isValid = true;
                    }
                } catch (Exception e) {
                }
                break;
            case MSG_TYPE_EX_PW_INPUT_SYMMETRIC: // 读取密码
                try {
                    JSONObject jsonObject1 = new JSONObject(params);
                    if (!jsonObject1.isNull("pan") && !jsonObject1.isNull("timeout")) {
                        isValid = true;
                    }
                } catch (Exception e) {
                }
                break;
            case MSG_TYPE_READ_ALL_CARD: //读取所有信息
                try {
                    JSONObject jsonObject1 = new JSONObject(params);
                    if (!jsonObject1.isNull("trade_id") && !jsonObject1.isNull("trade_time") && !jsonObject1.isNull("amount") && !jsonObject1.isNull("timeout") && !jsonObject1.isNull("trade_type")) {
                        isValid = true;
                    }
                } catch (Exception e) {
                }
                break;
            case MSG_TYPE_EX_SR_DEVICE_AUTH: //设备认证
                try {
                    jsonObject = new JSONObject(params);
                    if (!jsonObject.isNull("random")) {
                        isValid = true;

                    }
                } catch (Exception e) {
                }
                break;
            case MSG_TYPE_EX_SR_READ_DEVICE_INFO://获取设备物理信息
                if (params == null) {
                    isValid = true;
                }
                break;
            case MSG_TYPE_EX_SR_GET_RANDOM: //获取随机数
                try {
                    jsonObject = new JSONObject(params);
                    if (!jsonObject.isNull("num")) {
                        isValid = true;
                    }
                } catch (Exception e) {
                }
                break;
            case MSG_TYPE_EX_SR_EXTERNAL_AUTH: //外部认证
                if (params == null) {
                    isValid = true;
                }
                break;
            case MSG_TYPE_EX_TM_CANCEL_RESET: //取消任务
                if (params == null) {
                    isValid = true;
                }
                break;
            case MSG_TYPE_EX_TM_GET_FIRMWARE_INFO: //获取固件信息
                if (params == null) {
                    isValid = true;
                }
                break;
            case MSG_TYPE_EX_ENCRYPT_PIN_WITH_PAN: //单密钥加密pin
                try {
                    jsonObject = new JSONObject(params);
                    if (!jsonObject.isNull("PAN") && !jsonObject.isNull("pin") ) {
                        isValid = true;
                    }
                } catch (Exception e) {
                }
                break;
            case MSG_TYPE_EX_PBOC_SET_PUBLIC_KEY: //下载公钥
                try {
                    jsonObject = new JSONObject(params);
                    if (!jsonObject.isNull("pubkey_data") && !jsonObject.isNull("operate")) {
                        isValid = true;
                    }
                } catch (Exception e) {
                }
                break;
            case MSG_TYPE_EX_PBOC_SET_AID: //下载aid
                try {
                    jsonObject = new JSONObject(params);
                    if (!jsonObject.isNull("aid_data") && !jsonObject.isNull("operate")) {
                        isValid = true;
                    }
                } catch (Exception e) {
                }
                break;
            case MSG_TYPE_EX_PBOC_SET_SECOND_AUTH://发送二次授权
                try {
                    jsonObject = new JSONObject(params);
                    if (!jsonObject.isNull("trade_status") && !jsonObject.isNull("tc_flag") && !jsonObject.isNull("data")) {
                        isValid = true;
                    }
                } catch (Exception e) {
                }
                break;

            // Firmware validation has side effects: a nonzero check result is stored in error for
            // exec to report, and success resets the progress JSON. Customer 9 forces the check
            // result to 0, so the stored versions are not enforced for it.
            case MSG_TYPE_UPDATE_FIRMWARE:
                try {
                    JSONObject jsonObject2 = new JSONObject(params);
                    if (!jsonObject2.isNull("file_name") && !jsonObject2.isNull("file") && !jsonObject2.isNull("fw_devicename")) {
                        Log.i(TAG, "app_version  : " + appversion_str + "  hw_version  " + hwversion_str);
                        int result = FirmwareChecker.checkVersion(jsonObject2.getString("file"), appversion_str, hwversion_str);
                        if (customer_id == 9) result=0;
                        if (result == 0) {
                            isValid = true;
                        } else {
                            error = result;
                        }

                        if (isValid) {
                            updateFirmwareInfo = "{\"schedule\":0,\"status\":0}";
                        }
                    }
                } catch (Exception e) {

                }
                break;
            case MSG_TYPE_GET_ENCRYPTED_SN: //获取端返回序列号凭证
                if (params == null) {
                    isValid = true;
                }
                break;
            case MSG_TYPE_DOWNLOAD_SN_KEY: //下载加密后的序列号
                try {
                    jsonObject = new JSONObject(params);
                    if (!jsonObject.isNull("key")) {
                        isValid = true;
                    }
                } catch (Exception e) {
                }
                break;
            case MSG_TYPE_UPDATE_MAIN_KEY: //更新主密钥
                try {
                    jsonObject = new JSONObject(params);
                    if (!jsonObject.isNull("index") && !jsonObject.isNull("mainKey")  ) {
                        isValid = true;
                    }
                } catch (Exception e) {
                }
                break;
        }

        return isValid;
    }


    /**
     * Converts a timeout in seconds from params into milliseconds with 5 seconds added. A missing
     * or non-numeric timeout counts as 0, which gives 5000 ms.
     */
    private int getovertime_string(String str) {
        JSONObject jsonObject = null;
        int overtime =0;
        try {
            jsonObject = new JSONObject(str);
            overtime=jsonObject.getInt("timeout");
        } catch (JSONException ie) {
            ie.printStackTrace();
        }
        overtime =overtime +5;
        overtime=overtime*1000;
        return overtime;
    }



    public String getVersion() {
        return this.versionName;
    }

    /**
     * Returns false before start, in non-Bluetooth modes, or while the manager reports that it is
     * not ready.
     */
    public boolean scan(long timeOut) {
        if (btManager != null && btManager.isReady()) {
            btManager.startScan(timeOut);
            return true;
        }
        return false;
    }

    public boolean scan() {
        if (btManager != null && btManager.isReady()) {
            btManager.startScan();
            return true;
        }
        return false;
    }

    public void cancelScan() {
        if (btManager != null) {
            btManager.stopScan();
        }

    }

    public void connect(BluetoothDevice btDevice) {
        if (btManager != null) {
            btManager.connect(btDevice);
        }
    }

    /**
     * getRemoteDevice throws IllegalArgumentException for a string that is not a valid Bluetooth
     * address.
     */
    public void connect(String mac) {
        BluetoothDevice btDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        this.connect(btDevice);
    }

    public void disconnect(String address) {
        if (btManager != null)
            btManager.disconnect(address);
    }

    public void disconnect() {
        this.disconnect(null);
    }

    /**
     * The check uses the context stored at construction, while the request and the optional toast
     * go through the given activity. The toast only appears when the rationale call returns true.
     */
    public void requestBtPermission(Activity activity, int requestCode, String msg) {
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only the write permission is checked, but both storage permissions are requested with
     * request code 1.
     */
    public void verifyStoragePermissions(Activity activity) {

        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,
                    1);
        }

    }


    /**
     * These hold the PIN and encryption keys between the chained load steps, because each step is
     * sent only after the previous reply arrives.
     */
    private String Pin_str = "";
    private String Enc_str = "";

    /**
     * Runs only for customer 9. Each key must be 40 characters, 32 for the key and 8 for the
     * checksum. The MAC key (type 17) goes first, then the encryption key (18) and the PIN key
     * (19) follow from sendNextWorkingKey. Only the final type 19 reply, or any reply with a
     * nonzero status, reaches the listener.
     */
    public void updateWorkingKey(String pinKey, String macKey, String encryptKey) {
        if (customer_id != 9 || pinKey.length() != 40 || macKey.length() != 40 || encryptKey.length() != 40) {
            listener.onResponse(task, "{\"status\":\"07\",\"msg\":\"param error\"}");
            return;
        }

        String macMsg = buildWorkingKeyJson(macKey, 17);
        this.exec(MSG_TYPE_EX_PW_LOAD_WORK_KEY, macMsg);

        Pin_str = pinKey;
        Enc_str = encryptKey;
    }



    /**
     * Replies of type 17 and 18 each trigger the next load; a 19 reply matches neither branch, so
     * the chain ends there.
     */
    private void sendNextWorkingKey(String result) {
        if (parseKeyType(result) == 17) {
            Log.d(TAG, "更新Encrypt密钥成功");
            String encMsg = buildWorkingKeyJson(Enc_str, 18);
            exec(MSG_TYPE_EX_PW_LOAD_WORK_KEY, encMsg);
        } else if (parseKeyType(result) == 18) {
            Log.d(TAG, "更新Pin密钥成功");
            String pinMsg = buildWorkingKeyJson(Pin_str, 19);
            exec(MSG_TYPE_EX_PW_LOAD_WORK_KEY, pinMsg);
        }
    }

    /**
     * Splits a 40-character key: characters 0 to 31 become wkey and 32 to 39 become wkey_checksum,
     * and tmk_index is always 0. A shorter key throws StringIndexOutOfBoundsException, which the
     * JSONException catch does not handle.
     */
    private String buildWorkingKeyJson(String key, int keyType) {
        JSONObject json = new JSONObject();
        try {
            json.put("tmk_index", 0);
            json.put("wkey_checksum", key.substring(32, 40));
            json.put("wkey", key.substring(0, 32));
            json.put("key_type", keyType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Returns -1 when the reply is not JSON or has no integer status. Together with parseKeyType,
     * it decides whether the working-key chain continues.
     */
    private int parseStatus(String result) {
        int status = -1;
        try {
            status = new JSONObject(result).getInt("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    private int parseKeyType(String result) {
        int keyType = -1;
        try {
            keyType = new JSONObject(result).getInt("key_type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return keyType;
    }

    /**
     * Fields are read in order, so a reply without hw_version still updates appversion_str.
     */
    private void storeVersionInfo(String result) {
        try {
            JSONObject obj = new JSONObject(result);
             appversion_str = obj.getString("app_version");
            hwversion_str = obj.getString("hw_version");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the same flag as isConnected, and both log it at error level.
     */
    public boolean getConnect() {
        Log.e(TAG, "getConnect = " + isConnect);
        return isConnect;
    }

    public boolean isConnected() {
        Log.e(TAG, "getConnect = " + isConnect);
        return isConnect;
    }



    private FrameBuffer packetParser;
    private DeviceHelper deviceHelper;
    private ContentFilter contentFilter;

    public interface OnSmitExListener {
        void onUpdateDeviceRssi(BluetoothDevice device, short rssi);

    }

    /**
     * onResponse receives either the task value or MSG_TYPE_UPDATE_SCHEDULE as its type, with a
     * JSON string as the result.
     */
    public interface OnSmitListener {
        void onScanFinished(List<BluetoothDevice> devices);

        void onFoundDevice(List<BluetoothDevice> devices, BluetoothDevice device);

        void onDeviceConnected(BluetoothDevice device);

        void onDeviceDisconnect(BluetoothDevice device);

        void onError(int code, String msg);

        void onResponse(int type, Object result);
    }
}
