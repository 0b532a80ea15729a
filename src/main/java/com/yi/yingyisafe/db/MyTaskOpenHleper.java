/*
 * Creates the app-lock database, whose info table stores one package name per locked app. The
 * schema is at version 1 and the upgrade hook does nothing.
 */
package com.yi.yingyisafe.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 程序锁数据库
 */
public class MyTaskOpenHleper extends SQLiteOpenHelper {

	public MyTaskOpenHleper(Context context) {
		super(context, "watchdog.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Package names longer than 50 characters are still stored, since SQLite does not enforce
		// varchar lengths.
		db.execSQL("create table info(_id integer primary key autoincrement, package_name varchar(50))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
