/*
 * Shows a dialog that asks for a key before the app named by the "packageName" extra may be used,
 * with that app's icon and label loaded from PackageManager. A key equal to the "sofe_key" string
 * in the "config" preferences sends a broadcast with action "com.ying.yi.processkeyactivity",
 * carrying the package as "on_package", and then finishes. Cancel and back open the home screen,
 * dismiss the dialog and finish, and onPause dismisses and finishes too.
 */
package com.yi.yingyisafe.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yi.yingyisafe.R;
import com.yi.yingyisafe.utils.MyToast;

public class ProcesskeyActivity extends Activity {
	private AlertDialog dialog;
	private Context mContext = this;
	private SharedPreferences config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_process_key);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View view = View.inflate(mContext, R.layout.dialog_process_key, null);
		builder.setView(view);
		setContentView(R.layout.activity_process_key);
		Button bt_dialog_blacknum_cencel = (Button) view
				.findViewById(R.id.bt_dialog_blacknum_cencel);
		Button bt_dialog_blacknum_enter = (Button) view
				.findViewById(R.id.bt_dialog_blacknum_enter);
		TextView tv_custom_update_num = (TextView) view
				.findViewById(R.id.tv_custom_update_num);
		ImageView iv_custom_update = (ImageView) view
				.findViewById(R.id.iv_custom_update);
		final EditText et_input_custom_add_black = (EditText) view
				.findViewById(R.id.et_input_custom_add_black);

		Intent intent = getIntent();
		// The package to unlock, which is sent back in the broadcast on success.
		final String packageName = intent.getStringExtra("packageName");
		config = getSharedPreferences("config", MODE_PRIVATE);
		PackageManager pm = getPackageManager();
		try {
			// If the package is unknown, the stack trace is printed and the dialog keeps its
			// layout's default text and image.
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			Drawable icon = info.loadIcon(pm);// 获取图标
			String name = info.loadLabel(pm).toString();
			tv_custom_update_num.setText(name);
			iv_custom_update.setImageDrawable(icon);

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		bt_dialog_blacknum_enter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String key = et_input_custom_add_black.getText().toString();
				// Defaults to "" when no key was set. Because empty input is rejected first, no
				// input can match in that case.
				String sofe_key = config.getString("sofe_key", "");
				if (TextUtils.isEmpty(key)) {
					MyToast.myShow(mContext, "不输入密码？你逗我呢");
				} else {
					// A plain string comparison with no hashing and no trimming, unlike the login
					// password in HomeActivity.
					if (key.equals(sofe_key)) {
						MyToast.myShow(mContext, "密码对头");
						Intent intent = new Intent();
						// Receivers of this action get the unlocked package in the "on_package"
						// extra.
						intent.setAction("com.ying.yi.processkeyactivity");
						intent.putExtra("on_package", packageName);
						sendBroadcast(intent);
						finish();
					} else {
						MyToast.myShow(mContext, "逗逼密码错误，你是本人吗?");
					}
				}
			}

		});
		bt_dialog_blacknum_cencel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Cancelling sends the user to the home screen rather than into the locked app.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
				
				dialog.dismiss();
				finish();
			}
		});
		dialog = builder.create();
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like cancel: home screen, then dismiss and finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);

			dialog.dismiss();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		
		// Dismissing and finishing here keeps the dialog from outliving the activity once it loses
		// the foreground.
		super.onPause();
		dialog.dismiss();
		finish();
	}
}
