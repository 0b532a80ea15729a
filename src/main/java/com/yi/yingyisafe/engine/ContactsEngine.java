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
	/**
	 * Walks every raw contact and reads its data rows. Contacts without a name row are dropped.
	 * Reading requires the contacts read permission.
	 */
	public static List<ContactsBean> getContacts(Context context) {
		List<ContactsBean> list = new ArrayList<ContactsBean>();
		ContactsBean contactsBean = null;
		ContentResolver contentResolver = context.getContentResolver();
		Uri parse = Uri.parse("content://com.android.contacts/raw_contacts");
		Cursor query = contentResolver.query(parse, new String[] { "_id", "contact_id" },
				null, null, null);
		while (query.moveToNext()) {
			String raw_contact_id = query.getString(0);
			String contact_id = query.getString(1);
			// Raw contacts with an empty contact_id are skipped.
			if (!TextUtils.isEmpty(contact_id)) {
				Uri dataParse = Uri.parse("content://com.android.contacts/data");
				Cursor dataUri = contentResolver.query(dataParse, new String[] {
						"mimetype", "data1" }, "raw_contact_id=?", new String[] { raw_contact_id }, null);
				// When a contact has several phone rows, the last one read wins.
				contactsBean = new ContactsBean();
				while (dataUri.moveToNext()) {
					String mimetype = dataUri.getString(0);
					String data1 = dataUri.getString(1);
					if (mimetype.equals("vnd.android.cursor.item/phone_v2")) {
						contactsBean.phone = data1;
					}else if (mimetype.equals("vnd.android.cursor.item/name")) {
						contactsBean.name = data1;
					}
				}
				if (contactsBean.name!=null) {
					list.add(contactsBean);
				}
				dataUri.close();
			}
		}
		query.close();
		return list;
	}
}
