/*
 * Routes a scheme URL to a handler by trying three steps in order: a hard-coded local match, a
 * list of prefix-to-page rules fetched from the server and kept in preferences, and finally a
 * system VIEW intent. Each step returns true once it has started a page, so a later step runs only
 * when the earlier ones decline. updateServerRouterScheme refreshes the server rules. They are
 * re-read from preferences on every routing call, so new rules take effect at once.
 */
package com.renvora.mpos.router;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.renvora.mpos.common.CustomerServicerHelper;
import com.renvora.mpos.http.HttpClient;
import com.renvora.mpos.http.consumer.HttpStringFunction;
import com.renvora.mpos.util.GsonUtil;
import com.renvora.mpos.util.LogUtil;
import com.renvora.mpos.util.SpUtils;
import com.renvora.mpos.weex.WXPageActivity;
import com.renvora.mpos.weex.constant.WxConstants;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class AppRouter {

    // string格式
    private static String TEST_STRING = "[{\"scheme\":\"lishua://wealthCard\", \"url\":\"https://products.example/mposv1/wealthcard/common/entrance.js\"}]";
    private static final String SERVER_SCHEME_CONFIG = "SERVER_SCHEME_CONFIG";

    public static boolean toScheme(Context context, String url){
        if(context == null){
            return false;
        }

        LogUtil.d("开始检查scheme--->" + url);
        if(checkSupportLocalScheme(context, url)){
            LogUtil.d("scheme 本地解析成功--->" + url);
            return true;
        }

        if(checkSupportServerScheme(context, url)){
            LogUtil.d("scheme server匹配成功--->" +url);
            return true;
        }
        //只有非系统内部scheme才走默认跳转
        if(!url.startsWith(AppScheme.SCHEME_LISHUA) && !url.startsWith(AppScheme.SCHEME_LISHUA_DEFAULT) && checkDefaultScheme(context,url)){
            LogUtil.d("scheme 默认跳转成功--->" +url);
            return true;
        }
        return false;
    }

    /**
     * 检查是否支持本地scheme跳转
     * @param context
     * @param url
     * @return true 已经处理这个scheme
     *         false 不支持本地处理
     */
    private static boolean checkSupportLocalScheme(Context context ,String url){
        if(TextUtils.isEmpty(url) || context == null){
            return false;
        }
        try{
            // The whole URL must match exactly, so a query string or trailing slash prevents a
            // match.
            switch (url){
                case AppScheme.SCHEME_LISHUA_CUSTOMERSERVICE:
                    //跳转我的客服
                    LogUtil.d("解析成功，跳转我的客服");
                    CustomerServicerHelper.openService(context);
                    return true;
            }
        }catch (Exception e){
            LogUtil.d("路由匹配失败，"+e.getMessage());
        }
        return false;
    }

    /**
     * 检查是否支持服务器下发scheme跳转
     * @param context
     * @param url
     * @return true 已经处理这个scheme
     *         false 不支持这个scheme
     */
    private static boolean checkSupportServerScheme(Context context , String url){
        if(TextUtils.isEmpty(url) || context == null){
            return false;
        }
        try{
            // A rule with a null scheme makes startsWith throw. The catch below then ends the
            // search with false, and later rules are never checked.
            List<SchemeBean> schemeBeans = getSchemeConfig();
            for(SchemeBean schemeBean : schemeBeans){
                if(url.startsWith(schemeBean.getScheme()) && !TextUtils.isEmpty(schemeBean.getUrl())){
                    if(schemeBean.getUrl().startsWith("http://")
                            || schemeBean.getUrl().startsWith("https://")){
                        WXPageActivity.newInstance(context, schemeBean.getUrl());
                        LogUtil.d("解析成功，跳转--->"+schemeBean.getUrl());
                    }else{
                        // A relative target is appended to the Weex base URL with no separator
                        // added, e.g. baseUrl() + "mposv1/page.js".
                        String url2 = WxConstants.baseUrl() + schemeBean.getUrl();
                        WXPageActivity.newInstance(context,url2);
                        LogUtil.d("解析成功，跳转--->"+url2);
                    }
                    return true;
                }
            }
        }catch (Exception e){
            LogUtil.d("路由匹配失败，"+e.getMessage());
        }
        return false;
    }

    /**
     * 尝试默认跳转
     * @param context
     * @param url
     * @return true 已经处理这个scheme
     *         false 不支持这个scheme
     */
    private static boolean checkDefaultScheme(Context context , String url){
        // 如果scheme不是系统自带的，就调用本方法
        try{
            LogUtil.d("默认跳转--->");
            // NEW_TASK is set because the context may not be an Activity. If no app handles the
            // URI, startActivity throws and the method returns false.
            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }catch (Exception e){
            LogUtil.d("路由匹配失败，"+e.getMessage());
        }
        return false;
    }

    /**
     * Stores the response text as-is, with no validation. Failures are ignored, so the rules
     * stored earlier stay in use.
     */
    public static void updateServerRouterScheme(){
        HttpClient.get(WxConstants.SCHEME_SERVER)
                .map(new HttpStringFunction() {})
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        LogUtil.d(s);
                        updateSchemeConfig(s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    private static void updateSchemeConfig(String jsonString) {
        SpUtils.setPrefString(SERVER_SCHEME_CONFIG, jsonString);
    }

    /**
     * Parses the stored text as a list of SchemeBean. Any exception during parsing gives an empty
     * list, so the server step matches nothing.
     */
    private static List<SchemeBean> getSchemeConfig() {
        List<SchemeBean> schemeBeanList = new ArrayList<>();
        String config = SpUtils.getPrefString(SERVER_SCHEME_CONFIG, "{}");
        try {
            schemeBeanList = GsonUtil.get(config, new TypeToken<List<SchemeBean>>() {}.getType());
            return schemeBeanList;
        } catch (Exception e) {
            schemeBeanList = new ArrayList<>();
        }
        return schemeBeanList;
    }

}
