/*
 * Runs as a started service that reacts to update broadcasts by opening a dialog activity, then
 * either installs an already downloaded APK or downloads it, with progress shown in a
 * notification. The receiver registered in onCreate stores the broadcast's Element, which
 * dialogConfirmClick later uses for the download address, so a broadcast must come before the
 * download branch runs. A file on disk is installed only if it is newer than the stored version
 * code and has this app's package name and signatures; otherwise it is fetched again. Progress
 * returns through onProgressChanged, and myHandler turns completion or failure into toasts.
 */
package com.gardetra.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.gardetra.app.GardetraContextKeeper;
import com.gardetra.club.coach.DialogActivity;
import com.gardetra.club.coach.R;
import com.gardetra.common.utils.Element;
import com.gardetra.decode.GardetraNotificationsManager;
import com.gardetra.decode.GardetraPreferenceManager;
import com.gardetra.decode.DialogManager;
import com.gardetra.decode.UpdateManager;
import com.gardetra.net.GardetraHttpClientUtils;

import java.io.File;
import java.util.Arrays;

public class UpdateService extends Service implements DialogManager.MyDialogOnClckListener,
		GardetraHttpClientUtils.ZwyDownloadListener {

	private MessageReceiver receiver;
	/**
	 * Overwritten by each broadcast; only the last received value is kept.
	 */
	boolean update_state_flag;

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction(UpdateManager.update_action);
		receiver = new MessageReceiver();
		// Registered here and unregistered in onDestroy; the two calls must stay paired, or the
		// receiver leaks or unregistering throws.
		this.registerReceiver(receiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service cannot be bound and runs only when started.
		return null;
	}
	
	@Override
	public void dialogConfirmClick() {
		final String path = UpdateManager.apk_path + UpdateManager.apk_name;
		File rootFile = new File(path);
		// The && chain stops at the first false test, so the archive is parsed only when the file
		// exists. Example: stored version code 12 and archive 13 with matching signatures opens
		// the installer; archive 12, an unparseable file or a different signature starts a fresh
		// download to the same path.
		if (rootFile.exists() && rootFile.isFile()
				&& getApkVersionCodeFromSd(path) > GardetraPreferenceManager.getVersionCode()
				&& isSignedAsInstalledApp(path)) {
			Intent intent = new Intent();
			// The flag is needed because the activity is started from a service, not from an
			// activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			String type = "application/vnd.android.package-archive";
			intent.setDataAndType(Uri.fromFile(rootFile), type);
			startActivity(intent);
		} else {
			// The download runs on a new thread so the calling thread is not blocked; element must
			// already hold the download address from a broadcast.
			new Thread() {
				public void run() {
					GardetraHttpClientUtils.downLoadFile(element.getmDownLoadPath(),
							path, getString(R.string.app_name),
							UpdateService.this);
				};
			}.start();
		}
	}

	Element element;

	/**
	 * 获取安装包的版本
	 * 
	 * @param apkPath
	 * @return
	 */
	public int getApkVersionCodeFromSd(String apkPath) {
		PackageManager pm = getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_ACTIVITIES);
		// 安装包不完整或无法解析时视为无效
		if (info == null) {
			// A zero never exceeds a positive stored version code, so such a file is downloaded
			// again.
			return 0;
		}
		return info.versionCode;
	}

	private boolean isSignedAsInstalledApp(String apkPath) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the arrays element by element in order, so both the count and
			// each signature must match.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras give false and null.
			update_state_flag = intent.getBooleanExtra("update_state", false);
			element = (Element) intent.getSerializableExtra("element");
			if (update_state_flag) {
				Intent dialogIntent = new Intent(UpdateService.this,
						DialogActivity.class);
				dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				dialogIntent.putExtra("isUpdateFlag", true);
				dialogIntent.putExtra("myelement", element);
				UpdateService.this.getApplication().startActivity(dialogIntent);
			} else {
				Intent dialogIntent = new Intent(UpdateService.this,
						DialogActivity.class);
				dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				dialogIntent.putExtra("isUpdateFlag", false);
				UpdateService.this.getApplication().startActivity(dialogIntent);
			}
		}
	}

	@Override
	public void onProgressChanged(String fileName, int progress) {
		// The notification is updated for every value, including -1, before the checks below.
		GardetraNotificationsManager.showDownLoadNotification(this,
				R.drawable.sijiao_icon, UpdateManager.apk_name, progress);
		if (progress == 100) {
			// Results go through myHandler, so the toast is shown on the handler's thread
			// whichever thread reports progress.
			myHandler.sendEmptyMessage(UpdateManager.DOWNLOAD_OK_TAG);
		} else if (progress == -1) {
			myHandler.sendEmptyMessage(UpdateManager.DOWNLOAD_ERROR_TAG);
			GardetraNotificationsManager.closeNotification(this,
					GardetraNotificationsManager.DOWNLOAD_FLAG);
		}
	}

	@Override
	public void onError(String error) {

	}

	/**
	 * Created while the service is constructed, so it is bound to the looper of the thread that
	 * builds the service.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UpdateManager.DOWNLOAD_OK_TAG:
				Toast.makeText(GardetraContextKeeper.getInstance(), "下载完成", Toast.LENGTH_LONG)
						.show();
				break;
			case UpdateManager.DOWNLOAD_ERROR_TAG:
				Toast.makeText(GardetraContextKeeper.getInstance(), "下载失败,请稍后重试",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		this.unregisterReceiver(receiver);
		super.onDestroy();
	}
}
