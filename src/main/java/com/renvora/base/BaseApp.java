/*
 * Sets up app-wide services when the process starts (HTTP helpers, location client, WeChat and QQ
 * handles, image loader, asset database) and exposes static helpers that read the static mContext
 * and mainApp. For login, loginFromBackground posts a USER_LOGIN request through VolleyHelper, and
 * setLoginData copies the reply into AccountManager's bInfo and returns its version fields;
 * success opens MainFragmentActivity, while missing credentials or a failure open LoginActivity.
 * For updates, checkAppVersion queries the server, showNewAppLoadingDialog decides whether to show
 * the update dialog, and goSplashLogin continues to the gesture lock or a background login. On
 * foreground changes, timestamps are stored in spUtils: returning after at least 30 seconds shows
 * the lock screen when a gesture is set, and the top activity decides whether Bluetooth is
 * reconnected or disconnected.
 */
package com.renvora.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.multidex.MultiDexApplication;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrinex.mpos.AsyncHttpClientHelper;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.AssetsDatabaseManager;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.galvevik.bluetooth.BluetoothManageService;
import com.networkbench.agent.impl.NBSAppAgent;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.renvora.businessdeal.CustomProgressDialog;
import com.renvora.businessdeal.MposUpdateActivity;
import com.renvora.businessdeal.ReadCardActivity;
import com.renvora.businessdeal.enterMoney.ShapreUtils;
import com.renvora.friends.activity.EarningsRankActivity;
import com.renvora.gestureLock.activity.CheckGestureLockActivity;
import com.renvora.gestureLock.utils.LockPatternUtils;
import com.renvora.guide.GsonSvrDataBean;
import com.renvora.guide.GuideActivity;
import com.renvora.guide.SplashActivity;
import com.renvora.login.LoginActivity;
import com.renvora.main.MainFragmentActivity;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.realname.RealnamePhoto;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基本应用
 */
public class BaseApp extends MultiDexApplication implements AppForegroundStateManager.OnAppForegroundStateChangeListener {
    public static final String ACTION_LOCATION_FAIL = "location_fail";
    public static final String ACTION_NAME = "location";
    /** Set while a RetCode 10 (session expired) reply is being handled by a background login. */
    public static boolean LOGIN_OUT = false;
    //百度地图定位
    public LocationClient mLocationClient = null;
    /**
     * Registered on mLocationClient in onCreate and unregistered in onTerminate; on each fix it
     * writes the static latitude and lontitude strings and the data field.
     */
    public MyLocationListener mMyLocationListener;
    //微信API
    public static IWXAPI msgApi;

    //QQ API
    public static Tencent mTencent;

    public String mPushContent;
    /**
     * Coordinate type handed to setCoorType in InitLocation; no code in this class changes it.
     */
    private String tempcoor = "gcj02";
    /**
     * Location mode applied by InitLocation; fixed here, with no setter in this class.
     */
    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Battery_Saving;
    //全局Context
    public static Context mContext;

    /**
     * Assigned in the constructor, so getInstance returns this object as soon as the framework
     * instantiates the application, before onCreate has run.
     */
    private static BaseApp mainApp = null;

    /**
     * Holds at most one dialog at a time: showProgress cancels the previous one before replacing
     * it, and dismissProgress acts on whichever is current.
     */
    private static CustomProgressDialog progressDialog;

    /**
     * 程序字段数据库管理器
     */
    public static AssetsDatabaseManager Assets_Manager = null;

    /**
     * Returns whatever the location listener last stored; null before the first fix, and the value
     * is returned unchanged whether or not it is empty.
     */
    public String getData() {
        if (TextUtils.isEmpty(data)) {

        }
        return this.data;
    }

    /**
     * Written by MyLocationListener on every fix.
     */
    private String data;

    /**
     * Returns the static latitude after formatFloatNumber and formatString, e.g. "31.230400"; null
     * until the first location callback.
     */
    public String getLatitude() {
        if (TextUtils.isEmpty(this.latitude)) {

        }
        return this.latitude;
    }

    public String getLontitude() {
        if (TextUtils.isEmpty(this.lontitude)) {

        }
        return this.lontitude;
    }

    /**
     * Filled once in onCreate from Util.getDeviceId; null before that.
     */
    private String devicesId;

    /**
     * mLocationClient is created in onCreate, so calling this before then throws
     * NullPointerException; onCreate itself calls it only after InitLocation.
     */
    public void startLocation() {
        mLocationClient.start();
    }

