/*
 * Answers the contacts queries the app makes, from fixed tables, once a test registers it under
 * the com.android.contacts authority. /raw_contacts lists each raw contact with its contact, and
 * /data gives the mimetype and value rows of the raw contact in args[0]. /data/phones gives the
 * phone values of the raw contact whose id ends the selection. Any other path returns one row
 * named Tom, and every write does nothing.
 */
package com.yi.yingyisafe;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * The contacts provider of a phone, which the host lacks: contact 1 "Tom" with one number; contact 2
 * joined from raw contact 2 (a number, no name) and raw contact 3 "Ann"; contact 3 is raw contact 4
 * "Bob". Data rows belong to raw contacts.
 */
public class ContactsHost extends ContentProvider {
	private static final String[][] RAW = { { "1", "1" }, { "2", "2" }, { "3", "2" }, { "4", "3" } };
	private static final String[][] DATA = { { "1", "vnd.android.cursor.item/name", "Tom" },
			{ "1", "vnd.android.cursor.item/phone_v2", "138-0000-1111" }, { "2", "vnd.android.cursor.item/phone_v2", "10086" },
			{ "3", "vnd.android.cursor.item/name", "Ann" }, { "3", "vnd.android.cursor.item/phone_v2", "139-0000-2222" },
			{ "4", "vnd.android.cursor.item/name", "Bob" }, { "4", "vnd.android.cursor.item/phone_v2", "137-0000-3333" } };

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		String path = uri.getPath();
		if (path.equals("/raw_contacts")) {
			// The columns are the caller's projection, but values are added by name, so only the
			// _id and contact_id columns get filled and other projected columns stay null.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] raw : RAW) {
				cursor.newRow().add("_id", raw[0]).add("contact_id", raw[1]);
			}
			return cursor;
		}
		if (path.equals("/data")) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "mimetype", "data1" });
			for (String[] row : DATA) {
				// Matches on args[0], the raw contact id: 3 returns Ann's name row and
				// 139-0000-2222.
				if (row[0].equals(args[0])) {
					cursor.addRow(new Object[] { row[1], row[2] });
				}
			}
			return cursor;
		}
		if (path.equals("/data/phones")) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "data1" });
			for (String[] row : DATA) {
				// Matches on the end of the selection text, so a selection ending in "= 2" yields
				// 10086; only phone_v2 rows count.
				if (selection.endsWith("= " + row[0]) && row[1].endsWith("phone_v2")) {
					cursor.addRow(new Object[] { row[2] });
				}
			}
			return cursor;
		}
		// Any other path, such as a picked contact URI, returns that URI's last segment as the id,
		// with the name Tom.
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "display_name" });
		cursor.addRow(new Object[] { uri.getLastPathSegment(), "Tom" });
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
