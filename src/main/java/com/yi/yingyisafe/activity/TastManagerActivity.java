/*
 * Lists running processes in two groups, user and system, and lets the user kill the checked ones.
 * loadData runs MyAsyncTask: preTask starts the refresh animation, doinTask fetches every TastInfo
 * and splits it by isUser into userInfoList and systemInfoList, and postTask binds the adapter,
 * installs the row-click and clean listeners and fills the memory labels. Row clicks and the
 * adapter share the checked flag stored on each TastInfo, and clean reads that flag. In the list,
 * position 0 is the user header, positions 1..u are user rows, u+1 is the system header, and later
 * positions are system rows.
 */
package com.yi.yingyisafe.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yi.yingyisafe.R;
import com.yi.yingyisafe.bean.TastInfo;
import com.yi.yingyisafe.engine.TastInfoEngine;
import com.yi.yingyisafe.utils.MyAsyncTask;
import com.yi.yingyisafe.utils.MyLog;
import com.yi.yingyisafe.utils.MyToast;
import com.yi.yingyisafe.utils.TastUtils;

import java.util.ArrayList;
import java.util.List;

public class TastManagerActivity extends Activity {

	// 上下文
	private Context mContext = this;
	// 所有的进程对象
	private List<TastInfo> tastInfoList;
	//用户
	private ArrayList<TastInfo> userInfoList;
	//系统
	private ArrayList<TastInfo> systemInfoList;
	