    public void stopLocation() {
        mLocationClient.stop();
    }
    //获取唯一标识符
    public static String getUUID() {
        String uuid;
        // Reads mContext, so this fails before onCreate has assigned it. Prefixing each value with
        // "" turns a null into the text "null", so a missing device ID or SIM serial still hashes
        // to a stable value.
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService
                (Context
                        .TELEPHONY_SERVICE);
        String tmDevice = "" + tm.getDeviceId();
        String tmSerial = "" + tm.getSimSerialNumber();
        String androidId = "" + Settings.Secure.getString(mContext
                .getContentResolver(), Settings.Secure.ANDROID_ID);
        // The high 64 bits come from the ANDROID_ID hash; the low 64 bits put the device-ID hash
        // in the upper half and OR in the SIM-serial hash. The int hash is sign-extended, so a
        // negative SIM hash sets all upper 32 bits to ones and hides the device-ID part. The same
        // three inputs always give the same UUID.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice
                .hashCode() << 32) | tmSerial.hashCode());
        uuid = deviceUuid.toString();
        LogUtil.d("debug", "uuid=" + uuid);
        return uuid;
    }

    /**
     * 后台登陆
     */
    public static void loginFromBackground(final Context context, final
    boolean isWithProgress, final boolean
                                                   isToMainFragment) {
        // With no stored user name or password, no request is sent: LoginActivity opens unless it
        // is already on top, and then every tracked activity is removed.
        if (TextUtils.isEmpty(AccountManager.getInstance().getUserName())
                ||
                TextUtils.isEmpty(AccountManager
                        .getInstance().getUserPwd())) {
            if (BaseActivity.GetTopActivity() == null || !BaseActivity.GetTopActivity().getClass().getSimpleName().equals(LoginActivity
                    .class.getSimpleName())) {
                Intent intent = new Intent(context, LoginActivity.class);
                // NEW_TASK lets context be a non-Activity context, such as the application
                // context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                BaseActivity.RemoveAll();
            }
        } else {
            if (isWithProgress) {
                showProgress(context);
            }
            // The request carries the user name and the password after Util.MD5str2Base64, wrapped
            // by WebJsonHelper.webJson under the USER_LOGIN command.
            JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.USER_LOGIN, WebJsonHelper
                    .loginJson(AccountManager
                                    .getInstance().getUserName(),
                            Util.MD5str2Base64(AccountManager
                                    .getInstance().getUserPwd())));
            // addSSLTask returns at once; one of the callbacks below runs later, so the progress
            // dialog stays visible until that callback dismisses it.
            VolleyHelper.getInstance().addSSLTask(jsonObject,
                    new VolleyCallBack() {

                        @Override
                        public void onResponse_Body(int CommandID, String TokenID, JSONObject body)
                                throws JSONException {
                            try {
                                // A null result from setLoginData matters only when
                                // isToMainFragment is true, where calling updateJSON.toString()
                                // throws and lands in the catch block below, as a failed login
                                // does.
                                JSONObject updateJSON = setLoginData(body);

                                if (isToMainFragment) {
                                    BaseActivity.macthBluetoothManageService(mContext);
                                    Intent intent = new Intent(context, MainFragmentActivity.class);
                                    // JSONObject.toString is at least "{}", so this test always
                                    // passes and the APPISUPDATE extra is always attached.
                                    if (!TextUtils.isEmpty(updateJSON.toString())) {
                                        intent.putExtra("APPISUPDATE", updateJSON.toString());
                                    }
                                    AppLogger.i("TAG", "JSONSTR______" + updateJSON.toString());
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                    BaseActivity.RemoveAll();
                                }
                            } catch (Exception e) {
                                // Clearing the password makes the next background login take the
                                // empty-credential branch and go straight to LoginActivity.
                                AccountManager.getInstance().setUserPwd("");
                                if (BaseActivity.GetTopActivity() == null || !BaseActivity.GetTopActivity().getClass().getSimpleName()
                                        .equals(LoginActivity.class.getSimpleName())) {
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                    BaseActivity.RemoveAll();
                                }
                            }
                            // Runs after both the success path and the catch path, so the dialog
                            // is dismissed either way.
                            if (isWithProgress) {
                                dismissProgress();
                            }
                        }

                        @Override
                        public void onResponse_Error(String RetCode, String ErrorMsg) {
                            // A server error opens LoginActivity but keeps the stored password,
                            // unlike the exception path above.
                            if (BaseActivity.GetTopActivity() == null || !BaseActivity.GetTopActivity().getClass().getSimpleName()
                                    .equals(LoginActivity.class.getSimpleName())) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                BaseActivity.RemoveAll();
                            }
                            if (isWithProgress) {
                                dismissProgress();
                            }
                        }
                    });
        }
    }

    /**
     * 实现登录接口设置数据
     *
     * @param body
     */
    public static JSONObject setLoginData(JSONObject body) {
        // Every field is read with optString, so a missing key stores an empty string instead of
        // throwing.
        AccountManager.getInstance().bInfo.setCUSTOMER_ID(body
                .optString("CUSTOMER_ID"));
        //商户号
        AccountManager.getInstance().bInfo.setMERNO(body.optString
                ("MERNO"));
        //终端绑定的刷卡器序列号
        AccountManager.getInstance().bInfo.setPOSSN(body.optString
                ("POSSN"));
        //EMAIL
        AccountManager.getInstance().bInfo.setEMAIL(body.optString
                ("EMAIL"));
        //USER_STATUS
        AccountManager.getInstance().bInfo
                .setUSER_STATUS(body.optString("USER_STATUS"));
        //终端号
        AccountManager.getInstance().bInfo.setTERMNO(body
                .optString("TERMNO"));
        //邀请码
        AccountManager.getInstance().bInfo.setINVITECODE(body
                .optString("INVITECODE"));
        //昵称
        AccountManager.getInstance().bInfo.setNICKNAME(body
                .optString("NICKNAME"));
        //头像地址
        AccountManager.getInstance().bInfo
                .setHEADPHOTO(body.optString("USERIMG"));
        //真名
        AccountManager.getInstance().bInfo
                .setUSERNAME(body.optString("REALNAME"));
        //是否有交易密码
        AccountManager.getInstance().bInfo.setISHAVETRADEPWD
                (body.optString("HASPWD"));
        //会员级别
        AccountManager.getInstance().bInfo.setLEVEL(body.optString
                ("LEVEL"));
        //会员级别名称
        AccountManager.getInstance().bInfo.setLEVELNAME(body
                .optString("LEVELNAME"));
        //CARD_STATUS
        AccountManager.getInstance().bInfo.setCARDSTATUS(body
                .optString("CARD_STATUS"));
        //ISQUICK
        AccountManager.getInstance().bInfo.setIsQuick(body
                .optString("ISQUICK"));
        //APP设为非首次登陆设备
        AccountManager.getInstance().setFirst(false);

        // The version fields are copied into a separate object, which loginFromBackground passes
        // to MainFragmentActivity as APPISUPDATE. URL is copied as received; only
        // showNewAppLoadingDialog runs it through Util.stringDeBaseStr.
        String verId = body.optString("VERID");
        String verName = body.optString("VERNAME");
        String verRemark = body.optString("VERREMARK");
        String system = body.optString("SYSTEM");
        String forceUpdate = body.optString("FORCEUPT");
        String url = body.optString("URL");
        AppLogger.e(TAG, "URL:" + url);
        String size = body.optString("SIZE");
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("VERID", verId);
            object.put("VERNAME", verName);
            object.put("VERREMARK", verRemark);
            object.put("SYSTEM", system);
            object.put("FORCEUPT", forceUpdate);
            object.put("URL", url);
            object.put("SIZE", size);
        } catch (JSONException e) {
            AppLogger.e(e.getMessage());
            // Callers get null if any put fails.
            object = null;
        }

        return object;

    }


    /**
     * 获得版本号
     */
    public static String getVersionName() {

        // Returns "" if the package lookup fails; getVersionStr does the same lookup but falls
        // back to "1.0.0".
        String version = "";
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * 获得应用名称
     */
    public static String getAppName() {

        // Returns "" when the package lookup fails.
        String applicationName = "";
        try {
            PackageManager manager = mContext.getPackageManager();
            ApplicationInfo applicationInfo = manager.getApplicationInfo(mContext.getPackageName(),
                    0);
            applicationName = (String) manager.getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return applicationName;
    }


    /**
     * Null until onCreate runs.
     */
    public String getDevicesId() {
        return devicesId;
    }

    /**
     * 获得当前的 application context
     *
     * @return
     */
    public static BaseApp getInstance() {
        // Non-null from construction onward, before onCreate, because the constructor assigns
        // mainApp.
        return mainApp;
    }

    public BaseApp() {
        super();
        // Publishing this object here lets code run in onCreate use getInstance, as the
        // startLocation call there does.
        mainApp = this;
    }

    /**
     * 是否有网络连接
     *
     * @return
     */
    public boolean isConnected() {
        // True only when an active network exists and reports isAvailable; false when either the
        // service or the active network is missing.
        boolean bConnected = false;
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();

            if (info != null && info.isAvailable()) {
                bConnected = true;
            }
        }
        return bConnected;
    }

    /**
     * 获取IMEI
     */
    public String getIMEIStr() {
        // Returns null when the device ID cannot be read, after showing a long toast, so callers
        // must handle null.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context
                .TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();

        if (imei == null) {
            Toast.makeText(getApplicationContext(),"\u8bbe\u5907\uFF29\uFF24\u83B7\u53D6" +
                    "\u5931\u8D25", Toast.LENGTH_LONG).show();
        }

        return imei;
    }

    /**
     * 是否是3G
     *
     * @return
     */
    public boolean is3rd() {
        // True for any active network of TYPE_MOBILE, whatever its generation (an LTE link also
        // returns true); false with no active network.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkINfo = cm.getActiveNetworkInfo();
        if (networkINfo != null && networkINfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        return false;
    }

    /**
     * 是否是wifi
     *
     * @return
     */
    public boolean isWifi() {
        // True only when the active network is Wi-Fi; false with no active network.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkINfo = cm.getActiveNetworkInfo();
        if (networkINfo != null && networkINfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * 获得版本号
     *
     * @return 当前应用的版本号
     */
    public static String getVersionStr() {
        // Uses getInstance rather than mContext, so it works before onCreate assigns mContext;
        // falls back to "1.0.0" if the lookup throws.
        BaseApp context = BaseApp.getInstance();
        String version = "1.0.0";
        PackageInfo pinfo;
        String pName = context.getPackageName();
        try {
            pinfo = context.getPackageManager()
                    .getPackageInfo(pName, PackageManager.GET_CONFIGURATIONS);
            version = pinfo.versionName;

        } catch (Exception e) {
            AppLogger.e(e.toString());
        }
        return version;
    }

    /**
     * 获得版本号
     *
     * @return 当前应用的版本号
     */
    public static int getVersionCode() {
        // Returns 0 on failure. checkAppVersion sends this as VERID and showNewAppLoadingDialog
        // compares the server VERID with it, so with 0 any positive server version counts as
        // newer.
        BaseApp context = BaseApp.getInstance();
        String pName = context.getPackageName();
        int versionCode = 0;
        try {
            PackageInfo pinfo = context.getPackageManager()
                    .getPackageInfo(pName, PackageManager.GET_CONFIGURATIONS);
            versionCode = pinfo.versionCode;
        } catch (Exception e) {
            AppLogger.e(e.toString());
        }
        return versionCode;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialised first because every request in this class goes through VolleyHelper.
        VolleyHelper.getInstance().init(this);
        mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient
        // 类实例并配置定位参数
        mMyLocationListener = new MyLocationListener();
        // The listener is attached before InitLocation sets the options and startLocation begins
        // updates.
        mLocationClient.registerLocationListener(mMyLocationListener);


        // 微信、QQ接入接口

        initWXAPI();
        initQQAPI();

        InitLocation();
        // getInstance() is this object here, since the constructor has already assigned mainApp.
        getInstance().startLocation();

        // UIL
        //
        // 配置Display Options
        DisplayImageOptions defOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.main_default_ad)
                .showImageForEmptyUri(R.drawable.main_default_ad)
                .showImageOnFail(R.drawable.main_default_ad) // 显示失败时的UI
                .cacheInMemory(true) // 启用内存缓存
                .cacheOnDisc(true) // 启用磁盘缓存
                .imageScaleType(ImageScaleType.NONE) // 不对图片进行缩放
                .bitmapConfig(Bitmap.Config.ARGB_8888) // 设置加载的图片的质量
                .build();

        // 配置ImageLoader, 注意只需要配置一次!!!

        ImageLoaderConfiguration defConfig = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .defaultDisplayImageOptions(defOptions).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().threadPoolSize(3)
                .memoryCache(new LruMemoryCache(5 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024)
                .discCacheSize(50 * 1024 * 1024).discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO) // 图片加载顺序，LIFO
                .build();
        // The configuration above runs three loader threads below normal priority and processes
        // tasks LIFO, so the most recently requested image loads first. It names disc cache files
        // by MD5, limits the disc cache to 50 MB, and falls back to main_default_ad for stub,
        // empty and failed images.
        ImageLoader.getInstance().init(defConfig);

        // onAppForegroundStateChange uses spUtils, which is only created at the end of this
        // method.
        AppForegroundStateManager.getInstance().addListener(this);

        // Starts the NBS agent for this application with location services enabled.
        NBSAppAgent.setLicenseKey("YOUR_NBS_LICENSE_KEY").withLocationServiceEnabled
                (true).start(this);


        // mContext is assigned only here, after the SDK and location setup. getUUID, isBackground,
        // check, checkAppVersion and the other static helpers that read it throw
        // NullPointerException if called earlier.
        mContext = this;
        devicesId = Util.getDeviceId(this);

        // initManager must run before getManager, which returns the manager that the asset
        // database lookups use.
        AssetsDatabaseManager.initManager(mContext);
        // 获取管理对象，因为数据库需要通过管理对象才能够获取
        Assets_Manager = AssetsDatabaseManager.getManager();
        // Exposed statically through asyClient for other classes.
        asyClient = AsyncHttpClientHelper.getInstance(getApplicationContext());
        spUtils = new ShapreUtils();

    }


    /**
     * Stored statically so other classes can send requests through msgApi; onTerminate unregisters
     * it.
     */
    private void initWXAPI() {
        // 将该app注册到微信
        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * Creates the QQ instance only when mTencent is still null; the isEmpty test is on a literal,
     * so only the null check can vary.
     */
    private void initQQAPI() {

        if (!TextUtils.isEmpty("YOUR_QQ_APP_ID") && mTencent == null)
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);

    }

    /**
     * With a 1000 ms scan span the client keeps delivering fixes while started, so the listener
     * overwrites latitude and lontitude repeatedly until stopLocation is called.
     */
    private void InitLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);// 设置定位模式
        option.setCoorType(tempcoor);// 设置返回的坐标类型
        int span = 1000;

            option.setScanSpan(span);// 设置发起定位请求的间隔时间为1000ms

        option.setIsNeedAddress(false);// 返回的定位结果不包含地址信息

        mLocationClient.setLocOption(option);
    }

    /**
     * Formats each coordinate with formatFloatNumber and then formatString: 31.2304 becomes
     * "31.230400", 0.5 becomes ".500000" and then "0.500000", and exactly 0 becomes "0.00".
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            try {
                // Receive Location
                StringBuffer sb = new StringBuffer(256);
                latitude = formatString(formatFloatNumber(location.getLatitude()));
                lontitude =  formatString(formatFloatNumber(location.getLongitude()));
                // Nothing is appended to sb, so data becomes the empty string on every fix.
                data = sb.toString();
                Log.d("JAMY", latitude+"  "+lontitude);

            } catch (Exception e) {
                AppLogger.e(e.toString());
            } finally {
                StringBuffer sb = new StringBuffer(256);
                // The finally block repeats the assignments, so latitude and lontitude are written
                // again even when the try block logged an exception.
                latitude = formatString(formatFloatNumber(location.getLatitude()));
                lontitude =  formatString(formatFloatNumber(location.getLongitude()));
            }

        }
    }

    /**
     * Static and shared; written only by MyLocationListener and read through getLatitude.
     */
    public static String latitude;

    /**
     * Static and shared; written only by MyLocationListener and read through getLontitude.
     */
    public static String lontitude;


    /**
     * Returns the first non-loopback address in interface enumeration order. It can be IPv4 or
     * IPv6, such as a link-local fe80:: address; the result is "" when none is found or an
     * exception occurs.
     */
    public String getIpAddress() {
        try {
            for (Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces(); netInterfaces
                    .hasMoreElements(); ) {
                NetworkInterface ni = netInterfaces.nextElement();

                for (Enumeration<InetAddress> ips = ni.getInetAddresses(); ips.hasMoreElements(); ) {
                    InetAddress ip = ips.nextElement();

                    if (!ip.isLoopbackAddress()) {
                        return ip.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";

    }

    /**
     * 程序是否处于后台
     *
     * @return
     */
    public static boolean isBackground() {
        // Finds this app's process by package name. Only IMPORTANCE_BACKGROUND counts as
        // background, so visible, service and other levels return false; a process missing from
        // the list also returns false.
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(mContext.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo
                        .IMPORTANCE_BACKGROUND) {
                    AppLogger.i("后台", appProcess.processName);
                    return true;
                } else {
                    AppLogger.i("前台", appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }

    public static String GetSystemVersion() {
        return Build.VERSION.RELEASE;
    }


    /**
     * 检查新版本用
     */
    private static final int UPDATA_NONEED = 0;
    /**
     * Message codes for handler; only UPDATA_NONEED, GET_UNDATAINFO_ERROR and DOWN_ERROR have a
     * case there.
     */
    private static final int UPDATA_CLIENT = 1;
    private static final int GET_UNDATAINFO_ERROR = 2;
    private static final int SDCARD_NOMOUNTED = 3;
    private static final int DOWN_ERROR = 4;

    /**
     * 拿Handler去创建一个Message,来去更新ui
     */
    private static Handler handler = new Handler() {
        // Created when BaseApp is loaded, which happens on the main thread as the application is
        // instantiated, so messages are handled on the main thread and may show toasts.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATA_NONEED:
                    // The up-to-date toast shows only while VersionActivity is on top, so checks
                    // started from other screens stay silent.
                    if (BaseActivity.GetTopActivity() != null) {
                        String activityName = BaseActivity.GetTopActivity().getLocalClassName();
                        AppLogger.e("xgd activityName", activityName);
                        if (activityName.equals("com.renvora.setting.VersionActivity")) {
                            Toast.makeText(mContext, "已是最新版本，不需要更新", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                    break;
                case GET_UNDATAINFO_ERROR:
                    Toast.makeText(mContext, "获取服务器更新信息失败", Toast.LENGTH_SHORT).show();
                    break;
                case DOWN_ERROR:
                    Toast.makeText(mContext, "下载新版本失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        ;
    };

    /**
     * 检查新版本
     */
    public static void checkAppVersion(final Context context, final boolean
            isNeedCheckForceUpdate, final boolean isLogin) {
        JSONObject jb = new JSONObject();
        try {
            // The local versionCode is sent as VERID, and the server reply is compared with it.
            jb.put("VERID", getVersionCode());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.VERSION_QUERY, jb);
        // Shown with mContext rather than the context argument; showProgress uses a TYPE_TOAST
        // window so it can show without an activity.
        showProgress(mContext);

        VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {
            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body)
                    throws JSONException {
                dismissProgress();
                // A null body is treated as no update: the login flow continues when isLogin, and
                // the handler is told no update is needed.
                if (body != null) {
                    showNewAppLoadingDialog(body, context, isNeedCheckForceUpdate, isLogin, null);
                } else {
                    if (isLogin) {
                        goSplashLogin(context);
                    }
                    Message msg = new Message();
                    msg.what = UPDATA_NONEED;
                    handler.sendMessage(msg);
                }

            }

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                // On error the check is dropped without a message; the login flow still continues
                // when isLogin.
                dismissProgress();
                if (isLogin) {
                    goSplashLogin(context);
                }
            }
        });
    }

    /**
     * 登录后校验
     *
     * @param mContext
     */
    public static void goSplashLogin(Context mContext) {
        // With a gesture set and stored credentials, the lock screen opens with from=3. Otherwise
        // a background login goes to the main screen, or to LoginActivity when credentials are
        // missing. The intent has no NEW_TASK flag, so the context passed in needs to be an
        // Activity.
        if (check()) {
            Intent intent = new Intent(mContext, CheckGestureLockActivity.class);
            intent.putExtra("from", 3);
            mContext.startActivity(intent);
        } else {
            loginFromBackground(mContext, false, true);
        }
    }

    /**
     * 是否设置了手势解锁
     *
     * @return
     */
    public static boolean check() {
        // True only when a gesture is set and both the user name and the password are stored;
        // mContext must already be assigned.
        return LockPatternUtils.hasSetGesture(mContext)
                && !TextUtils
                .isEmpty(AccountManager.getInstance().getUserName()) && !TextUtils
                .isEmpty(AccountManager.getInstance().getUserPwd());

    }

    /**
     * 提示更新
     *
     * @param body
     */
    public static void showNewAppLoadingDialog(final JSONObject body, final Context
            context, final
    boolean isNeedCheckForceUpdate, final boolean isLogin, Handler
                                                                   mhandler) {
        // Every field is read with optString, so a missing VERID becomes "", which the isEmpty
        // test below routes to the no-update branch.
        final String verId = body.optString("VERID");
        final String verName = body.optString("VERNAME");
        final String verRemark = body.optString("VERREMARK");
        body.optString("SYSTEM");
        final String forceUpdate = body.optString("FORCEUPT");
        // The URL field goes through Util.stringDeBaseStr before it reaches DownloadService.
        final String url
                = Util.stringDeBaseStr(body.optString("URL"));
        AppLogger.e(TAG, "URL:" + url);
        String size = body.optString("SIZE");

        // The dialog is considered when forced checks are off, the update is mandatory (FORCEUPT
        // "1"), or this VERID has not been declined. Because cancelling records the VERID, an
        // optional update is offered once per version when isNeedCheckForceUpdate is true.
        if (!isNeedCheckForceUpdate || "1".equals(forceUpdate) || AccountManager.getInstance()
                .isFirstUpdateInVersion(verId)) {

            // Server VERID "12" against a local versionCode of 11 shows the dialog, while "11"
            // takes the else branch. A non-numeric VERID throws NumberFormatException out of this
            // method.
            if (!TextUtils.isEmpty(verId) && Integer.parseInt(verId) > getVersionCode()) {
                // 显示下载对话框
                final AlertDialog myDialog = new AlertDialog.Builder(context).create();
                myDialog.setCanceledOnTouchOutside(false);
                // show() comes before setContentView because the dialog window is only ready after
                // show; findViewById then works on that window.
                myDialog.show();
                myDialog.getWindow().setContentView(
                        R.layout.app_upload_dialog);
                // size is shown as received plus "M", so "5.2" displays as 5.2M.
                String tempVer = mContext.getResources().getString(R.string.version) + verName + "   文件大小" + size + "M";
                TextView tvversion = (TextView) myDialog.getWindow().findViewById(
                        R.id.app_update_information);
                tvversion.setText(tempVer);
                TextView tvContent = (TextView) myDialog.getWindow().findViewById(
                        R.id.app_update_content);
                tvContent.setText(verRemark);
                // 强制更新关闭按钮隐藏
                if ("1".equals(forceUpdate)) {
                    // For forced updates, mhandler, when given, receives a message with what 0.
                    // The cancel button is hidden, the dialog cannot be cancelled, and the key
                    // listener consumes a first Back press (repeat count 0).
                    if (mhandler != null) {
                        mhandler.obtainMessage(0, 0, 0).sendToTarget();
                    }
                    ((Button) myDialog.getWindow().findViewById(R.id.app_update_cancel))
                            .setVisibility(View.GONE);
                    myDialog.setCancelable(false);
                    myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK
                                    && event.getRepeatCount() == 0) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });
                    // getClass() never returns null, so only the name test matters; when
                    // LoginActivity is on top, its setAppUnable is called.
                    if (BaseActivity.GetTopActivity().getClass() != null) {
                        if (BaseActivity.GetTopActivity().getClass().getName().equals
                                ("com.renvora.login.LoginActivity")) {
                            LoginActivity activity = (LoginActivity) BaseActivity.GetTopActivity();
                            activity.setAppUnable();
                        }
                    }

                } else {
                    ((Button) myDialog.getWindow().findViewById(R.id.app_update_cancel))
                            .setVisibility(View.VISIBLE);
                    ((Button) myDialog.getWindow().findViewById(R.id.app_update_cancel))
                            .setSelected(true);
                }
                // 确定更新
                myDialog.getWindow().findViewById(R.id.app_update_sure)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppLogger.i("TAG", "ensure");
                                // Confirming dismisses the dialog, forced or not, and starts
                                // DownloadService with the decoded URL as the URL extra.
                                myDialog.dismiss();
                                // 启动下载服务
                                Intent intent = new Intent(mContext, DownloadService.class);
                                intent.putExtra("URL", url);
                                mContext.startService(intent);

                            }
                        });

                // 取消升级
                myDialog.getWindow().findViewById(R.id.app_update_cancel)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppLogger.i("TAG", "cancel");
                                myDialog.dismiss();
                                // Records this VERID as declined; isFirstUpdateInVersion reads it
                                // on the next check, so the same optional update is skipped when
                                // forced checking is on.
                                AccountManager.getInstance().setFirstUpdateInVersion(verId, false);
                                if (isLogin) {
                                    goSplashLogin(context);
                                }

                            }
                        });
            } else {
                // No newer version: continue the login flow when isLogin, then let the handler
                // decide whether to show the up-to-date toast.
                if (isLogin) {
                    goSplashLogin(context);
                }

                Message msg = new Message();
                msg.what = UPDATA_NONEED;
                handler.sendMessage(msg);
            }
        } else {
            // An optional update that was already declined: the login flow continues without a
            // message to the handler.
            if (isLogin) {
                goSplashLogin(context);
            }
        }
    }

    /**
     * 判断系统是否默认开启下载进程
     */
    private static boolean checkSystemIsAbleToDown() {
        // Reads the enabled state of the system downloads provider. The default and enabled states
        // count as usable, every disabled state as not, and any other value as usable.
        // PackageManager throws IllegalArgumentException if that package is not installed.
        int state = BaseApp.mContext.getPackageManager().getApplicationEnabledSetting(
                "com.android.providers.downloads");
        switch (state) {
            case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
                return true;
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
                return false;
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER:
                return false;
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED:
                return false;
            case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
                return true;
        }
        return true;
    }

    private static final String TAG = BaseApp.class.getSimpleName();


    /**
     * Minimum time in the background, 30000 ms, before returning to the foreground shows the
     * gesture lock.
     */
    long critical_time = 30 * 1000;
    private ShapreUtils spUtils;
    /**
     * Kept as a field, so when either stored timestamp is empty the last computed gap is reused.
     */
    long deTime;

    @Override
    public void onAppForegroundStateChange(AppForegroundStateManager.AppForegroundState newState) {
        // Going to the background stores the current time as the start; coming back stores it as
        // the end.
        if (AppForegroundStateManager.AppForegroundState.NOT_IN_FOREGROUND == newState) {
            long current_second = System.currentTimeMillis();
            String start = String.valueOf(current_second);
            AppLogger.d("JAMY", "Foreground" + start);
            spUtils.setCurrent_second(start);

        } else if (AppForegroundStateManager.AppForegroundState.IN_FOREGROUND == newState) {
            long end_second = System.currentTimeMillis();
            String end = String.valueOf(end_second);
            spUtils.setEnd_second(end);
            AppLogger.d("JAMY", "Background" + end);
        }

        // Both timestamps are read back from spUtils after the write above, so the gap always uses
        // the latest stored pair.
        String start = spUtils.getCurrent_second();
        String end = spUtils.getEnd_second();
        AppLogger.d("JAMY", "Foreground" + start + "Background" + end);
        if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
            // Leaving at 1,000,000 ms and returning at 1,045,000 gives 45,000, which is at least
            // 30,000, so the lock shows. On going to the background the new start is newer than
            // the old end, so deTime turns negative.
            deTime = Long.parseLong(end) - Long.parseLong(start);
            AppLogger.d("JAMY", "" + deTime);
        }
        if (AppForegroundStateManager.AppForegroundState.IN_FOREGROUND == newState) {
            // Opens the lock screen with from=2 over the top activity when a gesture is set.
            if (deTime >= critical_time && LockPatternUtils.hasSetGesture(this)) {
                Activity topActivity = BaseActivity.GetTopActivity();
                if (topActivity != null) {
                    if (AppForegroundStateManager.getInstance().isExcludeActivity(topActivity)) {
                        // Returning here also skips the Bluetooth reconnect below for excluded
                        // activities.
                        return;
                    }
                    Intent intent = new Intent(topActivity, CheckGestureLockActivity.class);
                    intent.putExtra("from", 2);
                    topActivity.startActivity(intent);
                }
            }

            Activity topActivity = BaseActivity.GetTopActivity();

            if (topActivity != null) {
                // When the lock screen is on top, the activity beneath it decides. If
                // GetSecondLastActivity returns null, every negated instanceof test below passes
                // and the service is matched.
                if (topActivity instanceof CheckGestureLockActivity) {

                    //获取上一个Activity
                    topActivity = BaseActivity.GetSecondLastActivity();
                }

                if (!(topActivity instanceof ReadCardActivity) && !(topActivity instanceof
                        RealnamePhoto) && !(topActivity instanceof LoginActivity)
                        && !(topActivity instanceof MposUpdateActivity) && !(topActivity
                        instanceof SplashActivity) && !(topActivity instanceof GuideActivity)
                        && !(topActivity instanceof EarningsRankActivity)) {
                    // Reconnects the Bluetooth service only when none of the listed activities is
                    // on top.
                    BaseActivity.macthBluetoothManageService(getApplicationContext());

                }

            }

        } else {
            Activity topActivity = BaseActivity.GetTopActivity();

            if (topActivity != null) {
                if (topActivity instanceof CheckGestureLockActivity) {

                    //获取上一个Activity
                    topActivity = BaseActivity.GetSecondLastActivity();
                }
                // Going to the background disconnects Bluetooth unless an update, card-reading or
                // real-name photo screen is on top; those keep the connection.
                if (!(topActivity instanceof MposUpdateActivity) && !(topActivity instanceof ReadCardActivity)&& !(topActivity instanceof
                        RealnamePhoto)) {

                    BluetoothManageService.disConnect();
                    Log.d("BaseApp", "--BluetoothManageService--stop--");

                }
            }
        }

    }

    /**
     * 设备是否有摄像头
     *
     * @return
     */
    public static boolean isAbleUserSystemCamer() {
        // True when the system camera feature is present.
        PackageManager pm = mContext.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * 判断服务是否运行
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        // Checks at most 30 running services, so a matching service beyond them is reported as not
        // running; the match is on the full class name.
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(30);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }


    private static GsonSvrDataBean gSvrData;

    /**
     * Caches lazily: the first successful call parses the splash JSON from AccountManager with
     * Gson and keeps the result. With nothing stored it returns null without caching, so later
     * calls try again. Malformed JSON makes Gson throw.
     */
    public static GsonSvrDataBean getgSvrData() {
        if (BaseApp.gSvrData != null) {
            return BaseApp.gSvrData;
        } else {

            String jsb = AccountManager.getInstance().getSplashJson();

            if (TextUtils.isEmpty(jsb))
                return null;


            Gson gson = new Gson();
            GsonSvrDataBean gdb = gson.fromJson(jsb, new TypeToken<GsonSvrDataBean>() {
            }
                    .getType());
            BaseApp.gSvrData = gdb;
            return BaseApp.gSvrData;
        }
    }


    public static void setgSvrData(GsonSvrDataBean svrData) {
        // A null argument is ignored, so this cannot clear the cache.
        if (svrData != null) {
            gSvrData = svrData;
        }
    }

    @Override
    public void onTerminate() {
        // The platform does not call onTerminate on real devices, so this cleanup runs only in
        // emulated processes.
        super.onTerminate();

        if (msgApi != null)
            msgApi.unregisterApp();
        if (mTencent != null)
            mTencent = null;
        if (mMyLocationListener != null && mLocationClient != null) {

            mLocationClient.unRegisterLocationListener(mMyLocationListener);
        }

    }

    public static void showProgress(Context context) {
        // Shows the dialog with the default null message.
        showProgress(null, context);
    }

    public static void showProgress(String msg, Context context) {

        try {
            if (progressDialog != null) {
                // Cancelling the previous dialog keeps only one on screen.
                progressDialog.cancel();
            }

            progressDialog = new CustomProgressDialog(context, msg);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            // The TYPE_TOAST window lets the dialog show from a non-Activity context such as
            // mContext. Any failure while building or showing it is caught and logged, so the
            // caller's request still proceeds.
            progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
            progressDialog.show();
        } catch (Exception e) {
            Log.e("MyAsyncHttpHandler", e.toString());
        }

    }

    public static void dismissProgress() {

        try {
            // The field keeps the dismissed dialog; the next showProgress cancels it again before
            // replacing it.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e("MyAsyncHttpHandler", e.toString());
        }

    }

    /**
     * Set in onCreate; null before then.
     */
    public static AsyncHttpClientHelper asyClient;

    private String formatFloatNumber(double value) {
        //值为0时返回"0.00"，否则保留六位小数
        String number = "";
        if (value != 0) {
            // The pattern has no digit before the point, so 0.5 gives ".500000", which
            // formatString repairs, while -0.5 gives "-.500000", which it leaves as is. The
            // default locale applies, so a comma separator locale yields a comma.
            DecimalFormat df = new DecimalFormat(".000000");
            number = df.format(value);
        } else {
            number = "0.00";
        }
        return number;
    }

    /**
     * 以 . 开头时在前面补0
     */
    private static String formatString(String formatStr) {
        // Only a leading '.' gets the "0" prefix; a leading "-." does not.
        if (formatStr.startsWith(".")) {//以 . 开始
            StringBuffer sb = new StringBuffer();
            sb.append("0").append(formatStr);
            formatStr = sb.toString();
        }
        return formatStr;
    }

    /**
     * 判断是否安装QQ客户端。
     */
    public static boolean isQQClientAvailable(Context context) {
        // Scans every installed package for the exact name com.tencent.mobileqq and returns false
        // when the list is null or has no match.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }
}
