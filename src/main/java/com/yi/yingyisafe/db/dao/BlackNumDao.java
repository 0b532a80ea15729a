/*
 * Stores numbers with a mode code in table info of the MyOpenHleper database, and supports insert,
 * delete, mode update, single lookup, and full or paged listing. Each method opens its own
 * database handle and closes it before returning, so no connection is held between calls and they
 * need no set order.
 */
package com.yi.yingyisafe.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yi.yingyisafe.bean.BlackNumInfo;
import com.yi.yingyisafe.db.MyOpenHleper;

import java.util.ArrayList;
import java.util.List;

public class BlackNumDao {
	/**
	 * Mode codes written to column mode; queryNum returns -1 instead when the number has no row.
	 */
	public static final int CALL = 0;
	public static final int SMS = 1;
	public static final int ALL = 2;
	private MyOpenHleper myOpenHleper;

	public BlackNumDao(Context context) {
		myOpenHleper = new MyOpenHleper(context);
	}

	// C
	public void addNum(String blackNum, int mode) {
		SQLiteDatabase writableDatabase = myOpenHleper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("blacknum", blackNum);
		contentValues.put("mode", mode);
		writableDatabase.insert("info", null, contentValues);
		writableDatabase.close();
	}

	// D
	public void deleteNum(String blackNum) {
		SQLiteDatabase readableDatabase = myOpenHleper.getReadableDatabase();
		// Removes every row holding this number, not just the first.
		readableDatabase.delete("info", "blacknum=?", new String[] { blackNum });
		readableDatabase.close();
	}

	// U
	public void updateNum(String blackNum, int mode) {
		SQLiteDatabase readableDatabase = myOpenHleper.getReadableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("mode", mode);
		// Only the mode changes; a number with no row is left absent, since update inserts
		// nothing.
		readableDatabase.update("info", contentValues, "blacknum=?",
				new String[] { blackNum });
		readableDatabase.close();
	}

	// Q
	public int queryNum(String blackNum) {
		// -1 lies outside the 0 to 2 mode codes, so callers can tell a missing number apart; with
		// several matching rows only the first is read.
		int mode = -1;
		SQLiteDatabase readableDatabase = myOpenHleper.getReadableDatabase();
		Cursor cursor = readableDatabase.query("info",
				new String[] { "mode" }, "blacknum=?", new String[] { blackNum },
				null, null, null, null);
		if (cursor.moveToNext()) {
			mode = cursor.getInt(0);
		}
		cursor.close();
		readableDatabase.close();
		return mode;

	}
	
	public List<BlackNumInfo> queryAll(){
		List<BlackNumInfo> list = new ArrayList<BlackNumInfo>();
		SQLiteDatabase readableDatabase = myOpenHleper.getReadableDatabase();
		// Ordered by _id descending, so the most recently inserted numbers come first.
		Cursor cursor = readableDatabase.query("info", new String[]{"mode","blacknum"}, null, null, null, null, "_id desc", null);
		while (cursor.moveToNext()) {
			
			int mode = cursor.getInt(0);
			String blacknum = cursor.getString(1);
			BlackNumInfo blackNumInfo = new BlackNumInfo(mode,blacknum);
			list.add(blackNumInfo);
		}
		
		cursor.close();
		readableDatabase.close();
		return list;
	}
	
	
	public List<BlackNumInfo> limitQueryAll(int start, int count) {
		List<BlackNumInfo> list = new ArrayList<BlackNumInfo>();
		SQLiteDatabase readableDatabase = myOpenHleper.getReadableDatabase();
		// The limit clause is offset,count: start 20 and count 20 gives "20,20", the 21st to 40th
		// rows counting from the newest.
		Cursor cursor = readableDatabase.query("info", new String[] { "mode",
				"blacknum" }, null, null, null, null, "_id desc", start + ","
				+ count);
		while (cursor.moveToNext()) {
			int mode = cursor.getInt(0);
			String blacknum = cursor.getString(1);
			BlackNumInfo blackNumInfo = new BlackNumInfo(mode, blacknum);
			list.add(blackNumInfo);
		}
		cursor.close();
		readableDatabase.close();
		return list;
	}
}
