/*
 * Downloads an APK whose address comes in the start intent's "URL" extra, shows an ongoing
 * notification with a progress bar, then launches the package installer. The download callbacks do
 * not touch the UI themselves. They post messages to a Handler, which updates the notification's
 * custom view; on success it cancels the notification, opens the file and stops the service. On
 * failure the handler cancels the notification and stops the service. The notification is built
 * before the download starts, because progress messages write into mNotification.
 */
package com.renvora.mpos.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.renvora.mpos.R;
import com.renvora.mpos.WXApplication;
import com.renvora.mpos.http.download.DownLoadManager;
import com.renvora.mpos.http.download.DownloadCallback;
import com.renvora.mpos.util.LogUtil;
import com.renvora.mpos.util.ToastUtils;

import java.io.File;

public class DownloadService extends Service {
    private static final String TAG = "DownloadService";
    private static final String NOTIFY_CHANNEL_ID = "UPDATE_CHANNEL_ID";
    private static final String NOTIFY_CHANNEL_NAME = "UPDATE_CHANNEL_NAME";
    /**
     * Notification ids, also reused as Handler message codes: 0 for progress updates and 1 for
     * completion.
     */
    private static final int NOTIFY_DOW_ID = 0;
    private static final int NOTIFY_OK_ID = 1;
    private Context mContext = this;

    /**
     * Set by the success callback before message 1 is sent, so the handler has the file to open.
     */
    private File downFile;

    private boolean cancelled;

    // the total size of the file to download
    private int fileSize;

    private int downSize;

    private int readSize;

    //percent progress
    private int progress;

    // local current percent progress
    private int nowProgress;

    // file url
    private String dowUrl = "";

    private Notification mNotification;

    private NotificationManager mNotificationManager;

    /**
     * Shown as the title in the notification's custom layout.
     */
    String fileName = "lishua.apk";

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // Service.onStartCommand's default implementation calls this method. A null intent, or any
        // exception while building the notification or starting the download, stops the service
        // and shows an error toast.
        try {
            dowUrl = intent.getStringExtra("URL");

            createNotification(NOTIFY_DOW_ID);
            download(dowUrl);
        } catch (Exception e) {
            stopSelf();
            Toast.makeText(this, "下载错误", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the progress notification however the service ends.
        mNotificationManager.cancel(NOTIFY_DOW_ID);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void download(String dowUrl) {
        DownLoadManager.download(dowUrl, new DownloadCallback() {
            @Override
            public void onStart() {
                super.onStart();
                LogUtil.d("开始下载");
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                LogUtil.d("errorCode" + errorCode + "errorMsg" + errorMsg);
                ToastUtils.showToast("下载失败" + errorMsg);
                // Code 2 makes the handler cancel the notification and stop the service.
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onProgress(int progress, long total) {
                // Only a value above the last one sent is forwarded, which limits notification
                // refreshes. For example, 5, 5, 7 posts 5 and 7. A first report of 0 is never
                // posted.
                int fen = progress - nowProgress;
                if (fen > 0) {
                    Message msg = handler.obtainMessage();
                    msg.what = NOTIFY_DOW_ID;
                    msg.arg1 = progress;
                    handler.sendMessage(msg);
                    nowProgress = progress;
                    LogUtil.d("下载进度:" + progress + "%");
                }
            }

            @Override
            public void onSucess(String path) {
                LogUtil.d("下载成功：路径" + path);
                downFile = new File(path);
                handler.sendEmptyMessage(NOTIFY_OK_ID);
            }
        });
    }

    /**
     * handle download progress
     * message what：
     * 0：update the progress shown in the notification
     * 1：download finished, open the file
     * 2: cancel the notification and stop the service
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler was built without a Looper argument, so this runs on the thread that
            // created the service, whatever thread the download callbacks use.
            switch (msg.what) {
                case NOTIFY_DOW_ID:
                    RemoteViews views1 = mNotification.contentView;
                    // For values over 100, the text and bar are left unchanged, but the
                    // notification is still re-posted.
                    if (msg.arg1 <= 100) {
                        views1.setTextViewText(R.id.rate, msg.arg1 + "%");
                        views1.setProgressBar(R.id.down_progress, 100, msg.arg1, false);
                    }
                    mNotificationManager.notify(NOTIFY_DOW_ID, mNotification);
                    break;
                case NOTIFY_OK_ID:
                    mNotificationManager.cancel(NOTIFY_DOW_ID);
                    // The success callback assigned downFile before it sent this message.
                    openFile(downFile);
                    stopSelf();
                    break;
                case 2:
                    mNotificationManager.cancel(NOTIFY_DOW_ID);
                    stopSelf();
                default:
                    break;
            }
        }
    };

    /**
     * handle connect error, then stop the service
     * 0:server connection failed
     * 1:the file doesn't exist in the server
     */
    private Handler handMessage = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    break;
                case 0:
                    Toast.makeText(mContext, "服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(mContext, "服务器端文件不存在，下载失败！", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            // Every code, including unknown ones, ends by sending 2, which tears down the
            // notification and the service.
            handler.sendEmptyMessage(2);
        }
    };

    private void createNotification(int id) {
        switch (id) {
            case NOTIFY_DOW_ID:
                long when = System.currentTimeMillis();
                // Android O and later require a channel before posting. Low importance keeps the
                // notification silent.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel(NOTIFY_CHANNEL_ID, NOTIFY_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                    mNotificationManager.createNotificationChannel(notificationChannel);

                    RemoteViews mRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.download_notification_layout);
                    mRemoteViews.setTextViewText(R.id.fileName, fileName);
                    mNotification = new NotificationCompat.Builder(mContext, NOTIFY_CHANNEL_ID)
                            .setCustomContentView(mRemoteViews).setSmallIcon(R.mipmap.ic_lishua).setTicker("开始下载").setWhen(when).setOngoing(true).build();
                } else {
                    // Older releases use the legacy constructor and attach the custom view through
                    // contentView directly.
                    mNotification = new Notification(R.mipmap.ic_lishua, "开始下载", when);
                    mNotification.flags = Notification.FLAG_ONGOING_EVENT;
                    RemoteViews mRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.download_notification_layout);
                    mRemoteViews.setTextViewText(R.id.fileName, fileName);
                    mNotification.contentView = mRemoteViews;
                }
                break;
            // With id 1, no notification is built here, so the notify call below reposts whatever
            // mNotification already holds, under id 1.
            case NOTIFY_OK_ID:
                Toast.makeText(this, "下载完成", Toast.LENGTH_SHORT).show();
                stopSelf();
                break;
        }
        mNotificationManager.notify(id, mNotification);
    }

    private void openFile(File downFile) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // setDataAndType below replaces this type along with the data.
        intent.setType("application/vnd.android.package-archive");


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri contentUri = FileProvider.getUriForFile(
                    this,
                    "com.renvora.mpos.fileprovider",
                    downFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On O and later, if the app cannot install unknown packages, the user is sent to
                // the settings page and this call returns without starting the installer.
                boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
                if (!haveInstallPermission) {
                    startInstallPermissionSettingActivity();
                    return;
                }
            }
        } else {
            intent.setDataAndType(Uri.fromFile(downFile), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The installer starts from the application context, which is why both branches set
        // FLAG_ACTIVITY_NEW_TASK.
        WXApplication.getAppContext().startActivity(intent);
    }

    /**
     * 显示【未知应用来源】安装应用设置页
     */
    private void startInstallPermissionSettingActivity() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
