/*
 * Shows an update dialog chosen by the boolean extra isUpdateFlag: when set, it shows the
 * description from the serialized Element extra and offers to install or download the new APK;
 * otherwise it only reports that no new version was found. The update button either hands a local
 * APK to the system installer or starts a background download to the same path, with this activity
 * as the download listener. The installer is used when the local APK is newer than the stored
 * version code and signed like this app. Download progress drives a notification, and completion
 * or failure is shown as a toast through myHandler on the main thread.
 */
package com.gardetra.club.coach;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gardetra.app.GardetraContextKeeper;
import com.gardetra.common.utils.Element;
import com.gardetra.decode.GardetraNotificationsManager;
import com.gardetra.decode.GardetraPreferenceManager;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.UpdateManager;
import com.gardetra.net.GardetraHttpClientUtils;

import java.io.File;
import java.util.Arrays;

@SuppressLint("HandlerLeak")
public class DialogActivity extends SuperActivity implements GardetraHttpClientUtils.ZwyDownloadListener{

	/**
	 * Read once in onCreate, and both the layout choice and the branch in initView depend on it,
	 * so initView has to run after onCreate has set it.
	 */
	private boolean isUpdateFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isUpdateFlag = getIntent().getBooleanExtra("isUpdateFlag", false);
		if(isUpdateFlag){
			setContentView(R.layout.normal_dialog_view);
		}else{
			setContentView(R.layout.no_check_update);
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		
		
	}

	@Override
	public void initTitle() {

	}
	Element element;
	@Override
	public void initView() {
		if(isUpdateFlag){
		
		// The same path is checked for an existing APK and used as the download target, so a
		// finished download is found here on the next click.
		final String path = UpdateManager.apk_path + UpdateManager.apk_name;
		// Read only in the update branch; element also supplies the download URL that the
		// background thread uses.
		element = (Element) getIntent().getSerializableExtra("myelement");
		TextView dialog_title=(TextView) findViewById(R.id.dialog_title);
		TextView dialog_message=(TextView) findViewById(R.id.dialog_message);
		dialog_title.setText("更新提示");
		dialog_message.setText(element.getmDesc()+"\n");
		TextView sure_text=(TextView) findViewById(R.id.sure_text);
		sure_text.setText("立即更新");
        sure_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The dialog closes before the install or download starts, so later progress and
				// results appear as notifications and application-context toasts rather than in
				// this activity's views.
				finish();
                // The local file is installed only when it parses with a version code above the
                // stored one and passes the signature check; a missing, older, unparseable or
                // differently signed file falls through to a fresh download.
                File file = new File(path);  
                //本地存在并且安装包是最新的  
                if(file.exists()&&file.isFile()&&getApkVersionCodeFromSd(path)>GardetraPreferenceManager.getVersionCode()&&isSignedLikeInstalledApp(path)){  
                    	 Intent i = new Intent();          
                         i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
                         i.setAction(Intent.ACTION_VIEW);    
                         String type = "application/vnd.android.package-archive";    
                         i.setDataAndType(Uri.fromFile(file), type);    
                         startActivity(i);
                }else{  
                    // The download runs off the main thread, and its progress comes back through
                    // onProgressChanged.
                    new Thread(){  
                        @Override  
                        public void run() {  
                             GardetraHttpClientUtils.downLoadFile(element.getmDownLoadPath(), path,getString(R.string.app_name),DialogActivity.this);  
                        }  
                    }.start();  
                }  
			}
		});
        TextView cancel_text=(TextView) findViewById(R.id.cancel_text);
        cancel_text.setText("稍后再说");
        cancel_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		}else{
			TextView dialog_title=(TextView) findViewById(R.id.dialog_title);
			TextView dialog_message=(TextView) findViewById(R.id.dialog_message);
			dialog_title.setText("更新提示");
			dialog_message.setText("未检测到新版本");
			TextView cancel_text=(TextView) findViewById(R.id.cancel_text);
			cancel_text.setText("确定");
			cancel_text.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}
		
	}
	/*获取在SD卡文件的版本号 
	 */  
	public int getApkVersionCodeFromSd(String path){  
		// Returns 0 when the archive can't be parsed, which never exceeds a stored version code of
		// 0 or more, so such a file is never installed.
		PackageInfo info = getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);  
		if(info!=null){  
			return info.versionCode;  
		}  
	    return 0;  
	}  

	/**
	 * True only when the archive parses, carries at least one signature, has this app's package
	 * name, and its signature array equals the installed one element by element; a different count
	 * or order also gives false.
	 */
	private boolean isSignedLikeInstalledApp(String path){
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
		if(archive==null||archive.signatures==null||archive.signatures.length==0||!getPackageName().equals(archive.packageName)){
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] own = installed.signatures;
			return own!=null&&own.length>0&&Arrays.equals(own, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Created on the main thread, so messages sent from the download callback are handled there;
	 * the toasts use the application-wide context because the activity has already finished.
	 */
	Handler myHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UpdateManager.DOWNLOAD_OK_TAG:
				Toast.makeText(GardetraContextKeeper.getInstance(), "下载完成", Toast.LENGTH_LONG).show();
				break;
			case UpdateManager.DOWNLOAD_ERROR_TAG:
				Toast.makeText(GardetraContextKeeper.getInstance(), "下载失败,请稍后重试", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onConectOver(NetDataDecode data, int flag) {
		
		
	}

	@Override  
    public void onProgressChanged(String apkName, final int progress) {  
		// The notification is refreshed on every report, including the failure value -1.
		GardetraNotificationsManager.showDownLoadNotification(this,R.drawable.sijiao_icon, UpdateManager.apk_name, progress);
		// 100 means done and -1 means failed: progress 100 posts DOWNLOAD_OK_TAG, while -1 posts
		// DOWNLOAD_ERROR_TAG and closes the download notification.
		if(progress==100){
			myHandler.sendEmptyMessage(UpdateManager.DOWNLOAD_OK_TAG);
		}else if(progress == -1){
			myHandler.sendEmptyMessage(UpdateManager.DOWNLOAD_ERROR_TAG);
			GardetraNotificationsManager.closeNotification(this, GardetraNotificationsManager.DOWNLOAD_FLAG);
		}
    }  
      
    @Override  
    public void onError(String apkName) {  
    }
	
}
