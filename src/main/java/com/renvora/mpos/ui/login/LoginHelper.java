/*
 * Drives login for phone-password, SMS-code and third-party (WeChat, QQ, Alipay) accounts as
 * RxJava chains. It also provides static helpers that send the user to the main screen or the
 * login screen based on stored session state. Each login entry point builds a LoginRequest,
 * validates it in preCheckLogin and posts it in sendLoginRequest. The chain then ends in
 * succListener or failLisntener, which open the main screen or show the error, report the outcome
 * and fire the one-shot Callback. Third-party login first runs the platform authorization and
 * exchanges its auth code for an access token; an unbound account is kept in accessTokenResponse
 * and surfaces as error 1002, which opens the binding screen. After login, requestAuthInfo and
 * requestHomePage refresh auth status and the Weex bundle from the saved user.
 */
package com.renvora.mpos.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.prisator.opensdk.location.LocationManager;
import com.prisator.opensdk.location.bean.LocationData;
import com.renvora.mpos.R;
import com.renvora.mpos.WXApplication;
import com.renvora.mpos.analyse.ProductReporter;
import com.renvora.mpos.bean.LoginRequest;
import com.renvora.mpos.bean.UserInfo;
import com.renvora.mpos.bean.WeexBundle;
import com.renvora.mpos.bean.response.AccessTokenResponse;
import com.renvora.mpos.bean.response.LoginResponse;
import com.renvora.mpos.bean.response.ManageAppResponse;
import com.renvora.mpos.bean.response.UserAuthInfoResponse;
import com.renvora.mpos.common.AppConfig;
import com.renvora.mpos.database.Repository;
import com.renvora.mpos.database.WxCacheHelper;
import com.renvora.mpos.http.HttpClient;
import com.renvora.mpos.http.config.ApiRouter;
import com.renvora.mpos.http.consumer.DataFunction;
import com.renvora.mpos.http.download.DownloadCallback;
import com.renvora.mpos.http.error.JLException;
import com.renvora.mpos.moduleimpl.pay.bluetooth.BluetoothHelper;
import com.renvora.mpos.moduleimpl.user.WeexUserInfoProvider;
import com.renvora.mpos.thirdlogin.AuthLitener;
import com.renvora.mpos.thirdlogin.AuthResult;
import com.renvora.mpos.thirdlogin.ThirdAuthHelper;
import com.renvora.mpos.thirdlogin.ThirdPlatform;
import com.renvora.mpos.ui.bindaccount.BindThirdAccountActivity;
import com.renvora.mpos.ui.main.MainBottomActivity;
import com.renvora.mpos.util.AppUtils;
import com.renvora.mpos.util.Base64Util;
import com.renvora.mpos.util.GsonUtil;
import com.renvora.mpos.util.LocationFormatUtil;
import com.renvora.mpos.util.LogUtil;
import com.renvora.mpos.util.ProgressHelper;
import com.renvora.mpos.util.ResourceUtil;
import com.renvora.mpos.util.SHA256Util;
import com.renvora.mpos.util.SpUtils;
import com.renvora.mpos.util.ToastUtils;
import com.renvora.mpos.weex.cache.WeexCache;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName:com.renvora.mpos.ui.login
 * Description: 登录逻辑辅助类
 **/
public class LoginHelper {

    /**
     * Codes sent as login_type, checked by preCheckLogin and saved on UserInfo as logintype; types
     * 3 to 5 all take the third-party branch, where user_mp carries a union id instead of a phone
     * number.
     */
    public static String LOGIN_TYPE_PHONE = "1";//手机密码登录
    public static String LOGIN_TYPE_MSG = "2";//短信验证码登录
    public static String LOGIN_TYPE_WECHAT = "3";//微信绑定登录
    public static String LOGIN_TYPE_QQ = "4";//QQ绑定登录
    public static String LOGIN_TYPE_ALIPAY = "5";//支付宝绑定登录

    /**
     * The Activity given to with(). It is used for progress dialogs and for starting the main,
     * binding and auth screens, and it is finished after a successful login.
     */
    private Activity mContext;


    /**
     * Written by getAccessToken only when the third-party account is unbound, and read by
     * failLisntener to hand it to the binding screen. It is set back to null before every
     * code-for-token exchange.
     */
    AccessTokenResponse accessTokenResponse ; //第三方授权返回的信息

