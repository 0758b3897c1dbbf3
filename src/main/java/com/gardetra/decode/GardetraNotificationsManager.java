package com.gardetra.decode;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.File;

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
	 * at 100 (a tap installs the file title in the download folder) and "failed" below 0. Safe
	 * to call from the download thread on every tick.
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
			Intent install = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setDataAndType(
					Uri.fromFile(new File(UpdateManager.apk_path + title)), "application/vnd.android.package-archive");
			builder.setContentText("下载完成,点击安装").setOngoing(false).setAutoCancel(true)
					.setContentIntent(PendingIntent.getActivity(context, 0, install, PendingIntent.FLAG_IMMUTABLE));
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
