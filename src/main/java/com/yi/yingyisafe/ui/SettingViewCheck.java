/*
 * Clickable settings row inflated from its own layout with a title and a description, both set by
 * callers at runtime rather than from XML attributes.
 */
package com.yi.yingyisafe.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yi.yingyisafe.R;

/**
 * 可点击的设置条目：标题、描述
 */
public class SettingViewCheck extends RelativeLayout {
	private TextView tv_setting_title;
	private TextView tv_setting_des;

	public SettingViewCheck(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating into this layout as root makes the two text views its children, so
		// findViewById below finds them.
		View.inflate(context, R.layout.custom_setting_check, this);
		tv_setting_title = (TextView) findViewById(R.id.tv_setting_title);
		tv_setting_des = (TextView) findViewById(R.id.tv_setting_des);
	}

	public void setTitle(String title) {
		tv_setting_title.setText(title);
	}

	public void setDes(String des) {
		tv_setting_des.setText(des);
	}
}
