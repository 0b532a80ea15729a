package com.yi.yingyisafe.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.yi.yingyisafe.db.MyTaskOpenHleper;

import java.util.ArrayList;
import java.util.List;

public class WatchDogDao {
	private MyTaskOpenHleper myOpenHleper;
	private Context context ;
	/**
	 * Serves only as the monitor shared by addPackage and deletePackage; its length plays no part.
	 */
	private byte[] writeLock = new byte[1024];
	public WatchDogDao(Context context) {
		myOpenHleper = new MyTaskOpenHleper(context);
		this.context = context;
	}

	// C
	public void addPackage(String packageName) {
		synchronized (writeLock) {
			
			SQLiteDatabase writableDatabase = myOpenHleper
					.getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put("package_name", packageName);
			writableDatabase.insert("info", null, contentValues);
			// Observers are told while the lock is still held and before the handle closes.
			context.getContentResolver().notifyChange(Uri.parse("content://packageName"), null);
			writableDatabase.close();
		}
	}

	// D
	public void  deletePackage(String packageName) {
		synchronized (writeLock) {
			
			SQLiteDatabase readableDatabase = myOpenHleper.getReadableDatabase();
			// Removes every row with this package name.
			readableDatabase.delete("info", "package_name=?", new String[]{packageName});
			context.getContentResolver().notifyChange(Uri.parse("content://packageName"), null);
			readableDatabase.close();
		}
	}
	// Q
	public boolean queryPackage(String packageName) {
		// True when at least one row holds the package name.
		boolean lock = false;
		SQLiteDatabase readableDatabase = myOpenHleper
				.getReadableDatabase();
		Cursor cursor = readableDatabase.query("info", null, "package_name=?",
				new String[] { packageName }, null, null, null, null);
		if (cursor.moveToNext()) {
			lock = true;
		}
		cursor.close();
		readableDatabase.close();
		return lock;
	}

	//Q all 
	public List<String> queryAll(){
		ArrayList<String> list = new ArrayList<String>();
		SQLiteDatabase readableDatabase = myOpenHleper
				.getReadableDatabase();
	
		Cursor cursor = readableDatabase.query("info", new String[]{"package_name"}, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			String package_name = cursor.getString(0);
			list.add(package_name);
		}
		cursor.close();
		readableDatabase.close();
		
		return list;
	}
}
