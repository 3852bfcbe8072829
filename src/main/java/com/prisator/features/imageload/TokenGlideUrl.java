/*
 * Makes Glide's cache key for an http URL drop everything from the first '?' on, so URLs that
 * differ only in their query share one cache entry; other URLs keep their full text as the key.
 */
package com.prisator.features.imageload;

import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;

public class TokenGlideUrl extends GlideUrl {
    private String mUrl;

    public TokenGlideUrl(String url) {
        super(url);
        mUrl = url;
    }

    @Override
    public String getCacheKey() {
        return getUrlWithoutToken(mUrl);
    }

    private String getUrlWithoutToken(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (!url.startsWith("http")) {
            return url;
        }
        String[] urlArray = url.split("\\?");
        if (urlArray.length > 1) {
            return urlArray[0];
        } else {
            return url;
        }
    }
}
