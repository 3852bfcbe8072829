/*
 * Downloads an APK from the URL passed in the start intent, shows progress in an ongoing
 * notification, and opens the package installer when done. onStart reads the URL and builds the
 * notification, then runs the download on a new thread. That thread writes to a fixed file and
 * reports through two main-thread handlers. handler updates the progress view (what 0), installs
 * and stops (what 1), or cancels and stops (what 2). handMessage shows an error toast and then
 * forwards what 2 to handler. The counters fileSize, downSize, readSize and progress are written
 * by the worker thread and read by the handlers.
 */
package com.renvora.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.elrinex.mpos.AsyncHttpClientHelper;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Constants;
import com.renvora.mpos.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService extends Service{
	
	/**
	 * Serves both as the notification id and as the message code for a progress update in handler.
	 */
	private static final int NOTIFY_DOW_ID=0;
	private static final int NOTIFY_OK_ID=1;
	private Context mContext=this;
	private String dowUrl="";
	private int progress;
	private Notification mNotification;
	private NotificationManager mNotificationManager;
	private int fileSize;// 下载文件的大小
	private int downSize;// 已下载的大小
	/**
	 * Bytes returned by the most recent read call, printed beside the percentage; after the final
	 * read it is -1, which the view shows as 0.
	 */
	private int readSize;
	private File downFile;
	private boolean cancelled;
	
	private static AsyncHttpClientHelper asyClient;

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) this
		.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		asyClient=AsyncHttpClientHelper.getInstance(getApplicationContext());
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Any failure here, including a null intent, stops the service and shows a toast; errors
		// inside the download thread are reported through handMessage instead.
		try {
			dowUrl=intent.getStringExtra("URL");
			createNotification(NOTIFY_DOW_ID);
			new Thread(startDownload).start();
		} catch (Exception e) {
			AppLogger.e(e.getMessage());
			this.stopSelf();
			Toast.makeText(this, "下载错误", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mNotificationManager.cancel(NOTIFY_DOW_ID);
	}
	
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Created with no looper argument during service construction, so its messages run on the main
	 * thread, where notification updates and stopSelf happen.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NOTIFY_DOW_ID:
				RemoteViews contentView = mNotification.contentView;
				// A percentage above 100, possible if more bytes arrive than the reported length,
				// leaves the view unchanged but still re-posts the notification.
				if (msg.arg1 <= 100) {
					contentView.setTextViewText(R.id.rate, (readSize < 0 ? 0 : readSize) + "b/s" +"   "+ msg.arg1+"%");
					contentView.setProgressBar(R.id.down_progress, 100,
							msg.arg1, false);
					
				}
				AppLogger.e("DOWNLOAD PROGRESS:" + msg.arg1);
				mNotificationManager.notify(NOTIFY_DOW_ID, mNotification);
				break;
			case 1:
				mNotificationManager.cancel(NOTIFY_DOW_ID);
				openFile(downFile);
				DownloadService.this.stopSelf();
				break;
			case 2:
				mNotificationManager.cancel(NOTIFY_DOW_ID);
				DownloadService.this.stopSelf();
				break;
			}
		}
	};
	
	/**
	 * Only id 0 builds mNotification; for id 1 the toast and stopSelf run, and the final notify
	 * re-posts the existing mNotification under id 1.
	 */
	private void createNotification(int notifyId) {
		switch (notifyId) {
		case NOTIFY_DOW_ID:
			int icon = R.drawable.icon_renvora;
			CharSequence tickerText = "开始下载";
			long when = System.currentTimeMillis();

			mNotification = new Notification(icon, tickerText, when);
			mNotification.flags=Notification.FLAG_ONGOING_EVENT;
			RemoteViews contentView = new RemoteViews(
					mContext.getPackageName(),
					R.layout.download_notification_layout);
			contentView.setTextViewText(R.id.fileName, "正在下载：" + "lishua" +".apk");
			mNotification.contentView = contentView;
			break;
		case 1:
			Toast.makeText(DownloadService.this, "下载完成", Toast.LENGTH_SHORT).show();
			this.stopSelf();
			break;
		}

		mNotificationManager.notify(notifyId, mNotification);
	}
	
	private Handler handMessage = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext, "服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(mContext, "服务器端文件不存在，下载失败！", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// Shows the up-to-date toast only when the top activity is the version screen.
				String activityName = BaseActivity.GetTopActivity().getLocalClassName();
				AppLogger.e("xgd activityName", activityName);
				if(activityName.equals("com.renvora.setting.VersionActivity")){
					Toast.makeText(mContext, "已是最新版本，不需要更新", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			
			// Every error path ends by asking handler to cancel the notification and stop the
			// service.
			handler.sendEmptyMessage(2);
		}
	};
	
	  private Runnable startDownload = new Runnable() { 
	        public void run() { 
	            InputStream is = null; 
	            FileOutputStream fos = null; 
	            // Counters are reset so a repeated start begins from zero.
	            fileSize = 0; 
	            readSize = 0; 
	            downSize = 0; 
	            progress=0; 
	            try { 
	                URL myURL = new URL(dowUrl); 
	                URLConnection conn = myURL.openConnection(); 
	                conn.connect(); 
	                fileSize = conn.getContentLength(); 
	                is = conn.getInputStream(); 
	                if (is == null) {
						Log.d("tag", "error");
						throw new RuntimeException("stream is null");
					}
	                
	                File file = new File(Constants.local_file);
	    			
	    			if (!file.exists()) {
	    				file.mkdirs();
	    			}
	    			// Constants.local_file is joined directly to the name, so it must end in a
	    			// separator for the file to land inside the directory created above.
	    			downFile = new File(Constants.local_file
	    					+ "lishua.apk");
	    			
	                //下载实体
	                fos = new FileOutputStream(downFile); 
	                byte[] buf = new byte[1024*1024]; 
	                while ((readSize = is.read(buf)) > 0) { 
	                    fos.write(buf, 0, readSize); 
	                    downSize += readSize; 
	                    // Called for every chunk; sendMessage posts only when the percentage has
	                    // advanced enough.
	                    sendMessage(0);
	                } 
	                handler.sendEmptyMessage(1);
	            } catch (MalformedURLException e) { 
	                handMessage.sendEmptyMessage(0);
	            } catch (IOException e) { 
	                handMessage.sendEmptyMessage(1);
	            }catch (Exception e) { 
	                handMessage.sendEmptyMessage(0);

	            }finally { 
					try {
						if (fos != null)
							fos.close();
						if (is != null)
							is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
	        } 
	    }; 
	    public int getProgress() {
			return progress;
		}
	  /**
	   * Posts a progress message only when the percentage rises by at least 2 points or first
	   * reaches 100. Example: fileSize 5,000,000 and downSize 1,048,576 give (int) 20.97 = 20;
	   * with progress 0, 20 > 1, so progress becomes 20 and arg1 20 is sent. A later 21 is skipped
	   * because 21 is not greater than 21.
	   */
	  public void sendMessage(int what) { 
          // 计算下载百分比
          int num = (int) ((double) downSize / fileSize * 100); 
          // 通过handler機制更新通知栏进度
          if (num > (progress + 1) || (num == 100 && progress < 100)) { 
              progress = num; 
              Message msg = handler.obtainMessage(); 
              msg.what = what; 
              msg.arg1 = progress; 
              handler.sendMessage(msg); 
          } 
      } 
	  
	/**
	 * Launches the installer view for the downloaded file; FLAG_ACTIVITY_NEW_TASK is needed to
	 * start an activity from outside an activity context.
	 */
	private void openFile(File f) {
		Intent intents = new Intent();
		intents.setAction("android.intent.action.VIEW");
		intents.addCategory("android.intent.category.DEFAULT");
		intents.setType("application/vnd.android.package-archive");
		intents.setDataAndType(Uri.fromFile(f),
				"application/vnd.android.package-archive");
		intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		BaseApp.mContext.startActivity(intents);
	}

}
