package com.gardetra.decode;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * The download progress notification.
 */
public class GardetraNotificationsManager {

	/** Id of the download notification. */
	public static final int DOWNLOAD_FLAG = 1001;

	private static final String CHANNEL_ID = "download";

	/** The progress last shown, so repeated ticks with the same value post nothing. */
	private static int lastProgress = Integer.MIN_VALUE;

	/**
	 * Posts or updates the download notification: progress in percent while downloading, "done"
	 * at 100 and "failed" below 0. Safe to call from the download thread on every tick.
	 */
	public static synchronized void showDownLoadNotification(Context context, int iconRes, String title, int progress) {
		if (progress == lastProgress) {
			return;
		}
		lastProgress = progress;
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(iconRes).setContentTitle(title).setOnlyAlertOnce(true);
		if (progress >= 100) {
			builder.setContentText("下载完成").setOngoing(false).setAutoCancel(true);
		} else if (progress < 0) {
			builder.setContentText("下载失败").setOngoing(false).setAutoCancel(true);
		} else {
			builder.setContentText(progress + "%").setProgress(100, progress, false).setOngoing(true);
		}
		nm.notify(DOWNLOAD_FLAG, builder.build());
	}

	public static synchronized void closeNotification(Context context, int id) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(id);
		if (id == DOWNLOAD_FLAG) {
			lastProgress = Integer.MIN_VALUE;
		}
	}
}
