/*
 * Lets the user choose to edit or delete one black-list entry, then finishes with result code 2
 * for edit or 1 for delete. The caller's number and list position travel back unchanged in the
 * result intent.
 */
package com.yi.yingyisafe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yi.yingyisafe.R;

/**
 * 黑名单条目的修改/删除选择，结果码1删除、2修改
 */
public class CustomUpdateActivity extends Activity {
	private String num;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.costom_update);
		num = getIntent().getStringExtra("num");
		// The position defaults to -1 when the caller sends none, and that -1 is passed back as it
		// is.
		position = getIntent().getIntExtra("position", -1);
		((TextView) findViewById(R.id.tv_custom_update_num)).setText(num);
		findViewById(R.id.rl_custom_update_check).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(2);
			}
		});
		findViewById(R.id.rl_custom_delete_check).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(1);
			}
		});
	}

	/**
	 * Both choices carry the same extras and differ only in the result code, so the caller must
	 * branch on the code alone.
	 */
	private void back(int resultCode) {
		Intent data = new Intent();
		data.putExtra("num", num);
		data.putExtra("position", position);
		setResult(resultCode, data);
		finish();
	}
}
