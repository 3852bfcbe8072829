// Stand-in for the Weex SDK's start-up settings (not served by any registry): holds the adapters that WXSDKEngine.initialize stores.
package com.taobao.weex;

import com.taobao.weex.adapter.DefaultWXHttpAdapter;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.adapter.URIAdapter;

public class InitConfig {

    private final IWXImgLoaderAdapter imgAdapter;
    private final URIAdapter uriAdapter;
    private final DefaultWXHttpAdapter httpAdapter;

    private InitConfig(Builder builder) {
        this.imgAdapter = builder.imgAdapter;
        this.uriAdapter = builder.uriAdapter;
        this.httpAdapter = builder.httpAdapter;
    }

    public IWXImgLoaderAdapter getImgAdapter() {
        return imgAdapter;
    }

    public URIAdapter getURIAdapter() {
        return uriAdapter;
    }

    public DefaultWXHttpAdapter getHttpAdapter() {
        return httpAdapter;
    }

    public static class Builder {
        private IWXImgLoaderAdapter imgAdapter;
        private URIAdapter uriAdapter;
        private DefaultWXHttpAdapter httpAdapter;

        public Builder setImgAdapter(IWXImgLoaderAdapter imgAdapter) {
            this.imgAdapter = imgAdapter;
            return this;
        }

        public Builder setURIAdapter(URIAdapter uriAdapter) {
            this.uriAdapter = uriAdapter;
            return this;
        }

        public Builder setHttpAdapter(DefaultWXHttpAdapter httpAdapter) {
            this.httpAdapter = httpAdapter;
            return this;
        }

        public InitConfig build() {
            return new InitConfig(this);
        }
    }
}
