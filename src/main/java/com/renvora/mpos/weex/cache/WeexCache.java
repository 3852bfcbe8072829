/*
 * Decides where each Weex JS bundle is loaded from: a local file recorded in the Repository
 * database, a copy under assets/dist, or the remote url itself. Lookups return at once. When a
 * cached copy is missing or stale, they start a background download through DownLoadManager, whose
 * callback checks the file against the record's MD5 token and saves the record with its new path.
 * updateWeexBundles fetches the server's bundle list and passes it to cacheWithWeexResource, which
 * downloads only entries whose local record, file or token differs. The static flags and counters
 * are shared by all callers.
 */
package com.renvora.mpos.weex.cache;

import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.renvora.mpos.WXApplication;
import com.renvora.mpos.bean.WeexBundle;
import com.renvora.mpos.common.AppConfig;
import com.renvora.mpos.common.Constant;
import com.renvora.mpos.database.Repository;
import com.renvora.mpos.http.HttpClient;
import com.renvora.mpos.http.download.DownLoadManager;
import com.renvora.mpos.http.download.DownloadCallback;
import com.renvora.mpos.util.GsonUtil;
import com.renvora.mpos.util.LogUtil;
import com.prisator.http.download.utils.MD5Util;
import com.renvora.mpos.weex.constant.WeexUriUtils;
import com.renvora.mpos.weex.constant.WxConstants;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 *  WEEX资源文件管理策略
 *   控制文件的缓存，更新，查询等
 */
public class WeexCache {

    /**
     * Joined to the file name with no separator in getCachePathWithUrl, so its value must end with
     * one.
     */
    static String CACHE_WEEX_HOME = Constant.APP_CAHCE_WEEX;

    /**
     * Setting this to false, or setting SCAN_PREVIEW_MODE to true, makes getCacheWithUrl return
     * urls unchanged. The one exception is the test-account assets lookup, which runs before these
     * checks.
     */
    public static boolean CACHE_ENABLE = true;
    public static boolean SCAN_PREVIEW_MODE = false;
    //是否将非h5项目的其他远程js文件也缓存起来，默认false
    private static boolean CACHE_THIRD_BUNDLE = false;


    public static String getCacheWithUrl(String url) {

        //采用assets下的资源
        if (AppConfig.isTestAccount()) {
            String assetsJs = getLocalJsFormAssets(url);
            if (!TextUtils.isEmpty(assetsJs) && AppConfig.isProEnvironment()) {
                LogUtil.d("找到assets目录下文件  -->" +assetsJs );
                return assetsJs;
            }
        }

        if (!CACHE_ENABLE) return url;
        if (SCAN_PREVIEW_MODE) return url;
        if (TextUtils.isEmpty(url)) return url;

        // The ".js" test is a substring match, so a url with ".js" anywhere, including in its
        // query, is treated as a bundle unless it ends in ".html".
        if (url.startsWith("http") && url.contains(".js") && !url.endsWith(".html")) {
            LogUtil.d("开始寻找缓存:" + url);
            String dataBaseCache = getDataBaseCache(url);
            if (!TextUtils.isEmpty(dataBaseCache)) {
                LogUtil.d("找到数据库缓存文件  -->" +dataBaseCache );
                return dataBaseCache;
            }

            //采用assets下的资源
            String assetsJs = getLocalJsFormAssets(url);
            if (!TextUtils.isEmpty(assetsJs) && AppConfig.isProEnvironment()) {
                LogUtil.d("找到assets目录下文件  -->" +assetsJs );
                // The bundled asset is served for this load while the remote file is downloaded to
                // disk, so a later load can find a database copy.
                cacheWeexWithUrl(url);
                return assetsJs;
            }

            //没有缓存
            LogUtil.d("缓存文件不存在 -->" +url );
        }
        return url;
    }


