/*
 * Checks a server for a newer build, downloads or reuses its APK, asks the user through a dialog,
 * secures the unknown-sources install permission, and hands a signature-checked APK to the system
 * installer. checkUpdate builds one RxJava chain in which each stage filters or flat-maps the
 * previous item, so a false test or an error at any stage ends the run with only a log line. The
 * download stage stores the APK path in downloadFilePath, and the final consumer of that same run
 * reads it to start the install. Callers use with() on a live activity, optionally mute(), and
 * then checkUpdate(). The activity is cast to FragmentActivity to show the dialog.
 */
package com.renvora.mpos.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.renvora.mpos.WXApplication;
import com.renvora.mpos.base.BaseActivity;
import com.renvora.mpos.bean.VersionInfo;
import com.renvora.mpos.common.AppConfig;
import com.renvora.mpos.http.HttpClient;
import com.renvora.mpos.http.consumer.OriginalDataFunction;
import com.renvora.mpos.http.download.DownLoadManager;
import com.renvora.mpos.http.download.DownloadCallback;
import com.renvora.mpos.util.AppUtils;
import com.renvora.mpos.util.LogUtil;
import com.renvora.mpos.util.SpUtils;
import com.renvora.mpos.widget.VersionDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

import rx_activity_result2.Result;
import rx_activity_result2.RxActivityResult;

/**
 *
 * 软件更新
 */
public class UpdateHelper {
    /**
     * Activity given to with(). It is cast to FragmentActivity when the dialog is shown, so it
     * must be one.
     */
    private Context mContext;
    //app_id
    private static final String APP_ID = "JLMPOSOPEN";
    //更新下载文件存储目录
    private static final String FILE_PATH = WXApplication.getAppContext().getExternalFilesDir(null) + "/";
    /**
     * When true, the dialog is skipped if one was shown less than MIN_TIME ago. The download still
     * runs, because that check comes after it in the chain.
     */
    boolean mute = false;
    /**
     * Written by the download stage and read by the final install consumer. It holds either the
     * cached path or the path the download manager reports.
     */
    private String downloadFilePath;
    /**
     * 60 × 60 × 1000 = 3,600,000 ms, which is one hour.
     */
    private final int MIN_TIME = 60 * 60 * 1000;//1小时内，不重复弹框提示
    /**
     * Preference key that stores the epoch-millis time at which the update dialog was last shown.
     */
    private final String KEY_UPDATE_TIME = "KEY_UPDATE_TIME";

    private UpdateHelper(Activity context) {
        this.mContext = context;
    }

    /**
     * Returns a fresh helper on each call. mute starts as false, so prompts are not throttled
     * unless mute(true) is chained.
     */
    public static UpdateHelper with(Activity context) {
        return new UpdateHelper(context);
    }

    /**
     * mute 1小时内不再提示
     */
    public UpdateHelper mute(boolean mute) {
        // Returns this so it can be chained between with() and checkUpdate().
        this.mute = mute;
        return this;
    }

