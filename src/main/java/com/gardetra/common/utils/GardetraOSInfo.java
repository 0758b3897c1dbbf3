/*
 * Static lookups of device and app facts through the context from GardetraContextKeeper: screen
 * size, IMEI, OS build strings, the app's label, its version code and name, and its signing
 * certificate with an MD5 digest. IMEI, label, version code and version name are read once and
 * then served from static fields, except that a failed read is tried again on the next call.
 */
package com.gardetra.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.gardetra.app.GardetraContextKeeper;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * gardetra 系统信息
 *
 */
public class GardetraOSInfo {

	static String imei = null;
	public static String sign;

	/**
	 * 获取手机屏幕基本属性
	 */
	public static DisplayMetrics getDisplayMetrics() {
		return GardetraContextKeeper.getInstance().getResources().getDisplayMetrics();
	}
	
	/**
	 * 获取屏幕宽度
	 */
	public static int getPhoneWidth() {
		DisplayMetrics dis = getDisplayMetrics();
		int screenWidth = dis.widthPixels;// 得到宽度
		return screenWidth;
	}

	/**
	 * 获取屏幕高度
	 */
	public static int getPhoneHeight() {
		DisplayMetrics dis = getDisplayMetrics();
		int screenHeight = dis.heightPixels;// 得到高度
		return screenHeight;
	}
	
	/**
	 * 获取手机imei
	 */
	public static String getImei() {
		// The first result is kept for good, including the "null_imei" fallback, so a phone-state
		// permission granted later is not picked up.
		if (imei == null) {
			try {
				TelephonyManager mTelephonyMgr = (TelephonyManager) GardetraContextKeeper.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
				imei = mTelephonyMgr.getDeviceId();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs whether or not getDeviceId threw, so callers never receive null or an empty
				// string.
				if (TextUtils.isEmpty(imei)) {
					imei = "null_imei";
				}
			}
		}
		return imei;
	}

	/**
	 * 手机
	 */
	public static String getPhoneModel() {// Build.MODEL
		return android.os.Build.MODEL;
	}
	
	/**
	 * 获取软件版本信息
	 */
	public static String getPhoneVesion() {// Build.VERSION.SDK
		// Build.VERSION.SDK is the API level as a string, which getSDKVersionNumber parses.
		return android.os.Build.VERSION.SDK;
	}

	public static String getPhoneVersionName() {// /Build.VERSION.RELEASE
		return android.os.Build.VERSION.RELEASE;
	}

	public static int getSDKVersionNumber() {
		int sdkVersion = 0;
		try {
			// Gives 0 when the string does not parse.
			sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {

		}
		return sdkVersion;
	}

	public static String mAppName = null;

	/**
	 * 获得应用程序名
	 */
	public static String getAppName() {
		// The cache test is emptiness, so an empty label from a failed lookup is retried on the
		// next call.
		if (TextUtils.isEmpty(mAppName)){
			PackageManager pm = GardetraContextKeeper.getInstance().getPackageManager();
			ApplicationInfo applicationInfo = null;
			try {
				applicationInfo = pm.getApplicationInfo(GardetraContextKeeper.getInstance().getPackageName(), 0);
			} catch (Exception e) {
			}
			try {
				// A failed getApplicationInfo leaves applicationInfo null. Any exception here,
				// including a label that is not a String, gives "".
				mAppName = (String) pm.getApplicationLabel(applicationInfo);
			} catch (Exception e){
				mAppName = "";
			}
		}

		return mAppName;
	}

	private static int mVerCode = 0;

	/**
	 * 获取应用程序版本（versionCode）
	 */
	public static int getVersionCode() {
		// 0 marks "not loaded". A failed lookup returns 0 without caching, so the next call tries
		// again.
		if (mVerCode == 0) {
			PackageManager pm = GardetraContextKeeper.getInstance().getPackageManager();
			PackageInfo pkInfo = null;
			try {
				pkInfo = pm.getPackageInfo(GardetraContextKeeper.getInstance().getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
			} catch (PackageManager.NameNotFoundException e) {
			}
			if (pkInfo == null) {
				return 0;
			}
			mVerCode = pkInfo.versionCode;
		}
		return mVerCode;
	}

	private static String mVerName = null;

	/**
	 * 获取应用程序版本（versionName）
	 */
	public static String getVersionName() {
		// Same pattern as getVersionCode, with null as the "not loaded" mark.
		if (mVerName == null) {
			PackageManager pm = GardetraContextKeeper.getInstance()
					.getPackageManager();
			PackageInfo pkInfo = null;
			try {
				pkInfo = pm.getPackageInfo(GardetraContextKeeper.getInstance()
						.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
			} catch (PackageManager.NameNotFoundException e) {
			}
			if (pkInfo == null) {
				return null;
			}
			mVerName = pkInfo.versionName;
		}
		return mVerName;
	}

	/**
	 * 获取签名
	 */
	public static Signature[] getSignature() {
		// Returns null when the package lookup fails. Otherwise it returns the signatures array,
		// which is filled because GET_SIGNATURES was requested.
		Signature[] sign = null;
		PackageManager pm = GardetraContextKeeper.getInstance().getPackageManager();
		try {
			PackageInfo packageinfo = pm.getPackageInfo(GardetraContextKeeper.getInstance().getPackageName(), PackageManager.GET_SIGNATURES);
			sign = packageinfo.signatures;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return sign;
	}

	/**
	 * Parses the bytes as an X.509 certificate. A bad encoding is printed as a stack trace, not
	 * thrown.
	 */
	public static void parseSignature(byte[] signature) {

		try {
			CertificateFactory certFactory = CertificateFactory
					.getInstance("X.509");

			X509Certificate cert = (X509Certificate) certFactory
					.generateCertificate(new ByteArrayInputStream(signature));

			cert.getPublicKey().toString();

			cert.getSerialNumber().toString();

		} catch (CertificateException e) {
			e.printStackTrace();
		}

	}

	public static String getMd5Sign() {
		String sha1Sign = null;
		// A non-empty preset sign is returned as is. Otherwise the digest of the first signature
		// is computed on each call, since the result is not stored back, and null comes back when
		// there are no signatures.
		if (!TextUtils.isEmpty(GardetraOSInfo.sign)) {
			sha1Sign = GardetraOSInfo.sign;
		} else {
			Signature[] signatures = getSignature();
			if (signatures != null && signatures.length != 0) {
				Signature mSignature = signatures[0];
				sha1Sign = MD5Util.getMD5String(mSignature.toByteArray());
			}
		}
		return sha1Sign;
	}
}
