/*
 * Builds a list of contacts from the Android contacts provider in two passes: it reads every raw
 * contact's _id and contact_id, then for each one with a non-empty contact_id it queries the data
 * table for that raw contact's rows and picks out the name and phone. Each data cursor is closed
 * inside the loop, the outer cursor at the end.
 */
package com.yi.yingyisafe.engine;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.yi.yingyisafe.bean.ContactsBean;

import java.util.ArrayList;
import java.util.List;

public class ContactsEngine {
	public static List<ContactsBean> getContacts(Context context) {
		List<ContactsBean> list = new ArrayList<ContactsBean>();
		ContactsBean contactsBean = null;
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
		Cursor cursor = contentResolver.query(uri, new String[] { "_id", "contact_id" },
				null, null, null);
		while (cursor.moveToNext()) {
			String raw_contact_id = cursor.getString(0);
			String contact_id = cursor.getString(1);
			// Raw contacts with an empty contact_id are skipped.
			if (!TextUtils.isEmpty(contact_id)) {
				Uri dataUri = Uri.parse("content://com.android.contacts/data");
				Cursor dataCursor = contentResolver.query(dataUri, new String[] {
						"mimetype", "data1" }, "raw_contact_id=?", new String[] { raw_contact_id }, null);
				contactsBean = new ContactsBean();
				while (dataCursor.moveToNext()) {
					String mimetype = dataCursor.getString(0);
					String data1 = dataCursor.getString(1);
					if (mimetype.equals("vnd.android.cursor.item/phone_v2")) {
						// With several phone rows the last one read wins.
						contactsBean.phone = data1;
					}else if (mimetype.equals("vnd.android.cursor.item/name")) {
						contactsBean.name = data1;
					}
				}
				// Entries without a name row are dropped even when they have a phone.
				if (contactsBean.name!=null) {
					list.add(contactsBean);
				}
				dataCursor.close();
			}
		}
		cursor.close();
		return list;
	}
}
