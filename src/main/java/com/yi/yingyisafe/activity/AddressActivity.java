/*
 * Looks up where a phone number belongs when the query button is pressed and shows the result
 * under the input. Empty input shakes the field and raises a toast instead of querying.
 */
package com.yi.yingyisafe.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.yi.yingyisafe.R;
import com.yi.yingyisafe.db.dao.AddressDao;
import com.yi.yingyisafe.utils.MyToast;

/**
 * 号码归属地查询
 */
public class AddressActivity extends Activity {
	private EditText et_query_number;
	private TextView tv_query_result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_select);
		et_query_number = (EditText) findViewById(R.id.et_query_number);
		tv_query_result = (TextView) findViewById(R.id.tv_query_result);
	}

	// 查询按钮
	public void query(View view) {
		// Trimming first means input made only of spaces counts as empty and takes the shake
		// branch.
		String number = et_query_number.getText().toString().trim();
		if (TextUtils.isEmpty(number)) {
			// 输入框抖动
			et_query_number.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
			MyToast.myShow(this, "号码不能为空！");
			return;
		}
		// The lookup returns an empty string rather than null when nothing matches, which the next
		// line turns into a fixed fallback text.
		String address = AddressDao.queryAdddress(this, number);
		tv_query_result.setText(TextUtils.isEmpty(address) ? "未知归属地" : address);
	}
}
