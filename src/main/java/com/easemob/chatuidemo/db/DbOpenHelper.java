package com.easemob.chatuidemo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The chat UI's database (USER_INFO: the chat peers' names, pictures and sex, see UserInfoDao).
 */
public class DbOpenHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "chat_userinfo.db";
	private static final int DATABASE_VERSION = 1;

	private static DbOpenHelper instance;
	private final Context context;

	private DbOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	public static synchronized DbOpenHelper getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// A new application context (a new process or test) gets its own helper.
		if (instance == null || instance.context != appContext) {
			instance = new DbOpenHelper(appContext);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + UserInfoDao.TABLE_NAME + " ("
				+ UserInfoDao.USERID + " TEXT, " + UserInfoDao.USERNAME + " TEXT, "
				+ UserInfoDao.USERPICURL + " TEXT, " + UserInfoDao.USERSEX + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
