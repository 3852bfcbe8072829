/*
 * Exposes NFC tag reading and writing to Weex JavaScript as callback-based methods that return
 * JSON strings built by ModuleHelper. registerNfc creates the NfcOperationUtil for the host
 * activity, attaches a tag listener and routes the activity's new-intent events into it. After
 * that, every tag read is reported through the same kept-alive callback. writeNfcData relies on
 * that registration and on a tag id, writes the value and, in release builds, locks the tag. The
 * activity lifecycle hooks forward resume and pause to the util, and destroy and unRegisterNfc
 * detach the listeners. mNfcUtil is the state these methods share, and every method checks it for
 * null before use.
 */
package com.renvora.mpos.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.Tag;
import android.os.Vibrator;
import android.text.TextUtils;

import com.prisator.unionpaynfc.NfcOperationUtil;
import com.prisator.unionpaynfc.NfcWriteCallback;
import com.renvora.mpos.R;
import com.renvora.mpos.common.AppConfig;
import com.renvora.mpos.moduleimpl.ErrorCode;
import com.renvora.mpos.moduleimpl.ModuleHelper;
import com.renvora.mpos.util.LogUtil;
import com.renvora.mpos.weex.AbsWeexActivity;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.json.JSONException;
import org.json.JSONObject;

public class NfcModule extends WXModule {

