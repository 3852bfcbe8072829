/*
 * Runs one face-verification session. It requests a ticket, signs the session values and hands
 * them to WbCloudFaceVerifySdk, then reports the outcome through a FaceListener. A Builder
 * collects the context, listener and optional user id, and its start call creates the manager and
 * begins at once. Control runs through start, initProgress, startWebankface and checkOnId, then
 * the asynchronous ticket POST, getSign, openCloudFaceService, SDK login and the face screen, and
 * any failure on the way is reported through onError. The FaceParam set by init and the endpoint
 * chosen by setDebugEnable are static, so every instance shares them.
 */
package com.prisator.face;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.prisator.face.utils.DateUtil;
import com.prisator.face.utils.FileUtil;
import com.prisator.face.utils.SpUtil;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.tools.IdentifyCardValidate;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.facelight.ui.FaceVerifyStatus;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceManager {

    private static final String TAG = "FaceManager";

    public static final String WEBANKFACE_TEST_URL = "http://172.20.6.21:10086/auth/sdk_oauth2_ticket";
    public static final String WEBANKFACE_RELEASE_URL = "https://setting-api.service.example/auth/sdk_oauth2_ticket";
    /**
     * Static and mutable, so setDebugEnable changes the endpoint for every instance's later ticket
     * request; it starts as the release address.
     */
    public static String webankfaceUrl = WEBANKFACE_RELEASE_URL;

    private Context context;
    private FaceListener listener;

    /**
     * The spinner is shown from checkOnId until the ticket reply or the SDK login result arrives;
     * initProgress rebuilds it on each start.
     */
    private ProgressDialog progressDialog;

    private boolean isShowSuccess = false;//是否展示成功页面
    private boolean isShowFail = true;//是否展示失败页面
    private boolean isRecordVideo = true;//是否需要录制视频

    private boolean isEnableCloseEyes = false;//是否开启眨眼检测
    /**
     * Passed to the SDK as colorMode.
     */
    private String color = "white";

    /**
     * Only the exact string "idCard" makes checkOnId require name and id; any other value clears
     * both and proceeds.
     */
    private String compareType = "none";//idCard(有身份证)，none(刷脸)

    /**
     * Kept if supplied through the Builder; when empty, startWebankface generates one.
     */
    private String userId = "";
    private String nonce = "";//随机字符串
    private String order = "";
    /**
     * Filled from the server response and then used as one of the five signed values in getSign.
     */
    private String nonceTicket = "";

    /**
     * Name and id go to the SDK in InputData; they must be non-empty in idCard mode and are reset
     * to "" otherwise.
     */
    private String name = "";
    private String id = "";

    /**
     * Static, so a value from init is shared across all managers; start rebuilds it from stored
     * preferences when it is null.
     */
    private static FaceParam faceParam;

    private FaceManager(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        userId = builder.userId;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private Context context;
        private FaceListener listener;
        private String userId;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder listener(FaceListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Constructs the manager and runs the session immediately, so listener and userId must be
         * set before this call; the returned manager is already in progress.
         */
        public FaceManager start() {
            FaceManager faceManager = new FaceManager(this);
            faceManager.start();
            return faceManager;
        }

    }

    /**
     * The parameters are stored statically even when context is null, but app type, id and licence
     * are persisted through SpUtil only when a context is given, so start can recover them later.
     */
    public static void init(Context context, FaceParam faceParam) {
        FaceManager.faceParam = faceParam;
        if (context == null) {
            return;
        }
        SpUtil.setPrefString(context, SpUtil.SP_KEY_APP_TYPE, faceParam.getAppType());
        SpUtil.setPrefString(context, SpUtil.SP_KEY_APP_ID, faceParam.getAppId());
        SpUtil.setPrefString(context, SpUtil.SP_KEY_APP_LICENCE, faceParam.getAppLicence());
    }

    /**
     * Only requests built after this call are affected, since getNonceTicket reads webankfaceUrl
     * when it builds each request.
     */
    public static void setDebugEnable(boolean enable) {
        if (enable) {
            webankfaceUrl = WEBANKFACE_TEST_URL;
        } else {
            webankfaceUrl = WEBANKFACE_RELEASE_URL;
        }
    }

    private void start() {
        // A null context is reported as error "-1" before any dialog is created, because
        // initProgress needs the context.
        if (context == null) {
            if (listener != null) {
                listener.onError("-1", "context参数不能为空");
            }
            return;
        }
        initProgress();
        // Missing preferences stay as ""; an empty app type later becomes "webank" in the ticket
        // request.
        if (faceParam == null) {
            faceParam = new FaceParam();
            faceParam.setAppType(SpUtil.getPrefString(context, SpUtil.SP_KEY_APP_TYPE, ""));
            faceParam.setAppId(SpUtil.getPrefString(context, SpUtil.SP_KEY_APP_ID, ""));
            faceParam.setAppLicence(SpUtil.getPrefString(context, SpUtil.SP_KEY_APP_LICENCE, ""));
        }
        startWebankface();
    }

    private void startWebankface() {
        // Yields three 18-character lowercase alphanumeric codes: index 0 seeds a generated user
        // id, 1 the nonce and 2 the order number, and each gets the current time from DateUtil
        // appended.
        List<String> uiniqueCodes = genCodes(18, 3);
        if (TextUtils.isEmpty(userId)) {
            userId = uiniqueCodes.get(0) + DateUtil.getFullTime(System.currentTimeMillis());
        }
        nonce = uiniqueCodes.get(1) + DateUtil.getFullTime(System.currentTimeMillis());//随机串
        order = uiniqueCodes.get(2) + DateUtil.getFullTime(System.currentTimeMillis());//订单号

        checkOnId();
    }

    private void checkOnId() {
        if (compareType.equals("idCard")) {
            if (name == null || name.length() == 0) {
                if (listener != null) {
                    listener.onError("-1", context.getString(R.string.face_user_name_not_null));
                }
                return;
            }
            if (id == null || id.length() == 0) {
                if (listener != null) {
                    listener.onError("-1", context.getString(R.string.face_id_num_not_null));
                }
                return;
            }
            // A lowercase x is upper-cased before validation, so an id ending in x is compared in
            // its uppercase form.
            if (id.contains("x")) {
                id = id.replace('x', 'X');
            }
            //获取实例
            new IdentifyCardValidate();
            // The id passes only when validate_effective returns it unchanged; any other returned
            // string is reported as face_id_error.
            if (!IdentifyCardValidate.validate_effective(id).equals(id)) {
                if (listener != null) {
                    listener.onError("-1", context.getString(R.string.face_id_error));
                }
                return;
            }
            // The dialog is shown only after the inputs pass, and stays up until a network
            // callback dismisses it.
            progressDialog.show();
            getNonceTicket();
        } else {
            name = "";
            id = "";
            progressDialog.show();
            getNonceTicket();
        }
    }

    private void initProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Both branches build the same dialog; only the pre-4.0 branch also forces the inverse
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {//4.0+
            progressDialog = new ProgressDialog(context);
        } else {
            progressDialog = new ProgressDialog(context);
            progressDialog.setInverseBackgroundForced(true);
        }
        progressDialog.setMessage(context.getString(R.string.face_loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);//这个值设置为true 后，用户点击对话框之外的区域，对话框就会消失
        // The later setCancelable(false) overrides this, so the dialog ends up not cancelable by
        // the back key.
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置进度条的形式为圆形转动的进度条
        progressDialog.setCancelable(false);// 是否可以按返回键取消
    }

    /**
     * 获取ticket
     */
    private void getNonceTicket() {
        // The body carries user_id and sdk_type, with sdk_type falling back to "webank" when the
        // app type is empty; a JSONException is only printed, leaving whatever fields were already
        // put.
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("user_id", userId);
            requestJson.put("sdk_type", TextUtils.isEmpty(faceParam.getAppType()) ? "webank" : faceParam.getAppType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson.toString());
        // A new client is built for each request and logs at BASIC level; enqueue delivers the
        // callback on an OkHttp worker thread, not the caller's.
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder().addNetworkInterceptor(new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BASIC)).build();
        Request request = new Request.Builder()
                .url(webankfaceUrl)
                .post(body)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Every exit path of both callbacks dismisses the spinner first.
                progressDialog.dismiss();
                if (listener != null) {
                    listener.onError("-1", context.getString(R.string.face_request_net_error));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                progressDialog.dismiss();
                // Only HTTP 200 is parsed; any other code closes the body and is reported the same
                // way as a network failure.
                if (response != null && response.code() == 200) {
                    try {
                        String jsonString = response.body().string();
                        if (!TextUtils.isEmpty(jsonString)) {
                            Gson gson = new Gson();
                            SignResponse result = gson.fromJson(jsonString, SignResponse.class);
                            // Success needs ret_code "00" and a positive expire_in. expire_in is
                            // parsed as a double, so "7200" and "7200.0" both pass. With "00", a
                            // missing or non-numeric value throws and ends in the catch below as
                            // face_ticket_request_error.
                            if ("00".equals(result.getRet_code()) && (Double.parseDouble(result.getExpire_in()) > 0)) {
                                // The ticket must be stored before getSign, which reads it as one
                                // of the signed values.
                                nonceTicket = result.getTicket();
                                getSign();
                            } else {
                                // With "00" the ticket has expired; any other ret_code shows
                                // the server's ret_msg.
                                if ("00".equals(result.getRet_code())) {
                                    if (listener != null) {
                                        listener.onError("-1", context.getString(R.string.face_ticket_expired));
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onError("-1", context.getString(R.string.face_get_ticket_error) + result.getRet_msg());
                                    }
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onError("-1", context.getString(R.string.face_ticket_null));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onError("-1", context.getString(R.string.face_ticket_request_error));
                        }
                    }
                } else {
                    if (response != null) {
                        response.body().close();
                    }
                    if (listener != null) {
                        listener.onError("-1", context.getString(R.string.face_request_net_error));
                    }
                }
            }
        });
    }

    /**
     * Packs the session into a Bundle for the SDK. InputData carries name, the "01" literal, id,
     * order, app id, the "1.0.0" literal, nonce, userId, sign, mode and licence. The flags set the
     * success and failure pages, video upload, blink check and compare type. The same "1.0.0"
     * literal is among the values signed in getSign.
     */
    private void openCloudFaceService(FaceVerifyStatus.Mode mode, String sign) {
        //封装传入WbCloudFaceVerifySdk的参数
        Bundle data = new Bundle();
        //InputData类指定了人脸识别所需要的一些基本信息，具体可以参考该类的定义。
        WbCloudFaceVerifySdk.InputData inputData = new WbCloudFaceVerifySdk.InputData(name, "01", id, order,
                faceParam.getAppId(), "1.0.0", nonce, userId, sign, mode, faceParam.getAppLicence());
        data.putSerializable("inputData", inputData);
        data.putBoolean("showSuccessPage", isShowSuccess);
        data.putBoolean("showFailPage", isShowFail);
        data.putString("colorMode", color); //界面颜色模式
        data.putBoolean("videoUpload", isRecordVideo);// true, 录制上传  false, 不录制上传
        data.putBoolean("enableCloseEyes", isEnableCloseEyes);//是否开启眨眼检测
        data.putString("compareType", compareType);//设置活体验证方式

        //初始化SDK并登录
        WbCloudFaceVerifySdk.getInstance().init(context, data, new WbCloudFaceVeirfyLoginListner() {
            @Override
            public void onLoginSuccess() {
                progressDialog.dismiss();
                //登录成功之后启动刷脸界面，并监听刷脸结果
                WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(context, new WbCloudFaceVeirfyResultListener() {
                    @Override
                    public void onFinish(WbFaceVerifyResult result) {
                        //result为刷脸返回的结果，根据isSuccess区分是刷脸成功还是刷脸失败
                        if (result != null) {
                            if (result.isSuccess()) {//成功
                                if (!TextUtils.isEmpty(result.getUserImageString())) {
                                    // The Base64 image is written to a file through FileUtil;
                                    // success is reported only if that file exists, and it passes
                                    // the file's absolute path.
                                    File faceFile = FileUtil.base64ToFile(context, result.getUserImageString());
                                    if (faceFile != null && faceFile.exists()) {
                                        if (listener != null) {
                                            listener.onSuccess(faceFile.getAbsolutePath());
                                        }
                                    } else {
                                        if (listener != null) {
                                            listener.onError("", context.getString(R.string.face_image_cache_error));
                                        }
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onError("", context.getString(R.string.face_image_null));
                                    }
                                }
                            } else {
                                WbFaceError error = result.getError();
                                if (error != null) {
                                    if (listener != null) {
                                        listener.onError(error.getCode(), error.getDesc());
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onError("", context.getString(R.string.face_sdk_error_null));
                                    }
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onError("", context.getString(R.string.face_sdk_result_null));
                            }
                        }
                    }
                });
            }

            @Override
            public void onLoginFailed(WbFaceError error) {
                //登录失败，则直接返回登录失败的错误信息
                progressDialog.dismiss();
                if (error != null) {
                    if (listener != null) {
                        // The SDK code is passed through, and its description is prefixed with the
                        // face_login_error text.
                        listener.onError(error.getCode(), context.getString(R.string.face_login_error) + error.getDesc());
                    }
                } else {
                    if (listener != null) {
                        listener.onError("", context.getString(R.string.face_login_sdk_error_null));
                    }
                }
            }

        });
    }

    /**
     * The five values are sorted in String's natural code-unit order before being concatenated, so
     * the signature does not depend on the order they were added. For example, "b2", "A1" and "a3"
     * join as "A1a3b2". The SHA-1 hex from sha1 is uppercased and passed on with REFLECTION mode.
     */
    private void getSign() {
        List<String> list = new ArrayList<>();
        list.add(faceParam.getAppId());
        list.add(userId);
        list.add("1.0.0");
        list.add(nonceTicket);
        list.add(nonce);
        Collections.sort(list);
        StringBuilder temp = new StringBuilder();
        for (String text : list) {
            temp.append(text);
        }
        String sign = sha1(temp.toString()).toUpperCase();
        openCloudFaceService(FaceVerifyStatus.Mode.REFLECTION, sign);
    }

    /**
     * 计算SHA1摘要，返回小写十六进制串；输入为空时返回null
     *
     * @param inString
     * @return
     */
    private String sha1(String inString) {
        if (inString == null || inString.length() == 0) {
            return null;
        }
        char hexDigits[] = {'0', '1', '2', '3', '4',
                '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            // getBytes uses the platform default charset, so the digest of non-ASCII input depends
            // on it.
            digest.update(inString.getBytes());
            byte[] byteBuffer = digest.digest();
            int length = byteBuffer.length;
            char chars[] = new char[length * 2];
            int k = 0;
            for (byte byteBufferTemp : byteBuffer) {
                // The byte is sign-extended to int before the shift, which is why the 0x0f masks
                // are needed. For byte 0xAB (-85), >>> 4 gives 0x0FFFFFFA and & 0x0f gives 10
                // ('a'), then 0xAB & 0x0f gives 11 ('b'). A 20-byte digest yields 40 characters.
                chars[k++] = hexDigits[byteBufferTemp >>> 4 & 0x0f];
                chars[k++] = hexDigits[byteBufferTemp & 0x0f];
            }
            return new String(chars);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 生成唯一序列
     *
     * @param size 序列长度
     * @param num  需要生成的序列个数
     * @return
     */
    public List<String> genCodes(int size, long num) {
        // Builds num strings of size characters each. Each character is a letter or a digit with
        // equal odds, and letters start in either case before the whole string is lowercased, so
        // the output uses only a-z and 0-9.
        List<String> result = new ArrayList<String>();
        String[] patterns = {"char", "num"};
        for (int j = 0; j < num; j++) {//生成随机策略后的串，比例一半一半
            // A fresh SecureRandom is created for each string.
            Random r = new SecureRandom();
            String str = "";
            for (int i = 0; i < size; i++) {
                String pattern = "";
                // patterns has two entries, so nextInt(2) % 2 == 0 picks a letter half the time.
                if (r.nextInt(patterns.length) % 2 == 0) {//每一位随机选择字母或数字
                    pattern = "char";
                } else {
                    pattern = "num";
                }
                if ("char".equalsIgnoreCase(pattern)) {//如果是char，则插入随机的char
                    // 65 and 97 are the code points of 'A' and 'a'; adding 0 to 25 gives one
                    // letter of that case.
                    int firstLetter = r.nextInt(2) % 2 == 0 ? 65 : 97; //小写和大写随机
                    str += (char) (firstLetter + r.nextInt(26));
                } else if ("num".equalsIgnoreCase(pattern)) {//如果是num，则插入随机0-9的num
                    str += String.valueOf(r.nextInt(10));
                }
            }
            // After lowercasing, a position holds one of 26 letters or one of 10 digits, with each
            // digit more likely than any single letter.
            str = str.toLowerCase();//全部小写
            // A duplicate string is dropped rather than regenerated, so the list can be shorter
            // than num.
            if (!result.contains(str)) {
                result.add(str);
            }
        }
        return result;
    }

}
