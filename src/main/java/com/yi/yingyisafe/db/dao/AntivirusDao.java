/*
 * Looks up an MD5 hash in the read-only antivirus.db under the app's files directory and reports
 * whether any row of table datable matches it.
 */
package com.yi.yingyisafe.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class AntivirusDao {
	public static boolean queryVirus(Context context, String md5) {
		boolean flag = false;
		File file = new File(context.getFilesDir(), "antivirus.db");
		SQLiteDatabase openDatabase = SQLiteDatabase.openDatabase(
				file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = openDatabase.query("datable", null, "md5=?",
				new String[] { md5 }, null, null, null);
		// One matching row is enough for true.
		if (cursor.moveToNext()) {
			flag = true;
		}
		cursor.close();
		openDatabase.close();
		return flag;
	}
}