    /**
     * 执行检查版本更新
     */
    public void checkUpdate() {
        LogUtil.d("开始检查更新");
        // Posts the JSON from getRequestJson to the update URL, and OriginalDataFunction maps the
        // raw response to a VersionInfo. Only a version newer than the installed one passes the
        // next filter.
        HttpClient.originalRequest(AppConfig.updageUrl(), getRequestJson())
                .map(new OriginalDataFunction<VersionInfo>() {

                })
                .filter(versionInfo -> isNeedUpdate(versionInfo))//是否需要更新
                .flatMap(new Function<VersionInfo, ObservableSource<VersionInfo>>() {
                    @Override
                    public ObservableSource<VersionInfo> apply(VersionInfo versionInfo) throws Exception {
                        // Wraps the callback-based download in Observable.create so it can feed
                        // the chain. The item is emitted only from the cache branch or from
                        // onSucess, and a download failure becomes an error that ends the run.
                        return Observable.create(new ObservableOnSubscribe<VersionInfo>() {
                            @Override
                            public void subscribe(ObservableEmitter<VersionInfo> emitter) throws Exception {
                                //缓存已下载的的版本apk
                                String filePath = SpUtils.getPrefString(versionInfo.getUrl(), "");

                                // The preference is keyed by the download URL, so a URL that was
                                // never downloaded misses the cache. An empty value, or a file
                                // deleted since it was cached, falls through to a fresh download.
                                if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                                    downloadFilePath = filePath;
                                    LogUtil.d("文件已下载..." + filePath);
                                    emitter.onNext(versionInfo);
                                } else {
                                    //apk缓存文件命名：versionName.apk
                                    String savePath = FILE_PATH + versionInfo.getVersion_name() + ".apk";
                                    //下载apk
                                    DownLoadManager.download(versionInfo.getUrl(), savePath, new DownloadCallback() {
                                        // Any download failure ends the whole update run, and the
                                        // error consumer at the end only logs the message.
                                        @Override
                                        public void onError(String errorCode, String errorMessage) {
                                            LogUtil.d("文件下载失败..." + errorMessage);
                                            emitter.onError(new Exception(errorMessage));
                                        }

                                        @Override
                                        public void onProgress(int progress, long downloadedByte) {
                                            // Progress is only logged, and no UI shows it.
                                            LogUtil.d("下载进度:" + progress + "%");
                                        }

                                        @Override
                                        public void onSucess(String path) {
                                            LogUtil.d("文件下载成功..." + filePath);
                                            // Keeps the path the download manager reports rather
                                            // than savePath. It is cached under the URL so that
                                            // the next check can reuse the file.
                                            downloadFilePath = path;
                                            //缓存已下载的版本
                                            SpUtils.setPrefString(versionInfo.getUrl(), path);
                                            emitter.onNext(versionInfo);
                                        }
                                    });
                                }

                            }
                        });

                    }
                })
                .filter(new Predicate<VersionInfo>() {
                    @Override
                    public boolean test(VersionInfo versionInfo) throws Exception {
                        //若为静默更新，且时间大于1小时才允许弹框
                        if (mute) {
                            // Example: if the dialog was last shown 30 minutes ago, the gap is
                            // 1,800,000 ms, which is not over 3,600,000, so the item is dropped
                            // and nothing is shown.
                            return isOverMuteTime();
                        }
                        return true;
                    }
                })//是否再1小时内，已弹框提示
                .flatMap(new Function<VersionInfo, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(VersionInfo versionInfo) throws Exception {

                        // The dialog listener is the only source of items here, and each button
                        // press emits once. The shown time is recorded as soon as the dialog
                        // appears, before any press.
                        return Observable.create(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                                //弹框提示安装版本
                                VersionDialog dialog = new VersionDialog();
                                dialog.setVersionInfo(versionInfo);
                                dialog.setDialogListener(new VersionDialog.OnDialogListener() {
                                    @Override
                                    public void onConfirm() {
                                        emitter.onNext(true);
                                    }

                                    @Override
                                    public void onClose() {
                                        emitter.onNext(false);
                                    }
                                });
                                // If the activity is finishing, no fragment dialog is shown and
                                // the run ends with an error instead.
                                if (((FragmentActivity) mContext).isFinishing()) {
                                    emitter.onError(new Exception("界面不存在"));
                                } else {
                                    dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), null);
                                    // Recording the time here means that a dialog the user closes
                                    // still counts toward the one-hour mute.
                                    updateDialogTime();
                                }

                            }
                        });

                    }
                })
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            LogUtil.d("用户点击安装");
                        } else {
                            LogUtil.d("用户点击取消");
                        }
                        // Closing the dialog emits false, which stops the chain here. The next
                        // checkUpdate starts again from the server request.
                        return aBoolean;
                    }
                })//确定是否安装
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                        return Observable.just(aBoolean)
                                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                                    @Override
                                    public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                                        // Before Android 8.0 (API 26) there is no per-app runtime
                                        // grant for installing unknown apps, so this step passes
                                        // straight through.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                            return Observable.just(true);//无需请求安装权限
                                        } else {
                                            //是否已允许安装未知来源应用
                                            boolean isAllow = getTopContext().getPackageManager().canRequestPackageInstalls();
                                            if (isAllow) {
                                                LogUtil.d("已获取安装权限");
                                                return Observable.just(true);
                                            } else {
                                                //去设置允许安装未知来源应用
                                                Uri packageUri = Uri.parse("package:" + AppUtils.getPackageName());
                                                // The package: URI opens the system unknown-sources
                                                // setting for this app only.
                                                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                                                // RxActivityResult emits when the settings screen
                                                // returns. The result code is not used, and the
                                                // permission is read again so that only the actual
                                                // setting decides.
                                                return RxActivityResult.on((FragmentActivity) getTopContext())
                                                        .startIntent(intent)
                                                        .map(new Function<Result<FragmentActivity>, Boolean>() {
                                                            @Override
                                                            public Boolean apply(Result<FragmentActivity> result) throws Exception {
                                                                if (result != null) {
                                                                    boolean isAllow = getTopContext().getPackageManager().canRequestPackageInstalls();
                                                                    if (isAllow) {
                                                                        LogUtil.d("已获取安装权限");
                                                                    } else {
                                                                        LogUtil.d("未获取安装权限");
                                                                    }

                                                                    return isAllow;
                                                                } else {
                                                                    LogUtil.d("已获取安装权限");
                                                                    // A null result yields false, which drops the run at
                                                                    // the next filter.
                                                                    return false;
                                                                }

                                                            }
                                                        });

                                            }
                                        }
                                    }
                                });
                    }
                })
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(Boolean aBoolean) throws Exception {
                        LogUtil.d("是否允许权限" + aBoolean);
                        // A denied permission ends the run without installing. The APK stays
                        // cached under its URL for the next check.
                        return aBoolean;
                    }
                })//是否允许权限
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        LogUtil.d("开始安装");
                        // Uses the path stored by the download stage of this same run.
                        openFile(downloadFilePath);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Every error raised in the chain ends here, including server, download,
                        // finishing-activity and permission-screen errors. It is only logged, and
                        // the user sees nothing.
                        LogUtil.d(throwable.getMessage());
                    }
                });
    }

    /**
     * 获取顶层界面
     */

    private Context getTopContext() {
        // This can be a different activity from mContext. It is used for the permission, settings
        // and install steps.
        return BaseActivity.GetTopActivity();
    }

    /**
     * 是否需要更新
     */
    private boolean isNeedUpdate(VersionInfo versionInfo) {
        int versionCode = AppUtils.getVersionCode();
        // The comparison is strictly greater than: local 12 with server 13 updates, while local 12
        // with server 12 or 11 does not.
        if (versionInfo != null && versionInfo.getVersion_code() > versionCode) {
            LogUtil.d("当前版本号：" + versionCode + "服务端版本:" + versionInfo.getVersion_code() + "需要更新");
            return true;
        } else {
            LogUtil.d("当前版本号：" + versionCode + "服务端版本:" + versionInfo.getVersion_code() + "不需要更新");
            return false;
        }
    }


    private String getRequestJson() {
        JSONObject jsonObject = new JSONObject();
        // If a put fails, the exception is dropped and whatever keys were added so far are still
        // sent.
        try {
            jsonObject.put("app_id", APP_ID);
            jsonObject.put("version_code", AppUtils.getVersionCode());
            jsonObject.put("platform", "1");//1 安卓

        } catch (JSONException e) {
        }
        return jsonObject.toString();
    }

    /**
     * 打开apk进行安装
     */
    private void openFile(String file) {
        File mFile = new File(file);
        // A missing file, such as one deleted after the cache check, ends the install quietly.
        if (!mFile.exists()) {
            return;
        }
        // Refuses an APK whose package name or signing certificates differ from those of the
        // installed app.
        if (!isSignedLikeThisApp(mFile)) {
            LogUtil.d("安装包签名校验失败");
            return;
        }
        Intent intent = new Intent();
        //设置intent的Action属性
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        String type = "application/vnd.android.package-archive";
        // setType clears any data already on the intent. The later setDataAndType sets the URI and
        // the type together, which is the form the installer receives.
        intent.setType(type);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority must match a FileProvider registered for this app, or getUriForFile
            // throws.
            Uri uri = FileProvider.getUriForFile(
                    getTopContext(), "com.renvora.mpos.fileprovider", mFile);
            intent.setDataAndType(uri, type);

        } else {
            intent.setDataAndType(Uri.fromFile(mFile), type);
        }
        getTopContext().startActivity(intent);
    }

    /**
     * 校验安装包的包名与签名是否与当前应用一致
     */
    private boolean isSignedLikeThisApp(File apk) {
        Context context = getTopContext();
        PackageManager pm = context.getPackageManager();
        // GET_SIGNATURES reads the APK's signing certificates without installing it. A null result
        // means the archive could not be parsed.
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // The certificates are compared as sets, so order and duplicates are ignored but the
            // members must match exactly. An app signed by A and B accepts only an APK signed by
            // exactly A and B.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for this app's own package name, so a failure here is treated as a
            // failed check.
            return false;
        }
    }

    /**
     * 本地记录更新时间
     */
    private void updateDialogTime() {
        // Stores the epoch-millis time under KEY_UPDATE_TIME, which isOverMuteTime reads.
        SpUtils.setSettingLong(KEY_UPDATE_TIME, System.currentTimeMillis());
    }

    /**
     * 判断是否已超过1小时
     */
    private boolean isOverMuteTime() {
        // Defaults to 0 when no time was ever recorded, so the gap becomes the full current epoch
        // time and the check passes.
        long oldTime = SpUtils.getPrefLong(KEY_UPDATE_TIME, 0);
        // The test is strictly greater than: exactly 3,600,000 ms after the last prompt is still
        // muted, and one millisecond more is not.
        boolean isOverMuteTime = (System.currentTimeMillis() - oldTime) > MIN_TIME;
        if (isOverMuteTime) {
            LogUtil.d("已超过" + MIN_TIME + "未更新");
        } else {
            LogUtil.d("近期已弹框更新，不再提示");
        }
        return isOverMuteTime;
    }

}
