/*
 * Scans every installed package on a background thread, hashes each package's first signing
 * certificate with MD5Util and looks the hash up through AntivirusDao. Each app appears as a row
 * in two parallel lists: matches in red, the rest with a spinning icon. The run field pauses the
 * scan: while it is false the scan thread waits on mContext until a notify wakes it. The flag
 * field abandons a scan: myPre, onBackPressed and onDestroy clear it, so the remaining packages
 * are skipped and the result step returns early. When the loop ends, a dialog offers to uninstall
 * the matched packages, or a no-match layout is shown; either way the button then reads "从新查杀",
 * which starts a new scan.
 */
package com.yi.yingyisafe.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yi.yingyisafe.R;
import com.yi.yingyisafe.db.dao.AntivirusDao;
import com.yi.yingyisafe.utils.DensityUtil;
import com.yi.yingyisafe.utils.MD5Util;

import java.util.ArrayList;
import java.util.List;

public class AntiVirusActivity extends Activity {
	/**
	 * The activity itself, also used as the monitor that the scan thread waits on and the UI
	 * thread notifies for pause and resume.
	 */
	private Context mContext=this;
	private ImageView iv_antivirus_shaomiao;
	private LinearLayout ll_antivirus_table_1;
	private LinearLayout ll_antivirus_table;
	private TextView tv_antivirus_name;
	/**
	 * Icons of rows that did not match; when a scan completes, their spinning is stopped and their
	 * image is swapped.
	 */
	private ArrayList<ImageView> imageList;
	private ProgressBar pb_antivirus;
	/**
	 * Package names whose signature hash matched, filled on the UI thread; its size is the count
	 * in the dialog title, and each entry gets an uninstall request.
	 */
	private ArrayList<String> list;
	private FrameLayout fl_antivirus_no_virus;
	private RelativeLayout rl_antivirus_no_virus0;
	private ScrollView sv_antivirus;
	private ScrollView sv_antivirus_1;
	private Button bt_antivirus;
	private RotateAnimation rotateAnimation1;
	private RotateAnimation rotateAnimation;
	private int padding;
	Handler handler=new Handler();
	private Thread thread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化控件
		setContentView(R.layout.activity_antivirus);
		iv_antivirus_shaomiao = (ImageView) findViewById(R.id.iv_antivirus_shaomiao);
		ll_antivirus_table = (LinearLayout) findViewById(R.id.ll_antivirus_table);
		ll_antivirus_table_1 = (LinearLayout) findViewById(R.id.ll_antivirus_table_1);
		tv_antivirus_name = (TextView) findViewById(R.id.tv_antivirus_name);
		pb_antivirus = (ProgressBar) findViewById(R.id.pb_antivirus);
		fl_antivirus_no_virus = (FrameLayout) findViewById(R.id.fl_antivirus_no_virus);
		rl_antivirus_no_virus0 = (RelativeLayout) findViewById(R.id.rl_antivirus_no_virus0);
		sv_antivirus = (ScrollView) findViewById(R.id.sv_antivirus);
		sv_antivirus_1 = (ScrollView) findViewById(R.id.sv_antivirus_1);
		bt_antivirus = (Button) findViewById(R.id.bt_antivirus);

		//初始化动画对象
		//旋转动画1，用于列表中的图标
		rotateAnimation1 = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation1.setDuration(2000);  
		//1设置插值器
		LinearInterpolator lin=new LinearInterpolator();
		rotateAnimation1.setInterpolator(lin);
		//设置重复次数：无限循环
		rotateAnimation1.setRepeatCount(Animation.INFINITE);
		
		//旋转动画，用于扫描图标
		rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// 设置动画的时间：800ms
		rotateAnimation.setDuration(800); 
		//设置插值器
		rotateAnimation.setInterpolator(lin);
		//设置重复次数：无限循环
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		//3设置动画启动
		iv_antivirus_shaomiao.startAnimation(rotateAnimation);
		
