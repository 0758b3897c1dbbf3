/*
 * Serializable record of one app version: a name, a numeric code, a download path, an icon path, a
 * description and a force flag, each reachable as a public field or through a getter and setter.
 */
package com.gardetra.common.utils;

import java.io.Serializable;

public class Element implements Serializable
{
	public String versionName=null;
	public int versionCode=0;
	public String mDownLoadPath=null;
	public String mIconPath=null;
	public String mDesc=null;
	public boolean isforce;

	/**
	 * Leaves every string null, versionCode 0 and isforce false until the fields or setters fill
	 * them.
	 */
	public Element(){
		
	}

	/**
	 * Copies the six arguments as given, with no checks, so nulls are kept.
	 */
	public Element(String versionName,int versionCode, String mDownLoadPath,String mIconPath,String mDesc,boolean isforce) {
		this.versionName=versionName;
		this.versionCode=versionCode;
		this.mDownLoadPath=mDownLoadPath;
		this.mIconPath=mIconPath;
		this.mDesc=mDesc;
		this.isforce = isforce;
	}

	public boolean isIsforce() {
		return isforce;
	}

	public void setIsforce(boolean isforce) {
		this.isforce = isforce;
	}

	 public String getVersionName() {
	        return versionName;
	    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

	 public int getVersionCode() {
	        return versionCode;
	    }

	 public void setVersionCode(int versionCode) {
	        this.versionCode = versionCode;
	    }


	 public String getmDownLoadPath() {
	        return mDownLoadPath;
	    }

	 public void setmDownLoadPath(String mDownLoadPath) {
	        this.mDownLoadPath = mDownLoadPath;
	    }

	 public String getmIconPath() {
	        return mIconPath;
	    }

	 public void setmIconPath(String mIconPath) {
	        this.mIconPath = mIconPath;
	    }

	 public String getmDesc() {
	        return mDesc;
	    }

	 public void setmDesc(String mDesc) {
	        this.mDesc = mDesc;
	    }
}
