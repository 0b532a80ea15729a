/*
 * Shows a splash screen with the installed version name and a looping progress bar, and does
 * one-time setup: a shortcut broadcast, two services started, and three asset databases copied. It
 * then either waits 3 seconds or asks a server for version JSON on a background thread. The
 * outcome reaches the UI through a Message to the handler, which either opens HomeActivity or
 * shows an update dialog. Choosing to update downloads the APK to external storage and checks that
 * its package name and signatures match this app. It then launches the installer, and
 * onActivityResult goes home when the installer returns. The fields version, des, title and
 * updataURL are written by the check thread and read later by the dialog and the download.
 */
package com.yi.yingyisafe.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.example.fly.RocketService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yi.yingyisafe.R;
import com.yi.yingyisafe.service.ScreenService;
import com.yi.yingyisafe.utils.MyLog;
import com.yi.yingyisafe.utils.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪屏界面
 */
public class SplashActivity extends Activity {

	
	/**
	 * Private "config" preferences holding "examine" (whether to check for updates, default true),
	 * "shortcut" (a one-time flag, default true) and an optional "updateURL".
	 */
	private SharedPreferences config;


	/**
	 * Version name reported by the server, set in examineVersion; it is distinct from the local
	 * value returned by getVersion.
	 */
	private String version;


	/**
	 * APK download address, read from the server JSON key "updataURL" and used by downNewVersion.
	 */
	private String updataURL;

	/**
	 * Toast with a custom view; tv_costom_toast's text is set before each show.
	 */
	private Toast toast;

	private TextView tv_costom_toast;

	private ImageView iv_splash;

	private AnimationDrawable animationDrawable;

	private TextView splash_version;
	/**
	 * Shows real download progress in downNewVersion and stays hidden until the download starts;
	 * splash_bar is only the decorative looping bar.
	 */
	private NumberProgressBar splash_bar_1;
	private TextView tv_splash_download;
	private String des;
	private String title;
	private NumberProgressBar splash_bar;
	/**
	 * Written by the showBar worker and read by runnables posted to the UI thread.
	 */
	int progress;
	/**
	 * Cleared in onDestroy so that showBar stops restarting its sweep and its loop can end.
	 */
	private boolean flag = true;
	/**
	 * Codes carried in Message.what from examineVersion to the handler: 1 to 3 each show a toast
	 * with that error number and go home, 4 goes home silently, and 5 opens the update dialog.
	 */
	protected static final int URL_EXCEPTION =1;
	protected static final int IOEXCEPTION =2;
	protected static final int JSONEXCEPTION =3;
	protected static final int NO_NEW_VERSION =4;
	protected static final int HAVA_NEW_VERSION =5;


	/**
	 * Runs on the thread that created the activity, so these cases may touch views and start
	 * activities.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case URL_EXCEPTION:
				tv_costom_toast.setText("宝贝儿，服务器没开呢...无法更新，错误号1");
				toast.show();
				goHome();
				break;
			case IOEXCEPTION:
				tv_costom_toast.setText("宝贝儿，服务器没开呢...无法更新，错误号2");
				toast.show();
				goHome();
				break;
			case JSONEXCEPTION:
				tv_costom_toast.setText("宝贝儿，服务器没开呢...无法更新，错误号3");
				toast.show();
				goHome();
				break;
				
			case NO_NEW_VERSION:
				
				goHome();
				break;

			case HAVA_NEW_VERSION:
				MyLog.e("SplashActivity_HAVA_NEW_VERSION", "已经调用");
				showMyDialog();
				
				break;
			}
		};
	};

	private Context mContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		iv_splash = (ImageView) findViewById(R.id.iv_splash);
		splash_version = (TextView) findViewById(R.id.splash_version);
		splash_bar_1 = (NumberProgressBar) findViewById(R.id.splash_bar_1);
		tv_splash_download = (TextView) findViewById(R.id.tv_splash_download);
		splash_bar = (NumberProgressBar) findViewById(R.id.splash_bar);
		
		MyLog.e("activity_splash", "初始化正常");

		// 初始化吐司
		View view = View.inflate(mContext, R.layout.custom_toast_show, null);
		// The toast view is inflated once; later code changes only its text.
		tv_costom_toast = (TextView) view.findViewById(R.id.tv_costom_toast);
		toast = new Toast(mContext);
		toast.setView(view);

		// 创建config对象
		config = getSharedPreferences("config", MODE_PRIVATE);
		// 获取当前得是否验证的标识
		boolean examine = config.getBoolean("examine", true);

		// 显示，当前版本号
		splash_version.setText("娱乐版:" + getVersion());
		
		// Starts before the update check so the bar animates during the minimum 3-second wait.
		showBar();
		
		// 1.创建快捷方式(开启这个进程)，第一次进入启动，以后无
		shortcut();
		
		//2.开启双服务，
		startService();
		startScreenService();
		//3.拷贝数据库
		copyDB("address.db");
		copyDB("antivirus.db");
		copyDB("clearpath.db");

		// 如果设置默认不验证，非正常到达待机界面
		if (examine) {
			// 检测新版本
			examineVersion();
		} else {
			// 延迟3秒后，到达待机界面
			new Thread() {
				// Path used when checks are disabled: the worker sleeps 3 s, then calls goHome
				// from that same thread.
				public void run() {
					SystemClock.sleep(3000);
					goHome();
				};
			}.start();
		}

	}
	
	
	private void startScreenService() {
		Intent intent = new Intent(mContext,ScreenService.class);
		startService(intent);
	}


	/**
	 * 开启服务
	 */
	private void startService() {
		Intent intent = new Intent(mContext,RocketService.class);
		startService(intent);
	}


