/*
 * Weex module exposing native helpers to JavaScript pages: dismissing a home popup, opening an
 * invite screen, producing a QR code image, checking for an app update, picking an address,
 * refreshing auth and home data, and caching a startup ad image. Each method reports back through
 * an optional JSCallback, usually with JSON built by ModuleHelper's success or fail responses, and
 * every call skips the callback when it is null. Several methods cast the Weex instance's context
 * to Activity or FragmentActivity, so they only work from pages hosted in such an activity. The QR
 * and ad-image methods use RxJava chains with no scheduler, so their work begins on the calling
 * thread.
 */
package com.renvora.mpos.module;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.renvora.mpos.bean.event.CancleHomePopwinEvent;
import com.renvora.mpos.bean.response.LoginResponse;
import com.renvora.mpos.common.Constant;
import com.renvora.mpos.http.download.DownLoadManager;
import com.renvora.mpos.http.download.DownloadCallback;
import com.renvora.mpos.http.error.JLException;
import com.renvora.mpos.moduleimpl.ModuleHelper;
import com.renvora.mpos.ui.UpdateHelper;
import com.renvora.mpos.ui.invite.InviteFriendActivity;
import com.renvora.mpos.ui.login.LoginHelper;
import com.renvora.mpos.util.FileUtils;
import com.renvora.mpos.util.GsonUtil;
import com.renvora.mpos.util.ImageUtil;
import com.renvora.mpos.util.LogUtil;
import com.renvora.mpos.util.SpUtils;
import com.renvora.mpos.widget.addressSelect.AddressBean;
import com.renvora.mpos.widget.addressSelect.AddressSelectDialog;
import com.sobot.chat.widget.zxing.BarcodeFormat;
import com.sobot.chat.widget.zxing.EncodeHintType;
import com.sobot.chat.widget.zxing.WriterException;
import com.sobot.chat.widget.zxing.common.BitMatrix;
import com.sobot.chat.widget.zxing.qrcode.QRCodeWriter;
import com.sobot.chat.widget.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.Hashtable;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Methods marked JSMethod become callable from Weex JavaScript under their Java names.
 */
public class AdvanceModule extends WXModule {


    /**
     * 清除选择活动弹框
     */
    @JSMethod
    public void cancelHomeWin(JSCallback jsCallback){
            // The popup is closed by whichever EventBus subscriber handles this event; the success
            // response is sent right away, whether or not any subscriber is registered.
            EventBus.getDefault().post(new CancleHomePopwinEvent());
            if(jsCallback!=null){
                jsCallback.invoke(ModuleHelper.getSuccResponse().toString());
            }
    }

    /**
     * 邀请好友
     */
    @JSMethod
    public void inviteFriend(String param,JSCallback jsCallback){

        // Any failure while parsing the parameter or launching the screen sends a fail response
        // and returns, so success is reported only after the launch call returns normally.
        try {
            JSONObject jsonObject = new JSONObject(param);
            // Missing keys fall back to defaults: an empty activity id and fixed title and content
            // texts.
            String act_id = jsonObject.optString("act_id", "");
            String title = jsonObject.optString("title", "\u6211\u4f7f\u7528\u7acb\u5237\u5f88\u4e45\u4e86\uff0c\u8d44\u91d1\u5468\u8f6c\u4e0d\u6c42\u4eba");
            String content = jsonObject.optString("content", "\u4f60\u7684\u597d\u53cb\u9080\u8bf7\u4f60\u7528\u7acb\u5237\uff0c\u7acb\u4eab\u65b0\u4eba\u597d\u793c");
            InviteFriendActivity.newInstance(mWXSDKInstance.getUIContext(),act_id,title,content);
        } catch (Exception e) {
            e.printStackTrace();
            if(jsCallback!=null){
                jsCallback.invoke(ModuleHelper.getFailResponse("\u6210\u529f").toString());
            }
            return;
        }
        if(jsCallback!=null){
            jsCallback.invoke(ModuleHelper.getSuccResponse().toString());
        }

    }

