/*
 * Keeps a single notification id, so each new message replaces the previous notification instead
 * of adding one. notifyNum counts the messages since the last reset and is shown as the
 * notification's number. init must run before onNewMsg or reset, because both use the manager it
 * gets. Both of those methods are synchronized, so the count and the notification change together.
 */
package com.easemob.applib.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.easemob.chat.EMMessage;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;

/**
 * Posts one status-bar notification for new chat messages: the latest sender and text, with the
 * number of messages since the last reset. Tapping it opens the app.
 */
public class HXNotifier {
	private static final String CHANNEL_ID = "chat_message";
	private static final int NOTIFY_ID = 341;

	private Context appContext;
	private NotificationManager notificationManager;
	private int notifyNum;

	public void init(Context context) {
		appContext = context;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// On API 26 and later a notification needs a channel; creating one again with the same
			// id does not duplicate it.
			notificationManager.createNotificationChannel(new NotificationChannel(
					CHANNEL_ID, "chat", NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	public synchronized void onNewMsg(EMMessage message) {
		if (message == null) {
			return;
		}
		notifyNum++;
		MessageBody body = message.getBody();
		// Bodies that are not text show an empty line.
		String text = body instanceof TextMessageBody ? ((TextMessageBody) body)
				.getMessage() : "";
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(
				appContext, CHANNEL_ID) : new Notification.Builder(appContext);
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(message.getFrom())
				.setContentText(text)
				.setTicker(message.getFrom() + ": " + text)
				.setNumber(notifyNum)
				.setWhen(message.getMsgTime())
				.setAutoCancel(true);
		Intent launch = appContext.getPackageManager().getLaunchIntentForPackage(
				appContext.getPackageName());
		// A package with no launch intent gets a notification with no tap action.
		// FLAG_UPDATE_CURRENT refreshes the pending intent kept under NOTIFY_ID.
		if (launch != null) {
			builder.setContentIntent(PendingIntent.getActivity(appContext, NOTIFY_ID,
					launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		notificationManager.notify(NOTIFY_ID, builder.build());
	}

	public synchronized void reset() {
		notifyNum = 0;
		notificationManager.cancel(NOTIFY_ID);
	}
}
