/*
 * Runs one ID card OCR session with WbCloudOcrSDK and hands the outcome to an OcrListener.
 * Builder.start creates a manager and starts a fixed chain: random user, nonce and order ids are
 * made, a ticket is fetched by POST from webankfaceUrl, the values are signed with SHA-1, the SDK
 * logs in, and its scan screen opens for the front or back side. Steps share state through
 * instance fields. The app parameters and the endpoint URL are static and shared by every manager,
 * and start rebuilds the parameters from preferences when init was not called in this process.
 */
package com.prisator.ocr;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.prisator.face.utils.DateUtil;
import com.prisator.face.utils.SpUtil;
import com.webank.mbank.ocr.WbCloudOcrSDK;
import com.webank.mbank.ocr.net.EXIDCardResult;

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

import org.json.JSONException;
import org.json.JSONObject;

public class OcrManager {

    public static final String WEBANKFACE_TEST_URL = "http://203.0.113.21:10086/auth/sdk_oauth2_ticket";//测试
    public static final String WEBANKFACE_RELEASE_URL = "https://settings.payments.example/auth/sdk_oauth2_ticket";//正式

    private static final String TAG = "OcrManager";

    /**
     * Read when the ticket request is built, so a change by setDebugEnable affects only requests
     * sent after it.
     */
    public static String webankfaceUrl = WEBANKFACE_RELEASE_URL;

    /* 网络获取到的临时票据 */
    private String nonceTicket = "";
    /* 开放平台AppID及类型 */
    private static OcrParam ocrParam;

    private ProgressDialog progressDialog;

    private String userId;

    private String orderNo;
    /* 随机生成的校验码[必传] */
    private String nonce;
    /* 开放平台APP版本号[必传] */
    private String openApiAppVersion = "1.0.0";
    /**
     * Overwritten from isFront in startOcr before the scan starts, so this starting value never
     * reaches the SDK.
     */
    private WbCloudOcrSDK.WBOCRTYPEMODE type = WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide;//识别正面
    private Context context;

    /**
     * False unless the builder sets it, which selects the back side.
     */
    private boolean isFront;

    private OcrListener listener;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /**
     * Stores the params for this process and saves the app type and id in preferences, so a later
     * process in which init was not called can rebuild them in start.
     */
    public static void init(Context context, OcrParam params) {
        ocrParam = params;
        SpUtil.setPrefString(context, SpUtil.SP_KEY_APP_TYPE, params.getAppType());
        SpUtil.setPrefString(context, SpUtil.SP_KEY_APP_ID, params.getAppId());
    }

    /**
     * 开发测试环境设置
     */
    public static void setDebugEnable(boolean enable) {
        if (enable) {
            webankfaceUrl = WEBANKFACE_TEST_URL;
        } else {
            webankfaceUrl = WEBANKFACE_RELEASE_URL;
        }
    }

    private OcrManager(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        isFront = builder.isFront;
        userId = builder.userId;
    }

    /**
     * The dialog must exist before startWebankface shows it, and ocrParam must be set before the
     * ticket request and signing read it. A null ocrParam is rebuilt from preferences, with empty
     * strings when nothing was saved.
     */
    private void start() {
        initProgress();
        if (ocrParam == null) {
            //取ocr的启动参数
            ocrParam = new OcrParam();
            ocrParam.setAppType(SpUtil.getPrefString(context, SpUtil.SP_KEY_APP_TYPE, ""));
            ocrParam.setAppId(SpUtil.getPrefString(context, SpUtil.SP_KEY_APP_ID, ""));
        }
        startWebankface();
    }

    private void startWebankface() {
        progressDialog.show();
        // Three 18-character codes seed the user id, nonce and order number, in that order, each
        // followed by DateUtil.getFullTime of the current time. A user id given to the builder is
        // kept.
        List<String> key = genCodes(18, 3L);
        if (TextUtils.isEmpty(userId)) {
            userId = key.get(0) + DateUtil.getFullTime(System.currentTimeMillis());
        }
        nonce = key.get(1) + DateUtil.getFullTime(System.currentTimeMillis());
        orderNo = key.get(2) + DateUtil.getFullTime(System.currentTimeMillis());
        progressDialog.show();
        getNonceTicket();
    }

