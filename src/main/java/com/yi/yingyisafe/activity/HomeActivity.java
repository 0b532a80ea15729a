/*
 * Shows the app's home screen: a nine-cell grid of features and a spinning ring that frees memory
 * when its background is tapped. Tapping a cell either starts the matching activity or, for the
 * first cell, opens a password dialog. The shared preference "first_mark" decides whether that
 * dialog sets a new password or checks the saved one. Both dialogs work with the
 * MD5Util.passwordMD5 digest stored under "securityPassword", and on success they open
 * SecurityActivity. Memory clearing runs on a worker thread, which posts its result back to the UI
 * thread through the activity's Handler.
 */
package com.yi.yingyisafe.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yi.yingyisafe.R;
import com.yi.yingyisafe.ui.LineGridView;
import com.yi.yingyisafe.utils.MD5Util;
import com.yi.yingyisafe.utils.MyLog;
import com.yi.yingyisafe.utils.MyToast;

import java.util.List;

public class HomeActivity extends Activity {
	private LineGridView gv_home;
	public Context mContext = this;
	/**
	 * Holds whichever password dialog was built last. The button listeners read it at click time
	 * to dismiss it.
	 */
	private AlertDialog dialog;
	private EditText et_next_password;
	private ImageView iv_password_hint;
	/**
	 * Visibility flag for the login field: false means the text is masked. show_login resets it to
	 * false each time it builds a dialog.
	 */
	private Boolean hint_password_mark;
	private EditText enter_password;
	private EditText first_password;
	/**
	 * The same flags for the two fields of the set-password dialog, which show_set_password resets
	 * to false.
	 */
	private Boolean hint_password_mark1;
	private Boolean hint_password_mark2;
	private ImageView iv_password_hint_1;
	private ImageView iv_password_hint_2;
	private ImageView iv_home_jiasuquan;
	private ImageView jiasu_beijing;
	private RotateAnimation rotateAnimation;
	/**
	 * Created on the UI thread, so runnables that clearProcess posts from its worker thread run on
	 * the UI thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		gv_home = (LineGridView) findViewById(R.id.gv_home);
		//旋转按钮
		jiasu_beijing = (ImageView) findViewById(R.id.jiasu_beijing);
		iv_home_jiasuquan = (ImageView) findViewById(R.id.iv_home_jiasuquan);
		/**
		 * 第一个参数fromDegrees 为动画起始时的角度
		 * 第二个参数toDegrees为动画旋转到的角度
		 * 第三个参数pivotXType为动画在X轴相对于物件位置类型
		 * 第四个参数pivotXValue为动画相对于物件的X坐标的开始位置
		 * 第五个参数pivotYType为动画在Y轴相对于物件位置类型
		 * 第六个参数pivotYValue为动画相对于物件的Y坐标的开始位置
		 */
		rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// One full turn takes 8000 ms at idle speed. A tap on the background shortens this to 50
		// ms until clearing reports back.
		rotateAnimation.setDuration(8000);
		rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
		LinearInterpolator linearInterpolator = new LinearInterpolator();
		rotateAnimation.setInterpolator(linearInterpolator);
		iv_home_jiasuquan.startAnimation(rotateAnimation);
		// Wires the background tap that speeds up the ring and starts clearing.
		jiasuCliek();