    private LoginHelper(Activity context){
        mContext = context;
    }

    /**
     * One-shot listener: succListener and failLisntener each null it after firing, so only the
     * first outcome on this helper reaches it.
     */
    private Callback mCallback;


    /**
     * 登录相关回调
     */
    public interface Callback{
        /**
         * 登录成功
         */
        void onSucc();

        /**
         * 登陆失败
         * @param errCode
         * @param errMsg
         */
        void onError(String errCode,String errMsg);
    }

    /**
     * Each call creates a new helper, so callback and accessTokenResponse are not shared between
     * attempts started through separate with() calls.
     */
    public static LoginHelper with(Activity context){
        return new LoginHelper(context);
    }

    /**
     * 登录相关回调
     * @param loginCallback
     * @return
     */
    public LoginHelper callback(Callback loginCallback){
        // Returns this for chaining, e.g. with(activity).callback(cb).login(phone, pwd). Set it
        // before starting a login, because the listeners read it only when the chain ends.
        mCallback = loginCallback;
        return this;
    }


    /**
     * 采用手机短信登录
     * @param phoneNo
     * @param smsCode
     */
    public void loginSms(String phoneNo,String smsCode,String tokenId){
        //1.不能为空的检测
        //2.合法性检测
        //3.发送post请求
        LoginRequest request = new LoginRequest();
        // preCheckLogin requires a non-empty tokenId for the SMS type, so an empty one fails
        // before any request is sent.
        request.setUser_mp(phoneNo);
        request.setCaptcha(smsCode);
        request.setToken_id(tokenId);
        request.setLogin_type(LOGIN_TYPE_MSG);
        login(request);
    }

    /**
     * 密码登录
     * @param phoneNo
     * @param pwd
     */
    public void login(String phoneNo,String pwd){

        // The plain phone number is kept in the request; sendLoginRequest hashes it only for the
        // request body and still saves the plain value as the user's phone.
        LoginRequest request = new LoginRequest();
        request.setUser_mp(phoneNo);
        request.setUser_pwd(pwd);
        request.setLogin_type(LOGIN_TYPE_PHONE);
        login(request);

    }

