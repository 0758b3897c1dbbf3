/*
 * Holds one user's name, picture URL, sex and id as public fields, the row shape UserInfoDao reads
 * and writes.
 */
package com.easemob.chatuidemo.db;

/**
 * 用户信息
 * 
 */
public class UserInfoData {

	public String userName;
	public String userPic;
	public String userSex;
	public String id;

	public UserInfoData(String userName, String userPic, String userSex,
			String id) {
		this.userName = userName;
		this.userPic = userPic;
		this.userSex = userSex;
		this.id = id;
	}
}
