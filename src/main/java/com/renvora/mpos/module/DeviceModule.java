/*
 * Exposes device functions to Weex script pages: each @JSMethod reads its arguments, works through
 * the page's UI context, and answers through a JSCallback with a JSON string built by
 * ModuleHelper's success or fail responses. Several methods chain RxJava stages so that permission
 * checks, activity results and thrown errors all reach one subscriber, whose error branch turns
 * the throwable into a fail response. Bluetooth scanning is the one flow with shared state:
 * beginScanBluetoothDevice registers mReceiver, resets deivceList, starts discovery and parks its
 * stream emitter in bleFoundEmitter, and the receiver then pushes found device names into that
 * emitter until discovery finishes. The remaining methods open a scan page, image picker, contact
 * picker or settings screen, report app and phone data, or encrypt a value.
 */
package com.renvora.mpos.module;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.client.android.CaptureActivity;
import com.prisator.unionpaynfc.NfcOperationUtil;
import com.renvora.mpos.bean.Recharge;
import com.renvora.mpos.common.AppConfig;
import com.renvora.mpos.http.error.ExceptionHandle;
import com.renvora.mpos.http.error.JLException;
import com.renvora.mpos.moduleimpl.ErrorCode;
import com.renvora.mpos.moduleimpl.ModuleHelper;
import com.renvora.mpos.moduleimpl.pay.bluetooth.BluetoothHelper;
import com.renvora.mpos.ui.main.MainBottomActivity;
import com.renvora.mpos.util.AppUtils;
import com.renvora.mpos.util.ContactSelector;
import com.renvora.mpos.util.GsonUtil;
import com.renvora.mpos.util.HuiAESUtil;
import com.renvora.mpos.util.ImagePicker;
import com.renvora.mpos.util.ImageUtil;
import com.renvora.mpos.util.LocationUtil;
import com.renvora.mpos.util.LogUtil;
import com.renvora.mpos.util.ScreenInfoUtils;
import com.renvora.mpos.util.ToastUtils;
import com.renvora.mpos.weex.WXPageActivity;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx_activity_result2.Result;
import rx_activity_result2.RxActivityResult;

/**
 * Weex module whose methods are called from script; every reply is a JSON string, and methods that
 * take no callback report problems with a toast instead.
 */
public class DeviceModule extends WXModule {

    /**
     * Bridges system Bluetooth broadcasts into the scan stream; it reads bleFoundEmitter when each
     * broadcast arrives, so it forwards names only while a scan has set that field, and
     * beginScanBluetoothDevice registers it and unregisters it in doFinally.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                //找到设备
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Devices without a name are dropped here, so unnamed devices never reach the
                // prefix filter of the scan stream.
                if (device != null && device.getName() != null) {
                    if (bleFoundEmitter != null) {
                        bleFoundEmitter.onNext(device.getName());
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                //搜索完成
                if (bleFoundEmitter != null && !BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
                    // The field is cleared before onComplete, so a later finished broadcast finds
                    // null and does nothing; the isDiscovering check above skips completion while
                    // a discovery is still running.
                    Emitter emitter = bleFoundEmitter;
                    bleFoundEmitter = null;
                    emitter.onComplete();
                }
            }
        }
    };

    /**
     * Names accepted during the current scan, in arrival order; recreated at each scan start and
     * sent whole on every emission and again on completion.
     */
    private List<String> deivceList;
    /**
     * Emitter of the running scan stream, set when the inner observable is subscribed and cleared
     * when discovery finishes; null means no scan is listening.
     */
    private Emitter bleFoundEmitter;

