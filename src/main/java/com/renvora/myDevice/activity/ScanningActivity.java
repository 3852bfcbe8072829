/*
 * Runs a camera barcode scanner that reads a POS serial number and then drives the device-binding
 * flow. The preview starts through initCamera, called from onResume or surfaceCreated, and each
 * decoded result arrives in handleDecode. handleDecode takes POSSN either from the d entry of a
 * scanned http URL or from the whole text, and startForFindDev then makes sure Bluetooth is on and
 * starts BluetoothManageService. When the GATT-connected broadcast arrives, checkMachineNo asks
 * the server whether the device can be bound, bindMachineno binds it, and onBindSuccess stores the
 * result and either downloads keys for a K100 through updateKey or starts parameter
 * initialisation. POSSN is the shared state that every step after the scan reads.
 */
package com.renvora.myDevice.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.galvevik.bluetooth.BluetoothManageService;
import com.renvora.BluetoothWatchService.ParameterService;
import com.renvora.businessdeal.BusinessConfig;
import com.renvora.businessdeal.BusinessDealK100Service;
import com.renvora.mpos.R;
import com.renvora.myDevice.CRequest;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;
import com.renvora.zxing.camera.CameraManager;
import com.renvora.zxing.decoding.CaptureActivityHandler;
import com.renvora.zxing.decoding.InactivityTimer;
import com.renvora.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.scf4a.Event;

/**
 * function:扫一扫
 */
