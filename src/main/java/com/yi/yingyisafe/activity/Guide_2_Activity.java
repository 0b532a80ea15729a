/*
 * Second guide page. A switch binds the SIM card by saving its serial number under "binding_sim"
 * in "config", and the SettingView mirrors the switch state. Next opens Guide_3_Activity and back
 * opens Guide_1_Activity, each with its own slide animations.
 */
package com.yi.yingyisafe.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.CompoundButton;

import com.example.compoundbuttonview.view.CheckSwitchButton;
import com.yi.yingyisafe.R;
import com.yi.yingyisafe.ui.SettingView;
import com.yi.yingyisafe.utils.MyToast;

public class Guide_2_Activity extends GuideBaseActivity {
	private SettingView custom_setting;
	private CheckSwitchButton check;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_2);
		custom_setting = (SettingView) findViewById(R.id.custom_setting);
		check = (CheckSwitchButton) findViewById(R.id.mEnableCheckSwithcButton);
		binding();
	}

	// 绑定SIM卡
	private void binding() {
		// An empty or missing value means unbound. Both views are set before the listener is
		// attached, so these initial changes do not save anything.
		String binding_sim = config.getString("binding_sim", "");
		if (TextUtils.isEmpty(binding_sim)) {
			custom_setting.setCheck_State(false);
			check.setChecked(false);
		} else {
			custom_setting.setCheck_State(true);
			check.setChecked(true);
		}
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// One Editor is created with the listener and reused for every change, with a commit
			// after each.
			SharedPreferences.Editor edit = config.edit();

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isChecked) {
					// 读取Sim卡里面的值
					TelephonyManager tel = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
					String sim = tel.getSimSerialNumber();
					// 读不到SIM卡序列号就不算绑定
					if (TextUtils.isEmpty(sim)) {
						// Turns the switch back off so it does not show a binding that was not
						// saved.
						check.setChecked(false);
						MyToast.myShow(Guide_2_Activity.this, "绑定失败，读不到SIM卡！");
						return;
					}
					edit.putString("binding_sim", sim);
					custom_setting.setCheck_State(true);
					MyToast.myShow(Guide_2_Activity.this, "绑定成功！");
				} else {
					custom_setting.setCheck_State(false);
					// Stores an empty string, which binding() reads as unbound the next time the
					// page opens.
					edit.putString("binding_sim", "");

				}
				edit.commit();
			}
		});
	}

	@Override
	public void guide_next() {
		Intent intent = new Intent(this, Guide_3_Activity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.guide_next_1, R.anim.guide_next_0);
	}

	@Override
	public void guide_back() {
		// Reopens Guide_1_Activity with the back animations instead of just finishing.
		Intent intent = new Intent(this, Guide_1_Activity.class);
		startActivity(intent);
		finish();
		// 添加Activity的动画切换效果
		overridePendingTransition(R.anim.guide_back_1, R.anim.guide_back_0);
	}

}