		gv_home.setAdapter(new MyAdapter());
		gv_home.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the order of MyAdapter's arrays. For example, position 2 is
				// 软件管理 and opens SofeManagerActivity, while position 4 only shows a toast.
				switch (position) {
				case 0:// 手机防盗
					SharedPreferences get_first_mark = getSharedPreferences("first_mark", Context.MODE_PRIVATE);
					// first_mark defaults to false, so a user who has never set a password gets
					// the set-password dialog.
					Boolean first_mark = get_first_mark.getBoolean("first_mark", false);
					if (first_mark) {
						show_login();
					} else {
						show_set_password();
					}
					break;
				case 1:
					Intent intent1 = new Intent(mContext, CommunicateActivity.class);
					startActivity(intent1);
					break;
				case 2:
					Intent intent2 = new Intent(mContext, SofeManagerActivity.class);
					startActivity(intent2);
					break;
				case 3:
					Intent intent3 = new Intent(mContext, TastManagerActivity.class);
					startActivity(intent3);
					break;
				case 7:
					Intent intent4 = new Intent(mContext, ToolActivity.class);
					startActivity(intent4);
					break;
				case 4:
					MyToast.myShow(mContext, "没什么卵用，暂不开放！");
					break;
				case 5:
					Intent intent5 = new Intent(mContext, AntiVirusActivity.class);
					startActivity(intent5);
					break;
				case 6:
					Intent intent6 = new Intent(mContext, ClearCacheActivity.class);
					startActivity(intent6);
					break;

				case 8:
					Intent intent7 = new Intent(mContext, SettingActivity.class);
					startActivity(intent7);
					break;

				}
			}
		});
	}

	/**
	 * Feeds the grid from two parallel arrays indexed by position. getCount is fixed at 9 to match
	 * their length, so adding a feature means changing both arrays and that count.
	 */
	class MyAdapter extends BaseAdapter {
		String[] functionNames = { "手机防盗", "通讯卫士", "软件管理", "进程管理", "流量统计", "手机杀毒", "缓存清理", "高级工具", "设置中心" };
		int[] functionImag = { R.drawable.manneger, R.drawable.call_safe, R.drawable.app, R.drawable.file, R.drawable.liuliang, R.drawable.shadu, R.drawable.clean, R.drawable.tool, R.drawable.seting };

		private ImageView iv_item;
		private TextView tv_function;

		@Override
		public int getCount() {
			return 9;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh cell on each call and fills it from the arrays at this position.
			View view = View.inflate(mContext, R.layout.item_home, null);
			iv_item = (ImageView) view.findViewById(R.id.item_iv_home);
			tv_function = (TextView) view.findViewById(R.id.item_tv_home);

			iv_item.setImageResource(functionImag[position]);
			tv_function.setText(functionNames[position]);
			return view;
		}
		
		
		
	}

	/**
	 * 清理进程的方法
	 */

	private void clearProcess() {
		// 杀死所有后台进程
		new Thread() {
			public void run() {
				// 安卓内准备好的杀所有后台的方法
				// killBackgroundProcesses 这个方法需要权限
				// android.permission.KILL_BACKGROUND_PROCESSES ，如果权限不足
				// 有些方法完成不了
				// killBackgroundProcesses 尽量运用
				ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

				// 获取正在运行的进程
				List<RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();

				// Running sum, in bytes, of the memory of every process handled below; this app's
				// own process is skipped.
				long total = 0;
				for (RunningAppProcessInfo runningAppProcessInfo : appProcesses) {

					// processName 获取进程的包名
					String processName = runningAppProcessInfo.processName;
					// 排除自己单独写的app
					if (!processName.equals(getPackageName())) {
						MyLog.e("HomeActivity_clearProcess", processName);

						// Process Memory Information
						// 返回每个进程包含内存大小的信息
						// 获取进程使用内存的大小

						int pid = runningAppProcessInfo.pid;

						// getProcessMemoryInfo takes an array of pids and returns one entry per
						// pid, so index 0 belongs to this process.
						int[] pids = new int[] { pid };

						android.os.Debug.MemoryInfo[] memoryInfo = am
								.getProcessMemoryInfo(pids);

						// getTotalPss reports kilobytes, and multiplying by 1024 gives bytes. For
						// example, 2048 KB becomes 2,097,152 bytes.
						long totalPss = memoryInfo[0].getTotalPss() * 1024;

						total += totalPss;

						// 杀死后台进程(先量内存再杀)
						am.killBackgroundProcesses(processName); // 参数内需要传入
																	// 需要
																	// 被杀进程的
																	// 包名
					}
				}

				// Turns the byte total into a readable size string for the toast.
				final String size = Formatter.formatFileSize(
						getApplicationContext(), total);
				// 子线程需要更新ui
				handler.post(new Runnable() {

					@Override
					public void run() {
						MyToast.myShow(getApplicationContext(), "小异为您清理了" + size);
						// Restores the slow idle spin that onCreate set.
						rotateAnimation.setDuration(8000);

					}
				});

			}
		}.start();
	}

	private void jiasuCliek() {
		jiasu_beijing.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Speeds the ring up to 50 ms per turn while clearing runs; the runnable posted by
				// clearProcess sets it back to 8000.
				rotateAnimation.setDuration(50);
				clearProcess();
			}
		});
	}

	private void show_login() {
		// Each new login dialog starts with the password masked.
		hint_password_mark = false;

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		View view = View.inflate(mContext, R.layout.into_securty_login, null);
		builder.setView(view);

		et_next_password = (EditText) view.findViewById(R.id.et_next_password);
		Button enter = (Button) view.findViewById(R.id.bt_login);
		iv_password_hint = (ImageView) view.findViewById(R.id.iv_password_hint);
		// 切换密码明文/密文显示
		iv_password_hint.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the flag is true the text is shown, so this branch masks it again and dims
				// the icon to 0.2. The else branch reveals the text and raises the icon to 0.6,
				// and both branches flip the flag.
				if (hint_password_mark) {
					et_next_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					iv_password_hint.setAlpha(0.2f);
					hint_password_mark = hint_password_mark ? false : true;
				} else {
					et_next_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					iv_password_hint.setAlpha(0.6f);
					hint_password_mark = hint_password_mark ? false : true;

				}
			}
		});

		enter.setOnClickListener(new OnClickListener() {
			private String next_password;

			@Override
			public void onClick(View v) {
				// The input is trimmed, so a field holding only spaces counts as empty.
				next_password = et_next_password.getText().toString().trim();
				if (TextUtils.isEmpty(next_password)) {
					MyToast.myShow(mContext, "SB!密码不能为空");
				} else {
					SharedPreferences getSecurityPassword = getSharedPreferences("securityPassword", Context.MODE_PRIVATE);
					// This is null if no password was ever saved; equals then returns false and
					// the wrong-password toast shows.
					String securityPassword = getSecurityPassword.getString("securityPassword", null);
					String savePassword = MD5Util.passwordMD5(next_password);
					// Compares digests, never the typed text, against what savaPassword stored.
					if (savePassword.equals(securityPassword)) {
						Intent intent0 = new Intent(mContext, SecurityActivity.class);
						mContext.startActivity(intent0);
						dialog.dismiss();
					} else {
						MyToast.myShow(mContext, "逗逼你不会把密码忘了吧！");
					}

				}
			}
		});

		// The dialog is created only after the listeners are attached; they reach it through the
		// field.
		dialog = builder.create();
		dialog.show();

	}

	private void show_set_password() {
		hint_password_mark1 = false;
		hint_password_mark2 = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		View view = View.inflate(mContext, R.layout.into_securty_checking, null);
		builder.setView(view);
		enter_password = (EditText) view.findViewById(R.id.et_password);
		// et_username holds the first password entry and et_password holds the confirmation.
		first_password = (EditText) view.findViewById(R.id.et_username);
		iv_password_hint_1 = (ImageView) view.findViewById(R.id.iv_password_hint_1);
		iv_password_hint_2 = (ImageView) view.findViewById(R.id.iv_password_hint_2);
		Button enter = (Button) view.findViewById(R.id.bt_login);
		iv_password_hint_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hint_password_mark1) {
					first_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					iv_password_hint_1.setAlpha(0.2f);
					hint_password_mark1 = hint_password_mark1 ? false : true;
				} else {
					first_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					iv_password_hint_1.setAlpha(0.6f);
					hint_password_mark1 = hint_password_mark1 ? false : true;

				}
			}
		});
		iv_password_hint_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hint_password_mark2) {
					enter_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					iv_password_hint_2.setAlpha(0.2f);
					hint_password_mark2 = hint_password_mark2 ? false : true;
				} else {
					enter_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					iv_password_hint_2.setAlpha(0.6f);
					hint_password_mark2 = hint_password_mark2 ? false : true;

				}
			}
		});

		enter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取密码
				String firstPassword = first_password.getText().toString().trim();
				String enterPassword = enter_password.getText().toString().trim();
				// 判断密码输入是否为空
				if (TextUtils.isEmpty(firstPassword)) {
					MyToast.myShow(mContext, "密码不能为空");
				} else if (TextUtils.isEmpty(enterPassword)) {
					MyToast.myShow(mContext, "确认密码不能为空");
				} else {
					// Both entries must match after trimming before anything is saved.
					if (!firstPassword.equals(enterPassword)) {
						MyToast.myShow(mContext, "两次输入的密码不一致");
					} else {

						// Setting first_mark to true makes later taps on cell 0 go to show_login
						// instead of this dialog.
						SharedPreferences get_first_mark = getSharedPreferences("first_mark", Context.MODE_PRIVATE);
						Editor editor = get_first_mark.edit();
						editor.putBoolean("first_mark", true);
						editor.commit();
						savaPassword(enterPassword);
						dialog.dismiss();
						Intent intent0 = new Intent(mContext, SecurityActivity.class);
						mContext.startActivity(intent0);
					}

				}

			}

		});
		dialog = builder.create();
		dialog.show();
	}

	private void savaPassword(String enterPassword) {
		// Only the digest is stored, and show_login hashes typed input the same way before
		// comparing.
		String password = MD5Util.passwordMD5(enterPassword);
		SharedPreferences getSecurityPassword = getSharedPreferences("securityPassword", Context.MODE_PRIVATE);
		Editor editor = getSecurityPassword.edit();
		editor.putString("securityPassword", password);
		editor.commit();
	}

	@Override
	public void onBackPressed() {

		// Back opens the home screen without calling super, so pressing back does not finish this
		// activity.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

}
