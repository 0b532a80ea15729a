/*
 * Creates the black-list database, whose info table holds one row per blocked number with its
 * mode. The schema is at version 1 and the upgrade hook does nothing.
 */
package com.yi.yingyisafe.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 黑名单数据库
 */
public class MyOpenHleper extends SQLiteOpenHelper {

	public MyOpenHleper(Context context) {
		super(context, "blacknum.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The autoincrement id gives every row a unique key, while the number itself is not
		// declared unique.
		db.execSQL("create table info(_id integer primary key autoincrement, blacknum varchar(20), mode integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
