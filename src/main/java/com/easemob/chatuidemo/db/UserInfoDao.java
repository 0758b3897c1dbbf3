/*
 * Stores and reads user profile rows in the USER_INFO table, each with an id, name, picture URL
 * and sex, converting between rows and UserInfoData objects. Every method takes a database from
 * the helper and does nothing when it is not open: writes are skipped, and reads give an empty map
 * or null. saveUserInfo always adds a new row, while updateUserInfo rewrites the row whose id
 * matches, so callers choose by whether the row already exists.
 */
package com.easemob.chatuidemo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class UserInfoDao {
	private DbOpenHelper dbHelper;

	public static final String TABLE_NAME = "USER_INFO";
	public static final String USERNAME = "username";
	public static final String USERID = "userid";
	public static final String USERPICURL = "userpicurl";
	public static final String USERSEX = "usersex";

	public UserInfoDao(Context context) {
		// Obtains the helper from DbOpenHelper.getInstance; the database itself is only opened
		// when a method asks for it.
		dbHelper = DbOpenHelper.getInstance(context);
	}

	public void saveUserInfo(UserInfoData info) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(USERID, info.id);
			values.put(USERNAME, info.userName);
			values.put(USERPICURL, info.userPic);
			values.put(USERSEX, info.userSex);
			// insert reports failure by returning -1 instead of throwing, and that result is not
			// looked at here.
			db.insert(TABLE_NAME, null, values);
		}
	}

	public Map<String, UserInfoData> getUserData() {
		Map<String, UserInfoData> users = new HashMap<String, UserInfoData>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			String sql = "select * from " + TABLE_NAME;
			Cursor cursor = db.rawQuery(sql, null);
			// Rows are keyed by id, so if two rows share an id, the later one read replaces the
			// earlier in the map.
			while (cursor.moveToNext()) {
				String userid = cursor.getString(cursor.getColumnIndex(USERID));
				String username = cursor.getString(cursor
						.getColumnIndex(USERNAME));
				String userpicurl = cursor.getString(cursor
						.getColumnIndex(USERPICURL));
				String usersex = cursor
						.getString(cursor.getColumnIndex(USERSEX));
				UserInfoData info = new UserInfoData(username, userpicurl,
						usersex, userid);
				users.put(userid, info);
			}
			cursor.close();
		}
		return users;
	}

	/**
	 * Returns only the first row whose id equals userid, or null when none matches or the database
	 * is not open; the cursor is closed on both paths.
	 */
	public UserInfoData getUserInfo(String userid) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			String[] columns = { USERID, USERNAME, USERPICURL, USERSEX };
			String selection = USERID + "=?";
			String[] selectionArgs = { userid };
			String groupBy = null;
			String having = null;
			String orderBy = null;
			Cursor cursor = db.query(TABLE_NAME, columns, selection,
					selectionArgs, groupBy, having, orderBy);
			if (cursor.moveToNext()) {
				String mid = cursor.getString(cursor.getColumnIndex(USERID));
				String username = cursor.getString(cursor
						.getColumnIndex(USERNAME));
				String userpicurl = cursor.getString(cursor
						.getColumnIndex(USERPICURL));
				String usersex = cursor
						.getString(cursor.getColumnIndex(USERSEX));
				UserInfoData info = new UserInfoData(username, userpicurl,
						usersex, mid);
				cursor.close();
				return info;
			}
			cursor.close();
		}
		return null;
	}

	public void updateUserInfo(UserInfoData info) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(USERID, info.id);
			values.put(USERNAME, info.userName);
			values.put(USERPICURL, info.userPic);
			values.put(USERSEX, info.userSex);
			// SQLite matches column names without regard to case, so this clause finds the userid
			// column; if no row has info.id, nothing changes and no row is added.
			db.update(TABLE_NAME, values, "USERID = ?",
					new String[] { info.id });
		}
	}

}
