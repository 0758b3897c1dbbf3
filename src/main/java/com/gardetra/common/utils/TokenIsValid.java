/*
 * On error code "10006" it posts the user id and device id to the URL GardetraDefine gives for
 * 2909. If the reply carries a non-null access_token and a non-zero expires_in, that token is
 * stored; any other outcome hands both ids to the ReGetToken callback. Other codes, and null, do
 * nothing.
 */
package com.gardetra.common.utils;

import android.content.Intent;

import com.gardetra.data.CommonDataInfo;
import com.gardetra.decode.GardetraPreferenceManager;
import com.gardetra.decode.NetDataDecode;
import com.gardetra.decode.UserDataManager;
import com.gardetra.net.GardetraDefine;

import java.util.HashMap;

/**
 * token验证是否有效
 * 
 */
public class TokenIsValid {

	public static boolean tokenIsValidFlag = false;// 正在获取token标记
	ReGetToken reGetToken;

	/**
	 * Returns at once; the store or the callback happens later, in onConectOver.
	 */
	public static void isTokenValid(String errcode, final ReGetToken reGetToken) {
		if (errcode != null) {
			if (errcode.equals("10006")) {// token失效了

				final String deviceId = GardetraPreferenceManager.getDeviceID();
				final String userId = UserDataManager.getUserInstance().getUserId();
				String url = GardetraDefine.getUrl(2909);
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("account", userId);
				dataMap.put("unionstr", deviceId);
				NetDataDecode.loadDataPost(url, dataMap, 2909, new NetDataDecode.OnNetRequestListener() {

					@Override
					public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

					}

					@Override
					public void onConectOver(NetDataDecode decode, int type) {
						if (decode.isLoadOk()) {
							CommonDataInfo infor = decode.getDataInfo();

							int expires_in = infor.getInt("expires_in");
							String access_token = infor.getString("access_token");

							// An expires_in of 0 counts as a failure even when a token is present.
							if (access_token == null || expires_in == 0) {
								reGetToken.getToken(userId, deviceId);
							} else {
								GardetraPreferenceManager.setToken(access_token);
							}
						} else {
							reGetToken.getToken(userId, deviceId);
						}

					}

				});

			}
		}
	}

	/*
	 * 重新获取token回调接口
	 */
	public static interface ReGetToken {
		/**
		 * Receives the same ids that were sent with the refresh request.
		 */
		public void getToken(String userId, String deviceId);
	}
}