    /***
     * NFC工具类
     */
    private NfcOperationUtil mNfcUtil;

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // mNfcUtil is null until registerNfc runs and again after unRegisterNfc or destroy, so
        // resume forwarding only happens while registered.
        if (null != mNfcUtil) {
            mNfcUtil.onResume();
        }
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        if (null != mNfcUtil) {
            mNfcUtil.onPause();
        }
    }

    @Override
    public void onActivityDestroy() {
        // Detaching the tag listener first stops a late tag event from calling back into a module
        // whose instance is going away.
        super.onActivityDestroy();
        if (null != mNfcUtil) {
            mNfcUtil.addOnReceiveNfcListener(null);
        }
        ((AbsWeexActivity) mWXSDKInstance.getUIContext()).setNewIntentListerner(null);
        mNfcUtil = null;
    }

    /***
     * NFC是否已注册
     */
    @JSMethod
    public void isRegisterNfc(final JSCallback callback) {
        final Context context = mWXSDKInstance.getUIContext();
        String returnJson;
        // Both checks are needed. A registerNfc that returns early on unsupported or disabled NFC
        // leaves mNfcUtil set but isRegister false, so that case still reports the init error
        // here.
        if (null == mNfcUtil || !isRegister) {
            returnJson = ModuleHelper.getFailResponse(context.getString(R.string.nfc_init_error), ErrorCode.ERROR_DEVICE_INIT).toString();
            if (null != callback) {
                LogUtil.d("isRegisterNfc--->");
                LogUtil.json(returnJson);
                callback.invoke(returnJson);
            }
        } else {
            returnJson = ModuleHelper.getSuccResponse().toString();
            if (null != callback) {
                LogUtil.d("isRegisterNfc--->");
                LogUtil.json(returnJson);
                callback.invoke(returnJson);
            }
        }
    }

    /***
     * NFC是否已开启
     */
    @JSMethod
    public void checkNfc(final JSCallback callback) {
        final Context context = mWXSDKInstance.getUIContext();
        String returnJson = "";
        // A separate throwaway util is used, so this check works before registration and leaves
        // the registered util untouched.
        NfcOperationUtil util = new NfcOperationUtil((Activity) context);
        int nfcCheck = util.checkNfc();
        // If the check returns a code outside these three cases, returnJson stays the empty string
        // and the callback receives it.
        switch (nfcCheck) {
            case NfcOperationUtil.NFC_OK:
                returnJson = ModuleHelper.getSuccResponse().toString();
                break;
            case NfcOperationUtil.NFC_UNSUPPORTED:
                returnJson = ModuleHelper.getFailResponse(context.getString(R.string.pl_choose_nfc_mobile), ErrorCode.ERROR_DEVICE_NFC_UNSPORT).toString();
                break;
            case NfcOperationUtil.NFC_DISABLED:
                returnJson = ModuleHelper.getFailResponse(context.getString(R.string.pl_open_nfc), ErrorCode.ERROR_DEVICE_NFC_NOT_OPENT).toString();
                break;
        }
        if (null != callback) {
            LogUtil.d("checkNfc--->");
            LogUtil.json(returnJson);
            callback.invoke(returnJson);
        }
    }

    /**
     * Set to true only as the last step of registerNfc. It is reset at the start of registerNfc
     * and in unRegisterNfc.
     */
    private boolean isRegister;

    /**
     * 注册NFC
     */
    @JSMethod
    public void registerNfc(final JSCallback jsCallback) {
        final Context context = mWXSDKInstance.getUIContext();
        // Each call builds a new util that replaces the one held before.
        mNfcUtil = new NfcOperationUtil((Activity) context);
        // Cleared before any check, so an early return leaves the module reported as unregistered
        // by isRegisterNfc.
        isRegister = false;
        String returnJson;
        int nfcCheck = mNfcUtil.checkNfc();
        if (NfcOperationUtil.NFC_UNSUPPORTED == nfcCheck) {
            returnJson = ModuleHelper.getFailResponse(context.getString(R.string.pl_choose_nfc_mobile), ErrorCode.ERROR_DEVICE_NFC_UNSPORT).toString();
            if (null != jsCallback) {
                // invokeAndKeepAlive keeps the JS callback usable, because the same callback later
                // delivers every tag read and failure.
                jsCallback.invokeAndKeepAlive(returnJson);
                LogUtil.d("registerNfc--->");
                LogUtil.json(returnJson);
                return;
            }
        } else if (NfcOperationUtil.NFC_DISABLED == nfcCheck) {
            returnJson = ModuleHelper.getFailResponse(context.getString(R.string.pl_open_nfc), ErrorCode.ERROR_DEVICE_NFC_NOT_OPENT).toString();
            if (null != jsCallback) {
                jsCallback.invokeAndKeepAlive(returnJson);
                LogUtil.d("registerNfc--->");
                LogUtil.json(returnJson);
                return;
            }
        }
        mNfcUtil.addOnReceiveNfcListener(new NfcOperationUtil.OnReceiveNfcListener() {
            @Override
            public void onReceiveNfc(Tag tag) {
                // A 100 ms vibration gives feedback on each tag read. Any failure to vibrate is
                // swallowed so the tag is still reported.
                try {
                    Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(100);
                } catch (Exception ex) {
                }
                // The listener can fire after unRegisterNfc or destroy has cleared mNfcUtil. In
                // that case the init error is sent instead of a tag id.
                if (null == mNfcUtil) {
                    String failResponse = ModuleHelper.getFailResponse(context.getString(R.string.nfc_init_error), ErrorCode.ERROR_DEVICE_INIT).toString();
                    if (null != jsCallback) {
                        jsCallback.invokeAndKeepAlive(failResponse);
                        LogUtil.d("registerNfc--->");
                        LogUtil.json(failResponse);
                    }
                    return;
                }
                // The id is taken from the util rather than from the Tag argument, so it is the
                // same value getTagId and writeNfcData see.
                String tagId = mNfcUtil.getTagId();
                try {
                    // The success JSON gains a tag_id field holding the id just read. The callback
                    // stays alive for the next tag.
                    String succResponse = ModuleHelper.getSuccResponse().put("tag_id", tagId).toString();
                    if (null != jsCallback) {
                        jsCallback.invokeAndKeepAlive(succResponse);
                        LogUtil.d("registerNfc--->");
                        LogUtil.json(succResponse);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only a JSON put failure reaches here. It is reported with the literal code
                    // "01" instead of an ErrorCode constant.
                    String failResponse = ModuleHelper.getFailResponse(context.getString(R.string.json_format_error), "01").toString();
                    if (null != jsCallback) {
                        jsCallback.invokeAndKeepAlive(failResponse);
                        LogUtil.d("registerNfc--->");
                        LogUtil.json(failResponse);
                    }
                }
            }
        });
        // 通知AbsWeexActivity onNewIntent()事件，并把参数intent传给NfcOperationUtil
        ((AbsWeexActivity) mWXSDKInstance.getUIContext()).setNewIntentListerner(new AbsWeexActivity.INewIntentListerner() {
            @Override
            public void onNewIntent(Intent intent) {
                // Guards against intents that arrive after the util was cleared, answering with
                // the init error instead of dereferencing null.
                if (null == mNfcUtil) {
                    String failResponse = ModuleHelper.getFailResponse(context.getString(R.string.nfc_init_error), ErrorCode.ERROR_DEVICE_INIT).toString();
                    if (null != jsCallback) {
                        LogUtil.d("registerNfc--->");
                        LogUtil.json(failResponse);
                        jsCallback.invokeAndKeepAlive(failResponse);
                    }
                    return;
                }
                mNfcUtil.onNewIntent(intent);
            }
        });
        // Starts tag listening at once instead of waiting for the next onActivityResume.
        mNfcUtil.onResume();
        // Set last, so isRegisterNfc only reports success once the listener, the intent hook and
        // resume are all in place.
        isRegister = true;
    }

    /***
     * 取消注册NFC
     */
    @JSMethod
    public void unRegisterNfc(final JSCallback callback) {
        if (null != mNfcUtil) {
            // Pauses tag listening before the listener and the util are dropped.
            mNfcUtil.onPause();
            mNfcUtil.addOnReceiveNfcListener(null);
        }
        ((AbsWeexActivity) mWXSDKInstance.getUIContext()).setNewIntentListerner(null);
        mNfcUtil = null;
        String returnJson = ModuleHelper.getSuccResponse().toString();
        if (null != callback) {
            LogUtil.d("unRegisterNfc--->");
            LogUtil.json(returnJson);
            // Plain invoke is used because unregistering answers once, unlike the kept-alive
            // registration callback.
            callback.invoke(returnJson);
        }
        isRegister = false;
    }

    /***
     * 写入标签值
     * @param tagValue
     */
    @JSMethod
    public void writeNfcData(String tagValue, final JSCallback jsCallback) {
        try {
            // The argument arrives as a JSON string whose tag_value field holds the data. For
            // example, {"tag_value":"A1"} becomes "A1". If parsing fails, the raw string is
            // written as is. A missing field yields "", which the empty check below rejects.
            JSONObject jsonObject = new JSONObject(tagValue);
            tagValue = jsonObject.optString("tag_value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final Context context = mWXSDKInstance.getUIContext();
        // Writing requires a prior registerNfc. Without it, the init error is returned.
        if (null == mNfcUtil) {
            String failResponse = ModuleHelper.getFailResponse(context.getString(R.string.nfc_init_error), ErrorCode.ERROR_DEVICE_INIT).toString();
            if (null != jsCallback) {
                jsCallback.invoke(failResponse);
            }
            return;
        }
        String returnJson;
        int nfcCheck = mNfcUtil.checkNfc();
        // NFC state is checked again because it can change after registration.
        if (NfcOperationUtil.NFC_UNSUPPORTED == nfcCheck) {
            returnJson = ModuleHelper.getFailResponse(context.getString(R.string.pl_choose_nfc_mobile), ErrorCode.ERROR_DEVICE_NFC_UNSPORT).toString();
            if (null != jsCallback) {
                jsCallback.invoke(returnJson);
                return;
            }
        } else if (NfcOperationUtil.NFC_DISABLED == nfcCheck) {
            returnJson = ModuleHelper.getFailResponse(context.getString(R.string.pl_open_nfc), ErrorCode.ERROR_DEVICE_NFC_NOT_OPENT).toString();
            if (null != jsCallback) {
                jsCallback.invoke(returnJson);
                return;
            }
        }
        // An empty tag id is reported as no tag detected, so a tag must have been read by the util
        // before a write.
        if (TextUtils.isEmpty(mNfcUtil.getTagId())) {
            returnJson = ModuleHelper.getFailResponse(context.getString(R.string.un_detect_touch_deivce), ErrorCode.ERROR_DEVICE_UNDETECT).toString();
            if (null != jsCallback) {
                jsCallback.invoke(returnJson);
            }
            return;
        }
        // The value is checked only after the device and tag checks, so those errors take priority
        // over an empty value.
        if (TextUtils.isEmpty(tagValue)) {
            returnJson = ModuleHelper.getFailResponse(context.getString(R.string.tag_value_not_null), ErrorCode.ERROR_DEVICE_TAG_VALUE_NOT_NULL).toString();
            if (null != jsCallback) {
                jsCallback.invoke(returnJson);
            }
            return;
        }
        final String finalTagValue = tagValue;
        // The single "0" only starts the chain and its value is ignored. No scheduler is set, so
        // the chain is subscribed on the calling thread.
        Observable.just("0")
                .flatMap(new Function<String, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(String s) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
                                // The write callback is turned into a boolean. The failure code
                                // and message from onFail are dropped and become false.
                                mNfcUtil.writeNfcData(finalTagValue, new NfcWriteCallback() {
                                    @Override
                                    public void onSuccess() {
                                        emitter.onNext(true);
                                    }

                                    @Override
                                    public void onFail(int code, String msg) {
                                        emitter.onNext(false);
                                    }
                                });
                            }
                        });
                    }
                })
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean aBoolean) throws Exception {
                        // A failed write becomes an exception carrying the write-error text, which
                        // the error consumer below returns as the message.
                        if (!aBoolean) {
                            throw new Exception(context.getString(R.string.touch_write_error));
                        }
                        boolean isLock = true;
                        // Tags are locked only in release builds. Otherwise isLock stays true, and
                        // the write succeeds with the tag left unlocked.
                        if (AppConfig.isRelease()) {
                            isLock = mNfcUtil.lockTag();
                        }
                        // A lock failure is reported with its own message, separate from the one
                        // used for a failed write.
                        if (!isLock) {
                            throw new Exception(context.getString(R.string.touch_write_error_2));
                        }
                        return isLock;
                    }
                }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // The success response has no extra fields, because the written value is already
                // known to the caller.
                String successResponse = ModuleHelper.getSuccResponse().toString();
                if (null != jsCallback) {
                    LogUtil.d("writeNfcData--->");
                    LogUtil.json(successResponse);
                    jsCallback.invoke(successResponse);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Both the write and lock failures arrive here. Each is reported with its
                // exception message and the ERROR_DEVICE_WRITE code.
                String failResponse = ModuleHelper.getFailResponse(throwable.getMessage(), ErrorCode.ERROR_DEVICE_WRITE).toString();
                if (null != jsCallback) {
                    LogUtil.d("writeNfcData--->");
                    LogUtil.json(failResponse);
                    jsCallback.invoke(failResponse);
                }
            }
        });
    }

    /***
     * 获取标签ID（原生读取到的数据)
     */
    @JSMethod
    public void getTagId(JSCallback callback) {
        // Reads the last tag id held by the util and does not wait for a tag.
        if (null != mNfcUtil) {
            String tagId = mNfcUtil.getTagId();
            // An empty id falls through to the failure response, the same as when the util is
            // null.
            if (!TextUtils.isEmpty(tagId)) {
                try {
                    String succWithData = ModuleHelper.getSuccResponse().put("tag_id", tagId).toString();
                    if (null != callback) {
                        callback.invoke(succWithData);
                    }
                    return;
                } catch (JSONException e) {
                    // After a JSON error, execution falls through, so the caller still gets the
                    // failure response below.
                    e.printStackTrace();
                }
            }
        }
        if (null != callback) {
            // This failure uses the message-only overload, so it carries no ErrorCode, unlike the
            // other failures in this module.
            callback.invoke(ModuleHelper.getFailResponse("未获取到标签设备").toString());
        }
    }

}