    @JSMethod
    public void getAppInfo(JSCallback callback) {
        Context uiContext = mWXSDKInstance.getUIContext();
        // Defaults to the real screen height; the two Weex host activities replace it with the
        // height of their own Weex area.
        int pageHeight = ScreenInfoUtils.getRealHeight(uiContext);
        if (uiContext instanceof WXPageActivity) {
            pageHeight = ((WXPageActivity) uiContext).getWeexHeight();
        } else if (uiContext instanceof MainBottomActivity) {
            pageHeight = ((MainBottomActivity) uiContext).getWeexHeight();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platform", AppUtils.getPlatfrom());
            jsonObject.put("system_version", AppUtils.getSystemVersion());
            jsonObject.put("manufacturer", AppUtils.getManufacturer());
            jsonObject.put("model", AppUtils.getModule());
            jsonObject.put("screen_width", ScreenInfoUtils.getScreenWidth(uiContext));
            jsonObject.put("screen_height", pageHeight);
            jsonObject.put("statusbar_height", ScreenInfoUtils.getWeexPageStatusBarHeight(uiContext));
            jsonObject.put("app_version", AppUtils.getVersionName());
            jsonObject.put("app_id", AppConfig.app_id());
            // Concatenated with an empty string so build_version is sent as a string, while the
            // screen sizes are sent as numbers.
            jsonObject.put("build_version", "" + AppUtils.getVersionCode());
        } catch (JSONException e) {
            // A JSON failure is only printed; the callback still receives whatever keys were put
            // before it.
            e.printStackTrace();
        }
        if (callback != null) {
            callback.invoke(jsonObject.toString());
            LogUtil.json(jsonObject.toString());
        }
    }

    @JSMethod
    public void getPhoneInfo(JSCallback jsCallback) {
        JSONObject jsonObject = AppUtils.getPhoneInfo();
        if (jsCallback == null) {
            return;
        }
        // A null result from AppUtils becomes a fail response instead of a missing reply.
        if (jsonObject != null) {
            jsCallback.invoke(jsonObject.toString());
        } else {
            jsCallback.invoke(ModuleHelper.getFailResponse("获取设备参数异常").toString());
        }
    }