public class ScanningActivity extends BaseScanningActivity implements
        SurfaceHolder.Callback {
    private static final String TAG = ScanningActivity.class.getSimpleName();

    /**
     * Created by initCamera once the driver is open and set to null in onPause. Dialog buttons
     * send restart_preview through it to resume scanning after a failed step.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed. onResume uses it to choose between opening
     * the camera at once and waiting for the callback.
     */
    private boolean hasSurface;
    /**
     * This and characterSet are never given a non-null value in this class, so
     * CaptureActivityHandler always receives null for both.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    /**
     * onResume switches this off when the ringer is not in normal mode; nothing in this class
     * switches it back on.
     */
    private boolean playBeep = true;
    private boolean vibrate = true;
    /**
     * Mirrors the last flash command sent to CameraManager and picks the title icon.
     */
    private boolean lightStatus = false;// 闪光灯
    private static final float BEEP_VOLUME = 1.0f;
    private static final long VIBRATE_DURATION = 200L;
    private CustomDialog dialog;
    /**
     * Key looked up in the map CRequest.URLRequest returns for a scanned http URL; its value
     * becomes POSSN.
     */
    private static final String KEY_MACHINENO = "d";
    /**
     * Read once when the activity object is built, so both bind requests send the user name as it
     * was at that moment.
     */
    private String USERMP = AccountManager.getInstance().getUserName();
    /**
     * Set only by handleDecode. startForFindDev, onActivityResult, both server requests,
     * onBindSuccess and the key retry all read it, so a new scan replaces the serial for every
     * step still pending.
     */
    private String POSSN;// POS序列号

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mydevice_scanning);
        initTitle();
        // If CameraManager.init throws, the activity finishes before the timer and the receiver
        // are created. onDestroy relies on inactivityTimer being null in that case.
        try {
            // 初始化 CameraManager
            CameraManager.init(getApplication());
        } catch (Exception e) {
            toastLong("无法获取相机权限");
            finish();
            return;
        }
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        // Registered last, so it is only registered once camera setup has succeeded.
        regReceiver();
    }

    /**
     * Listens for both the connected and the disconnected action. The receiver dismisses progress
     * on either one and continues the flow only on connect.
     */
    private void regReceiver() {
        IntentFilter intentFliter = new IntentFilter();
        intentFliter.addAction("com.dorvovan.com.mpos.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFliter.addAction("com.dorvovan.com.mpos.bluetooth.le.ACTION_GATT_DISCONNECTED");
        registerReceiver(receiver, intentFliter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored and leaves any progress dialog showing.
            if (intent == null)
                return;
            // Dismissed on both actions, so a disconnect does not leave the spinner on screen.
            dismissProgress();
            final String action = intent.getAction();
            if ("com.dorvovan.com.mpos.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                // Connecting to the scanned device starts the server check for the POSSN held from
                // the last scan.
                checkMachineNo();
            }
        }
    };

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("绑定设备");

        ImageView titleLeft = (ImageView) findViewById(R.id.back_btn);
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final ImageView titleRight = (ImageView) findViewById(R.id.more);
        titleRight.setImageResource(R.drawable.mydevice_flash_off);
        titleRight.setVisibility(View.VISIBLE);
        titleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is changed together with the flag, so the icon, lightStatus and the
                // last command sent to the camera stay in step.
                if (lightStatus) {
                    // 关闭闪光灯
                    CameraManager.get().closeLight();
                    lightStatus = false;
                    titleRight.setImageResource(R.drawable.mydevice_flash_off);
                } else {
                    // 打开闪光灯
                    CameraManager.get().openLight();
                    lightStatus = true;
                    titleRight.setImageResource(R.drawable.mydevice_flash_on);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // activity在paused时但不会stopped,因此surface仍旧存在；
            // surfaceCreated()不会调用，因此在这里初始化camera
            initCamera(surfaceHolder);
        } else {
            // 重置callback，等待surfaceCreated()来初始化camera
            surfaceHolder.addCallback(this);
            // Push-buffer surfaces are needed for camera preview on old Android releases; newer
            // releases ignore the setting.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // Cleared after initCamera may already have used them, but both are null anyway, so the
        // order has no effect.
        this.decodeFormats = null;
        this.characterSet = null;
        // Checked on every resume. Silent or vibrate mode clears playBeep before initBeepSound
        // runs, so no MediaPlayer is created.
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The decode handler is stopped before the driver is closed so decoding does not reach a
        // closed camera. It is set to null so initCamera builds a new one on the next resume.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        // Timer and player are released before super.onDestroy; the receiver is unregistered
        // afterwards.
        if (inactivityTimer != null) {
            inactivityTimer.shutdown();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
        // inactivityTimer is null only when onCreate returned early after a camera failure, which
        // is also the only case in which the receiver was never registered.
        if (inactivityTimer != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Handler scan result
     *
     * @param result
     * @param barcode
     */
    @Override
    public void handleDecode(Result result, Bitmap barcode) {
        // The inactivity timer is reset and beep and vibration are played before the text is
        // checked, so even an empty result gives feedback.
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String resultString = result.getText();
        LogUtil.d(TAG, "扫描结果：" + resultString);
        if (resultString.equals("")) {
            Toast.makeText(ScanningActivity.this, "Scan failed!",
                    Toast.LENGTH_SHORT).show();
        } else {
            // Any text beginning with http is treated as a URL. For example, if the parsed map
            // holds d → 123, POSSN becomes 123 and the Bluetooth step follows.
            if (resultString.startsWith("http")) {
                LogUtil.d(TAG, "是URL");
                Map<String, String> map = CRequest.URLRequest(resultString);
                LogUtil.d(TAG, "解析结果：" + map);
                if (map.containsKey(KEY_MACHINENO)) {
                    POSSN = map.get(KEY_MACHINENO).toString();
                    startForFindDev();
                } else {
                    // Without a d entry the user is told, and confirming sends restart_preview so
                    // that scanning resumes.
                    CustomDialog dialog = new CustomDialog.Builder(this).setTitle("提示")
                            .setMessage(getResources().getString(R.string.mydevice_scanning_no_machineno))
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    handler.sendEmptyMessage(R.id.restart_preview);
                                }
                            }).create();
                    // 页面已结束时不再显示对话框
                    if (!isFinishing()) {
                        dialog.show();
                    }

                }
            } else {
                // Any other non-empty text is taken whole as the serial, with no format check.
                LogUtil.d(TAG, "只包含机身号");
                POSSN = resultString;
                startForFindDev();
            }
        }
    }

    private void startForFindDev() {
        // Shows the scanned serial so the user can see it before Bluetooth starts.
        toastLong(POSSN);
        // A K100 needs BLE support. When checkEnableBle fails, msgDialog is shown, and its confirm
        // button finishes the activity.
        if (BluetoothManageService.machineType(POSSN) == Event.ConnectMachine.K100
                && !BluetoothManageService.checkEnableBle()) {
            msgDialog("不支持Android 4.3系统以下绑定K100");
        } else {
            // If Bluetooth is already on, the service starts at once. Otherwise the system enable
            // prompt opens with the inherited ENABLE_BLUETOOTH code, and onActivityResult
            // continues from there.
            if (BluetoothManageService.enableBuletooth()) {
                BluetoothManageService.startBluetoothManageService(this, POSSN);
            } else {
                Intent mIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(mIntent, ENABLE_BLUETOOTH);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Bluetooth request is handled. Even after RESULT_OK, enableBuletooth is checked
        // again before the service starts, and both failure paths show the same toast.
        if (requestCode == ENABLE_BLUETOOTH) {
            if (resultCode != RESULT_OK) {// 如果不是ok，1.用户拒绝打开，2.功能没启动
                toastLong("蓝牙权限被拒绝，无法与POS机通讯");
            } else {
                if (BluetoothManageService.enableBuletooth()) {
                    BluetoothManageService.startBluetoothManageService(this, POSSN);
                } else {
                    toastLong("蓝牙权限被拒绝，无法与POS机通讯");
                }
            }
        }
    }

    /**
     * 检查机身号是否存在
     */
    private void checkMachineNo() {
        // Asks the server about POSSN with command BIND_MPOS and TYPE 1. bindMachineno sends the
        // same fields with TYPE 2.
        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", USERMP);
            json.put("POSSN", POSSN);
            json.put("TYPE", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject entity = WebJsonHelper.webJson(CommandBean.BIND_MPOS, json);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, json);
        // Both callbacks below dismiss this progress dialog first.
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg："
                        + ErrorMsg);
                CustomDialog dialog = new CustomDialog.Builder(ScanningActivity.this)
                        .setTitle("提示").setMessage(ErrorMsg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                handler.sendEmptyMessage(R.id.restart_preview);
                            }
                        }).create();
                if (!isFinishing()) {
                    dialog.show();
                }
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID,
                                        JSONObject body) throws JSONException {
                dismissProgress();
                try {
                    LogUtil.d(TAG, "返回参数：");
                    LogUtil.debugJson(TAG, body);
                    // getInt throws when EXIST is missing. The catch below only logs it, so no
                    // dialog appears and scanning is not restarted.
                    int exist = body.getInt("EXIST");
                    CustomDialog.Builder builder = new CustomDialog.Builder(ScanningActivity.this);
                    builder.setTitle("提示");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            handler.sendEmptyMessage(R.id.restart_preview);
                        }
                    });
                    // 0 continues to bindMachineno. 1, 2 and 3 each show a message whose confirm
                    // restarts the preview. Any other value ends the flow with no message.
                    switch (exist) {
                        case 0:// 可以注册
                            bindMachineno();
                            break;
                        case 1:// 该设备已被他人绑定
                            builder.setMessage(getResources().getString(
                                    R.string.mydevice_tip_device_unavailable));
                            builder.create().show();
                            break;
                        case 2:// 设备不存在
                            builder.setMessage(getResources().getString(
                                    R.string.mydevice_tip_device_not_exist));
                            builder.create().show();
                            break;
                        case 3:// 该账号已绑定其他设备
                            builder.setMessage(getResources().getString(
                                    R.string.mydevice_tip_user_unavailable));
                            builder.create().show();
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    /**
     * 绑定机身号
     */
    private void bindMachineno() {
        // Second request of the pair; the server replies with the terminal number on success.
        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", USERMP);
            json.put("POSSN", POSSN);
            json.put("TYPE", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject entity = WebJsonHelper.webJson(CommandBean.BIND_MPOS, json);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, json);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);
                CustomDialog dialog = new CustomDialog.Builder(ScanningActivity.this)
                        .setTitle("提示")
                        .setMessage(ErrorMsg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Preview restart and dismiss happen in reverse order compared
                                // with the other dialogs; nothing else depends on this order.
                                handler.sendEmptyMessage(R.id.restart_preview);
                                dialog.dismiss();
                            }
                        }).create();
                if (!isFinishing()) {
                    dialog.show();
                }
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID,
                                        JSONObject body) throws JSONException {
                dismissProgress();
                try {
                    LogUtil.d(TAG, "返回参数：");
                    LogUtil.debugJson(TAG, body);
                    // TERMO is required, because getString throws and the catch only logs, so
                    // onBindSuccess is then skipped. ISQUICK is optional: optString gives an empty
                    // string when it is missing, and that empty value is still stored.
                    String termno = body.getString("TERMO");
                    String isQuick = body.optString("ISQUICK");
                    AccountManager.getInstance().bInfo.setIsQuick(isQuick);
                    onBindSuccess(termno);
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    /**
     *
     * @param termno
     *            终端号
     */
    private void onBindSuccess(String termno) {

        // The serial and terminal number are saved before the key step, so the account shows the
        // binding even if the K100 key download later fails.
        AccountManager.getInstance().bInfo.setPOSSN(POSSN);
        AccountManager.getInstance().bInfo.setTERMNO(termno);
        toastLong(getResources().getString(R.string.mydevice_tip_bind_success));

        // Set for every bound device before the branch on machine type.
        BusinessConfig.getInstance().setSignTime("00");
        // A K100 returns here. Its screens are removed only when updateKey stores a key body.
        if (BluetoothManageService.machineType(POSSN) == Event.ConnectMachine.K100) {
            updateKey(POSSN);
            return;
        }
        // Every other machine type starts ParameterService with INIT, and the scanning and device
        // screens are removed at once.
        ParameterService.startParameterService(this,
                ParameterService.ParameterType.INIT);
        // 移除成功返回添加
        RemoveActivity("ScanningActivity");
        RemoveActivity("ShowDeviceActivity");

    }

    /**
     * Sends command K100 with the payload WebJsonHelper.BIND_MPOS builds for the serial. The retry
     * buttons call this method again with POSSN, which holds the same value as sn because
     * onBindSuccess passes POSSN in.
     */
    private void updateKey(String sn) {
        JSONObject entity = WebJsonHelper.webJson(CommandBean.K100,
                WebJsonHelper.BIND_MPOS(sn));
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                // The toast sits inside try so that a failure there still reaches the retry dialog
                // in finally.
                try {
                    dismissProgress();
                    toastShort(ErrorMsg);
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                } finally {
                    // An error response always offers the retry, whatever key body an earlier bind
                    // left stored.
                    try {
                        // Shown from finally on every error response; any exception while building
                        // or showing it is swallowed.
                        CustomDialog dialog = new CustomDialog.Builder(
                                ScanningActivity.this)
                                .setTitle("提示")
                                .setMessage("主密钥下载失败，请重新下载")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                updateKey(POSSN);
                                                dialog.dismiss();
                                            }
                                        }).create();
                        dialog.show();
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID,
                                        JSONObject body) throws JSONException {
                try {
                    // The key body is stored before the K100 initialisation starts, so the check
                    // in finally sees it even if startActionInit throws.
                    dismissProgress();
                    // body.toString() of a parsed JSONObject is at least "{}". Once this line
                    // runs, the check below takes the success branch, and the retry dialog appears
                    // only if an earlier line threw and no key body was stored before.
                    BusinessConfig.getInstance().setKeyBody(body.toString());
                    BusinessDealK100Service.startActionInit(
                            getApplicationContext(), new Handler());
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                } finally {
                    // An empty stored key body offers a retry of updateKey. A non-empty one closes
                    // the scanning and device screens.
                    if (TextUtils.isEmpty(BusinessConfig.getInstance()
                            .getKeyBody())) {
                        try {
                            CustomDialog dialog = new CustomDialog.Builder(
                                    ScanningActivity.this)
                                    .setTitle("提示")
                                    .setMessage("主密钥下载失败，请重新下载")
                                    .setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    updateKey(POSSN);
                                                    dialog.dismiss();
                                                }
                                            }).create();
                            dialog.show();
                        } catch (Exception e) {

                        }

                    } else {
                        // 移除成功返回添加
                        RemoveActivity("ScanningActivity");
                        RemoveActivity("ShowDeviceActivity");
                    }
                }
            }

        });
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // Any exception, including refused camera permission, finishes the activity.
            CameraManager.get().openDriver(surfaceHolder);
            // A handler is created only when none exists, so a repeated call reuses the running
            // one.
            if (handler == null) {
                handler = new CaptureActivityHandler(this, decodeFormats,
                        characterSet);
            }
        } catch (Exception e) {
            toastLong("无法获取相机权限");
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag guards against a second surfaceCreated opening the driver again.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that the next onResume registers the callback and waits, instead of opening
        // the camera on a surface that is gone.
        hasSurface = false;

    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public Handler getHandler() {
        // Returns null between onPause and the next initCamera.
        return handler;
    }

    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }

    private void initBeepSound() {
        // The player is built at most once, and only while beeping is allowed.
        if (playBeep && mediaPlayer == null) {
            // Makes the hardware volume keys control the music stream the beep plays on while this
            // screen is shown.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                // The descriptor is closed once setDataSource has been called. If setDataSource
                // throws, the IOException path drops the player and close is skipped.
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // With no player, playBeepSoundAndVibrate skips the sound and still vibrates.
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        // vibrate is never set false in this class, so every decode vibrates for 200 ms even when
        // the beep is silenced.
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    private void msgDialog(String msg) {
        // Cancels a dialog this method showed earlier, so the field holds at most one.
        if (this.dialog != null) {
            this.dialog.cancel();
            this.dialog = null;
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(this);

        builder.setTitle("温馨提示");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
                RemoveActivity("ScanningActivity");
            }
        });
        this.dialog = builder.create();
        // The dialog cannot be dismissed by touching outside it. Its confirm button finishes the
        // activity and calls RemoveActivity for ScanningActivity.
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.show();
    }
}
