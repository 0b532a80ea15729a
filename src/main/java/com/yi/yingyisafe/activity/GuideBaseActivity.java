/*
 * Base for the guide pages. It loads the "config" preferences and routes swipes, the next and back
 * buttons, and the Back key to guide_next and guide_back, which each page implements. contactsList
 * is static, so all guide pages share it.
 */
package com.yi.yingyisafe.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.yi.yingyisafe.bean.ContactsBean;

import java.util.List;

//所有启动向导界面的基类（公共代码抽取）
public abstract  class GuideBaseActivity extends Activity {
	private GestureDetector gestureDetector;
	protected SharedPreferences config;
	/**
	 * Static, so it outlives any one page and is shared by every subclass.
	 */
	protected static List<ContactsBean> contactsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 得到SharedPreferences
		config = getSharedPreferences("config", MODE_PRIVATE);
		gestureDetector = new GestureDetector(this, new MyGestureDetector());
	}

	// 实现手势滑动界面
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the detector. Its return value is ignored and super still handles
		// the event.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	// 下一个按钮的点击方法
	public void next(View view) {
		guide_next();
	}

	// 上一个按钮点击的方法
	public void back(View view) {

		guide_back();
	}

	// 点击Back键相应的方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// guide_back runs, and then super also receives the Back key.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			guide_back();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 上一个界面和下一个界面的方法，交给子类去实现方法
	public abstract void guide_back();

	public abstract void guide_next();

	// 手势监听
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// 验证演示Y轴方向、计算X轴方向
			float start_x = e1.getRawX();
			float end_x = e2.getRawX();
			float start_y = e1.getRawY();
			float end_y = e2.getRawY();

			// 验证Y轴方向
			if (Math.abs(end_y - start_y) > 700) {
				return false;
			} else if (end_x - start_x > 100) {
				guide_back();
				return true;
			} else if (end_x - start_x < -100) {
				guide_next();
				return true;
			} else {
				return true;
			}
		}
	}

}