    private void initProgress() {
        // A dialog left from an earlier start is dismissed before a new one replaces it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            progressDialog = new ProgressDialog(context);
        } else {
            progressDialog = new ProgressDialog(context);
            progressDialog.setInverseBackgroundForced(true);
        }
        progressDialog.setMessage(context.getString(R.string.ocr_loading));
        progressDialog.setIndeterminate(true);// 设置ProgressDialog 是否为明确进度
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置ProgressDialog 的进度条风格，风格为圆形，旋转的
        // This later call wins over setCancelable(true) above, so back cannot cancel the dialog;
        // only the chain's own dismiss calls close it.
        progressDialog.setCancelable(false);
    }


    private void getNonceTicket() {

        // The body is {user_id, sdk_type}; sdk_type falls back to "webank" when the app type is
        // empty.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("sdk_type", TextUtils.isEmpty(ocrParam.getAppType()) ? "webank" : ocrParam.getAppType());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, jsonObject.toString());
        OkHttpClient httpClient = new OkHttpClient.Builder().build();
        Request request = new Request.Builder()
                .url(webankfaceUrl)
                .post(body)
                .build();
        Call call = httpClient.newCall(request);
        // OkHttp runs these callbacks on its own worker thread, so errors reported by this stage
        // do not arrive on the main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onError("-1", context.getString(R.string.ocr_request_net_error));
                }
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                progressDialog.dismiss();
                // Only HTTP 200 is parsed, and the body is read once with string(). An empty body,
                // a parse failure, or an exception thrown by getSign or startOcr, which run inside
                // this try, all end in onError with code "-1".
                if (response != null && response.code() == 200) {
                    String responseString = "";
                    try {
                        responseString = response.body().string();
                        if (!TextUtils.isEmpty(responseString)) {
                            Gson gson = new Gson();
                            SignResponse signResponse = gson.fromJson(responseString, SignResponse.class);
                            // The ticket is used only when ret_code is "00" and expire_in is
                            // positive. With "00", a non-numeric expire_in throws and is reported
                            // by the catch below.
                            if ("00".equals(signResponse.getRet_code()) && Double.parseDouble(signResponse.getExpire_in()) > 0) {
                                nonceTicket = signResponse.getTicket();
                                getSign();
                            } else if ("00".equals(signResponse.getRet_code())) {
                                if (listener != null) {
                                    listener.onError("-1", context.getString(R.string.ocr_ticket_expired));
                                }
                            } else {
                                if (listener != null) {
                                    listener.onError("-1", context.getString(R.string.ocr_get_ticket_error) + signResponse.getRet_msg());
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onError("-1", context.getString(R.string.ocr_ticket_null));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onError("-1", context.getString(R.string.ocr_ticket_request_error));
                        }
                    }
                } else {
                    // A non-200 response is closed here, since its body is never read.
                    if (response != null) {
                        response.close();
                    }
                    if (listener != null) {
                        listener.onError("-1", context.getString(R.string.ocr_request_net_error));
                    }
                }
            }
        });
    }


    /**
     * Runs after signing, inside the network callback. inputData carries orderNo, app id, version,
     * nonce, userId and the sign, so these fields must not change between getSign and here.
     */
    private void startOcr(String sign) {
        Bundle bundle = new Bundle();
        WbCloudOcrSDK.InputData inputData;
        if (isFront) {
            type = WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide;
        } else {
            type = WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBackSide;
        }
        inputData = new WbCloudOcrSDK.InputData(orderNo, ocrParam.getAppId(), openApiAppVersion,
                nonce, userId, sign, "ip",
                "gps");
        bundle.putSerializable("inputData", inputData);
        bundle.putString("title_bar_color","#ffffff");
        bundle.putString("title_bar_content","身份证识别");
        bundle.putString("water_mask_text","仅供本次业务使用");
        bundle.putLong("scan_time",30000);
        bundle.putString("ocr_flag","1");
        // Login must succeed before the scan screen opens; the dialog is dismissed on either
        // outcome.
        WbCloudOcrSDK.getInstance().init(context, bundle, new WbCloudOcrSDK.OcrLoginListener() {
            @Override
            public void onLoginSuccess() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                WbCloudOcrSDK.getInstance().startActivityForOcr(context, new WbCloudOcrSDK.IDCardScanResultListener() {
                    @Override
                    public void onFinish(String resultCode, String resultMsg) {
                        // Code "0" counts as success only when the mode the SDK reports is normal,
                        // front or back; this local type hides the field. The card data is then
                        // read from the SDK and mapped by the builder's isFront, not by the
                        // reported mode. Any other code is passed to onError unchanged.
                        if ("0".equals(resultCode)) {
                            WbCloudOcrSDK.WBOCRTYPEMODE type = WbCloudOcrSDK.getInstance().getModeType();
                            //根据返回的类型，进行处理相关业务
                            if (type.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeNormal)
                                    || type.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide)
                                    || type.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBackSide)) {

                                if (listener!=null){
                                    EXIDCardResult result = WbCloudOcrSDK.getInstance().getResultReturn();
                                    OcrResponse response=toOrcResponse(isFront,result);
                                    listener.onSuccess(response);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onError("", context.getString(R.string.ocr_sdk_result_type_error));
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onError(resultCode, resultMsg);
                            }
                        }
                    }
                }, type);
            }

            @Override
            public void onLoginFailed(String resultCode, String resultMsg) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (listener != null) {
                    listener.onError(resultCode, context.getString(R.string.ocr_login_error) + resultMsg);
                }
            }
        });
    }

    /**
     * 将识别结果转换为OcrResponse
     */
    private OcrResponse toOrcResponse(boolean isFront, EXIDCardResult result) {
        // A null SDK result gives an OcrResponse with no setter called, not even the side flag.
        // Front results carry the identity fields and the front image path; back results carry the
        // back image path, validity and issuing office.
        OcrResponse response = new OcrResponse();
        if (result == null) {
            return response;
        }
        if (isFront) {
            //正面识别
            response.setFront(true);
            //身份证号
            response.setCardNum(result.cardNum);
            //姓名
            response.setName(result.name);
            // 性别
            response.setSex(result.sex);
            //地址
            response.setAddress(result.address);
            //民族
            response.setNation(result.nation);
            //出生年月日
            response.setBirth(result.birth);
            //身份证正面地址
            response.setFilePah(result.frontFullImageSrc);
        } else {
            response.setFront(false);
            //背面地址
            response.setFilePah(result.backFullImageSrc);
            //有效期
            response.setValidDate(result.validDate);
            //发证机关
            response.setOffice(result.office);
        }
        return response;
    }

    private void getSign() {

        // Sorts the five values in String natural order, joins them with no separator, hashes them
        // with SHA-1 and upper-cases the result. Example: "b2", "A1" and "a3" sort to "A1", "a3",
        // "b2", because upper case sorts before lower case, giving "A1a3b2". nonceTicket must
        // already hold the fresh ticket.
        List<String> signature = new ArrayList<>();
        signature.add(ocrParam.getAppId());
        signature.add(userId);
        signature.add(openApiAppVersion);
        signature.add(nonceTicket);
        signature.add(nonce);

        /* 对参数进行字典排序 */
        Collections.sort(signature);

        /* 拼装sign校验串 */
        StringBuilder sb = new StringBuilder();
        for (String s : signature) {
            sb.append(s);
        }
        /* 将SHA1值转为大写 */
        String sign = sha1(sb.toString()).toUpperCase();

        startOcr(sign);

    }

    /**
     * [私有方法] 功能：SHA1签名
     */
    private String sha1(String str) {
        // Null or empty input, or any digest failure, gives null. Each digest byte becomes two
        // lowercase hex digits, high nibble first, so SHA-1's 20 bytes give 40 characters.
        if (null == str || 0 == str.length()) {
            return null;
        }
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("SHA1");
            mdTemp.update(str.getBytes());

            byte[] md = mdTemp.digest();
            int j = md.length;
            char buf[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // byte0 is sign-extended to int, and the mask after the shift keeps only the high
                // nibble: byte 0xA3 (-93) gives 0xA, then 0x3, written as "a3".
                buf[k++] = hexDigits[byte0 >>> 4 & 0xf];
                buf[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(buf);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Makes total codes of length characters each. Each character is a digit or a letter with even
     * odds, and letters are upper or lower case; the whole code is then lowercased, so codes hold
     * only 0-9 and a-z. A code equal to an earlier one is skipped rather than drawn again, so the
     * list can be shorter than total.
     */
    public List<String> genCodes(int length, long total) {
        int count = 0;
        List<String> codes = new ArrayList<String>();
        while (count < total) {
            // 随机数生成器
            Random random = new SecureRandom();
            // 生成的随机码
            String sources = "";
            for (int i = 0; i < length; i++) {
                // 随机取一个类型 num：数字0-9, char: 大小写字母a-zA-Z
                String type = random.nextInt(2) % 2 == 0 ? "char" : "num";
                if ("char".equalsIgnoreCase(type)) { // 字符类型
                    int choice = random.nextInt(2) % 2 == 0 ? 65 : 97; // 计算首字符，大小写
                    sources += (char) (choice + random.nextInt(26));
                } else if ("num".equalsIgnoreCase(type)) { // 数字类型
                    sources += String.valueOf(random.nextInt(10));
                }
            }
            String code = sources.toLowerCase();
            if (!codes.contains(code)) {
                codes.add(code);
            }
            count++;
        }
        return codes;
    }

    /**
     * Collects the listener, the side and an optional user id. start builds the manager and begins
     * the chain at once, returning before any network result arrives.
     */
    public static class Builder {

        private OcrListener listener;
        private Context context;
        private boolean isFront;
        private String userId;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder listener(OcrListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }


        public Builder isFront(boolean isFront) {
            this.isFront = isFront;
            return this;
        }

        public OcrManager start() {
            OcrManager manager = new OcrManager(this);
            manager.start();
            return manager;
        }
    }

}