		//创建集合保存病毒的包名
		list = new ArrayList<String>();
		//创建集合保存动画的图标
		imageList = new ArrayList<ImageView>();
		//将10dp转换成像素
		padding = DensityUtil.dip2px(mContext,10);
		 	scanner();
		}
		
	/**
	 * False means paused: the scan thread blocks before its next package until notified.
	 */
	boolean run=true;
	/**
	 * False means the scan is abandoned: the loop skips everything left and the completion
	 * runnable does nothing.
	 */
	boolean flag=true;
	/**
	 * 当退出界面的时候停止扫描，并唤醒暂停中的扫描线程，让它跳过剩余的包
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		run=false;
		// flag is cleared inside the lock before notify, so a thread woken from a pause finishes
		// only the package it was on and then skips the rest instead of waiting again.
		synchronized (mContext) {
			flag=false;
			mContext.notify();
		}
	}
	
	
/**
 * 按钮的监听方法
 * @param view
 */
	public void BtAntivirus(View view){
		String text = bt_antivirus.getText().toString();
		// The button text tells the state: "暂停" means a scan is running, "继续" means it is paused,
		// and any other text ("从新查杀", once a scan has ended) starts a new scan.
		if(("暂停").equals(text)){
			//暂停
			run=false;
			//将动画暂停
			rotateAnimation.cancel();
			rotateAnimation1.cancel();
			bt_antivirus.setText("继续");
			
		}else if(("继续").equals(text)){
			//点击之后可以继续
			run=true;
			// run is set true before the notify, so the woken thread does not wait again at the
			// following package.
			synchronized (mContext) {
				mContext.notify();
			}
			//将动画继续
			rotateAnimation1.startNow();
			rotateAnimation.startNow();
			bt_antivirus.setText("暂停");
		}else{
			// flag is restored before the new thread starts, or its loop would skip every package.
			flag=true;
			//点击之后可以继续
			run=true;
			//如果按钮是从新查杀的星将布局中的内容全部去掉
			ll_antivirus_table.removeAllViews();
			ll_antivirus_table_1.removeAllViews();
			// 上一次扫出的病毒不再计入
			list.clear();
			//设置父控件的显示隐藏，将本来显示 的布局隐藏将将其他布局显示
			rl_antivirus_no_virus0.setVisibility(View.VISIBLE);
			fl_antivirus_no_virus.setVisibility(View.INVISIBLE);
			sv_antivirus_1.setVisibility(View.GONE);
			sv_antivirus.setVisibility(View.VISIBLE);
			bt_antivirus.setTextColor(Color.BLACK);
			bt_antivirus.setText("暂停");
			bt_antivirus.setBackgroundResource(R.drawable.shape_bianxian_selector);
			// The completion step cleared this animation, so it is restarted for the new scan.
			iv_antivirus_shaomiao.startAnimation(rotateAnimation);
			
			// Each call starts a new scan thread; the old one has already finished, since this
			// branch is reached only after the result step has changed the button text.
			scanner();
			}
		
	}
	
	/**
	 * 当手机扫描的时候
	 */
	private void scanner() {
		new Thread(){
			@Override
			public void run() {
				
				SystemClock.sleep(150);
				//1获取PackageManager
				PackageManager pm = getPackageManager();
				/**
				 * 2.拿着PackageManager获取所有包信息，参数，拿到所有包含数字签名的软件信息
				 基本信息， 带有数字签名的全局信息
				 */
				final List<PackageInfo> installedPackages = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
				//3.根据上述代码得到的安装信息获取数字签名
				pb_antivirus.setMax(installedPackages.size());
				// Packages processed so far; with 40 packages the bar goes 1, 2 … 40 against a max
				// of 40.
				int i=0;
				for (final PackageInfo packageInfo : installedPackages) {
					// Once flag is false (set by myPre, onBackPressed or onDestroy), the remaining
					// packages are skipped rather than breaking out, so the completion block after
					// the loop still runs, and returns at once.
					if(flag==false){
						continue;
					}
					// wait and notify need the monitor of mContext held; the same object is locked
					// in BtAntivirus and onDestroy.
					synchronized (mContext) {
						if(run==false&&flag){//暂停，已离开界面时不再等待
							try {
								// wait releases the lock until a notify arrives; because this is
								// an if and not a loop, a single wake lets processing go on.
								mContext.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					
					// An 80 ms pause per package paces the scan so each row can be seen; 50
					// packages add about 4 s.
					SystemClock.sleep(80);
					// The package is counted before it is shown, so the bar reaches the package
					// count after the last one.
					pb_antivirus.setProgress(++i);
					
					final String packageName = packageInfo.packageName;
					ApplicationInfo applicationInfo = packageInfo.applicationInfo;
					//获取签名
					Signature[] signatures = packageInfo.signatures;
					//apk签名 可以校验，数字证书
					String sign = signatures[0].toCharsString();
					//将签名加密后得到的MD5
					final String passwordMD5 = MD5Util.passwordMD5(sign);
					final String name = applicationInfo.loadLabel(pm).toString();
					//4根据数字签名求数据库是否有该软件
					final boolean virus = AntivirusDao.queryVirus(AntiVirusActivity.this, passwordMD5);
					
					// Views are created here on the worker thread but attached only inside
					// runOnUiThread. Two copies are built because each scroll view has its own
					// list: sv_antivirus is shown while scanning, sv_antivirus_1 in the no-match
					// layout.
					final LinearLayout ll_table_child = new LinearLayout(mContext);
					final ImageView iv_table = new ImageView(mContext);
					final TextView tv_table_name = new TextView(mContext);
					final LinearLayout ll_table_child_1 = new LinearLayout(mContext);
					final ImageView iv_table_1 = new ImageView(mContext);
					final TextView tv_table_name_1 = new TextView(mContext);
					tv_table_name.setText(name);
					tv_table_name.setTextSize(16);
					tv_table_name_1.setText(name);
					tv_table_name_1.setTextSize(16);
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							//5显示正在扫描名词
							tv_antivirus_name.setText("正在扫描:"+name);
							// list and imageList are only changed on the UI thread, the same
							// thread that reads them in the completion runnable.
							if(virus){//病毒
								//6病毒显示红色图标
								list.add(packageName);
								iv_table.setImageResource(R.drawable.scanner_eroer);
								tv_table_name.setTextColor(Color.RED);
								
								iv_table_1.setImageResource(R.drawable.scanner_eroer);
								tv_table_name_1.setTextColor(Color.RED);
							}else {
								//7不是病毒的显示旋转图标
								imageList.add(iv_table);
								imageList.add(iv_table_1);
								iv_table.setImageResource(R.drawable.scaner_hui);
								iv_table_1.setImageResource(R.drawable.scaner_hui);
								// Only the first list's icon spins; the copy for the second list
								// stays still.
								iv_table.startAnimation(rotateAnimation1);
								tv_table_name.setTextColor(Color.BLACK);
								tv_table_name_1.setTextColor(Color.BLACK);
							}
							//8根据数据库中的数据布局图标
							//设置子控件的对齐构造器
							ll_table_child.setOrientation(LinearLayout.HORIZONTAL);
							ll_table_child.setGravity(Gravity.CENTER_VERTICAL);
							
							ll_table_child_1.setOrientation(LinearLayout.HORIZONTAL);
							ll_table_child_1.setGravity(Gravity.CENTER_VERTICAL);
							//添加到父控件中
							ll_table_child.addView(iv_table);  
							ll_table_child.addView(tv_table_name);
							
							ll_table_child_1.addView(iv_table_1);
							ll_table_child_1.addView(tv_table_name_1);
							
							//对子控件设置padding
							ll_table_child.setPadding(padding, padding, padding, padding);
							ll_table_child_1.setPadding(padding, padding, padding, padding);
							
							ll_antivirus_table.setPadding(padding, padding, padding, padding);
							ll_antivirus_table_1.setPadding(padding, padding, padding, padding);
							// Index 0 puts the most recently scanned package at the top.
							ll_antivirus_table.addView(ll_table_child, 0);
							ll_antivirus_table_1.addView(ll_table_child_1, 0);
							
						}
					});
				}
			}
				// Posted after every row runnable from the same thread, so it runs after all rows
				// have been added and list is complete.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// 已离开界面(flag 为 false)时不再显示结果
						if(flag==false){
							return;
						}
						//当扫描完成
						for (ImageView imageView : imageList) {
							//清除动画
							imageView.clearAnimation();
							// Once the scan is over, each non-matching icon stops spinning and
							// gets a final image.
							imageView.setImageResource(R.drawable.scaner1);
						}
						//判断病毒集合是否有病毒
						if(list.size()>0){
							//有病毒
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setTitle("提醒!发现"+list.size()+"个病毒");
							builder.setIcon(R.drawable.ic_launcher);
							builder.setMessage("是否卸载病毒应用!");
							builder.setPositiveButton("卸载", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// One system uninstall screen is started per matched package,
									// through the DELETE action with a "package:" URI.
									for (String packagname : list) {
										//卸载
										Intent intent = new Intent();
										intent.setAction("android.intent.action.DELETE");
										intent.addCategory("android.intent.category.DEFAULT");
										intent.setData(Uri.parse("package:"+packagname));
										startActivity(intent);
									}
									dialog.dismiss();	
								}
							});
							// A null listener just lets the dialog close; matched packages stay
							// installed.
							builder.setNegativeButton("取消", null);
							builder.show();
							tv_antivirus_name.setText("扫描完成！");
							bt_antivirus.setText("从新查杀");
						}
						else{
							//没有病毒
							rl_antivirus_no_virus0.setVisibility(View.INVISIBLE);
							fl_antivirus_no_virus.setVisibility(View.VISIBLE);
							bt_antivirus.setText("从新查杀");
							bt_antivirus.setBackgroundResource(R.drawable.shape_bianxian_selector_1);
							bt_antivirus.setTextColor(Color.WHITE);
							sv_antivirus.setVisibility(View.GONE);
							sv_antivirus_1.setVisibility(View.VISIBLE);
						}
						// The scan icon stops in both branches.
						iv_antivirus_shaomiao.clearAnimation();
					}
				});
				 
			
			}
			
		}.start();
	}
	
	/**
	 * Clears flag so a running scan skips its remaining packages, then opens HomeActivity and
	 * closes this screen.
	 */
	public void myPre(View view){
		flag=false;
		Intent intent = new Intent(this,HomeActivity.class);
		startActivity(intent);
		this.finish();
	}
	
	@Override
	public void onBackPressed() {
		// Clears flag before leaving, so the scan thread skips the remaining packages and shows no
		// result.
		flag=false;
		super.onBackPressed();
	}


	

}