	// listview控件
	private ListView lv_tastmanager;
	// 进程内存占用情况
	private TextView tv_tastmanager_rom;
	// 进程数目
	private TextView tv_tastmanager_count;
	// 剩余/总内存情况
	private TextView tv_tastmanager_size;
	//进程管理中的内存总空间数目
	private String totalMemSize;
	//自定义适配器
	private MyAdapter myAdapter;
	//刷新动画控件初始化声明
	private ImageView iv_tastmanager_donghua;
	/*
	 * 清除进程管理的相关控件的声明
	 */
	// 清理按钮
	private Button bt_tastmanager_clean;
	//清除的进程大小
	private String cleanTotal = "0MB";
	//清除的个数
	private int count = 0;
	//剩余可清理的进程大小
	private long remainSize;
	//当前点击的进程对象
	private TastInfo tastInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taskmanager);
		// 进程列表的初始化:
		lv_tastmanager = (ListView) findViewById(R.id.lv_tastmanager);
		// 进程管理底下的内存空间的实列化
		tv_tastmanager_rom = (TextView) findViewById(R.id.tv_tastmanager_rom);
		// 运行中的进程
		tv_tastmanager_count = (TextView) findViewById(R.id.tv_tastmanager_count);
		// 剩余/总内存的初始化
		tv_tastmanager_size = (TextView) findViewById(R.id.tv_tastmanager_size);

		// 刷新动画控件初始化
		iv_tastmanager_donghua = (ImageView) findViewById(R.id.iv_tastmanager_donghua);

		// 清除按钮
		bt_tastmanager_clean = (Button) findViewById(R.id.bt_tastmanager_clean);
		// Every view must be found before this call, because preTask uses the animation view and
		// postTask writes the three labels.
		loadData(); // 在页面一加载的时候就异步加载数据
	}

	/*
	 * 清理进程框的实现
	 */
	private void clean() {
		// The listener reads both lists, so it is installed from postTask after doinTask has
		// filled them; each load replaces the previous listener.
		bt_tastmanager_clean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取清除进程的实例对象
				ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				// 记录清除的进程占用内存的总大小
				long total = 0l;
				// 记录 对象方便清除
				List<TastInfo> killNames = new ArrayList<TastInfo>();
				// 清除用户
				for (int i = 0; i < userInfoList.size(); i++) {
					TastInfo tastInfo1 = userInfoList.get(i);
					// 不能杀死自己: this app is left out whatever its flag says
					if (tastInfo1.isChecked() && !tastInfo1.getPackgeName().equals(getPackageName())) {
						activityManager
								.killBackgroundProcesses(tastInfo1.getPackgeName());
						// The freed total adds the size recorded at load time for each checked
						// entry, not a figure measured after the kill.
						total += tastInfo1.getramSize();
						// 移除对象
						killNames.add(tastInfo1);
					}
				}
				// 清除系统
				for (int i = 0; i < systemInfoList.size(); i++) {
					TastInfo tastInfo2 = systemInfoList.get(i);
					if (tastInfo2.isChecked()) {
						activityManager
								.killBackgroundProcesses(tastInfo2.getPackgeName());
						total += tastInfo2.getramSize();
						// 移除对象
						killNames.add(tastInfo2);
					}
				}

				// 清除掉的进程大小
				cleanTotal = Formatter.formatFileSize(mContext, total);
				// 清除的进程个数.
				count = killNames.size();
				// 循环移除
				for (TastInfo tastInfo : killNames) {
					// Each entry goes back to the list chosen by the same isUser test that
					// doinTask used to split them.
					if (tastInfo.isUser()) {
						userInfoList.remove(tastInfo);
					} else {
						systemInfoList.remove(tastInfo);
					}
				}

				killNames.clear();

				// 处理更新: each clean takes what it freed off the remaining figure.
				remainSize -= total;
				// For example, if 120 MB was found and the checked rows held 30 MB, the label
				// shows about 90 MB. Only a new load resets remainSize.
				tv_tastmanager_rom.setText("剩余"
						+ Formatter.formatFileSize(mContext,
								remainSize) + "可清理");
				// 更新剩余运行内存
				tv_tastmanager_size.setText("剩余/总内存:\n"
						+ TastUtils.availMemSize(mContext) + "/"
						+ totalMemSize);
				// 进程数目的更新
				tv_tastmanager_count.setText("运行中的进程：\n"
						+ TastUtils.runProcessesCount(mContext) + "个");
				// 更新适配器
				myAdapter.notifyDataSetChanged();
				// With nothing checked, count is 0 and cleanTotal is the size formatted for 0
				// bytes; the toast is still shown.
				MyToast.myShow(mContext, "小异一共为您清理了" + count + "个后台应用，释放了"
						+ cleanTotal);
			}
		});
	}

	/*
	 * 单击选中与不选中的实现
	 */
	private void checkList() {
		lv_tastmanager.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//跳过两个分组标题
				if(position != 0 && position != userInfoList.size()+1){
					// With 3 user apps, positions 1–3 map to user indexes 0–2, 4 is the system
					// header, and 5 maps to system index 5-3-2 = 0.
					if (position>0 && position<userInfoList.size()+1) {
						tastInfo = userInfoList.get(position-1);
					}else {
						tastInfo = systemInfoList.get(position-userInfoList.size()-2);
					}
					// Header rows are excluded above, so the view here always comes from the row
					// layout and carries a ViewHolder tag.
					ViewHolder holder = (ViewHolder) view.getTag();
					// The flag on the TastInfo is the source of truth; the checkbox only mirrors
					// it, and getView restores it when rows are recycled.
					tastInfo.setChecked(!tastInfo.isChecked());
					holder.cb_item_task_check.setChecked(tastInfo.isChecked());
					//不能杀死自己
					// This app's own package is shown unchecked whatever the flag was toggled to.
					if (tastInfo.getPackgeName().equals(getPackageName())) {
						holder.cb_item_task_check.setChecked(false);
					}
				}
			}
		});
		
	}
	
	
	/*
	 * 加载数据的实现
	 */
	private void loadData() {
		// doinTask fills the lists and postTask reads them, so postTask's UI work depends on the
		// data step having finished.
		new MyAsyncTask() {
			@Override
			public void preTask() {
				//设置可视
				iv_tastmanager_donghua.setVisibility(View.VISIBLE);
				//播放动画
				AnimationDrawable anim = (AnimationDrawable) iv_tastmanager_donghua.getBackground();
				// The cast requires the ImageView background to be an AnimationDrawable; any other
				// drawable throws ClassCastException here.
				anim.start();
			}
			@Override
			public void postTask() {
				/*
				 * 数据加载完成更新UI:--> 1.给listView设置适配器.
				 */
				if(myAdapter == null){
					// The first load creates and binds the adapter; any later load keeps it and
					// only notifies it, because the adapter reads the list fields directly.
					myAdapter = new MyAdapter();
					lv_tastmanager.setAdapter(myAdapter);
				}else {
					//通知刷新
					myAdapter.notifyDataSetChanged();
				}
				
				checkList();
				clean();
				
				//进程管理底下的内存空间的实现
				remainSize = TastInfoEngine.totalSize;
				tv_tastmanager_rom.setText("发现" + Formatter.formatFileSize(mContext, TastInfoEngine.totalSize) + "可清理");
				//运行中的进程
				tv_tastmanager_count.setText("运行中的进程：\n" + TastUtils.runProcessesCount(mContext)+"个");
				//总内存的实现
				//版本兼容
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					totalMemSize = TastUtils.totalMemSize(mContext);
				}else {
					totalMemSize = TastUtils.totalMemSizeeOld(mContext);
				}
				
				//剩余/总内存的初始化
				tv_tastmanager_size.setText("剩余/总内存:\n" + TastUtils.availMemSize(mContext) + "/" + totalMemSize);
				
				//数据加载完成之后隐藏动画
				iv_tastmanager_donghua.setVisibility(View.INVISIBLE);
			}

			@Override
			public void doinTask() {
				//1.获取所有的运行中的进程数据信息.
				tastInfoList = TastInfoEngine.getTastInfo(mContext);
				//2.数据分类,区别用户和系统程序
				userInfoList = new ArrayList<TastInfo>();
				systemInfoList = new ArrayList<TastInfo>();
				// Entries with isUser false, system processes, go into the second group.
				for (TastInfo bean : tastInfoList) {
					if (bean.isUser()) {
						userInfoList.add(bean);
					}else {
						systemInfoList.add(bean);
					}
				}
				MyLog.e("tastmanagerActivity_userInfoList.size", userInfoList.size()+"");
			}
		}.execute();
	}

	/*
	 * 回退的实现
	 */
	public void myPre(View v) {
		// Back returns by starting HomeActivity and finishing this screen.
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();
	}

	/*
	 * 自定义适配器的实现
	 */
	class MyAdapter extends BaseAdapter{
		// 条目数 = 用户程序 + 系统程序 + 两个分组标题
		@Override
		public int getCount() {
			// The two extra rows are the group headers, so an empty scan still shows 2 rows.
			return userInfoList.size() + systemInfoList.size() + 2;
		}

		@Override
		public Object getItem(int position) {
			// 标题条目没有对象, 其余和 getView 一样换算
			if (position == 0 || position == userInfoList.size() + 1) {
				// Header rows have no data object; the other branches use the same mapping as
				// getView.
				return null;
			} else if (position <= userInfoList.size()) {
				return userInfoList.get(position - 1);
			}
			return systemInfoList.get(position - userInfoList.size() - 2);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so ids change when entries are removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Header TextViews are built fresh on each call and are never recycled into.
			if (position == 0) {
				//设置TextView
				TextView tv = new TextView(mContext);
				tv.setPadding(10, 10, 10, 10);
				tv.setText("用户程序：" + userInfoList.size() + "个");
				tv.setBackgroundColor(Color.rgb(238, 238, 238));
				tv.setTextColor(Color.GRAY);
				view = tv;
				MyLog.e("tastmanagerActivity_position == 0", "position == 0");
			}else if (position == userInfoList.size()+1) {
				//设置TextView
				TextView tv = new TextView(mContext);
				tv.setPadding(10, 10, 10, 10);
				tv.setText("系统程序：" + systemInfoList.size() + "个");
				tv.setBackgroundColor(Color.rgb(238, 238, 238));
				tv.setTextColor(Color.GRAY);
				view = tv;
				MyLog.e("tastmanagerActivity_userInfoList.size() + 1", userInfoList.size() + 1+"");
			}else {
				// 定义ViewHolder对象
				ViewHolder viewHolder;
				// 1.会有判断是否展示有缓存数据
				// 设置view显示的样式
				if (convertView != null && convertView instanceof RelativeLayout) {
					// 有缓存数据,利用缓存数据
					view = convertView;
					// Reuse is limited to RelativeLayout views, so a recycled header TextView,
					// which has no holder tag, is never taken for a row.
					viewHolder = (ViewHolder) view.getTag();
				} else {
					// 没有缓存数据
					viewHolder = new ViewHolder();
					view = View.inflate(mContext, R.layout.item_taskmannager, null);
					// 找到所有的View的实例对象

					viewHolder.iv_item_task_icon = (ImageView) view.findViewById(R.id.iv_item_task_icon);

					viewHolder.tv_item_task_name = (TextView) view
							.findViewById(R.id.tv_item_task_name);

					viewHolder.tv_item_task_ram = (TextView) view
							.findViewById(R.id.tv_item_task_ram);
					
					viewHolder.cb_item_task_check = (CheckBox) view
							.findViewById(R.id.cb_item_task_check);

					// 绑定view设置标签
					view.setTag(viewHolder);
				}
				
				TastInfo tastInfo = null;
				// With 2 user apps, position 2 maps to user index 1, and position 4 maps to system
				// index 4-2-2 = 0.
				if (position <= userInfoList.size()) {
					tastInfo = userInfoList.get(position-1);
				}else {
					tastInfo = systemInfoList.get(position-userInfoList.size()-2);
				}
				MyLog.e("tastmanagerActivity_viewHolder.viewHolder_position", position+"");
				MyLog.e("tastmanagerActivity_viewHolder.viewHolder", viewHolder.tv_item_task_name.getText().toString());
				//绘制初始界面的一些方法和数据
				long ramSize = tastInfo.getramSize();
				String formatSize = Formatter.formatFileSize(mContext, ramSize);
				
				//检查哪个选中哪个不被选中
				viewHolder.cb_item_task_check.setChecked(tastInfo.isChecked());
				
				viewHolder.tv_item_task_ram.setText(formatSize);
				
				viewHolder.tv_item_task_name.setText(tastInfo.getName());
				
				viewHolder.iv_item_task_icon.setImageDrawable(tastInfo.getIcon());
				//软件不能清理自己
				// This app hides its box and clears its flag; clean leaves it out in any case.
				if (tastInfo.getPackgeName().equals(getPackageName())) {
					viewHolder.cb_item_task_check.setChecked(false);
					// Clearing the flag too keeps a toggled flag from lingering on this app's
					// entry; the box is also hidden.
					tastInfo.setChecked(false);
					viewHolder.cb_item_task_check.setVisibility(View.INVISIBLE);
				}else {
					// The box is made visible again because a recycled row may have been hidden
					// while it showed this app.
					viewHolder.cb_item_task_check.setVisibility(View.VISIBLE);
				}
			}
			return view;
		}
		
	}
	//内部类的封装
	static class ViewHolder{
		ImageView iv_item_task_icon;
		TextView tv_item_task_name;
		TextView tv_item_task_ram;
		//单选框声明
		CheckBox cb_item_task_check;
	}
	
}
