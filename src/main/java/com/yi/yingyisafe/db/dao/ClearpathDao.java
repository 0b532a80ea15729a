/*
 * Finds the file path stored for an app name in table softdetail of the read-only clearpath.db in
 * the files directory, then logs and returns it.
 */
package com.yi.yingyisafe.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yi.yingyisafe.utils.MyLog;

import java.io.File;

public class ClearpathDao {
	public static String queryClearFile(Context context, String name) {
		String filename = "";
		File file = new File(context.getFilesDir(), "clearpath.db");
		SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = database.query("softdetail",
				new String[] { "filepath" }, "apkname=?", new String[] { name },
				null, null, null);
		// Only the first matching row is used; when none matches, the initial value set above is
		// logged and returned unchanged.
		if (cursor.moveToNext()) {
			filename = cursor.getString(0);
		}
		MyLog.e("ClearpathDao_filename", filename);
		cursor.close();
		database.close();
		return filename;
	}
}
