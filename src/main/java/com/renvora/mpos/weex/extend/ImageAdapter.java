/*
 * A Weex image loader that hands each request to ImageLoader on the UI thread and reports the
 * outcome back through the strategy's image listener.
 */
package com.renvora.mpos.weex.extend;

import android.text.TextUtils;
import android.widget.ImageView;

import com.prisator.features.imageload.ImageLoader;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

/**
 * 自定义 图片下载器
 *
 */
public class ImageAdapter implements IWXImgLoaderAdapter {


    @Override
    public void setImage(final String url, final ImageView view, WXImageQuality quality, final WXImageStrategy strategy) {
        // Posting with a delay of 0 queues the work on the UI thread, so the view is only touched
        // there.
        WXSDKManager.getInstance().postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A missing view or one without layout params drops the request, and the listener
                // is not called.
                if (view == null || view.getLayoutParams() == null) {
                    return;
                }

                // An empty URL clears the current image instead of loading.
                if (TextUtils.isEmpty(url)) {
                    view.setImageBitmap(null);
                    return;
                }

                // A non-positive width or height, which includes MATCH_PARENT (-1) and
                // WRAP_CONTENT (-2), skips the load without calling the listener.
                if (view.getLayoutParams().width <= 0 || view.getLayoutParams().height <= 0) {
                    return;
                }
                // The placeholder comes from the strategy when one is given, and is null
                // otherwise.
                String placeHolder = null;
                if (strategy != null) {
                    placeHolder = strategy.placeHolder;
                }
                // Success and failure reach onImageFinish as true or false with a null last
                // argument, and only when both the strategy and its listener exist.
                ImageLoader.with(WXEnvironment.getApplication()).setUrl(url).setImageView(view).setPlaceHolderUrl(placeHolder).setListener(new ImageLoader.ImageListener() {
                    @Override
                    public void onSucc() {
                        if (strategy != null && strategy.getImageListener() != null) {
                            strategy.getImageListener().onImageFinish(url, view, true, null);
                        }
                    }

                    @Override
                    public void fail() {
                        if (strategy != null && strategy.getImageListener() != null) {
                            strategy.getImageListener().onImageFinish(url, view, false, null);
                        }
                    }
                }).load();
            }
        }, 0);
    }
}
