/*
 * Shows a settings screen that mirrors several background services and two stored preferences, and
 * lets the user switch them. In onCreate it binds the setting rows, shows the stored popup style,
 * links the location row to another screen and restores the "examine" switch. Each onResume asks
 * whether the address, blacklist, watchdog and rocket services are running and sets each switch to
 * match. It then attaches a listener that starts or stops the matching service. The watchdog
 * switch is guarded by a password: enabling it before one is stored opens a setup dialog, and
 * every disable asks for the stored password first. All reads and writes use the single "config"
 * preferences file.
 */
package com.yi.yingyisafe.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.compoundbuttonview.view.CheckSwitchButton;
import com.example.fly.RocketService;
import com.yi.yingyisafe.R;
import com.yi.yingyisafe.service.AddressShowService;
import com.yi.yingyisafe.service.BlackNumService;
import com.yi.yingyisafe.service.WatchDogService;
import com.yi.yingyisafe.ui.SettingView;
import com.yi.yingyisafe.ui.SettingViewCheck;
import com.yi.yingyisafe.utils.AdressServiceUtils;
import com.yi.yingyisafe.utils.MyToast;

public class SettingActivity extends Activity {
	private SettingView custom_setting;
	private SettingView custom_show_address;
	private SettingViewCheck custom_setting_style;
	private SettingViewCheck custom_setting_laction;
	private SettingView custom_setting_blacknum;
	private SettingView custom_setting_sofelock;
	private SettingView custom_setting_rocket;
	/**
	 * Switch of the watchdog row, kept as a field so MySofeLockListener and its dialog buttons can
	 * reset the same switch that sofeLock configured.
	 */
	private CheckSwitchButton check4;
	
	/**
	 * Switch bound to the "examine" preference by updateChoose.
	 */
	private CheckSwitchButton check;
	
	/**
	 * Context used for dialogs and toasts; it is this activity, so dialogs attach to this window.
	 */
	private Context mContext = this;
	private SharedPreferences config;

	private EditText et_next_password; // 第二次输入密码
	private EditText first_password; // 第一次设置密码
	private EditText enter_password; // 确认密码输入
	private ImageView iv_password_hint;
	private ImageView iv_password_hint_1; // 第一次设置密码的眼睛
	private ImageView iv_password_hint_2; // 确认密码的眼睛
	
	/**
	 * Visibility flags for the password fields: false means masked, and each eye icon tap flips
	 * its flag.
	 */
	private Boolean hint_password_mark; // 密码可见性标记
	private Boolean hint_password_mark1; // 密码可见性标记
	private Boolean hint_password_mark2; // 密码可见性标记
	/**
	 * Holds the password dialog shown most recently so its button handlers can dismiss it.
	 */
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		check = (CheckSwitchButton) findViewById(R.id.mEnableCheckSwithcButton);
		custom_setting = (SettingView) findViewById(R.id.custom_setting);
		custom_show_address = (SettingView) findViewById(R.id.custom_show_address);
		custom_setting_style = (SettingViewCheck) findViewById(R.id.custom_setting_style);
		custom_setting_laction = (SettingViewCheck) findViewById(R.id.custom_setting_laction);
		custom_setting_blacknum = (SettingView) findViewById(R.id.custom_setting_blacknum);
		custom_setting_sofelock = (SettingView) findViewById(R.id.custom_setting_sofelock);
		custom_setting_rocket = (SettingView) findViewById(R.id.custom_setting_rocket);
		
		
		// addressStyle also assigns the config field, which MySofeLockListener reads later; it
		// must run before any onResume attaches that listener.
		addressStyle();
		// 归属地显示位置
		settingLocation();
		