    //打开扫码页面扫码
    @JSMethod
    public void startScan(final JSCallback jsCallback) {
        // Single-item stream: RxPermissions turns the camera request into a granted flag, a denial
        // becomes an error, and every failure reaches the error consumer at the end.
        Observable.just(0)
                .compose(new RxPermissions((FragmentActivity)mWXSDKInstance.getUIContext()).ensure(Manifest.permission.CAMERA))
                .flatMap(new Function<Boolean, Observable<Result<FragmentActivity>>>() {
                    @Override
                    public Observable<Result<FragmentActivity>> apply(Boolean aBoolean) throws Exception {
                        //权限通过
                        if (aBoolean) {
                            // RxActivityResult launches the scan activity and emits its result
                            // once it returns, so the next stage sees the result code and intent.
                            return RxActivityResult.on((FragmentActivity)mWXSDKInstance.getUIContext())
                                    .startIntent(new Intent(mWXSDKInstance.getUIContext(), CaptureActivity.class));
                        } else {
                            return Observable.error(new Exception("扫码权限被拒绝"));
                        }
                    }
                })
                .flatMap(new Function<Result<FragmentActivity>, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Result<FragmentActivity> fragmentActivityResult) throws Exception {
                        // Three failures are told apart: a result other than RESULT_OK (such as
                        // backing out), a missing intent, or an empty "data" extra; only a
                        // non-empty string goes on.
                        if (fragmentActivityResult.resultCode() != Activity.RESULT_OK) {
                            return Observable.error(new JLException("用户取消扫码"));
                        }
                        Intent data = fragmentActivityResult.data();
                        if (data == null) {
                            return Observable.error(new JLException("扫码数据不存在"));
                        }
                        String sn = data.getStringExtra("data");
                        if (TextUtils.isEmpty(sn)) {
                            return Observable.error(new JLException("扫码数据为空"));
                        } else {
                            return Observable.just(sn);
                        }
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {
                        JSONObject response = ModuleHelper.getSuccResponse("扫描成功");
                        response.put("result", result);
                        LogUtil.d(response.toString());
                        jsCallback.invoke(response.toString());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // ExceptionHandle maps every throwable to a JLException, so the plain
                        // Exception from a denied permission and the JLExceptions above share one
                        // response shape.
                        JLException ex = ExceptionHandle.handleException(throwable);
                        JSONObject errorResponse = ModuleHelper.getFailResponse(ex.message, ex.errorCode);
                        LogUtil.d(errorResponse.toString());
                        if (jsCallback != null) {
                            jsCallback.invoke(errorResponse.toString());
                        }
                    }
                });
    }

    @JSMethod
    public void selectImagePicker(String option, JSCallback jsCallback) {
        // These defaults survive only for fields not reached when parsing fails: an option that is
        // not JSON leaves all of them as set here, while JSON with size "abc" keeps the parsed
        // flags and only size stays 1000.
        boolean isCamera = true;
        boolean isEdit = true;
        boolean isCompress = true;
        int size = 1000;
        JSONObject jb = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject(option);
            // Missing keys give camera and edit false but compress true, which differs from the
            // defaults above.
            isCamera = jsonObject.optBoolean("is_camera", false);
            isEdit = jsonObject.optBoolean("is_edit", false);
            isCompress = jsonObject.optBoolean("is_compress", true);
            // Size is read as a string and parsed, so "800" becomes 800 and a number-less value
            // falls back as described above.
            String s = jsonObject.optString("size", "1000");
            size = Integer.parseInt(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new ImagePicker.Builder()
                .camera(isCamera)
                .compress(isCompress)
                .size(size)
                .crop(isEdit)
                .build()
                .pickImage((FragmentActivity) mWXSDKInstance.getUIContext(), new ImagePicker.OnPicListener() {
                    @Override
                    public void onSucc(String filePath) {
                        JSONObject successResponse = ModuleHelper.getSuccResponse();
                        // The picked file is returned as Base64 text under "pic" rather than as a
                        // path.
                        String s = ImageUtil.bitmapToBase64(filePath);
                        try {
                            successResponse.put("pic", s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        LogUtil.d("selectImagePicker-->" + successResponse.toString());
                        if (jsCallback != null) {
                            jsCallback.invoke(successResponse.toString());
                        }
                    }

                    @Override
                    public void onPermissionDenied() {
                        if (jsCallback != null) {
                            // Denial carries ErrorCode.CAMERA_PERMISSION_DENIED so script can tell
                            // it apart from other picker errors, which carry only a message.
                            JSONObject failResponse = ModuleHelper.getFailResponse("相机权限被拒绝", ErrorCode.CAMERA_PERMISSION_DENIED);
                            jsCallback.invoke(failResponse.toString());
                        }
                        LogUtil.d("selectImagePicker-->相机权限被拒绝");
                    }

                    @Override
                    public void onError(String errorMsg) {
                        LogUtil.d("selectImagePicker-->" + errorMsg);
                        if (jsCallback != null) {
                            JSONObject errorResponse = ModuleHelper.getFailResponse(errorMsg);
                            jsCallback.invoke(errorResponse.toString());
                        }
                    }
                });
    }



    //选择联系人
    @JSMethod
    public void selectPhone(final JSCallback jsCallback) {
        ContactSelector.selectPhone((FragmentActivity) mWXSDKInstance.getUIContext(), new ContactSelector.OnSelectListener() {
            @Override
            public void onSelect(String mobile) {
                if (jsCallback != null) {
                    try {
                        // The chosen number is returned under "phone"; a JSON failure still
                        // answers the callback, with a fail response.
                        JSONObject response = ModuleHelper.getSuccResponse().put("phone", mobile);
                        jsCallback.invoke(response.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        jsCallback.invoke(ModuleHelper.getFailResponse("获取失败").toString());
                    }
                }
            }
            @Override
            public void onError(String error) {
                if (jsCallback != null) {
                    // Errors whose text contains the word for permission get code "7501"; all
                    // other errors get a fail response with no explicit code.
                    if (error.contains("权限")) {
                        jsCallback.invoke(ModuleHelper.getFailResponse(error, "7501").toString());
                    } else {
                        jsCallback.invoke(ModuleHelper.getFailResponse(error).toString());
                    }
                }
            }
        });
    }

    @JSMethod
    public void beginScanBluetoothDevice(final JSCallback jsCallback) {
        // The doOnNext steps run in order on subscription: checks, receiver registration, list
        // reset and discovery start; the receiver is registered before discovery begins.
        Observable.just(0)
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        if (adapter == null) {
                            // No adapter fails without a specific code, while a disabled adapter
                            // fails with ERROR_BLUETOOTH_PERMISSION, so script can prompt the user
                            // to turn Bluetooth on.
                            throw new JLException("当前设备可能不支持蓝牙");
                        }
                        if (!adapter.isEnabled()) {
                            throw new JLException(ErrorCode.ERROR_BLUETOOTH_PERMISSION, "蓝牙未开启");
                        }
                        // Any BluetoothHelper connection is dropped before scanning begins.
                        if (BluetoothHelper.isOnline()) {
                            BluetoothHelper.disconnected();
                            LogUtil.d("断开连接...");
                        }
                        //先关闭正在进行的扫描
                        if (adapter.isDiscovering()) {
                            // A discovery already running is cancelled so startDiscovery below
                            // begins a new one.
                            adapter.cancelDiscovery();
                        }
                    }
                })
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        //找到设备或者搜索完成
                        IntentFilter filter = new IntentFilter();
                        filter.addAction(BluetoothDevice.ACTION_FOUND);
                        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                        mWXSDKInstance.getUIContext().registerReceiver(mReceiver, filter);
                    }
                })
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Reset per scan so deduplication and every reported list cover only this
                        // scan.
                        deivceList = new ArrayList<>();
                        //开始搜索
                        BluetoothAdapter.getDefaultAdapter().startDiscovery();
                    }
                })
                .flatMap(new Function<Integer, Observable<String>>() {
                    @Override
                    public Observable<String> apply(Integer integer) throws Exception {
                        // The inner observable emits nothing by itself; it only stores its emitter
                        // for the receiver, and the stream completes when the receiver calls
                        // onComplete on discovery finish.
                        return Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                                bleFoundEmitter = emitter;
                            }
                        });
                    }
                })
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        //过滤一步
                        if (TextUtils.isEmpty(s)) {
                            return false;
                        }
                        // Only names starting with one of these four prefixes pass; empty names
                        // are rejected first.
                        return s.startsWith("GW") || s.startsWith("LD") || s.startsWith("XGD") || s.startsWith("FA");
                    }
                })
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) throws Exception {
                        //处理掉XGD
                        if (s.startsWith("XGD")) {
                            // The prefix is removed only at the start, e.g. "XGD1234" becomes
                            // "1234", and the result is not filtered again.
                            return s.replaceFirst("XGD", "");
                        }
                        return s;
                    }
                })
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        //去重
                        if (deivceList.contains(s)) {
                            return false;
                        } else {
                            deivceList.add(s);
                            return true;
                        }
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        // doFinally unregisters the receiver once, whether the stream completes,
                        // fails or is disposed.
                        mWXSDKInstance.getUIContext().unregisterReceiver(mReceiver);
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String deviceName) throws Exception {
                        // Every new device sends the whole list so far, e.g. after "GW1" and "LD2"
                        // the second message carries both; invokeAndKeepAlive keeps the callback
                        // usable for the following messages.
                        JSONArray arr = new JSONArray(deivceList);
                        JSONObject response = ModuleHelper.getSuccResponse().put("device_list", arr);
                        LogUtil.d(response.toString());
                        if (jsCallback != null) {
                            jsCallback.invokeAndKeepAlive(response.toString());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        JLException exception;
                        if (throwable instanceof JLException) {
                            exception = (JLException) throwable;
                        } else {
                            // Errors that are not JLException are wrapped with code -1 so the fail
                            // response always has a code.
                            exception = new JLException(throwable, -1);
                        }
                        if (jsCallback != null) {
                            JSONObject failResponse = ModuleHelper.getFailResponse(exception.getMessage(), exception.errorCode);
                            LogUtil.d(failResponse.toString());
                            jsCallback.invoke(failResponse.toString());
                        }
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // Completion sends the final list once more with plain invoke, which is
                        // the last reply for this callback.
                        JSONArray arr = new JSONArray(deivceList);
                        JSONObject response = ModuleHelper.getSuccResponse().put("device_list", arr);
                        if (jsCallback != null) {
                            jsCallback.invoke(response.toString());
                        }
                    }
                });
    }

    @JSMethod
    public void stopScanBluetoothDevice() {
        // Only cancels a running discovery and returns silently when there is no adapter or it is
        // off; the receiver and emitter are left for the discovery-finished broadcast to close.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        if (!adapter.isEnabled()) {
            return;
        }
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
    }

    @JSMethod
    public void rechargeEncry(String recharge, JSCallback jsCallback) {
        LogUtil.d(recharge);
        // Empty input fails at once; after that, an unparsable body or a missing uuid fails with a
        // different message.
        if (TextUtils.isEmpty(recharge)) {
            if (jsCallback != null) {
                jsCallback.invoke(ModuleHelper.getFailResponse("参数不能为空").toString());
            }
            return;
        }
        Recharge rechargeInfo = GsonUtil.get(recharge, Recharge.class);
        if (rechargeInfo == null || TextUtils.isEmpty(rechargeInfo.getUuid())) {
            if (jsCallback != null) {
                jsCallback.invoke(ModuleHelper.getFailResponse("传入参数有误请检查").toString());
            }
            return;
        }
        try {
            String secret = AppConfig.getHuiSecret();
            String sourceDate = rechargeInfo.getUuid();
            // Only the uuid is encrypted, with the same secret passed as both the second and third
            // arguments.
            String encryResult = HuiAESUtil.encryptData(sourceDate, secret, secret);
            try {
                // The cipher text is URL-encoded as UTF-8; if that encoding were unsupported the
                // raw value would be returned instead.
                encryResult = URLEncoder.encode(encryResult, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            JSONObject response = ModuleHelper.getSuccResponse().put("encry_text", encryResult);
            if (jsCallback != null) {
                jsCallback.invoke(response.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (jsCallback != null) {
                jsCallback.invoke(ModuleHelper.getFailResponse("Json格式错误"));
            }
        }
    }

    @JSMethod
    public void openDevicePermission(String option) {
        // Takes no callback, so every failure ends as a toast: an empty option or a missing type
        // raises a JLException, and non-JSON text raises a JSONException from the parser.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                if (TextUtils.isEmpty(option)) {
                    emitter.onError(new JLException("-1", "传入参数异常"));
                } else {
                    emitter.onNext(option);
                }
            }
        }).map(new Function<String, String>() {
            @Override
            public String apply(String json) throws Exception {
                JSONObject jsonObject = new JSONObject(json);
                String type = jsonObject.optString("type");
                if (TextUtils.isEmpty(type)) {
                    throw new JLException("-1", "传入type不能为空");
                }
                return type;
            }
        }).subscribe(new Consumer<String>() {
            @Override
            public void accept(String type) throws Exception {
                startDeviceSettings(type);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // JLException supplies its message field, while any other throwable supplies
                // getMessage.
                String errMsg = throwable instanceof JLException ? ((JLException) throwable).message : throwable.getMessage();
                ToastUtils.showToast(errMsg);
            }
        });
    }

    /**
     * Chooses a settings screen by type: "bluetooth" and "nfc" return after their own screens,
     * while "gps" returns only when a location permission is missing or GPS is off, so a granted,
     * enabled "gps" falls through to the app settings at the end, as does any unknown type.
     */
    private void startDeviceSettings(String type) {
        if ("gps".equals(type)) {
            //定位权限
            if (ContextCompat.checkSelfPermission(mWXSDKInstance.getUIContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(mWXSDKInstance.getUIContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Either missing location permission opens the app's own settings page so the user
                // can grant it there.
                AppUtils.startAppSetting(mWXSDKInstance.getUIContext());
                return;
            }
            if (!LocationUtil.isCheckGpsOpen(mWXSDKInstance.getUIContext())) {
                // Permissions are granted but GPS is off, so the system location switch screen is
                // opened instead.
                LocationUtil.openGPS(mWXSDKInstance.getUIContext());
                return;
            }
        }else if ("bluetooth".equals(type)) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter
                    .getDefaultAdapter();
            if (bluetoothAdapter == null) {
                // Without an adapter only a toast is shown and no screen is opened.
                Toast.makeText(mWXSDKInstance.getUIContext(), "本机没有找到蓝牙硬件或驱动！",
                        Toast.LENGTH_SHORT).show();
                return;
            }else{
                Intent intent = new Intent();
                intent.setAction("android.settings.BLUETOOTH_SETTINGS");
                // The system Bluetooth settings screen is started in a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mWXSDKInstance.getUIContext().startActivity(intent); //直接进入手机中的蓝牙设置界面
            }
            return;
        }else if ("nfc".equals(type)) {
            NfcOperationUtil.openNfcSetting(mWXSDKInstance.getUIContext());
            return;
        }
        // Reached by unknown types and by "gps" when both permissions are granted and GPS is on.
        AppUtils.startAppSetting(mWXSDKInstance.getUIContext());
    }
}
