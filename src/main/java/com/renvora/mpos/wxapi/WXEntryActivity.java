package com.renvora.mpos.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.prisator.pay.wxpay.WxPay;
import com.prisator.share.ShareManager;
import com.renvora.mpos.thirdlogin.AuthResult;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * Where WeChat answers a sign-in, a share or a payment: a payment goes to WxPay, the others out on
 * the EventBus (a sign-in as an AuthResult of platform "weixin", a share as the old SDK's answer),
 * and the screen closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        String appId = ShareManager.CONFIG == null ? null : ShareManager.CONFIG.getWxId();
        if (!WXAPIFactory.createWXAPI(this, appId).handleIntent(intent, this)) {
            handleWithOldSdk(intent);
        }
        finish();
    }

    /**
     * The old SDK's answer (a share, which ShareUtil sends through the old SDK and waits for as
     * that SDK's BaseResp) goes out on the EventBus.
     */
    private void handleWithOldSdk(Intent intent) {
        String appId = ShareManager.CONFIG == null ? null : ShareManager.CONFIG.getWxId();
        com.tencent.mm.sdk.openapi.WXAPIFactory.createWXAPI(this, appId).handleIntent(intent,
                new com.tencent.mm.sdk.openapi.IWXAPIEventHandler() {
                    @Override
                    public void onReq(com.tencent.mm.sdk.modelbase.BaseReq req) {
                    }

                    @Override
                    public void onResp(com.tencent.mm.sdk.modelbase.BaseResp resp) {
                        EventBus.getDefault().post(resp);
                    }
                });
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * A sign-in answer: 0 succeeded, -2 cancelled, -4 refused, anything else failed.
     */
    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) { // the pages' payment (WxPay)
            WxPay.getInstance().onResp(resp.errCode, null);
            return;
        }
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) { // a share: read as the old SDK's answer
            handleWithOldSdk(getIntent());
            return;
        }
        AuthResult result = new AuthResult();
        result.setPlatform("weixin");
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result.setErrorCode(AuthResult.SUCC);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result.setErrorCode(AuthResult.ERROR_CANCLE);
                result.setMsg("授权取消");
                break;
            case -4:
                result.setErrorCode(AuthResult.ERROR_REFUSE);
                result.setMsg("授权被拒绝");
                break;
            default:
                result.setErrorCode(AuthResult.ERROR_FAIL);
                result.setMsg("授权失败");
                break;
        }
        EventBus.getDefault().post(result);
    }
}
