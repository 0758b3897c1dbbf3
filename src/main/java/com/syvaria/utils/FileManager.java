/*
 * Returns a files folder path under CommonUtil's root, with a trailing separator only when
 * hasSDCard is true.
 */
package com.syvaria.utils;

public class FileManager {

	public static String getSaveFilePath() {
		if (CommonUtil.hasSDCard()) {
			return CommonUtil.getRootFilePath() + "com.guangzhucoach/files/";
		} else {
			return CommonUtil.getRootFilePath() + "com.guangzhucoach/files";
		}
	}

}
