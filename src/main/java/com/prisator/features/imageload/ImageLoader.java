/*
 * Wraps Glide image loading in a fluent builder: with(context) returns a Builder, the setters
 * store the URL, target view, loading drawable, fallback URL, cache flags and listener, and load()
 * turns them into one Glide request. The two cache flags are written into the shared
 * RequestOptions only when create() runs, so the setters may be called in any order before load().
 * An empty URL or a missing view reports failure without touching Glide. Otherwise the listener
 * hears the outcome from Glide's callbacks.
 */
package com.prisator.features.imageload;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public class ImageLoader {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private String url;
        private Context context;
        private ImageView imageView;
        /**
         * Set up once in the constructor with disk caching of all data; create() applies the
         * current cache flags to it again at request time.
         */
        private RequestOptions requestOptions;
        private ImageListener listener;
        private Drawable defaultDrawable;
        private String placeHolderUrl;
        /**
         * Both flags default to false, so memory and network are both used unless a setter changes
         * them.
         */
        private boolean isOnlyRetrieveFromCache = false;
        private boolean isSkipMemoryCache = false;

        public Builder(Context context) {
            this.context = context;
            requestOptions = new RequestOptions()
                    .onlyRetrieveFromCache(isOnlyRetrieveFromCache)
                    .skipMemoryCache(isSkipMemoryCache)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
        }

        public Builder setDefaultLoadImg(Drawable defaultDrawable) {
            this.defaultDrawable = defaultDrawable;
            return this;
        }

        public Builder setListener(ImageListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setOnlyRetrieveFromCache(boolean isOnlyRetrieveFromCache) {
            this.isOnlyRetrieveFromCache = isOnlyRetrieveFromCache;
            return this;
        }

        public Builder setSkipMemoryCache(boolean isSkipMemoryCache) {
            this.isSkipMemoryCache = isSkipMemoryCache;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setImageView(ImageView imageView) {
            this.imageView = imageView;
            return this;
        }

        public Builder setPlaceHolderUrl(String placeHolderUrl) {
            this.placeHolderUrl = placeHolderUrl;
            return this;
        }

        public void load() {
            // Fails fast: a null or empty URL or no target view calls fail() at once and never
            // starts a request.
            if (TextUtils.isEmpty(url) || imageView == null) {
                if (listener != null) {
                    listener.fail();
                }
                return;
            }
            RequestBuilder requestBuilder = create();
            requestBuilder.into(imageView);
        }

        private RequestBuilder create() {
            // Chains default options carrying the current cache flags, ARGB_8888 decoding, the
            // drawable shown while loading, and an error request that Glide runs to load
            // placeHolderUrl only when the main load fails.
            return Glide.with(context)
                    .applyDefaultRequestOptions(requestOptions
                            .onlyRetrieveFromCache(isOnlyRetrieveFromCache)
                            .skipMemoryCache(isSkipMemoryCache))
                    .load(new TokenGlideUrl(url))
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .load(url)
                    .placeholder(defaultDrawable)
                    .error(Glide.with(context).load(placeHolderUrl))
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (listener != null) {
                                listener.fail();
                            }
                            // Returning false lets Glide go on to run the error request itself.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (listener != null) {
                                // The view is set here only when a listener exists; returning
                                // false also lets Glide deliver the resource to the target as
                                // usual.
                                imageView.setImageDrawable(resource);
                                listener.onSucc();
                            }
                            return false;
                        }
                    });
        }

    }

    /**
     * Outcome callbacks for load(): onSucc when Glide delivers a resource, and fail when the input
     * is rejected or the main request fails.
     */
    public interface ImageListener {
        void onSucc();

        void fail();
    }

}
