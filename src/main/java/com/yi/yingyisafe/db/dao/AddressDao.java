/*
 * Maps a phone number to a place name by reading a prebuilt address database from the app's files
 * directory in read-only mode. The form of the number decides which prefixes are looked up.
 */
package com.yi.yingyisafe.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class AddressDao {
	/**
	 * 查询号码归属地，查不到返回""。手机号按前7位查，0开头的座机按区号(4位或3位)查
	 */
	public static String queryAdddress(Context context, String number) {
		String location = "";
		File file = new File(context.getFilesDir(), "address.db");
		SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
		// Starting from an empty array means a number in neither form, such as 10086, runs no
		// query and returns "".
		String[] prefixes = {};
		// An 11-digit mobile number such as 13800138000 is looked up by its first seven digits,
		// 1380013.
		if (number.matches("^1[3-9]\\d{9}$")) {
			prefixes = new String[] { number.substring(0, 7) };
		} else if (number.matches("^0\\d{9,11}$")) {
			// For 01012345678 the four-digit prefix 0101 is tried first and then 010, which finds
			// Beijing; a longer area code such as 0755 matches on the first try.
			prefixes = new String[] { number.substring(0, 4), number.substring(0, 3) };
		}
		for (String prefix : prefixes) {
			Cursor cursor = database.query("address", new String[] { "location" },
					"prefix=?", new String[] { prefix }, null, null, null);
			if (cursor.moveToNext()) {
				location = cursor.getString(0);
			}
			cursor.close();
			// Stops at the first prefix that yields a place, so a four-digit match always wins
			// over the three-digit one.
			if (!"".equals(location)) {
				break;
			}
		}
		database.close();
		return location;
	}
}