    /**
     * 从数据库中去查询是否有缓存的js
     * 如果有就取出来，然后判断是否需要更新，如果需要更新，则在后台下载新版本
     *     如果没有找到相应的缓存js，返回null
     */
    private static String getDataBaseCache(String url) {
        // Returns a usable file path, or null when there is no record, the path is empty, the file
        // is missing, or the token check fails.
        WeexBundle bundle = Repository.getInstance().getCacheWeexBundle(url);
        if(bundle == null){
            LogUtil.d("缓存文件不存在"+url);
            return null;
        }
        String path = bundle.getPath();
        if (!TextUtils.isEmpty(path)){
            File cacheFileFromPath = new File(path);
            if (cacheFileFromPath.exists()){
                String cacheToken = bundle.getToken();
                // token为空时，仅在允许缓存第三方js时使用缓存并后台更新
                if (TextUtils.isEmpty(cacheToken)) {
                    if (CACHE_THIRD_BUNDLE){
                        //开启后台静默更新
                        cacheWeexWithUrl(url);
                        return path;
                    } else {
                        return null;
                    }
                } else {
                    // The token is the expected MD5 of the file. A different file hash means the
                    // server list has a newer version, so the cache is skipped this time and a
                    // download is started.
                    String localToken = MD5Util.getFileMD5(cacheFileFromPath);
                    if (!cacheToken.equals(localToken)) {
                        LogUtil.d("缓存有更新，需要更新缓存缓存:" + url);
                        // 如果不相同，就去更新一下缓存，本次不使用该缓存
                        cacheWeexWithUrl(url);
                        return null;
                    }
                    return path;
                }
            }
        }
        return null;
    }


    /**
     * 缓存url对应的资源文件到本地,返回缓存路径
     */
    private static String cacheWeexWithUrl(String url){
        return cacheWeexWithUrl(url, null);
    }

    /**
     * Starts an asynchronous download and returns the target path immediately, so the file may not
     * exist yet when the caller receives it. The callback may be null.
     */
    public static String cacheWeexWithUrl(final String url, final DownloadCallback callback){
        final String cachePathWithUrl = getCachePathWithUrl(url);
        DownLoadManager.downloadWithoutProgress(url, cachePathWithUrl, new DownloadCallback() {
            @Override
            public void onError(String errorUrl, String error) {
               if(callback!=null)callback.onError(errorUrl, error);
                LogUtil.d("下载失败:"+url+"  \n失败原因:"+error);
            }

            @Override
            public void onSucess(String outPath) {
                LogUtil.d("下载成功:"+url+"  \n缓存路径:"+outPath);
                // The record is read again when the download finishes, so the check uses the token
                // stored at that moment; cacheWithWeexResource saves the server's token before it
                // starts the download.
                WeexBundle weexBundle = Repository.getInstance().getCacheWeexBundle(url);
                if (weexBundle==null){
                    weexBundle = new WeexBundle();
                    weexBundle.setUrl(url);
                }
                String expectedToken = weexBundle.getToken();
                // With no expected token, or an empty output path, no hash check is made and the
                // file is accepted as is.
                if (!TextUtils.isEmpty(expectedToken) && !TextUtils.isEmpty(outPath)) {
                    File outFile = new File(outPath);
                    if (!expectedToken.equals(MD5Util.getFileMD5(outFile))) {
                        // On a hash mismatch the new file is deleted and the record is not saved,
                        // so the database keeps its previous path.
                        outFile.delete();
                        LogUtil.d("文件校验失败:"+url);
                        if (callback!=null)callback.onError(url, "文件校验失败");
                        return;
                    }
                }
                weexBundle.setPath(outPath);
                Repository.getInstance().saveWeexBundle(weexBundle);

                if (callback!=null)callback.onSucess(outPath);
            }
        });

        return cachePathWithUrl;

    }


    /**
     * Reset in onStart and incremented from download callbacks. Downloads finish asynchronously,
     * so onCompleted can log before they are counted, and overlapping calls share these values.
     */
    static int countCacheSucc = 0;
    static int countCacheFail = 0;
    static int TOTAL_NEED_CACHE = 0;

