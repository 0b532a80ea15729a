/*
 * Final guide page that turns protection on or off by activating device administration for the
 * Admin receiver. The page reads "binding_sim" and "safe_number" once from config, and if either
 * is empty it forces "launch_state" to false. Switching on is allowed only when both are set, and
 * it launches the system admin-request screen. onActivityResult then writes "launch_state" from
 * whether the admin is actually active. Switching off clears "launch_state" and removes the admin
 * if it is active. guide_next marks the guide with "mark" = true and opens SecurityActivity.
 */
package com.yi.yingyisafe.activity;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CompoundButton;

import com.example.compoundbuttonview.view.CheckSwitchButton;
import com.yi.yingyisafe.R;
import com.yi.yingyisafe.receiver.Admin;
import com.yi.yingyisafe.ui.SettingView;
import com.yi.yingyisafe.utils.MyLog;
import com.yi.yingyisafe.utils.MyToast;

public class Guide_4_Activity extends GuideBaseActivity {

	/** 自定义开关条目 */
	private SettingView custom_setting;

	private CheckSwitchButton check;

	/**
	 * 设备管理组件
	 */
	private ComponentName componentName;
	/**
	 * 设备机制管理器
	 */
	private DevicePolicyManager devicePolicyManager;

	/**
	 * Snapshot taken in statusAndStart. Changes made on other pages are seen only when this
	 * activity is created again.
	 */
	private String binding_sim;
	private String safe_number;
	/**
	 * Created in statusAndStart. onActivityResult and guide_next use it, so they rely on onCreate
	 * having run first.
	 */
	private SharedPreferences.Editor edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_4);
		custom_setting = (SettingView) findViewById(R.id.custom_setting);
		check = (CheckSwitchButton) findViewById(R.id.mEnableCheckSwithcButton);
		componentName = new ComponentName(Guide_4_Activity.this, Admin.class);
		devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
		statusAndStart();
	}

	/**
	 * 状况及开启功能
	 */
	private void statusAndStart() {
		edit = config.edit();
		binding_sim = config.getString("binding_sim", "");
		safe_number = config.getString("safe_number", "");

		// A missing SIM or safe number overrides any earlier true launch_state.
		if (TextUtils.isEmpty(binding_sim) || TextUtils.isEmpty(safe_number)) {
			custom_setting.setCheck_State(false);
			check.setChecked(false);
			edit.putBoolean("launch_state", false);
			edit.commit();
			MyLog.e("if:launch_state",
					config.getBoolean("launch_state", false) + "");
		}
		
		

		Boolean launch_state = config.getBoolean("launch_state", false);
		MyLog.e("if-if:launch_state", launch_state + "");
		// The listener is attached only after this initial setChecked. Restoring the saved state
		// therefore neither requests nor removes admin rights.
		if (!launch_state) {
			custom_setting.setCheck_State(false);
			check.setChecked(false);
		} else {
			custom_setting.setCheck_State(true);
			check.setChecked(true);
		}

		//绑定选中与未选中事件
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					if (TextUtils.isEmpty(binding_sim)) {
						// Calling setChecked(false) here fires this listener again with isChecked
						// false. That pass writes launch_state false and removes an active admin.
						check.setChecked(false);
						custom_setting.setCheck_State(false);
						MyToast.myShow(Guide_4_Activity.this, "SIM卡没绑定！臣妾做不到！");
					} else if (TextUtils.isEmpty(safe_number)) {
						check.setChecked(false);
						custom_setting.setCheck_State(false);
						MyToast.myShow(Guide_4_Activity.this, "安全号码没绑定！臣妾做不到！");
					} else if (!TextUtils.isEmpty(safe_number)
							&& !TextUtils.isEmpty(binding_sim)) {
						// 意图开启设备管理员
						Intent intent = new Intent(
								DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
						// 获取设备管理员权限，组件名称写谁，就是给谁权限
						intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
								componentName);
						// 显示的文字说明
						intent.putExtra(
								DevicePolicyManager.EXTRA_ADD_EXPLANATION,
								"颖异卫士，为您爱机保驾护航");
						// Whatever the request code, the outcome is handled in onActivityResult.
						startActivityForResult(intent, 0);
					}
				} else {
					check.setChecked(false);
					custom_setting.setCheck_State(false);
					edit.putBoolean("launch_state", false);
					edit.commit();
					if (devicePolicyManager.isAdminActive(componentName)) {
						// 若激活了，则取消激活
						devicePolicyManager.removeActiveAdmin(componentName);
						MyToast.myShow(Guide_4_Activity.this, "已经关闭！");
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is ignored, and the real admin state decides success.
		if (devicePolicyManager.isAdminActive(componentName)) {
			custom_setting.setCheck_State(true);
			edit.putBoolean("launch_state", true);
			edit.commit();
			MyToast.myShow(Guide_4_Activity.this, "开启成功！");
		} else {
			// Unchecking the switch fires the listener's off branch, which writes launch_state
			// false a second time.
			check.setChecked(false);
			custom_setting.setCheck_State(false);
			edit.putBoolean("launch_state", false);
			edit.commit();
			MyToast.myShow(Guide_4_Activity.this,
					"开启失败，需要获取超级管理员权限，亲，放心的给权限吧！");
		}
	}
	
	/**
	 * 下一页（这是最后一页了！！^_^）
	 */
	@Override
	public void guide_next(){
		contactsList = null;
		// The write is committed before SecurityActivity starts, so that activity can already read
		// it.
		edit.putBoolean("mark", true);
		edit.commit();
		
		MyLog.e("launch_state", config.getBoolean("launch_state", true)+"");
		Intent intent = new Intent(this, SecurityActivity.class);
		startActivity(intent);
		
		finish();
		overridePendingTransition(R.anim.guide_next_1, R.anim.guide_next_0);
	}
	
	/**
	 * 上一页
	 */
	@Override
	public void guide_back(){
		Intent intent = new Intent(this, Guide_3_Activity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.guide_back_1, R.anim.guide_back_0);
	}

}
