/*
 * Exposes user-account actions to Weex JavaScript pages: reading and updating the stored user
 * profile, logging in and logging out. Each @JSMethod answers through its optional JSCallback with
 * a JSON string built by ModuleHelper, carrying ret_code and ret_msg. Profile reads and writes go
 * through WeexUserInfoProvider and the Repository singleton. Login passes the credentials to
 * LoginHelper and turns its callback into an RxJava stream. Both a failed login and a logout send
 * the user to the login page.
 */
package com.renvora.mpos.module;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.renvora.mpos.bean.UserInfo;
import com.renvora.mpos.database.Repository;
import com.renvora.mpos.http.error.JLException;
import com.renvora.mpos.moduleimpl.ModuleHelper;
import com.renvora.mpos.moduleimpl.user.WeexUserInfoProvider;
import com.renvora.mpos.ui.login.LoginHelper;
import com.renvora.mpos.util.GsonUtil;
import com.renvora.mpos.util.LogUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * <p>
 * desc: 用户相关的module <br/>
 */
public class UserModule extends WXModule {

    /**
     * 获取用户信息
     *
     * @param call
     */
    @JSMethod
    public void getUserInfo(JSCallback call) {
        // The provider's JSON string is handed to the page unchanged; with a null callback the
        // call only logs.
        String userInfoJson = WeexUserInfoProvider.getUserInfoJson();
        LogUtil.d("getUserInfo--->");
        LogUtil.json(userInfoJson);
        if (call != null) {
            call.invoke(userInfoJson);
        }
    }

    //设置用户信息
    @JSMethod
    public void setUserInfo(final String json, final JSCallback callback) {
        LogUtil.d("setUserInfo--->");
        LogUtil.json(json);
        // No scheduler is set, so the chain runs on the calling thread in order: the provider
        // update yields the flag, then the Repository copy is merged and saved, then the page gets
        // its reply.
        Flowable.just(json)
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String s) throws Exception {
                        // The Boolean returned here decides which reply the subscriber sends.
                        return WeexUserInfoProvider.updateUserInfo(json);
                    }
                })
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // Runs whatever the flag is: it overlays every key of the incoming JSON
                        // onto the stored UserInfo serialized by Gson, then saves the result; for
                        // a stored {"name":"A","pos_sn":"X"} and incoming
                        // {"name":"B","customer_id":"7"} the saved object is
                        // {"name":"B","pos_sn":"X"}.
                        try {
                            UserInfo userInfo = Repository.getInstance().getUserInfo();
                            JSONObject js = new JSONObject(json);
                            JSONObject userjs = new JSONObject(GsonUtil.toJson(userInfo));

                            Iterator<String> stringIterator = js.keys();
                            while (stringIterator.hasNext()){
                                String key = stringIterator.next();
                                // customer_id from the page is never copied, so the stored value
                                // survives the merge.
                                if ("customer_id".equals(key)){
                                    continue;
                                }
                                userjs.put(key,js.opt(key));
                            }
                            UserInfo userInfoUpdated = GsonUtil.get(userjs.toString(), UserInfo.class);
                            Repository.getInstance().saveUser(userInfoUpdated);
                        }catch (Exception e){
                            // A parse or save failure is only printed; the reply below still
                            // follows the provider's flag.
                            e.printStackTrace();
                        }
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // A false flag sends a failure reply whose ret_code is
                        // ErrorCode.ERROR_UNKNOWN ("-1"), via the one-argument getFailResponse.
                        if (!aBoolean) {
                            if (callback != null) {
                                callback.invoke(ModuleHelper.getFailResponse("失败").toString());
                            }
                            LogUtil.d("setUserInfo 失败,UserInfo数据:");
                            LogUtil.json(WeexUserInfoProvider.getUserInfoJson());
                            return;
                        }

                        if (callback != null) {
                            callback.invoke(ModuleHelper.getSuccResponse().toString());
                            LogUtil.d("setUserInfo 成功,更新后数据:");
                            LogUtil.json(WeexUserInfoProvider.getUserInfoJson());
                        }

                    }
                });

    }

    /**
     * 登录
     */
    @JSMethod
    public void login(String json, final JSCallback callback) {
        LogUtil.d("login--->");
        // null becomes "" so the emptiness check rejects it through the error consumer, because
        // Observable.just refuses null.
        final String finalJson = json == null ? "" : json;
        Observable.just(finalJson)
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // Throwing here skips flatMap and reaches the error consumer, so the page
                        // gets a failure reply carrying this message.
                        if (TextUtils.isEmpty(s)) {
                            throw new Exception("数据不能为空");
                        }
                    }
                })
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String s) throws Exception {

                        return Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                                // Missing account or pwd ends the stream with a plain Throwable,
                                // whose message becomes ret_msg.
                                JSONObject jsonObject = new JSONObject(finalJson);
                                String account = jsonObject.optString("account");
                                if (TextUtils.isEmpty(account)) {
                                    emitter.onError(new Throwable("手机号不能为空"));
                                    return;
                                }
                                String pwd = jsonObject.optString("pwd");
                                if (TextUtils.isEmpty(pwd)) {
                                    emitter.onError(new Throwable("密码不能为空"));
                                    return;
                                }
                                // The stream emits only when LoginHelper calls back: onSucc emits
                                // the success JSON, and onError ends the stream with a JLException
                                // holding the returned code and message.
                                LoginHelper.with((Activity) mWXSDKInstance.getUIContext())
                                        .callback(new LoginHelper.Callback() {

                                            @Override
                                            public void onSucc() {
                                                emitter.onNext(ModuleHelper.getSuccResponse().toString());
                                            }

                                            @Override
                                            public void onError(String errorCode, String errorMessage) {
                                                emitter.onError(new JLException(errorCode, errorMessage));
                                            }
                                        }).login(account, pwd);

                            }
                        });
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // The value is already the ModuleHelper success JSON, so it goes to the
                        // page as is.
                        if (callback != null) {
                            callback.invoke(s);
                        }

                        LogUtil.d("登录成功:" + s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        JLException errorObj = null;

                        // Other errors (empty data, missing account or pwd, JSON parse failures)
                        // are wrapped by their message, so every failure reply has the same shape.
                        if (throwable instanceof JLException) {
                            errorObj = (JLException) throwable;
                        }else {
                            errorObj = new JLException(throwable.getMessage());
                        }

                        String resultJson = ModuleHelper.getFailResponse(errorObj.message,errorObj.errorCode).toString();

                        LogUtil.d(resultJson);
                        if (callback != null) {
                            callback.invoke(resultJson);
                        }

                        // After the page has its reply, every login failure also routes to the
                        // login page.
                        LoginHelper.toLoginPage();
                    }

                });

    }

    /**
     * 退出登录
     */
    @JSMethod
    public void logout(JSCallback callback) {

        // The steps run in this order: open the login page, clear all cached data in Repository,
        // finish the hosting Activity when the context is one, and only then reply success to the
        // page.
        LoginHelper.toLoginPage();

        //清除所有缓存数据
        Repository.getInstance().clear();


        Context uiContext = mWXSDKInstance.getUIContext();

        if (uiContext instanceof Activity) {
            ((Activity) uiContext).finish();
        }

        if (callback != null) {
            callback.invoke(ModuleHelper.getSuccResponse().toString());
        }
    }

}