    public static void cacheWithWeexResource(List<WeexBundle> bundleUrls) {
        if(bundleUrls == null) return;

        // Drops null or url-less entries, keeps only bundles needing a download, then saves each
        // record and starts its download; a failure in the chain reaches the empty onError.
        Observable.from(bundleUrls)
                .onBackpressureBuffer()
                .filter(new Func1<WeexBundle, Boolean>() {
                    @Override
                    public Boolean call(WeexBundle bundle) {
                        return (bundle != null) && !TextUtils.isEmpty(bundle.getUrl());
                    }
                })
                .filter(new Func1<WeexBundle, Boolean>() {
                    @Override
                    public Boolean call(WeexBundle bundle) {
                        WeexBundle cacheWeexBundle = Repository.getInstance().getCacheWeexBundle(bundle.getUrl());
                        // A bundle needs downloading when it has no record, no path, a missing
                        // file, or a token different from the server's; a matching token with an
                        // existing file is skipped.
                        if (cacheWeexBundle == null ||
                                TextUtils.isEmpty(cacheWeexBundle.getPath()) || !(new File(cacheWeexBundle.getPath()).exists())
                                || !TextUtils.equals(cacheWeexBundle.getToken(), bundle.getToken())) {
                            return true;
                        }
                        return false;
                    }
                })
                .subscribe(new Subscriber<WeexBundle>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        countCacheSucc=0;
                        countCacheFail = 0;
                        TOTAL_NEED_CACHE = 0;
                    }
                    @Override
                    public void onCompleted() {

                        if(TOTAL_NEED_CACHE>0){
                            LogUtil.d("本次检测到文件需更新缓存的个数:"+TOTAL_NEED_CACHE);
                            LogUtil.d("本次缓存成功:"+countCacheSucc+"/"+TOTAL_NEED_CACHE+"失败数为:"+countCacheFail);
                        }else {
                            LogUtil.d("全部文件已更新，本次没有需要更新的js文件");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(final WeexBundle bundle) {
                        TOTAL_NEED_CACHE ++;
                        // Saving the server record first gives the download callback and
                        // getCachePathWithUrl the new token to verify against and to name the file
                        // after.
                        Repository.getInstance().saveWeexBundle(bundle);
                        cacheWeexWithUrl(bundle.getUrl(), new DownloadCallback() {
                            @Override
                            public void onError(String url, String error) {
                                countCacheFail++;
                                LogUtil.e("缓存失败:"+error+ " 缓存url："+bundle.toString());

                            }

                            @Override
                            public void onSucess(String url) {
                                countCacheSucc++;
                                LogUtil.d("缓存成功:"+bundle.getUrl()+"\t缓存路径："+url);
                            }

                        });
                    }
                });
    }

    /**
     * 给url生成唯一的缓存文件名，用于保存url内容
     * @return 缓存文件路径
     */
    private static String getCachePathWithUrl(String cacheUrl){
        if (TextUtils.isEmpty(cacheUrl))return cacheUrl;
        // The url is reduced by WeexUriUtils with its parameters removed before lookup. The file
        // name is the record's token plus ".js" when that record has a token, otherwise the MD5 of
        // the reduced url; a token "abc" gives CACHE_WEEX_HOME + "abc.js".
        String url = WeexUriUtils.removeParams(WeexUriUtils.getWeexUrl(Uri.parse(cacheUrl)));
        WeexBundle weexBundle = Repository.getInstance().getCacheWeexBundle(url);
        String md5 = null;
        if (weexBundle!=null && !TextUtils.isEmpty(weexBundle.getToken())) {
            md5 = weexBundle.getToken() +".js";
        } else {
            md5 =  MD5Util.md5(url)+".js";
        }

        return CACHE_WEEX_HOME+md5;
    }



    /**
     * 从远程服务器获取需要更新的文件列表
     */
    public static void updateWeexBundles() {
        // The body is parsed as a JSON list of WeexBundle. A read failure is only printed, and
        // request errors are ignored.
        HttpClient.get(WxConstants.WEEX_UPDATE_URL).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    String string = responseBody.string();
                    LogUtil.json(string);
                    List<WeexBundle> data = GsonUtil.get(string, new TypeToken<List<WeexBundle>>(){}.getType());
                    cacheWithWeexResource(data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

    }



    /**
     * 在assets/dist下查找url对应的本地js，存在则返回其路径
     */
    private static String getLocalJsFormAssets(String url){
        String baseUrl = WxConstants.baseUrl();
        if (TextUtils.isEmpty(url)) return null;
        if (!url.contains(baseUrl)) return null;
        String[] split = url.split("\\?");
        if (split!=null && split.length>0) {
            url = split[0];
        }
        String cripUrl = url.replace(baseUrl,"");
        String assetsPath = "dist/"+cripUrl;
        boolean exits = true;
        AssetManager assets = WXApplication.getAppContext().getAssets();
        try {
            // Opening and closing the stream only tests that the asset exists; an IOException
            // marks it missing.
            assets.open(assetsPath).close();
        } catch (IOException e) {
            e.printStackTrace();
            exits = false;
        }
        String finalPath = "file://assets/dist/"+cripUrl;
        if (exits) {
            LogUtil.d("assets下存在"+finalPath);
            return finalPath;
        } else {
            return null;
        }
    }


    /**
     * 获取资源相对路径
     */
    public static String getRelativePath(String url) {
        // Uses the same query stripping and baseUrl removal as the assets lookup; urls that are
        // empty or outside baseUrl come back unchanged.
        String baseUrl = WxConstants.baseUrl();
        if (TextUtils.isEmpty(url)) return url;
        if (!url.contains(baseUrl)) return url;
        String[] split = url.split("\\?");
        if (split!=null && split.length>0) {
            url = split[0];
        }
        return url.replace(baseUrl, "");
    }


}
