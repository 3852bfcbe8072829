/*
 * Posts an auto-cancelling status-bar notification with the caller's title and text. Tapping it
 * opens MyMsgActivity.
 */
package com.renvora.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.renvora.mpos.R;
import com.renvora.mymsg.activity.MyMsgActivity;

public class NotiManager {
	public static final String ACTION_NOTIMANAGER = "com.renvora.ACTION.ACTION_NOTIFI_RECEIVED";

	public static void startNoti(Context context, String title, String ticker) {
		// Because the request code is 0 and the flag is FLAG_CANCEL_CURRENT, each call cancels the
		// previous PendingIntent for this Intent and creates a new one.
		PendingIntent pt = PendingIntent.getActivity(context,
				0,
				new Intent(context, MyMsgActivity.class),
				PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification;

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context);
		mBuilder.setContentTitle(title).setContentText(ticker)
				.setContentIntent(pt).setTicker(ticker)
				.setWhen(System.currentTimeMillis())
				.setPriority(Notification.PRIORITY_DEFAULT).setAutoCancel(true)
				.setSmallIcon(R.drawable.ic_launcher);
		// The id changes only every 10 seconds, so two calls within the same 10-second window
		// share an id and the later notification replaces the earlier one.
		int id = (int) (System.currentTimeMillis() / 10000);
		notification = mBuilder.build();
		mNotificationManager.notify(id, notification);
	}
}
