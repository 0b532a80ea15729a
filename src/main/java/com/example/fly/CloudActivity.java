/*
 * Plays a short launch animation only when the "config" preference "cloud" is true, which
 * RocketService sets just before starting this activity. Otherwise it goes straight to
 * HomeActivity. The flag is cleared as soon as it is read as true, so each rocket launch plays the
 * animation once. A background thread closes the activity after 1.6 s, once both animations have
 * ended.
 */
package com.example.fly;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.yi.yingyisafe.R;
import com.yi.yingyisafe.activity.HomeActivity;

public class CloudActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//获取SharePreferences对象
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		//通过键获取存储的数据
		boolean isCloud = sp.getBoolean("cloud",false);
		//不是火箭发射进来的，直接进入主页并结束
		if(!isCloud){
			Intent intent = new Intent(this,HomeActivity.class);
			startActivity(intent);
			// Closing this screen keeps it out of the back stack behind HomeActivity.
			finish();
		}else {
			Editor edit = sp.edit();
			// Clearing the flag before animating means a later plain start takes the HomeActivity
			// branch.
			edit.putBoolean("cloud",false);
			edit.commit();
			setContentView(R.layout.cloud);
			
			ImageView iv_long = (ImageView) findViewById(R.id.iv_long);
			ImageView iv_short = (ImageView) findViewById(R.id.iv_short);	

			//淡入
			AlphaAnimation alpha = new AlphaAnimation(0, 1);
			alpha.setDuration(500);
			iv_short.startAnimation(alpha);

			//放大
			ScaleAnimation scale = new ScaleAnimation(1, 1, 0, 2.5f, Animation.RELATIVE_TO_SELF,  0, Animation.RELATIVE_TO_SELF, 1);
			// The Y pivot is the view's bottom, so iv_long grows upward from zero to 2.5 times its
			// height; fill-after keeps it stretched after 600 ms instead of snapping back.
			scale.setFillAfter(true);
			scale.setDuration(600);
			iv_long.startAnimation(scale);
			
			//设置定时结束
			new Thread(){
				@Override
				public void run() {
					// The 1600 ms wait outlasts the 500 ms fade and the 600 ms stretch.
					SystemClock.sleep(1600);
					finish();
				}
			}.start();
		}
	}


}