		updateChoose();
	}

	private void settingLocation() {
		custom_setting_laction.setDes("自定义位置");
		custom_setting_laction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the position editor; nothing is read back here when it returns.
				Intent intent =new Intent(SettingActivity.this,CostomAddressShowLocation.class);
				startActivity(intent);
			}

		});
	}

	/**
	 * Shows and edits the popup style, stored as an index into items under "which". Example: with
	 * nothing stored the index defaults to 2, so the row reads items[2].
	 */
	private void addressStyle() {
		final String[] items = new String[] { "半透明", "活力橙", "屌丝蓝", "金属灰", "逗逼绿" };

		config = getSharedPreferences("config", Context.MODE_PRIVATE);
		int which = config.getInt("which", 2);
		custom_setting_style.setTitle("归属地提示框风格");
		custom_setting_style.setDes(items[which]);

		custom_setting_style.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("选择您喜欢的风格");// 设置对话框标题
				builder.setIcon(R.drawable.yi_toast);
				// The stored index is preselected; choosing an item commits it at once and closes
				// the dialog, so there is no confirm button and Cancel changes nothing.
				builder.setSingleChoiceItems(items,
						config.getInt("which", 2),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Editor edit = config.edit();
								edit.putInt("which", which);
								edit.commit();

								custom_setting_style.setDes(items[which]);
								dialog.dismiss(); // 选中一个条目，关闭对话框
							}
						});
				builder.setNegativeButton("取消", null);
				builder.show();// 创建对话框并显示
			}
		});
	}

	/**
	 * The switches are re-synced on every return to this screen, because the services can start or
	 * stop while it is not visible.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 判断服务是否开启
		addressChoose();
		blanknumChoose();
		sofeLock();
		rocketChoose();
		
	}

	/**
	 * 火箭的选择
	 */
	private void rocketChoose() {
		// Service state is looked up by the fully qualified class name string, so renaming the
		// service class means updating this literal too.
		CheckSwitchButton check4 = custom_setting_rocket.getCheck();
		Boolean isServiceRunning = AdressServiceUtils.getAdressServiceStatus(
				this, "com.example.fly.RocketService");
		if (isServiceRunning) {
			custom_setting_rocket.setCheck_State(true);
			check4.setChecked(true);
		} else {
			custom_setting_rocket.setCheck_State(false);
			check4.setChecked(false);
		}
		check4.setOnCheckedChangeListener(new MyRocketChooseListener());

	}
	
	/**
	 * Copies the switch state into the row and starts or stops RocketService to match.
	 */
	class MyRocketChooseListener implements OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			Intent intent = new Intent(SettingActivity.this,
					RocketService.class);
			custom_setting_rocket.setCheck_State(isChecked);
			if (isChecked) {
				startService(intent);
			} else {
				stopService(intent);
			}
		}
		
	}

	//sofelock选择
	private void sofeLock() {
		// Stores the switch in the field rather than a local so the listener and its dialogs can
		// change it later.
		check4 = custom_setting_sofelock.getCheck();
		// 先去掉上次 onResume 设的监听, 以免同步开关状态时弹出对话框
		check4.setOnCheckedChangeListener(null);
		Boolean isServiceRunning = AdressServiceUtils.getAdressServiceStatus(
				this, "com.yi.yingyisafe.service.WatchDogService");
		if (isServiceRunning) {
			custom_setting_sofelock.setCheck_State(true);
			check4.setChecked(true);
		} else {
			custom_setting_sofelock.setCheck_State(false);
			check4.setChecked(false);
		}
		check4.setOnCheckedChangeListener(new MySofeLockListener());

	}
	
	/**
	 * Enabling and disabling the watchdog both pass through password dialogs built inside this
	 * listener; only a successful path starts or stops WatchDogService.
	 */
	class MySofeLockListener implements OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			final Intent intent = new Intent(SettingActivity.this,
					WatchDogService.class);
			// The row state follows the tap first and may be reverted below.
			custom_setting_sofelock.setCheck_State(isChecked);
			if (isChecked) {
				// "sofe_first" defaults to true, so until a password has been saved every enable
				// goes to the setup dialog.
				boolean sofe_first = config.getBoolean("sofe_first", true);
				if (sofe_first) {
					// The service is not started on this tap, so the row and switch are set back
					// to off; after saving, the user taps again, as the success toast says.
					custom_setting_sofelock.setCheck_State(false);
					check4.setChecked(false);
					// 第一次 初始化操作
					hint_password_mark1 = false;
					hint_password_mark2 = false;
					// 1.定义对话框
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					// 如果自定义布局,不要用new
					// 2.通过view产生器,将自定义的xml文件转成view对象
					View view = View.inflate(mContext,
							R.layout.into_securty_checking, null);
					// 3.设置对话框显示的view
					builder.setView(view);

					// et_password is the confirmation field and et_username the first entry, as
					// these assignments show.
					enter_password = (EditText) view
							.findViewById(R.id.et_password);
					first_password = (EditText) view
							.findViewById(R.id.et_username);
					iv_password_hint_1 = (ImageView) view
							.findViewById(R.id.iv_password_hint_1);
					iv_password_hint_2 = (ImageView) view
							.findViewById(R.id.iv_password_hint_2);
					Button enter = (Button) view.findViewById(R.id.bt_login);

					// Each tap swaps between the visible and the masked password input type and
					// dims the icon to 0.2 when masked or 0.6 when visible.
					iv_password_hint_1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (hint_password_mark1) {
								first_password.setInputType(InputType.TYPE_CLASS_TEXT
										| InputType.TYPE_TEXT_VARIATION_PASSWORD);
								iv_password_hint_1.setAlpha(0.2f);
								hint_password_mark1 = !hint_password_mark1;
							} else {
								first_password
										.setInputType(InputType.TYPE_CLASS_TEXT
												| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
								iv_password_hint_1.setAlpha(0.6f);
								hint_password_mark1 = !hint_password_mark1;
							}
						}
					});

					iv_password_hint_2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (hint_password_mark2) {
								enter_password
										.setInputType(InputType.TYPE_CLASS_TEXT
												| InputType.TYPE_TEXT_VARIATION_PASSWORD);
								iv_password_hint_2.setAlpha(0.2f);
								hint_password_mark2 = !hint_password_mark2;
							} else {
								enter_password
										.setInputType(InputType.TYPE_CLASS_TEXT
												| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
								iv_password_hint_2.setAlpha(0.6f);
								hint_password_mark2 = !hint_password_mark2;
							}
						}
					});

					// Both entries are trimmed, so "1234 " and "1234" count as equal. An empty
					// first entry is reported before an empty confirmation. Only equal non-empty
					// values are saved, under "sofe_key", while "sofe_first" is set to false. On a
					// mismatch the dialog stays open for another try.
					enter.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String firstPassword = first_password.getText()
									.toString().trim();
							String enterPassword = enter_password.getText()
									.toString().trim();
							if (TextUtils.isEmpty(firstPassword)) {
								MyToast.myShow(mContext, "密码不能为空");
							} else if (TextUtils.isEmpty(enterPassword)) {
								MyToast.myShow(mContext, "确认密码不能为空");
							} else {
								if (firstPassword.equals(enterPassword)) {
									// 存储密码

									Editor edit = config.edit();
									edit.putBoolean("sofe_first", false);
									edit.putString("sofe_key", enterPassword);

									edit.commit();
									MyToast.myShow(mContext, "设置成功，请再次点击开启!");
									dialog.dismiss();
								} else {
									MyToast.myShow(mContext, "两次输入的密码不一致");
								}
							}

						}
					});

					// The created dialog goes into the field so the button handler above can
					// dismiss it.
					dialog = builder.create();
					dialog.show();
				} else {
					// Once a password exists, enabling starts the service without asking for it.
					startService(intent);
					MyToast.myShow(mContext, "开启成功，嘿嘿，不支持修改密码，请死记!");
				}
			} else {
				// 不需要再判断是否是首次设置
				// 输入密码 跟之前设置的密码对比
					hint_password_mark = false;
					// 1.定义对话框
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					// 如果自定义布局,不要用new
					// 2.通过view产生器,将自定义的xml文件转成view对象
					View view = View.inflate(mContext,
							R.layout.into_securty_login, null);
					// 3.设置对话框显示的view
					builder.setView(view);
					// Each disable asks for the stored password in a separate login layout.
					et_next_password = (EditText) view
							.findViewById(R.id.et_next_password);
					Button enter = (Button) view.findViewById(R.id.bt_login);
					iv_password_hint = (ImageView) view
							.findViewById(R.id.iv_password_hint);

					iv_password_hint.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (hint_password_mark) {
								// hint_password_mark 为真
								et_next_password
										.setInputType(InputType.TYPE_CLASS_TEXT
												| InputType.TYPE_TEXT_VARIATION_PASSWORD);
								iv_password_hint.setAlpha(0.2f);
								hint_password_mark = !hint_password_mark;
							} else {
								// hint_password_mark 为假
								et_next_password
										.setInputType(InputType.TYPE_CLASS_TEXT
												| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
								iv_password_hint.setAlpha(0.6f);
								hint_password_mark = !hint_password_mark;
							}
						}
					});

					enter.setOnClickListener(new OnClickListener() {
						private String next_password;

						@Override
						public void onClick(View v) {
							// 获取密码字符串
							String key = config.getString("sofe_key", "");
							next_password = et_next_password.getText()
									.toString().trim();
							if (TextUtils.isEmpty(next_password)) {
								MyToast.myShow(mContext, "SB!密码不能为空");
							} else {
								// A match closes the dialog, forces the switch off with the
								// listener detached, and only then stops the service.
								if (key.equals(next_password)) {
									dialog.dismiss();
									custom_setting_sofelock.setCheck_State(false);
									// 复位开关时不再进入监听
									check4.setOnCheckedChangeListener(null);
									check4.setChecked(false);
									check4.setOnCheckedChangeListener(MySofeLockListener.this);
									stopService(intent);
									MyToast.myShow(mContext, "已关闭哦");
								} else {
									// On a wrong password the switch, which the tap had turned
									// off, is forced back on without firing this listener again;
									// the dialog stays open and the service keeps running.
									custom_setting_sofelock.setCheck_State(true);
									check4.setOnCheckedChangeListener(null);
									check4.setChecked(true);
									check4.setOnCheckedChangeListener(MySofeLockListener.this);
									MyToast.myShow(mContext, "逗逼你不会把密码忘了吧！");
								}
							}
						}
					});

					dialog = builder.create();
					dialog.show();
			}
		}
		
	}

	//黑名单的选择
	private void blanknumChoose() {
		// Same pattern as addressChoose, for BlackNumService.
		CheckSwitchButton check3 = custom_setting_blacknum.getCheck();
		Boolean isServiceRunning = AdressServiceUtils.getAdressServiceStatus(
				this, "com.yi.yingyisafe.service.BlackNumService");
		if (isServiceRunning) {
			custom_setting_blacknum.setCheck_State(true);
			check3.setChecked(true);
		} else {
			custom_setting_blacknum.setCheck_State(false);
			check3.setChecked(false);
		}
		check3.setOnCheckedChangeListener(new MyBlanknumChooseListener());


	}


	/**
	 * Copies the switch state into the row and starts or stops BlackNumService to match.
	 */
	class MyBlanknumChooseListener implements OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			Intent intent = new Intent(SettingActivity.this,
					BlackNumService.class);
			custom_setting_blacknum.setCheck_State(isChecked);
			if (isChecked) {
				startService(intent);
			} else {
				stopService(intent);
			}
		}
		
	}
	//归属地的选择
	private void addressChoose() {
		// Sets the address-popup switch to whether AddressShowService is running, then attaches
		// its listener.
		CheckSwitchButton check2 = custom_show_address.getCheck();
		Boolean isServiceRunning = AdressServiceUtils.getAdressServiceStatus(
				this, "com.yi.yingyisafe.service.AddressShowService");
		if (isServiceRunning) {
			custom_show_address.setCheck_State(true);
			check2.setChecked(true);
		} else {
			custom_show_address.setCheck_State(false);
			check2.setChecked(false);
		}
		check2.setOnCheckedChangeListener(new MyAddressChooseListener());



	}

	/**
	 * Copies the switch state into the row and starts or stops AddressShowService to match.
	 */
	class MyAddressChooseListener implements OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			Intent intent = new Intent(SettingActivity.this,
					AddressShowService.class);
			custom_show_address.setCheck_State(isChecked);
			if (isChecked) {

				startService(intent);
			} else {
				stopService(intent);
			}
		}
		
	}
	/**
	 * The "examine" preference defaults to true when never written; each change is committed at
	 * once and mirrored into the row.
	 */
	private void updateChoose() {
		// 获取sp中存储的值
		SharedPreferences preferences = getSharedPreferences("config",
				MODE_PRIVATE);
		boolean isOpen = preferences.getBoolean("examine", true);
		custom_setting.setCheck_State(isOpen);
		check.setChecked(isOpen);
		// The listener is attached after the initial setChecked, so restoring the stored value
		// does not write it back.
		check.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// 1.产生SharePrefence实例
				SharedPreferences preferences = getSharedPreferences("config",
						MODE_PRIVATE);
				// 2.实例编辑器
				Editor edit = preferences.edit();
				edit.putBoolean("examine", isChecked);
				// 3.提交
				edit.commit();
				custom_setting.setCheck_State(isChecked);
			}
		});
	}

	/**
	 * The public method with a View argument fits the form Android uses for click handlers named
	 * in layout XML. It opens HomeActivity and finishes this activity so it leaves the back stack.
	 */
	public void myPre(View view) {
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();
	}
}
