/*
 * Settings row inflated from its own layout, with a title, a description and a switch. Title text
 * and the two descriptions for on and off come from XML attributes, and callers keep the
 * description in step with the switch through setCheck_State.
 */
package com.yi.yingyisafe.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.compoundbuttonview.view.CheckSwitchButton;
import com.yi.yingyisafe.R;

/**
 * 自定义设置条目：标题、描述、开关
 */
public class SettingView extends RelativeLayout {
	private TextView tv_setting_des;
	private CheckSwitchButton check;
	private String des_on;
	private String des_off;

	public SettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.custom_setting, this);
		TextView tv_setting_title = (TextView) findViewById(R.id.tv_setting_title);
		tv_setting_des = (TextView) findViewById(R.id.tv_setting_des);
		check = (CheckSwitchButton) findViewById(R.id.mEnableCheckSwithcButton);
		// Reads the three custom attributes from the XML declaration; an attribute that is not set
		// gives null text.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.com_yi_yingyisafe_ui_SettingView);
		tv_setting_title.setText(a.getString(R.styleable.com_yi_yingyisafe_ui_SettingView_mytitle));
		des_on = a.getString(R.styleable.com_yi_yingyisafe_ui_SettingView_des_on);
		des_off = a.getString(R.styleable.com_yi_yingyisafe_ui_SettingView_des_off);
		// Recycling returns the typed array to the framework, so it must follow the last read.
		a.recycle();
		// New rows always start showing the off description, whatever the switch shows.
		setCheck_State(false);
	}

	// 根据开关状态显示描述
	public void setCheck_State(boolean isChecked) {
		tv_setting_des.setText(isChecked ? des_on : des_off);
	}

	/**
	 * Hands out the switch so callers can attach listeners and set its state.
	 */
	public CheckSwitchButton getCheck() {
		return check;
	}
}