	/**
	 * Stops any animation and clears flag, which lets the showBar loop exit once progress passes
	 * 100.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (animationDrawable != null) {
			animationDrawable.stop();
			animationDrawable = null;
		}
		flag = false;
	}

	// 拷贝数据库
	private void copyDB(final String DBname) {
		// Each call gets its own thread, so the three copies run in parallel. The copy is skipped
		// when the file already exists in getFilesDir, so it normally happens only on first
		// launch. openFileOutput writes to that same directory.
		new Thread() {
			public void run() {
				// 1.创建目标文件
				File file = new File(getFilesDir(), DBname);
				if (!file.exists()) {
					AssetManager am = getAssets();
					InputStream open = null;
					try {
						// 2.打开源文件
						open = am.open(DBname);

						// 3.打开目标流
						FileOutputStream fos = openFileOutput(DBname,
								MODE_PRIVATE);

						// 4.复制
						byte[] b = new byte[1024];
						int len;
						// Copies in 1024-byte chunks until read returns -1; for example, a
						// 2500-byte asset is written as 1024, 1024 and 452 bytes.
						while ((len = open.read(b)) != -1) {
							fos.write(b, 0, len);
							fos.flush();
						}
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (open != null) {
							try {
								open.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			};
		}.start();
	}

	/**
	 * 创建快捷方式
	 */
	private void shortcut() {
		// Because the default is true, the first launch sends the broadcast; the flag is then
		// committed as false so later launches skip it.
		boolean shortcut = config.getBoolean("shortcut", true);
		if (shortcut) {
			MyLog.e("SplashActivity.java", "shortcut()");
			// 创建意图，需要权限 com.android.launcher.permission.INSTALL_SHORTCUT
			Intent intent = new Intent();
			// 3.1 设置开关，动作为com.android.launcher.action.INSTALL_SHORTCUT
			intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

			// 3.2 设置快捷方式的属性：名字，快捷图标，Intent
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,"颖异清理");

			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.yi);

			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);

			// Intent the shortcut fires: an implicit action with the default category, resolved by
			// whichever activity declares that action.
			Intent intent2 = new Intent();
			intent2.setAction("com.ying.yi.tastmanageractivity");
			intent2.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent2);

			// 2.发送一个意图
			sendBroadcast(intent);

			SharedPreferences.Editor edit = config.edit();
			edit.putBoolean("shortcut", false);
			edit.commit();
		}
	}


	// 获取版本名
	private String getVersion() {
		PackageManager pm = this.getPackageManager();
		// Fallback value returned if the lookup of this app's own package throws.
		String version = "2.0";
		try {
			// 0:代表是获取版本信息，包名
			PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(),
					0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	// 跳转
	private void goHome() {
		MyLog.e("SplashActivity", "goHome");
		Intent intent = new Intent(mContext, HomeActivity.class);
		startActivity(intent);

		// finish removes the splash from the back stack, so Back from HomeActivity does not return
		// here.
		finish();
	}
	
	private void showBar() {
		new Thread() {
			public void run() {
				 // Trace: progress steps from 1 to 100 every 20 ms, about 2 s per sweep. While
				 // flag is true, reaching 100 resets it to 1 and then increments it to 2, so the
				 // loop never ends. Once flag is false, 100 increments to 101 and the loop exits.
				 progress = 1;
				// 界面未销毁时循环走进度
				while (progress <= 100) {
					SystemClock.sleep(20);// 睡眠20毫秒
					// The runnable reads progress when it runs, not when it is posted, so the bar
					// may show a later value.
					handler.post(new Runnable() {
						public void run() {
							splash_bar.setProgress(progress);
						}
					});
					if (flag && progress == 100) {
						progress = 1;
					}
					progress++;
				}
			};
		}.start();
	}
	
	/**
	 * 检测新版本
	 */
	private void examineVersion() {
		new Thread() {
			// The message is obtained once when the thread is built; every path below sets its
			// what field, and finally sends it.
			private Message message = handler.obtainMessage();

			public void run() {
				long start = System.currentTimeMillis();
				try {
					//1.创建url
					URL url = new URL(config.getString("updateURL", "http://192.168.0.107:8080/news_server/servlet/UpdateServerJson"));
					//2.打开连接
					HttpURLConnection conn =(HttpURLConnection) url.openConnection();
					//3.设置参数
					conn.setReadTimeout(8000);
					conn.setConnectTimeout(8000);
					conn.setRequestMethod("GET");
					//4.获取数据
					int responseCode = conn.getResponseCode();
					// Any response code other than 200 is reported as code 2, the same as an I/O
					// failure.
					if (responseCode==HttpURLConnection.HTTP_OK) {
						InputStream inputStream = conn.getInputStream();
						String str = StreamUtils.getString(inputStream);
						JSONObject json = new JSONObject(str);
						version = json.getString("version");

						des = json.getString("des");
						title = json.getString("title");
						updataURL = json.getString("updataURL");

						MyLog.e("SplashActivity_version", version);

						// Any difference counts as a new version, not only a higher one; for
						// example, server "1.9" against installed "2.0" still opens the dialog.
						if (version.equals(getVersion())) {
							message.what = NO_NEW_VERSION;
						} else {
							message.what = HAVA_NEW_VERSION;
						}
					} else {
						// 服务器没有正常应答
						message.what = IOEXCEPTION;
					}
				
				} catch (MalformedURLException e) {
					message.what = URL_EXCEPTION;
					e.printStackTrace();
				} catch (IOException e) {
					message.what = IOEXCEPTION;
					e.printStackTrace();
				} catch (JSONException e) {
					message.what = JSONEXCEPTION;
					e.printStackTrace();
				}finally{
					// 至少停留3秒
					long end = System.currentTimeMillis();
					long t = end-start;
					// Keeps the splash up for at least 3 s: a check taking 1200 ms sleeps 1800 ms
					// more, while one taking 5000 ms sleeps not at all. The message is sent only
					// after this wait.
					if (t<3000) {
						SystemClock.sleep(3000-t);
					} 
					handler.sendMessage(message);
				}
			};
		}.start();
	}
	
	/**
	 * Uses the title and des stored by examineVersion; Cancel goes home and Update starts
	 * downNewVersion.
	 */
	private void showMyDialog() {
		MyLog.e("SplashActivity_showMyDialog", "连接上");
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
		mBuilder.setTitle(title);
		mBuilder.setMessage(des);
		mBuilder.setIcon(R.drawable.yi_toast);
		mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				goHome();
				dialog.dismiss();
			}
		});
		mBuilder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downNewVersion();
				dialog.dismiss();
			}
		});
		
		mBuilder.show();
	}
	
	//更新
	private void downNewVersion() {
		// Downloads only when external storage is mounted; otherwise it shows a toast and goes
		// home.
		HttpUtils util = new HttpUtils();
		

		//1.判断SD卡是否可用
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			//获取路径
			String path = Environment.getExternalStorageDirectory().getPath()+"/yingyisafe.apk";
			// Fixed target yingyisafe.apk at the external storage root; the null fallback in
			// onSuccess and apkInstall both use this same path.
			util.download(updataURL, path, new RequestCallBack<File>() {
				
				//开始时显示相应的下载进度条界面
				
				public void onStart() {
					super.onStart();
					tv_splash_download.setVisibility(View.VISIBLE);
					splash_bar_1.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					MyLog.e("SplashActivity_downNewVersion", "onSuccess");
					File apk = responseInfo.result;
					// If the callback carries no file, it falls back to the path that was passed
					// to download.
					if (apk == null) {
						apk = new File(Environment.getExternalStorageDirectory().getPath()+"/yingyisafe.apk");
					}
					// Deletes the APK and goes home unless its package name and signatures match
					// the running app.
					if (!hasOwnSignature(apk)) {
						apk.delete();
						tv_costom_toast.setText("安装包校验失败，无法更新");
						toast.show();
						goHome();
						return;
					}
					tv_splash_download.setText("下载完成！");
					tv_splash_download.setTextColor(0xff00ff00);
					apkInstall();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					MyLog.e("SplashActivity_downNewVersion", "onFailure");
					tv_costom_toast.setText("下载失败，无法更新");
					toast.show();
					goHome();
				}
				//loading跟着progress走
				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					super.onLoading(total, current, isUploading);
					// Both byte counts are cast to int and fed to the bar directly; for example,
					// 3,000,000 of 6,000,000 bytes shows the bar half full.
					splash_bar_1.setMax((int)total);
					splash_bar_1.setProgress((int)current);
				}
			});
		}else{
			tv_costom_toast.setText("SB,你的SD卡有问题！");
			toast.show();
			goHome();
		}
	}
	
	/**
	 * 检查下载的APK与当前应用是否为同一包名、同一签名
	 */
	private boolean hasOwnSignature(File apk) {
		// getPackageArchiveInfo parses the file without installing it, and null means it could not
		// be read. The archive passes only with at least one signature and the same package name.
		// Arrays.equals then compares the Signature arrays element by element, so both count and
		// order must match.
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 安装APK的方法
	 */
	private void apkInstall() {
		
		// VIEW on the file URI with the package-archive MIME type opens the system installer; it
		// is started for result so that returning triggers onActivityResult.
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		Uri fromFile = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath()+"/yingyisafe.apk"));
		intent.setDataAndType(fromFile, "application/vnd.android.package-archive");
		startActivityForResult(intent, 0);
	}
	
	/**
	 * Any result, including a cancel, goes home; 0 is the only request code this class uses.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		goHome();
	}
}
