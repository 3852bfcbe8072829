/*
 * Shares to QQ or WeChat and reports the outcome to a ShareListener. shareMedia picks a path by
 * platform number, and any number other than the three constants fails at once. On the QQ path, an
 * IUiListener turns the SDK's answer into listener calls. On the WeChat path, shareMedia builds an
 * image message with a JPEG thumbnail, registers a WeixinAnswer on the default EventBus and then
 * sends the request. The BaseResp posted to the bus later reaches onAnswer, which unregisters
 * itself and calls the listener. Both app ids are read from ShareManager.CONFIG on every call, so
 * a config set later is picked up by the next share.
 */
package com.prisator.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.prisator.share.share.ShareListener;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shares a picture or a link to QQ (1), a WeChat chat (3) or the WeChat timeline (4). QQ answers
 * the listener directly, WeChat through the app's WXEntryActivity.
 */
public class ShareUtil {
    /**
     * Platform numbers that shareMedia accepts; 2 and any other value go to the unsupported
     * branch.
     */
    public static final int QQ = 1;
    public static final int WEIXIN = 3;
    public static final int WEIXIN_TIMELINE = 4;

    /**
     * Only the picture is passed, so on QQ the bundle carries null title, summary and link.
     */
    public static void shareImage(Context context, int platform, Bitmap bitmap, ShareListener listener) {
        shareMedia(context, platform, null, null, null, bitmap, listener);
    }

    /**
     * QQ takes the title, text and link; WeChat takes the picture.
     */
    public static void shareMedia(Context context, int platform, String title, String content, String url,
                                  Bitmap bitmap, ShareListener listener) {
        if (platform == QQ) {
            Tencent tencent = Tencent.createInstance(ShareManager.CONFIG == null ? null : ShareManager.CONFIG.getQqId(), context);
            // shareToQQ needs an Activity. A plain Context fails here, before any call to QQ,
            // instead of failing at the cast further down.
            if (tencent == null || !(context instanceof Activity)) {
                listener.shareFailure(new Exception("QQ未配置"));
                return;
            }
            Bundle params = new Bundle();
            params.putString("title", title);
            params.putString("summary", content);
            params.putString("targetUrl", url);
            // Each of the three SDK outcomes maps to exactly one listener method.
            tencent.shareToQQ((Activity) context, params, new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    listener.shareSuccess();
                }

                @Override
                public void onError(UiError error) {
                    listener.shareFailure(new Exception(error.errorMessage));
                }

                @Override
                public void onCancel() {
                    listener.shareCancel();
                }
            });
        } else if (platform == WEIXIN || platform == WEIXIN_TIMELINE) {
            // With no config the id is null, and the null is passed to both createWXAPI and
            // registerApp.
            String appId = ShareManager.CONFIG == null ? null : ShareManager.CONFIG.getWxId();
            IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
            api.registerApp(appId);
            WXImageObject image = new WXImageObject(bitmap);
            WXMediaMessage message = new WXMediaMessage();
            message.mediaObject = image;
            // The thumbnail is 120 px wide and keeps the picture's shape; for example, 800x600
            // gives 120*600/800 = 90, so 120x90. Integer division truncates, so 1000x333 gives 39.
            // Math.max(1, ...) keeps a zero width from dividing by zero. With no bitmap, the
            // message goes out with no thumbnail.
            if (bitmap != null) {
                ByteArrayOutputStream thumb = new ByteArrayOutputStream();
                Bitmap.createScaledBitmap(bitmap, 120, 120 * bitmap.getHeight() / Math.max(1, bitmap.getWidth()), true)
                        .compress(Bitmap.CompressFormat.JPEG, 80, thumb);
                message.thumbData = thumb.toByteArray();
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = message;
            // WEIXIN sends to a chat; WEIXIN_TIMELINE sends to the timeline.
            req.scene = platform == WEIXIN ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            // The subscriber is registered before sendReq, so it is already on the bus when the
            // reply is posted.
            WeixinAnswer answer = new WeixinAnswer(listener);
            EventBus.getDefault().register(answer);
            // If sending fails, no reply will come. The subscriber is removed so it does not stay
            // registered and take the answer meant for a later share.
            if (!api.sendReq(req)) {
                EventBus.getDefault().unregister(answer);
                listener.shareFailure(new Exception("调用微信失败"));
            }
        } else {
            listener.shareFailure(new Exception("不支持的分享平台:" + platform));
        }
    }

    /**
     * A one-shot subscriber tied to the listener of a single share.
     */
    public static class WeixinAnswer {
        private final ShareListener listener;

        WeixinAnswer(ShareListener listener) {
            this.listener = listener;
        }

        /**
         * MAIN delivery means the listener methods run on the UI thread.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onAnswer(BaseResp resp) {
            // Unregistering first means this object handles only one response, even if the
            // listener throws.
            EventBus.getDefault().unregister(this);
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                listener.shareSuccess();
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                listener.shareCancel();
            } else {
                // Any code other than OK or user-cancel is added to the failure text as a raw
                // number.
                listener.shareFailure(new Exception("分享失败:" + resp.errCode));
            }
        }
    }
}