    /**
     * 将字符串转化为二维码
     */
    @JSMethod
    public void generateQRCode(String jsonStr,JSCallback jsCallback){
        // Pipeline of input check, URL extraction, QR encoding and Base64 conversion; an exception
        // at any stage skips the remaining stages and goes straight to the error consumer.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // An empty or null argument becomes a JLException with code -1 so the error
                // consumer can report it with that code.
                if(TextUtils.isEmpty(jsonStr)){
                    emitter.onError(new JLException("-1","\u4f20\u5165\u53c2\u6570\u5f02\u5e38"));
                }else{
                    emitter.onNext(jsonStr);
                }
            }
        }).map(new Function<String, String>() {
            @Override
            public String apply(String str) throws Exception {
                // Malformed JSON throws JSONException, which is not a JLException, so the error
                // consumer answers with its generic message and no code.
                JSONObject jsonObject = new JSONObject(str);
                String url = jsonObject.optString("url");
                if(TextUtils.isEmpty(url)){
                    throw new JLException("-1","\u4f20\u5165url\u4e0d\u80fd\u4e3a\u7a7a");
                }
                return url;
            }
        }).map(new Function<String, Bitmap>() {
            @Override
            public Bitmap apply(String url) throws Exception {
                try{
                    Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
                    // UTF-8 lets non-ASCII URLs encode; level H is the highest error correction,
                    // giving a denser code that tolerates more damage.
                    hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                    hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                    QRCodeWriter writer = new QRCodeWriter();
                    BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, 500, 500, hints);
                    // Pixels are stored row-major, index y*500+x; for example x=3, y=2 lands at
                    // 1003. Set modules become opaque black and all others opaque white.
                    int[] pixels = new int[500 * 500];
                    for (int y = 0; y < 500; y++) {
                        for (int x = 0; x < 500; x++) {
                            if (matrix.get(x, y)) {
                                pixels[y * 500 + x] = 0xff000000;
                            }
                            else {
                                pixels[y * 500 + x] = 0xffffffff;
                            }
                        }
                    }
                    Bitmap temp = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
                    // A stride of 500 equals the bitmap width, so each row of the array maps
                    // directly to one bitmap row.
                    temp.setPixels(pixels, 0, 500, 0, 0, 500, 500);
                    return temp;
                } catch (WriterException e) {
                    e.printStackTrace();
                    throw new JLException("-1","\u56fe\u7247\u8f6c\u6362\u5931\u8d25");
                }
            }
        }).map(new  Function<Bitmap, String>(){

            @Override
            public String apply(Bitmap bitmap) throws Exception {
                return ImageUtil.bitmapToBase64(bitmap);
            }
        }).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // The Base64 image goes into the success response under the key pic.
                JSONObject targetJson = ModuleHelper.getSuccResponse().put("pic", s);
                if(jsCallback!=null){
                    jsCallback.invoke(targetJson.toString());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                String json;
                // JLException supplies both message and code for the fail response; any other
                // throwable gets a fixed message without a code.
                if(throwable instanceof JLException){
                    JLException exception = (JLException) throwable;
                    String code = exception.errorCode;
                    String message =exception.message;
                     json = ModuleHelper.getFailResponse(message,code).toString();
                }else{
                     json = ModuleHelper.getFailResponse("\u8f6c\u6362\u5931\u8d25").toString();
                }
                if(jsCallback!=null){
                    jsCallback.invoke(json);
                }
            }
        });
    }

    /**
     * 检查app升级
     */
    @JSMethod
    public void checkUpdate(JSCallback jsCallback){
        // The callback fires before the update check starts, so success only means the request was
        // accepted, not that an update was found or installed.
        if(jsCallback!=null){
            jsCallback.invoke(ModuleHelper.getSuccResponse().toString());
        }
        UpdateHelper.with((Activity) mWXSDKInstance.getUIContext()).checkUpdate();
    }

    /**
     *
     * 请求获取地址数据，带默认地址信息
     * 参数说明 province_code省区编码，city_code市编码，area_code区编码
     */
    @JSMethod
    public void selectAddress(String param,JSCallback jsCallback){
        // The codes start as null and stay null if the parameter is not valid JSON; keys that are
        // merely absent give empty strings from optString instead.
        String province_code = null,city_code = null,area_code = null;
        try {
            JSONObject jsonObject = new JSONObject(param);
            province_code = jsonObject.optString("province_code");
             city_code = jsonObject.optString("city_code");
             area_code = jsonObject.optString("area_code");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // onSelect sends the chosen AddressBean serialized directly by Gson, not wrapped in a
        // success response, while onCancle sends a fail response.
        AddressSelectDialog.newIntance()
                .province(province_code)
                .city(city_code)
                .area(area_code)
                .listener(new AddressSelectDialog.OnAreaSelectListener() {
                    @Override
                    public void onSelect(AddressBean bean) {
                        if(jsCallback!=null){
                            jsCallback.invoke(GsonUtil.toJson(bean));
                        }
                    }

                    @Override
                    public void onCancle() {
                        if(jsCallback!=null){
                            jsCallback.invoke(ModuleHelper.getFailResponse("\u7528\u6237\u53d6\u6d88").toString());
                        }
                    }
                })
                .show(((FragmentActivity) mWXSDKInstance.getUIContext()).getSupportFragmentManager(),null);
    }

    /**
     * 刷新认证信息后再请求首页数据
     */
    @JSMethod
    public void checkUpdatePid(JSCallback jsCallback){
        // An empty LoginResponse is handed to requestAuthInfo; flatMap starts the home page
        // request only after the auth request emits, and an error in either request reaches the
        // failure consumer.
        LoginResponse loginResponse = new LoginResponse();
        LoginHelper.with((Activity)mWXSDKInstance.getContext())
                .requestAuthInfo(loginResponse)
                .flatMap(response -> LoginHelper.with((Activity)mWXSDKInstance.getContext()).requestHomePage())
                .subscribe(o -> {
                    if(jsCallback!=null){
                        jsCallback.invoke(ModuleHelper.getSuccResponse().toString());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if(jsCallback!=null){
                            jsCallback.invoke(ModuleHelper.getFailResponse("\u68c0\u67e5\u5931\u8d25").toString());
                        }
                    }
                });
    }

    /**
     * 下载并缓存启动页广告图片
     */
    @JSMethod
    public void updateStartPage(String json, JSCallback callback) {
        LogUtil.d("updateStartPage:" + json);
        Observable.just(json)
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String json) throws Exception {
                        // An empty payload or missing img_url clears the stored ad path and raises
                        // an error, which removes the startup ad. A malformed URL or bad JSON
                        // raises an error without clearing, so any previously stored ad path
                        // stays.
                        if (TextUtils.isEmpty(json)) {
                            SpUtils.setPrefString("KEY_ADS_PAGE", "");
                            throw new JLException("\u542f\u52a8\u9875\u5e7f\u544a\u5df2\u53d6\u6d88");
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            String imgUrl = jsonObject.optString("img_url");
                            if (TextUtils.isEmpty(imgUrl)) {
                                SpUtils.setPrefString("KEY_ADS_PAGE", "");
                                throw new JLException("\u542f\u52a8\u9875\u5e7f\u544a\u5df2\u53d6\u6d88");
                            }
                            if (!imgUrl.startsWith("http://") && !imgUrl.startsWith("https://")) {
                                throw new JLException("url\u683c\u5f0f\u4e0d\u6b63\u786e");
                            }
                        } catch (JSONException e) {
                            throw new JLException("Json\u683c\u5f0f\u8f6c\u6362\u9519\u8bef");
                        }
                    }
                })
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String json) throws Exception {
                        // The JSON is parsed again here because doOnNext only validates and passes
                        // the original string on unchanged.
                        return Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                                JSONObject jsonObject = new JSONObject(json);
                                String imgUrl = jsonObject.optString("img_url");
                                String img_link = jsonObject.optString("img_link");
                                // The file name comes from FileUtils based on the URL; the same
                                // URL therefore always maps to the same local path, which is what
                                // lets the existence check below reuse earlier downloads.
                                String imageNameFromUrlWithToken = FileUtils.getImageNameFromUrlWithToken(imgUrl);
                                String localPath = Constant.LOCAL_FILE_PATH + imageNameFromUrlWithToken;
                                boolean exists = new File(localPath).exists();
                                // A file already on disk is reused without downloading. In both
                                // branches the path is stored under KEY_ADS_PAGE and the click
                                // link under KEY_ADS_PAGE followed by that path, so each cached
                                // image has its own link entry.
                                if (exists) {
                                    LogUtil.d("\u6587\u4ef6\u5df2\u5b58\u5728-->" + localPath);
                                    SpUtils.setPrefString("KEY_ADS_PAGE", localPath);
                                    SpUtils.setPrefString("KEY_ADS_PAGE" + localPath, img_link);
                                    emitter.onNext(localPath);
                                } else {
                                    // The download callback drives the emitter: a failure becomes
                                    // a JLException carrying the downloader's code and message,
                                    // and success emits the saved path.
                                    DownLoadManager.download(imgUrl, localPath, new DownloadCallback() {
                                        @Override
                                        public void onError(String code, String message) {
                                            emitter.onError(new JLException(code, message));
                                        }

                                        @Override
                                        public void onSucess(String path) {
                                            LogUtil.d("\u6587\u4ef6\u4e0b\u8f7d\u6210\u529f-->" + path);
                                            SpUtils.setPrefString("KEY_ADS_PAGE", path);
                                            SpUtils.setPrefString("KEY_ADS_PAGE" + path, img_link);
                                            emitter.onNext(path);
                                        }
                                    });
                                }
                            }
                        });
                    }
                })
                .subscribe(new Consumer<String>() {
                               @Override
                               public void accept(String path) throws Exception {
                                   LogUtil.d("path:" + path);
                                   if (callback != null) {
                                       callback.invoke(ModuleHelper.getSuccResponse().toString());
                                   }
                               }
                           }
                        ,
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {

                                // Errors are answered with the same success response as a
                                // completed download, so the page learns only that processing
                                // ended, not whether the image was cached.
                                if (callback != null) {
                                    callback.invoke(ModuleHelper.getSuccResponse().toString());
                                }
                            }
                        }
                );
    }
}