    /**
     * 第三方登录
     * @param thirdPlatform
     */
    public void thirdLogin(ThirdPlatform thirdPlatform){

        // Builds a request from the saved union id and shows a progress dialog on the main thread.
        // It then runs authorization and the token exchange, and hands the bound request to
        // login(LoginRequest), which starts a second chain with its own dialog.
        Observable.just(thirdPlatform)
                .map(new Function<ThirdPlatform, LoginRequest>() {
                    @Override
                    public LoginRequest apply(ThirdPlatform platform) throws Exception {
                        // Throws for an unsupported platform; the exception skips the dialog step
                        // and goes straight to failLisntener.
                        return getLoginRequestFromThirdPlatform(platform);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<LoginRequest>() {
                    @Override
                    public void accept(LoginRequest request) throws Exception {
                        //先显示加载中动画
                        ProgressHelper.showDelayDismissDialog(mContext,10);
                    }
                })
                .flatMap(new Function<LoginRequest, ObservableSource<LoginRequest>>() {
                    @Override
                    public ObservableSource<LoginRequest> apply(LoginRequest request) throws Exception {
                        // Uses the platform captured from the method argument together with the
                        // request mapped from it.
                        return getAccessToken(thirdPlatform, request);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs once this chain terminates with a value or an error, or is
                        // disposed.
                        ProgressHelper.dismiss();
                    }
                })
                .subscribe(new Consumer<LoginRequest>() {
                    @Override
                    public void accept(LoginRequest request) throws Exception {
                        // Any earlier error, including the 1002 unbound case and a failed
                        // authorization, skips this and reaches failLisntener.
                        login(request);
                    }
                },failLisntener);


    }

    public void login(LoginRequest loginRequest){

        // Validation runs on the subscribing thread. An invalid request emits an error, so the
        // dialog step never runs and failLisntener shows the message.
        Observable.just(loginRequest)
                .flatMap(new Function<LoginRequest, ObservableSource<LoginRequest>>() {
                    @Override
                    public ObservableSource<LoginRequest> apply(LoginRequest request) throws Exception {
                        return preCheckLogin(loginRequest);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<LoginRequest>() {
                    @Override
                    public void accept(LoginRequest request) throws Exception {
                        // The chain was moved to the main thread just above because the dialog has
                        // to be shown on the UI thread.
                        ProgressHelper.showProgresDialog(mContext);
                    }
                })
                .flatMap(new Function<LoginRequest, ObservableSource<LoginResponse>>() {
                    @Override
                    public ObservableSource<LoginResponse> apply(LoginRequest request) throws Exception {
                        // Uses the captured loginRequest, the same object preCheckLogin passed
                        // through.
                        return sendLoginRequest(loginRequest);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        ProgressHelper.dismiss();
                    }
                })
                .subscribe(succListener, failLisntener);

    }

    private Consumer<LoginResponse> succListener = new Consumer<LoginResponse>() {
        @Override
        public void accept(LoginResponse response) throws Exception {
            // Opens the main screen, then finishes the login Activity if it is still alive.
            Intent intent = new Intent(mContext,MainBottomActivity.class);
            mContext.startActivity(intent);
            if(null != mContext && !mContext.isFinishing()){
                mContext.finish();
            }
            if(null != mCallback){
                // Cleared after use so that a later result on this helper cannot call it again.
                mCallback.onSucc();
                mCallback = null;
            }
            ProductReporter.reportLoginResult(true);
        }
    };


    private Consumer<Throwable> failLisntener = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
            // Turns every error into a JLException; a non-JLException is wrapped using only its
            // message.
            JLException error = null;
            if(throwable instanceof JLException){
                error = (JLException)throwable;
            }else {
                error = new JLException(throwable.getMessage());
            }
            //根据返回的错误信息来判断
            LogUtil.d(error.toString());

            if(null != mCallback){
                mCallback.onError(error.errorCode,error.message);
                mCallback = null;
            }
            //失败的时候记得清空Cookie
            SpUtils.setPrefString("KEY_COOKIE","");
            // Code 1002 is thrown by getAccessToken for an unbound third-party account. The
            // binding screen receives the accessTokenResponse that was saved just before that
            // throw.
            if("1002".equals(error.getErrorCode())){
                //第三方账号未绑定，跳转绑定界面
                Intent intent = new Intent(mContext, BindThirdAccountActivity.class);
                intent.putExtra("data",accessTokenResponse);
                mContext.startActivity(intent);
            }else {
                // Every other error, including the validation messages from preCheckLogin and
                // failed authorizations, is shown as a toast.
                ToastUtils.showToast(error.message);
            }
            ProductReporter.reportLoginResult(false);

        }
    };

    /**
     * 发送登录请求
     * @param loginRequest
     * @return
     */
    private Observable<LoginResponse> sendLoginRequest(LoginRequest loginRequest){

        // user_mp is sent as given for every type except password login: the phone number for SMS
        // and the union id for third-party types.
        String user_mp = loginRequest.getUser_mp();
        if(LOGIN_TYPE_PHONE.equals(loginRequest.getLogin_type())){
            //手机密码登录时，手机号先 SHA256 再 Base64
            user_mp = Base64Util.strToBaseString(SHA256Util.getSHA256StrJava(loginRequest.getUser_mp()));
        }

        //登录参数及基础参数
        JSONObject loginJson =new JSONObject();
        try{
            // Fields a login type does not use are null here. Android's JSONObject.put removes the
            // key for a null value, so those fields are simply absent from the body.
            loginJson.put("login_type", loginRequest.getLogin_type());
            loginJson.put("user_mp", user_mp);
            loginJson.put("user_pwd", loginRequest.getUser_pwd());
            loginJson.put("captcha", loginRequest.getCaptcha());
            loginJson.put("access_token", loginRequest.getAccess_token());
            loginJson.put("token_id", loginRequest.getToken_id());

            String ip = AppUtils.getIp();
            loginJson.put("trans_ip", ip);
            LocationData locationData = LocationManager.getLocationData();
            // Without location data, longitude and latitude are sent as "0" and the address as
            // empty, and the login still proceeds.
            loginJson.put("longitude",
                    null == locationData ? "0" : locationData.getLongitude());
            loginJson.put("latitude",
                    null == locationData ? "0" : locationData.getLatitude());
            loginJson.put("address",
                    null == locationData ? "" : LocationFormatUtil.getFormatAddress(locationData));
            loginJson.put("app_id", AppConfig.app_id());

        }catch(JSONException e){
            // A JSON error is only printed; the request is still sent with the fields already put.
            e.printStackTrace();
        }

        // The stored repository data and the Weex cache are wiped when this method runs inside
        // login's flatMap, before the response arrives, so a failed login also leaves them
        // cleared.
        Repository.getInstance().clear();
        WxCacheHelper.clearAll();

        String url = ApiRouter.getUrlWithModuleApi("user","h/user-srv/login");
        // The start is reported only after validation has passed; the result is reported by the
        // two listeners.
        ProductReporter.reportLoginStart();

        return HttpClient.request(url,loginJson.toString())
                .map(new DataFunction<LoginResponse>(){
                    @Override
                    public void onString(String dataStr) {
                        try{
                            //登录成功后需要保存一些重要信息
                            LoginResponse response = GsonUtil.get(dataStr, LoginResponse.class);
                            // The user id is set before updateUserWithLoginResponse looks up and
                            // saves the user record by customer id.
                            Repository.getInstance().setUserId(response.getCustomer_id());

                            String updatePhoneDataStr = dataStr;
                            if(LOGIN_TYPE_PHONE.equals(loginRequest.getLogin_type()) || LOGIN_TYPE_MSG.equals(loginRequest.getLogin_type())){
                                // For phone and SMS logins, the plain phone number the user typed
                                // is added as "phone" to the response JSON before it goes to Weex;
                                // the hashed form is never used here.
                                updatePhoneDataStr = new JSONObject(dataStr).put("phone",loginRequest.getUser_mp()).toString();
                            }
                            //更新Weex 环境信息
                            WeexUserInfoProvider.updateUserInfo(updatePhoneDataStr);

                            //保存用户信息
                            updateUserWithLoginResponse(loginRequest, response);

                            //登录成功后重置一下蓝牙设备
                            BluetoothHelper.disconnected();

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

    }


    /**
     * Routes by isLoginStatus, then finishes the context if it is an Activity. A null context
     * falls back to the app context for the finish check, and toMainMage then does nothing because
     * it gets the original null.
     */
    public static void checkLoginPage(Context context){
        //如果当前context 为空，则用应用的context 来判断是否需要finish
        Context appContext = context;
        if(null == appContext){
            appContext = WXApplication.getAppContext();
        }
        if(isLoginStatus()){
            //如果有登录状态，则跳转到主页
            toMainMage(context);
        }else {
            //不是登录状态跳转到登录页
            toLoginPage();
        }

        //应该要finish 当前界面
        if(appContext instanceof Activity){
            ((Activity) appContext).finish();
        }
    }

    public static boolean isLoginStatus(){
        String sessionId = SpUtils.getPrefString("KEY_COOKIE", null);
        UserInfo userInfo = Repository.getInstance().getUserInfo();

        // Both a non-empty cookie and a stored UserInfo are required; failLisntener blanks the
        // cookie, which ends the logged-in state.
        return !TextUtils.isEmpty(sessionId) && null != userInfo;
    }

    public static void toMainMage(Context context){
        if(null == context){
            return;
        }
        Intent intent = new Intent(context,MainBottomActivity.class);
        context.startActivity(intent);
    }

    public static void toLoginPage(){
        Context context = WXApplication.getAppContext();
        Intent intent = new Intent(context,LoginActivity.class);
        // NEW_TASK is required to start an Activity from the application context, and CLEAR_TASK
        // drops the existing task so that login becomes its only screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);

        // Each call is reported as a logout, including calls made through checkLoginPage.
        ProductReporter.reportUserAccountLogut();
    }



    /**
     * 请求授权认证信息,包括获取结算卡状态：bank_code、card_status、card_desc
     * 是否已经实名信息验证，   user_status、user_desc
     * 提款相关、res.deposit_status
     *           res.pos_sn
     *           res.pid
     *           res.bank_name
     * @return
     */
    public Observable<UserAuthInfoResponse> requestAuthInfo(LoginResponse response){
        // Skips the network call when pid is set and deposit_status is not "1". For example, pid
        // "P1" with status "0" returns an empty response, while status "1" or an empty pid goes on
        // to the query. The query itself reads the stored UserInfo, not this response.
        if(!TextUtils.isEmpty(response.getPid()) && !"1".equals(response.getDeposit_status())){
            //pid 不为空且 deposit_status 不为 1 时不需要请求认证信息,直接返回一个默认的对象
            return Observable.just(new UserAuthInfoResponse());
        }
        UserInfo userInfo = Repository.getInstance().getUserInfo();
        JSONObject obj = new JSONObject();
        try {
            // A stored deposit_status of "1" asks for query types "2,4"; any other value asks only
            // for "2".
            if("1".equals(userInfo.getDeposit_status())){
                obj.put("query_type", "2,4");
            }else {
                obj.put("query_type", "2");
            }


            obj.put("deposit_status", userInfo.getDeposit_status());
            obj.put("customer_id", userInfo.getCustomer_id());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = ApiRouter.getUrlWithModuleApi("auth", "h/auth-srv/authAndBindQuery");
        return HttpClient.request(url,obj.toString())
                .map(new DataFunction<UserAuthInfoResponse>() {
                })
                .doOnNext(new Consumer<UserAuthInfoResponse>() {
                    @Override
                    public void accept(UserAuthInfoResponse authInfoResponse) throws Exception {
                        //存入数据库
                        updateUserAuthInfoResponse(authInfoResponse);
                    }
                })
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends UserAuthInfoResponse>>() {
                    @Override
                    public ObservableSource<? extends UserAuthInfoResponse> apply(Throwable throwable) throws Exception {
                        //请求失败时返回一个默认的对象
                        return Observable.just(new UserAuthInfoResponse());
                    }
                });
    }



    public  Observable<UserInfo> requestHomePage(){
        UserInfo userManger = Repository.getInstance().getUserInfo();
        // Expects a stored user. Without a pid, the method makes no request and emits a new empty
        // UserInfo.
        String pid = userManger.getPid();
        if (TextUtils.isEmpty(pid)) {
            //没有pid 时返回一个空的UserInfo
            return Observable.just(new UserInfo());
        }

        JSONObject obj = new JSONObject();

        try {
            obj.put("pid", pid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = ApiRouter.getUrlWithModuleApi("user", "h/app-manage-api/app");
        // 开始请求参数获取信息
        return HttpClient.request(url, obj.toString())
                .map(new DataFunction<ManageAppResponse>() {})

                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends ManageAppResponse>>() {
                    @Override
                    public ObservableSource<? extends ManageAppResponse> apply(Throwable throwable) throws Exception {
                        return Observable.just(new ManageAppResponse());
                    }
                })
                .doOnNext(new Consumer<ManageAppResponse>() {
                    @Override
                    public void accept(ManageAppResponse response) throws Exception {



                        // Only a response with a full_url is cached. The version is appended as a
                        // query: full_url "app.js" with ver_id "7" gives "app.js?verid=7", and
                        // full_abstract is used as the bundle token.
                        if(null != response && !TextUtils.isEmpty(response.getFull_url())){
                            WeexBundle weexBundle = new WeexBundle();
                            weexBundle.setUrl(response.getFull_url() + "?verid=" + response.getVer_id());
                            weexBundle.setToken(response.getFull_abstract());

                            List<WeexBundle> weexBundles = new ArrayList<>();
                            weexBundles.add(weexBundle);

                            WeexCache.cacheWithWeexResource(weexBundles);


                        }
                    }
                })
                .map(new Function<ManageAppResponse, UserInfo>() {
                    @Override
                    public UserInfo apply(ManageAppResponse manageAppResponse) throws Exception {

                        // Returns the stored user; ver_id, full_url and force_update are copied
                        // into it and saved only when the response has a full_url.
                        UserInfo userInfo = Repository.getInstance().getUserInfo();
                        if (manageAppResponse != null && !TextUtils.isEmpty(manageAppResponse.getFull_url())) {

                            userInfo.setVer_id(manageAppResponse.getVer_id());
                            userInfo.setFull_url(manageAppResponse.getFull_url());
                            userInfo.setForce_update(manageAppResponse.getForce_update());

                            Repository.getInstance().saveUser(userInfo);

                        }
                        return userInfo;
                    }
                })
                .flatMap(new Function<UserInfo, ObservableSource<UserInfo>>() {
                    @Override
                    public ObservableSource<UserInfo> apply(UserInfo userInfo) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<UserInfo>() {
                            @Override
                            public void subscribe(ObservableEmitter<UserInfo> emitter) throws Exception {
                                //这里则要下载资源
                                String full_url = Repository.getInstance().getUserInfo().getFull_url();
                                WeexBundle cacheBundle = Repository.getInstance().getCacheWeexBundle(full_url);
                                // A cached bundle with a file path emits the user at once without
                                // downloading.
                                if(null != cacheBundle && !TextUtils.isEmpty(cacheBundle.getPath())){
                                    emitter.onNext(userInfo);
                                    return;
                                }

                                // The user is emitted after both a failed and a successful
                                // download, so the caller always gets its UserInfo.
                                WeexCache.cacheWeexWithUrl(full_url, new DownloadCallback() {
                                    @Override
                                    public void onError(String errCode, String errMsg) {
                                        //下载失败也往下走，允许失败
                                        emitter.onNext(userInfo);
                                    }

                                    @Override
                                    public void onSucess(String filePath) {
                                        emitter.onNext(userInfo);
                                    }
                                });
                            }
                        });
                    }
                });
    }

    /**
     * 获取第三方平台的授权信息
     * @param thirdPlatform
     * @return
     */
     private Observable<LoginRequest> getAccessToken(final ThirdPlatform thirdPlatform, final LoginRequest request){

        //先校验当前请求是否有必须的字段
        if(!TextUtils.isEmpty(request.getAccess_token()) && !TextUtils.isEmpty(request.getUser_mp())){
            //如果走到这里，则已经得到授权
            return Observable.just(request);
        }

        //1.在这里开始整个请求
        return Observable.create(new ObservableOnSubscribe<AuthResult>() {
            @Override
            public void subscribe(ObservableEmitter<AuthResult> emitter) throws Exception {
                // Starts the platform authorization; a result other than SUCC becomes a
                // JLException carrying the platform message.
                ThirdAuthHelper.get(mContext)
                        .startAuth(thirdPlatform, new AuthLitener() {
                            @Override
                            public void onResult(AuthResult result) {
                                if(result.getErrorCode() == AuthResult.SUCC){
                                    emitter.onNext(result);
                                }else {
                                    emitter.onError(new JLException(result.getMsg()));
                                }

                            }
                        });
            }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .flatMap(new Function<AuthResult, ObservableSource<AccessTokenResponse>>() {
            @Override
            public ObservableSource<AccessTokenResponse> apply(AuthResult authResult) throws Exception {
                //2.第三方授权成功，开始获取access_token
                accessTokenResponse = null;

                // The platform type and auth code are posted to exchange for an access token,
                // after the shared field has been reset.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("third_app_type", authResult.getPlatform());//类型
                    obj.put("auth_code", authResult.getAuthcode()); //授权码
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String url = ApiRouter.getUrlWithModuleApi("user", "h/user-srv/getAccessToken");
                return HttpClient.request(url,obj.toString())
                        .map(new DataFunction<AccessTokenResponse>() {});
            }
        })
        .map(new Function<AccessTokenResponse, LoginRequest>() {
            @Override
            public LoginRequest apply(AccessTokenResponse accessTokenResponse) throws Exception {
                //3.bind_status 为 1 时返回 LoginRequest，否则抛出 1002 异常
                if("1".equals(accessTokenResponse.getBind_status())){
                    //已绑定，后续使用access_token登录即可
                    request.setApp_id(AppConfig.app_id());
                    // For a bound account, the token and union id fill the request, so
                    // preCheckLogin's third-party checks see the user id, token and app id.
                    request.setAccess_token(accessTokenResponse.getAccess_token());
                    request.setUser_mp(accessTokenResponse.getUnion_id());

                    return request;
                }else {
                    //其他情况为，未绑定账号,则需要抛出去，跳转绑定界面进行绑定，这种情况下需要将整体的数据同步给绑定界面
                    //区分第三方登录渠道
                    if(thirdPlatform == ThirdPlatform.WEIXIN){
                        // Tags the response with its platform name for the binding screen; an
                        // unlisted platform leaves it unset.
                        accessTokenResponse.setPlatform("weixin");
                    }else if(thirdPlatform == ThirdPlatform.QQ){
                        accessTokenResponse.setPlatform("qq");
                    }else {
                        if(thirdPlatform == ThirdPlatform.ALIPAY){
                            accessTokenResponse.setPlatform("alipay");
                        }
                    }
                    //数据同步
                    LoginHelper.this.accessTokenResponse = accessTokenResponse;

                    // The response was just stored on the outer field, because the lambda
                    // parameter shadows it. failLisntener reads that field when it sees code 1002.
                    throw new JLException("1002", ResourceUtil.getString(R.string.third_account_not_bind));
                }
            }
        });

    }

    /**
     * Seeds the request with the stored union id and the app id, and maps the platform to its
     * login type; a stored UserInfo is required.
     */
    private LoginRequest getLoginRequestFromThirdPlatform(ThirdPlatform thirdPlatform) throws Exception{
        LoginRequest loginRequest = new LoginRequest();

        UserInfo userInfo = Repository.getInstance().getUserInfo();
        loginRequest.setUser_mp(userInfo.getUnion_id());
        loginRequest.setApp_id(AppConfig.app_id());

        switch(thirdPlatform){
            case WEIXIN:
                loginRequest.setLogin_type(LOGIN_TYPE_WECHAT);
                break;
            case ALIPAY:
                loginRequest.setLogin_type(LOGIN_TYPE_ALIPAY);
                break;
            case QQ:
                loginRequest.setLogin_type(LOGIN_TYPE_QQ);
                break;
            default:
                // Any other platform throws here, before the dialog is shown.
                throw new Exception(ResourceUtil.getString(R.string.login_auth_type_not_support));
        }

        return loginRequest;
    }

    /**
     * 用登录信息更新用户信息
     * @param response
     */
    private UserInfo updateUserWithLoginResponse(LoginRequest request,LoginResponse response){

        // Merges into the record stored under the returned customer id, or into a new UserInfo if
        // there is none. Fields that are not set below keep their saved values.
        UserInfo userInfo = Repository.getInstance().getUserInfo(response.getCustomer_id());
        if(null == userInfo){
            userInfo = new UserInfo();
        }

        if(null != response){
            userInfo.setCustomer_id(response.getCustomer_id());
            userInfo.setNick_name(response.getNick_name());
            userInfo.setUser_img(response.getUser_img());
            userInfo.setEmail(response.getEmail());
            userInfo.setHas_pwd(response.getHas_pwd());

            userInfo.setMerch_name(response.getMerch_name());
            userInfo.setMerch_no(response.getMerch_no());
            userInfo.setReg_method(response.getReg_method());
            userInfo.setDeposit_status(response.getDeposit_status());
            userInfo.setPid(response.getPid());
            userInfo.setPos_sn(response.getPos_sn());

            userInfo.setLogintype(request.getLogin_type());
        }

        // Phone and SMS logins save the typed phone. Third-party logins save the union id and put
        // the token in that platform's field; for example, type "4" sets the QQ token.
        if(LOGIN_TYPE_MSG.equals(request.getLogin_type())||LOGIN_TYPE_PHONE.equals(request.getLogin_type())){
            //手机登录存下手机号
            userInfo.setPhone(request.getUser_mp());
        }else {
            //union_id
            userInfo.setUnion_id(request.getUser_mp());
            String accessToken = request.getAccess_token();
            if(LOGIN_TYPE_QQ.equals(request.getLogin_type())){
                userInfo.setQq_access_token(accessToken);
            }else if(LOGIN_TYPE_WECHAT.equals(request.getLogin_type())){
                userInfo.setWexin_access_token(accessToken);
            }else if(LOGIN_TYPE_ALIPAY.equals(request.getLogin_type())){
                userInfo.setAlipay_access_token(accessToken);
            }
        }




        // Saved even when response was null, in which case only the phone, union id or token
        // fields change.
        Repository.getInstance().saveUser(userInfo);
        return userInfo;
    }

    /**
     * 记得存入数据库
     * 更新用户结算卡信息，实名认证信息
     * @param response
     * @return
     */
    private UserInfo updateUserAuthInfoResponse(UserAuthInfoResponse response){

        // Updates whichever user is currently stored, not one looked up by customer id.
        UserInfo userInfo = Repository.getInstance().getUserInfo();
        if(null == userInfo){
            userInfo = new UserInfo();
        }

        if(null != response){
            userInfo.setCard_status(response.getCard_status());
            userInfo.setCard_desc(response.getCard_desc());
            userInfo.setBank_code(response.getBank_code());

            userInfo.setAuth_msg(response.getAuth_msg());
            userInfo.setUser_status(response.getUser_status());
            userInfo.setUser_desc(response.getUser_desc());

            userInfo.setPos_sn(response.getPos_sn());
            userInfo.setBank_name(response.getBank_name());
            userInfo.setPid(response.getPid());

            // Only a trans_status of "2" overwrites deposit_status: "2" sets it to "2", while "1"
            // leaves the old value.
            if("2".equals(response.getTrans_status())){
                //trans_status 为 2 时同步到 deposit_status
                userInfo.setDeposit_status(response.getTrans_status());
            }

            // Weex receives the whole merged user as JSON, not just the auth fields.
            WeexUserInfoProvider.updateUserInfo(GsonUtil.toJson(userInfo));
        }
        Repository.getInstance().saveUser(userInfo);

        return userInfo;
    }

    /**
     * 登录请求入参检测
     * @param request
     * @return
     */
    private ObservableSource<LoginRequest> preCheckLogin(LoginRequest request){
        // Each failure is returned as an error Observable instead of being thrown, so it reaches
        // failLisntener with its string-resource message.
        if(request == null){
            return Observable.error(new JLException(ResourceUtil.getString(R.string.request_data_cannot_empty)));
        }

        if(TextUtils.isEmpty(request.getLogin_type())){
            return Observable.error(new JLException(ResourceUtil.getString(R.string.login_type_cannot_empty)));
        }

        String loginType = request.getLogin_type();
        if(LOGIN_TYPE_PHONE.equals(loginType)){
            if(TextUtils.isEmpty(request.getUser_mp())){
                return Observable.error(new JLException(ResourceUtil.getString(R.string.phone_cannot_empty)));
            }else if(request.getUser_mp().length() != 11){
                return Observable.error(new JLException(ResourceUtil.getString(R.string.input_valid_phone_no)));
            }
            if(TextUtils.isEmpty(request.getUser_pwd())){
                return Observable.error(new JLException(ResourceUtil.getString(R.string.login_pwd_not_empty)));
            }
        }else if(LOGIN_TYPE_MSG.equals(loginType)){
            if(TextUtils.isEmpty(request.getUser_mp())){
                return Observable.error(new JLException(ResourceUtil.getString(R.string.phone_cannot_empty)));
            }else if(request.getUser_mp().length() != 11){
                return Observable.error(new JLException(ResourceUtil.getString(R.string.input_valid_phone_no)));
            }
            if (TextUtils.isEmpty(request.getCaptcha())) {
                return Observable.error(new JLException(ResourceUtil.getString(R.string.valid_code_cannot_empty)));
            }
            // SMS login also requires the token id passed in through loginSms.
            if(TextUtils.isEmpty(request.getToken_id())){
                return Observable.error(new JLException(ResourceUtil.getString(R.string.token_info_error)));
            }
        }else if(LOGIN_TYPE_ALIPAY.equals(loginType) ||
                LOGIN_TYPE_QQ.equals(loginType) ||
                LOGIN_TYPE_WECHAT.equals(loginType)){
            //这里的话实际上是第三方登录
            if (TextUtils.isEmpty(request.getUser_mp())) {
                return Observable.error(new JLException(ResourceUtil.getString(R.string.user_id_cannot_empty)));
            }
            if (TextUtils.isEmpty(request.getAccess_token())) {
                return Observable.error(new JLException(ResourceUtil.getString(R.string.login_token_cannot_empty)));
            }
            // Third-party types require an app id; getLoginRequestFromThirdPlatform and
            // getAccessToken both set it.
            if (TextUtils.isEmpty(request.getApp_id())) {
                return Observable.error(new JLException(ResourceUtil.getString(R.string.app_id_cannot_empty)));
            }

        }else{
            // Any login_type outside the five constants is rejected.
            return Observable.error(new JLException(ResourceUtil.getString(R.string.login_type_not_support)));
        }
        return Observable.just(request);
    }

}
