/*
 * Sends a WeChat Pay request through a singleton that holds the WeChat API object and the pending
 * callback. pay stores the parameter and callback, validates every field, registers the app once
 * and checks that WeChat is installed and new enough. It then sends a PayReq. The outcome arrives
 * later, when onResp is called with the WeChat error code; onResp maps it to success, cancel or
 * fail and clears the callback. Only one payment is tracked at a time, since a new pay call
 * replaces the stored callback.
 */
package com.prisator.pay.wxpay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.prisator.pay.PayCallback;
import com.prisator.pay.PayStrategy;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付
 */
public class WxPay implements PayStrategy<WXPayParam> {

    private IWXAPI mWXApi;

    private static WxPay mWXPay;

    /**
     * Set once initWXApi has run; later calls keep the first API object and appid.
     */
    private boolean initializated = false;

    private WXPayParam mParam;

    private PayCallback mPayCallback;

    private WxPay() {

    }


    public static WxPay getInstance() {
        if (mWXPay == null) {
            synchronized (WxPay.class) {
                if (mWXPay == null)
                    mWXPay = new WxPay();
            }
        }
        return mWXPay;
    }

    public IWXAPI getWXApi() {
        return mWXApi;
    }

    private void initWXApi(Context context, String appid) {
        if (initializated) return;
        mWXApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), appid);
        mWXApi.registerApp(appid);
        initializated = true;
    }

    /**
     * Delivers at most one result per stored callback, since the callback is cleared afterwards; a
     * call with no pending payment does nothing.
     */
    public void onResp(int code, String msg) {
        if (mPayCallback == null) return;
        switch (code) {
            case BaseResp.ErrCode.ERR_OK:
                mPayCallback.success();
                break;
            case BaseResp.ErrCode.ERR_COMM:
                mPayCallback.fail(code, msg);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                mPayCallback.cancel();
                break;
            // Codes other than success, general error and user cancel all report as failure with
            // the given code.
            default:
                mPayCallback.fail(code, msg);
                break;
        }
        mPayCallback = null;
    }

    @Override
    public void pay(Activity activity, final WXPayParam payParam, final PayCallback payCallback) {
        this.mParam = payParam;
        this.mPayCallback = payCallback;
        if (mParam == null || TextUtils.isEmpty(mParam.getAppid())
                || TextUtils.isEmpty(mParam.getPartnerid()) || TextUtils.isEmpty(mParam.getPrepayId())
                || TextUtils.isEmpty(mParam.getPackageValue()) || TextUtils.isEmpty(mParam.getNonceStr())
                || TextUtils.isEmpty(mParam.getTimestamp())
                || TextUtils.isEmpty(mParam.getSign())) {
            if (payCallback != null)
                mPayCallback.fail(WXErrCodeEx.CODE_ILLEGAL_ARGURE, WXErrCodeEx.getMessageByCode(WXErrCodeEx.CODE_ILLEGAL_ARGURE));
            return;
        }
        // Must run before check, since check reads the API object created here.
        initWXApi(activity.getApplicationContext(), payParam.getAppid());
        if (!check()) {
            if (payCallback != null)
                payCallback.fail(WXErrCodeEx.CODE_UNSUPPORT, WXErrCodeEx.getMessageByCode(WXErrCodeEx.CODE_UNSUPPORT));
            return;
        }
        PayReq req = new PayReq();
        req.appId = mParam.getAppid();
        req.partnerId = mParam.getPartnerid();
        req.prepayId = mParam.getPrepayId();
        req.packageValue = mParam.getPackageValue();
        req.nonceStr = mParam.getNonceStr();
        req.timeStamp = mParam.getTimestamp();
        req.sign = mParam.getSign();
        mWXApi.sendReq(req);
    }


    // 微信已安装且版本支持支付
    private boolean check() {
        // Requires both an installed WeChat and an API level at least the pay-supported constant.
        return mWXApi.isWXAppInstalled() && mWXApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }


}
