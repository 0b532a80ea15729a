/*
 * Lets the user drag a preview box to choose where a toast appears, and stores its top-left corner
 * as "x" and "y" in the "config" preferences. onCreate restores the saved corner as RelativeLayout
 * margins, defaulting to 200,200. The touch listener moves the box with layout(), clamped to the
 * screen, and saves on release. Two taps within 300 ms re-center the box and save that position.
 * One of two hint TextViews is shown, depending on whether the box's top is below mid-screen.
 */
package com.yi.yingyisafe.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yi.yingyisafe.R;
import com.yi.yingyisafe.utils.MyLog;

// 自定义演示Toast位置的Activity
public class CostomAddressShowLocation extends Activity {
	private SharedPreferences config;
	private LinearLayout ll_toast_location;
	private TextView tv_custom_toast_loction1;
	private TextView tv_custom_toast_loction0;
	/**
	 * Times of the last two clicks. Index 0 holds the earlier one.
	 */
	long[] myCount = new long[2];
	// 屏幕的宽
	private int widthPixels;
	// 屏幕的高
	private int heightPixels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cstom_location);
		ll_toast_location = (LinearLayout) findViewById(R.id.ll_toast_location);
		ll_toast_location.setOnTouchListener(new MyTouchListener());
		config = getSharedPreferences("config", MODE_PRIVATE);
		tv_custom_toast_loction1 = (TextView) findViewById(R.id.tv_custom_toast_loction1);
		tv_custom_toast_loction0 = (TextView) findViewById(R.id.tv_custom_toast_loction0);
		setDoubleClick();
		// 获得屏幕的宽和高
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		widthPixels = outMetrics.widthPixels;
		heightPixels = outMetrics.heightPixels - 40;// 40为Titlebar的高度；
		// Applied as margins, which requires the box's parent to be a RelativeLayout for the cast
		// to succeed.
		int x = config.getInt("x", 200);
		int y = config.getInt("y", 200);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_toast_location
				.getLayoutParams();
		layoutParams.leftMargin = x;
		layoutParams.topMargin = y;
		ll_toast_location.setLayoutParams(layoutParams);
	}

	// 给点击回复原点的事件添加双击事件，防止误触回复原点
	private void setDoubleClick() {
		ll_toast_location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shifts the older time into slot 0 and stores the new one. Clicks at 1000 and
				// 1200 ms give 1000 ≥ 1200 - 300 = 900, so the box re-centers.
				System.arraycopy(myCount, 1, myCount, 0, myCount.length - 1);
				myCount[myCount.length - 1] = SystemClock.uptimeMillis();
				MyLog.e("myCount[0]", myCount[0] + "");
				if (myCount[0] >= SystemClock.uptimeMillis() - 300) {
					// A 1080-pixel-wide screen with a 400-pixel-wide box gives L = 340.
					int L = (widthPixels - ll_toast_location.getWidth()) / 2;
					int T = (heightPixels - ll_toast_location.getHeight()) / 2;
					ll_toast_location.layout(L, T,
							L + ll_toast_location.getWidth(), T
									+ ll_toast_location.getHeight());
					SharedPreferences.Editor edit = config.edit();
					edit.putInt("x", ll_toast_location.getLeft());
					edit.putInt("y", ll_toast_location.getTop());
					edit.commit();
				}
			}
		});
	}

	class MyTouchListener implements View.OnTouchListener {

		private float startX;
		private float startY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false lets the view's own touch handling run as well, which is what
			// delivers the clicks counted by setDoubleClick.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 1.记录按下时的x,y的坐标
					startX = event.getRawX();
					startY = event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					// 宽高
					float ll_width = ll_toast_location.getWidth();
					float ll_height = ll_toast_location.getHeight();
					// 2.移动时的x,y的坐标

					float endX = event.getRawX();
					float endY = event.getRawY();
					// 3.计算偏移量
					float disX = endX - startX;
					float disY = endY - startY;

					// 4.更新ToastView在窗体中的位置
					float L = ll_toast_location.getLeft() + disX;
					float top = ll_toast_location.getTop() + disY;
					int bottom = (int) (top + ll_height);
					int right = (int) (L + ll_width);

					if (L < 0) {
						L = 0;
						right = (int) ll_width;
					}
					// The top is held at least 10 pixels from the screen edge.
					if (top < 10) {
						top = 10;//缩小了一点点
						bottom = (int) (ll_height + top);
					}
					if (widthPixels < right) {
						right = widthPixels;
						L = widthPixels - ll_width;
					}
					// The bottom limit is heightPixels, which already has 40 taken off the display
					// height.
					if (heightPixels < bottom) {
						bottom = heightPixels;
						top = (int) (heightPixels - ll_height);
					}
					ll_toast_location.layout((int) L, (int) top, right,
							bottom);

					// 5.重新记录x,y坐标
					startX = endX;
					startY = endY;
					// 6.根据中线来判定放上面还是下面
					if (top > heightPixels / 2) {
						// 放中间
						tv_custom_toast_loction1.setVisibility(View.VISIBLE);
						tv_custom_toast_loction0.setVisibility(View.INVISIBLE);
					} else {
						// 放中下
						tv_custom_toast_loction1.setVisibility(View.INVISIBLE);
						tv_custom_toast_loction0.setVisibility(View.VISIBLE);
					}

					break;
				case MotionEvent.ACTION_UP:
					// The position the box was dragged to is saved only when the finger lifts.
					int x = ll_toast_location.getLeft();
					int y = ll_toast_location.getTop();
					SharedPreferences.Editor edit = config.edit();
					edit.putInt("x", x);
					edit.putInt("y", y);
					edit.commit();
					break;
			}
			return false;
		}
	}
}
