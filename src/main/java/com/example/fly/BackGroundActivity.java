/*
 * Shows the plain base layout behind the dragged rocket and finishes itself once it stops, so it
 * never stays in the back stack after another screen covers it.
 */
package com.example.fly;

import android.app.Activity;
import android.os.Bundle;

import com.yi.yingyisafe.R;

/**
 * 拖动火箭时显示的发射台背景，被其他界面盖住后关闭
 */
public class BackGroundActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing from onStop rather than onPause keeps the backdrop visible while it is still
		// on screen.
		finish();
	}
}
