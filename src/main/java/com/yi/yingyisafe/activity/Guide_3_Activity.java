/*
 * Walks the user through binding or unbinding a safe phone number, which is stored under
 * "safe_number" in the inherited config preferences. The button's own text, "绑定" or "解绑", is the
 * only record of which action it will take, so it is set from the stored value in onCreate and
 * flipped after each action. Picking a contact starts a system picker. Its result is resolved on a
 * worker thread and written into the input field as name(number). binding_contack can then pull
 * the digits back out of that text.
 */
package com.yi.yingyisafe.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.yi.yingyisafe.R;
import com.yi.yingyisafe.utils.MyLog;
import com.yi.yingyisafe.utils.MyToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Guide_3_Activity extends GuideBaseActivity {

	private String username;
	private String usernumber;
	private EditText et_guide3_input_contact;
	private Button guide3_enter_add;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_3);
		et_guide3_input_contact = (EditText) findViewById(R.id.et_guide3_input_contact);
		guide3_enter_add = (Button) findViewById(R.id.guide3_enter_add);
		// An empty stored value means nothing is bound, and Guide_4_Activity reads the same key.
		String safe_number = config.getString("safe_number", "");
		et_guide3_input_contact.setText(safe_number);
		if (TextUtils.isEmpty(safe_number)) {
			guide3_enter_add.setText("绑定");
		} else {
			guide3_enter_add.setText("解绑");
		}
	}

	/**
	 * 添加或解绑安全号码
	 * 
	 * @param view
	 */
	public void binding_contack(View view) {
		String safe_number = et_guide3_input_contact.getText().toString();
		SharedPreferences.Editor edit = config.edit();
		// 去除号码中的横杠
		safe_number = safe_number.replace("-", "");
		// Any run of six or more digits counts as a candidate number.
		String regex = "\\d{6,}";
		if (guide3_enter_add.getText().toString().equals("绑定")) {
			if (!TextUtils.isEmpty(safe_number)) {
				Pattern p = Pattern.compile(regex);
				Matcher m = p.matcher(safe_number);
				String group = null;
				// Only the last matching run is kept. For "name(13800138000)" it yields
				// 13800138000. For "138 0013 8000" no run reaches six digits, so group stays null
				// and the error toast shows.
				while (m.find()) {
					group = m.group();
				}
				MyLog.e("Guide_3_Activity", group + "group");
				// The number must start with 1 and have 6 to 11 digits in all. "13800138000"
				// passes, while "2345678" (wrong first digit) and "123456789012" (12 digits) fail.
				if (!TextUtils.isEmpty(group) && group.matches("^1\\d{5,10}$")) {
					edit.putString("safe_number", group);
					edit.commit();
					//更新状态
					guide3_enter_add.setText("解绑");
					// 隐藏虚拟键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden only when an input method is active for this window.
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), 0);
					}
					MyToast.myShow(this, "亲，绑定成功哦！");
				} else {
					MyToast.myShow(this, "SB!输入正确手机号可好？");
				}
			} else {
				MyToast.myShow(this, "你妹啊！没输入号码怎么绑定嘛！");
			}
		} else {
			// Unbinding stores an empty string rather than removing the key. Every reader treats
			// empty as unbound.
			edit.putString("safe_number", "");
			edit.commit();
			guide3_enter_add.setText("绑定");
			MyToast.myShow(this, "已取消绑定！");
		}
	}

	/**
	 * 获取联系人
	 * @param view
	 */
	public void getContacts(View view) {
		Intent intent = new Intent("android.intent.action.PICK",
				ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Data is null when the picker is cancelled, and then the field is left unchanged.
		if (data != null) {
			new Thread() {
				public void run() {
					// 操作内容提供者对应的ContentResolver
					ContentResolver contentResolver = getContentResolver();
					// 查询联系人数据
					Uri contactData = data.getData();
					// 获取游标
					Cursor cursor = managedQuery(contactData, null, null, null,
							null);
					// The picked contact URI points at a single contact, so the first row is the
					// one needed.
					cursor.moveToFirst();
					// 获取联系人姓名name
					username = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					// 获取联系人id
					String contactId = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
					/*
					 * 根据联系人id到另一个表查询联系人的电话号码
					 */
					Cursor phone = contentResolver.query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ " = " + contactId, null, null);

					// Each phone row overwrites usernumber, so the last number listed wins. With
					// no phone rows, the field keeps its earlier value.
					while (phone.moveToNext()) {
						// 获取电话号码
						usernumber = phone
								.getString(phone
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						
					}
					phone.close();
					// The field may only be changed on the UI thread, so the result is posted back
					// from the worker thread.
					runOnUiThread(new Runnable() {
						public void run() {
							et_guide3_input_contact.setText(username + "(" + usernumber
									+ ")");
						}
					});
				};
			}.start();
		}
	}

	/**
	 * 下一页
	 */
	@Override
	public void guide_next(){
		Intent intent = new Intent(this, Guide_4_Activity.class);
		startActivity(intent);
		// The guide page is finished so that forward and back navigation never stacks guide
		// screens.
		finish();
		overridePendingTransition(R.anim.guide_next_1, R.anim.guide_next_0);
	}
	
	/**
	 * 上一页
	 */
	@Override
	public void guide_back(){
		Intent intent = new Intent(this, Guide_2_Activity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.guide_back_1, R.anim.guide_back_0);
	}

}
