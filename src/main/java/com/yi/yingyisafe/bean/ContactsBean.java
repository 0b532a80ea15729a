/*
 * Holds one contact's display name and phone number, filled in by ContactsEngine.
 */
package com.yi.yingyisafe.bean;

public class ContactsBean {
	public String name;
	public String phone;
}
