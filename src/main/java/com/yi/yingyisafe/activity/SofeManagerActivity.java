/*
 * Lists the installed apps in one ListView: user apps first, then system apps, each group under
 * its own header row, with free internal and SD space shown above the list. loadData gathers the
 * apps in doinTask and splits them by isUser. postTask then hands the two lists over, sets up or
 * refreshes the adapter, and attaches the scroll, tap and long-press listeners. Tapping an app row
 * stores it in appinfo and opens a popup whose buttons go through onClick to launch, share,
 * uninstall or open that app's settings details. Long-pressing a row adds or removes its package
 * in WatchDogDao and swaps the row's lock icon.
 */
package com.yi.yingyisafe.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yi.yingyisafe.R;
import com.yi.yingyisafe.bean.AppInfo;
import com.yi.yingyisafe.db.dao.WatchDogDao;
import com.yi.yingyisafe.engine.AppInfoEngine;
import com.yi.yingyisafe.utils.AppSpaceUtils;
import com.yi.yingyisafe.utils.DensityUtil;
import com.yi.yingyisafe.utils.MyAsyncTask;
import com.yi.yingyisafe.utils.MyLog;
import com.yi.yingyisafe.utils.MyToast;

import java.util.ArrayList;
import java.util.List;

public class SofeManagerActivity extends Activity implements OnClickListener {
	private ListView lv_sofemanager;
	private List<AppInfo> appinfoList;
	private MyAdapter myAdapter;
	private TextView tv_sofemanager_user;
	private TextView tv_sofemanager_sd;
	private TextView tv_sofemanager_rom;
	/**
	 * Set only in postTask and null until the first load finishes, which is why the listeners that
	 * read them are attached there.
	 */
	private ArrayList<AppInfo> systemInfoList;
	private ArrayList<AppInfo> userInfoList;
	/**
	 * True while a popup opened by a row tap is showing. The next row tap then only closes it
	 * instead of opening another. onScroll clears it when the first visible row changes, and
	 * onPause, which closes the popup, clears it too.
	 */
	protected boolean popupShowing = false;
	/**
	 * The popup currently on screen, or null; hidePopup dismisses it and resets this.
	 */
	private PopupWindow popupWindow;
	private Context mContext = this;
	/**
	 * The app picked by the last tap or long press; every popup button acts on this value.
	 */
	AppInfo appinfo;
	/**
	 * The first visible row seen by the previous onScroll call. It starts at 1, so the first call,
	 * with row 0 at the top, counts as a change.
	 */
	private int firstOnScroll = 1;
	/**
	 * Stores the locked package names; getView reads it for every row and longcheck adds or
	 * deletes entries.
	 */
	private WatchDogDao watchDogDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sofemanager);
		lv_sofemanager = (ListView) findViewById(R.id.lv_sofemanager);
		tv_sofemanager_user = (TextView) findViewById(R.id.tv_sofemanager_user);
		tv_sofemanager_sd = (TextView) findViewById(R.id.tv_sofemanager_sd);
		tv_sofemanager_rom = (TextView) findViewById(R.id.tv_sofemanager_rom);
		iv_sofemanager_donghua = (ImageView) findViewById(R.id.iv_sofemanager_donghua);
		// These labels are set once here; loadData does not update them after an uninstall.
		tv_sofemanager_rom.setText("内存可用:" + AppSpaceUtils.getRomSpace(mContext));
		tv_sofemanager_sd.setText("SD卡可用:" + AppSpaceUtils.getSDSpace(mContext));
		watchDogDao = new WatchDogDao(mContext);
		// Must run after watchDogDao and iv_sofemanager_donghua are assigned, since getView and
		// preTask use them.
		loadData();
	}

	@Override
	public void onClick(View v) {
		// These ids belong to the popup's four buttons, which checkList registers with this
		// activity.
		switch (v.getId()) {
		case R.id.ll_popuwindow_start:
			start();
			break;
		case R.id.ll_popuwindow_share:
			share();
			break;
		case R.id.ll_popuwindow_uninstall:
			uninstall();
			break;
		case R.id.ll_popuwindow_detail:
			detail();
		default:
			break;
		}
	}

	/**
	 * Opens the system settings screen for the selected package, addressed by a "package:" URI.
	 */
	private void detail() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.parse("package:" + appinfo.getPackgeName()));
		startActivity(intent);
	}

	private void share() {
		// 分享到第三方
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, "发现一个很6X的软件" + appinfo.getName() + "，健康无污染，欢迎去www.baidu.com自己搜索下载！");
		startActivity(intent);
	}

	/**
	 * getLaunchIntentForPackage returns null when the package has no launcher entry, and a toast
	 * is shown instead.
	 */
	private void start() {
		PackageManager manager = getPackageManager();
		String packgeName = appinfo.getPackgeName();
		Intent intent = manager.getLaunchIntentForPackage(packgeName);// 只能找到有launcher入口的界面(和桌面图标有关系)，核心的找不着
		if (intent != null) {
			startActivity(intent);
		} else {
			MyToast.myShow(mContext, "这是核心应用，打不开");
		}
	}

	/**
	 * Only user apps other than this app itself are passed to the system uninstall screen; system
	 * apps and this app get a toast instead.
	 */
	private void uninstall() {
		String packgeName = appinfo.getPackgeName();
		if (appinfo.isUser()) {
			if (!packgeName.equals(getPackageName())) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.DELETE");
				intent.addCategory("android.intent.category.DEFAULT");
				intent.setData(Uri.parse("package:" + packgeName));
				// 卸载界面返回后在onActivityResult中刷新列表
				startActivityForResult(intent, 0);
			} else {
				MyToast.myShow(mContext, "文明社会，杜绝自杀！");
			}
		} else {
			MyToast.myShow(mContext, "这是系统应用，臣妾做不到！");
		}
	}

	protected void onPause() {
		super.onPause();
		// Closes any open popup so it does not outlive the visible screen, and the next tap opens
		// one again.
		hidePopup();
		popupShowing = false;
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list reloads whatever the request or result code, so a cancelled uninstall also
		// triggers a reload.
		super.onActivityResult(requestCode, resultCode, data);
		// 卸载返回后重新加载数据
		loadData();
	}

	private void checkList() {
		lv_sofemanager.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row layout is header, user rows, header, system rows. With 3 user apps: row 0 is
				// a header, rows 1 to 3 map to user index 0 to 2, row 4 is the system header, and
				// row 5 maps to system index 5-3-2=0.
				if (position == 0 || position == userInfoList.size() + 1) {
					// 标题条目不可点击
				} else {
					if (position <= userInfoList.size()) {
						appinfo = userInfoList.get(position - 1);
					} else {
						appinfo = systemInfoList.get(position - userInfoList.size() - 2);
					}
					// 第二次点击时如果已有popup则关闭
					MyLog.e("SofeManagerActivity_popupShowing", popupShowing + "");
					// A second tap while the flag is set only closes the popup, though appinfo has
					// already been changed to the tapped row.
					if (popupShowing) {
						hidePopup();
						popupShowing = false;
					} else {
						MyLog.e("SofeManagerActivity_popupShowing_1", popupShowing + "");
						// 点击后，把之前的关闭
						hidePopup();
						// 走到这这一步一定有Popup
						popupShowing = true;
						// 实例化popupWindow,布局和事件
						View popupView = View.inflate(mContext, R.layout.popu_window, null);
						LinearLayout ll_popuwindow_uninstall = (LinearLayout) popupView
								.findViewById(R.id.ll_popuwindow_uninstall);
						LinearLayout ll_popuwindow_start = (LinearLayout) popupView
								.findViewById(R.id.ll_popuwindow_start);
						LinearLayout ll_popuwindow_share = (LinearLayout) popupView
								.findViewById(R.id.ll_popuwindow_share);
						LinearLayout ll_popuwindow_detail = (LinearLayout) popupView
								.findViewById(R.id.ll_popuwindow_detail);
						ll_popuwindow_uninstall.setOnClickListener(SofeManagerActivity.this);
						ll_popuwindow_start.setOnClickListener(SofeManagerActivity.this);
						ll_popuwindow_share.setOnClickListener(SofeManagerActivity.this);
						ll_popuwindow_detail.setOnClickListener(SofeManagerActivity.this);
						// 展示
						popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						// 必须要给一个背景(透明背景)，提供动画
						popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						// 相对view控件的位置
						int[] location = new int[2];
						// Fills location with the tapped row's window coordinates; the popup is
						// placed to the right of and above that corner.
						view.getLocationInWindow(location);
						// The 50 and 15 offsets pass through DensityUtil.dip2px before they are
						// added to the row position.
						int x = DensityUtil.dip2px(mContext, 50);
						int y = DensityUtil.dip2px(mContext, 15);
						// 必须要先show出来，展示到屏幕上，才有宽高
						popupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, location[0] + x,
								location[1] - y);
						// 添加动画
						// 透明0-完全显示1
						AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
						alphaAnimation.setDuration(500);
						// 缩放从0-1，x以自身左边为基准点，y以自身高度一半为基准点
						ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0,
								Animation.RELATIVE_TO_SELF, 0.5f);
						scaleAnimation.setDuration(500);
						// true makes both animations share one interpolator; over 500 ms the popup
						// grows out from its left edge while fading in.
						AnimationSet animationSet = new AnimationSet(true);
						animationSet.addAnimation(scaleAnimation);
						animationSet.addAnimation(alphaAnimation);
						popupView.startAnimation(animationSet);
					}
				}
			}
		});
	};

	/**
	 * Resetting popupWindow to null makes repeated calls do nothing, which matters because
	 * onScroll calls this on every callback.
	 */
	private void hidePopup() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	private void listScroll() {
		lv_sofemanager.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Any scroll callback closes the popup. The flag is cleared only when the top row
				// changes, so if it stays the same the flag remains set and the next tap only
				// resets it.
				hidePopup();
				if (firstOnScroll != firstVisibleItem) {
					popupShowing = false;
				}
				firstOnScroll = firstVisibleItem;
				MyLog.e("sofemanager_onScroll", "onScroll");
				// The header text follows the section at the top. With 3 user apps, first rows 0
				// to 3 show the user count, and from row 4, the system header, the system count is
				// shown.
				if (firstVisibleItem < userInfoList.size() + 1) {
					tv_sofemanager_user.setText("用户程序：" + userInfoList.size() + "个");
				} else {
					tv_sofemanager_user.setText("系统程序：" + systemInfoList.size() + "个");
				}
			}
		});
	}

	private ImageView iv_sofemanager_donghua;

	/**
	 * Each call builds new lists from scratch; the adapter only sees them once postTask assigns
	 * the fields.
	 */
	private void loadData() {
		// 创建线程
		new MyAsyncTask() {
			// Filled on the worker thread and handed to the adapter's fields in postTask, so the
			// list never sees them change under it.
			private ArrayList<AppInfo> users;
			private ArrayList<AppInfo> systems;

			@Override
			public void preTask() {
				// The loading animation comes from the image's background, which is cast to
				// AnimationDrawable; postTask hides it again.
				iv_sofemanager_donghua.setVisibility(View.VISIBLE);
				AnimationDrawable animationDrawable = (AnimationDrawable) iv_sofemanager_donghua.getBackground();
				animationDrawable.start();
			}

			@Override
			public void postTask() {
				userInfoList = users;
				systemInfoList = systems;
				// The adapter is created once; later loads only notify it so the existing ListView
				// redraws with the new lists.
				if (myAdapter == null) {
					myAdapter = new MyAdapter();
					lv_sofemanager.setAdapter(myAdapter);
				} else {
					myAdapter.notifyDataSetChanged();
				}
				// Each load sets these listeners again, replacing the previous ones; they are
				// attached only once both lists exist.
				listScroll();
				checkList();
				longcheck();
				iv_sofemanager_donghua.setVisibility(View.INVISIBLE);
			}

			@Override
			public void doinTask() {
				// 耗时任务：子线程 求数据-ListView
				appinfoList = AppInfoEngine.getAppinfo(mContext);
				// 循环分集合
				users = new ArrayList<AppInfo>();
				systems = new ArrayList<AppInfo>();
				for (AppInfo appInfo : appinfoList) {
					if (appInfo.isUser()) {
						users.add(appInfo);
					} else {
						systems.add(appInfo);
					}
				}
				MyLog.e("SofeManagerActivity_userInfoList.size", users.size() + "");
			}
		}.execute();
	}

	/**
	 * Returning true consumes the long press, header rows included, so no item click follows it.
	 */
	private void longcheck() {
		lv_sofemanager.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				MyLog.e("SofeManagerActivity.java", "longcheck");
				if (position == 0 || position == userInfoList.size() + 1) {
					return true;
				} else {
					if (position <= userInfoList.size()) {
						appinfo = userInfoList.get(position - 1);
					} else {
						appinfo = systemInfoList.get(position - userInfoList.size() - 2);
					}
					String packgeName = appinfo.getPackgeName();
					boolean lock = watchDogDao.queryPackage(packgeName);
					// App rows carry the ViewHolder tag set in getView; header rows are plain
					// TextViews with no tag and are rejected above.
					ViewHolder viewHolder = (ViewHolder) view.getTag();
					if (lock) {
						// 需要解锁
						watchDogDao.deletePackage(packgeName);
						// The lock drawable marks an unlocked app and lock1 a locked one, matching
						// how getView draws the rows.
						viewHolder.iv_item_sofe_lock.setImageResource(R.drawable.lock);
						MyToast.myShow(mContext, "已取消加密");
					} else {
						// This app's own package can never be added, but an existing entry for it
						// can still be removed by the branch above.
						if (packgeName.equals(getPackageName())) {
							MyToast.myShow(mContext, "亲，臣妾做不到！");
						} else {
							// 需要加密
							watchDogDao.addPackage(packgeName);
							viewHolder.iv_item_sofe_lock.setImageResource(R.drawable.lock1);
							MyToast.myShow(mContext, "已加密");
						}
					}
					return true;
				}
			}
		});
	}

	/**
	 * Opens HomeActivity and finishes this screen so it is not left behind on the back stack.
	 */
	public void myPre(View view) {
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Two header rows plus both groups; for example, 3 user apps and 10 system apps give
			// 15 rows.
			return systemInfoList.size() + userInfoList.size() + 2;
		}

		@Override
		public Object getItem(int position) {
			// 标题条目没有对象, 其余和 getView 一样换算
			if (position == 0 || position == userInfoList.size() + 1) {
				// Header rows have no AppInfo and return null; other rows use the same mapping as
				// getView.
				return null;
			} else if (position <= userInfoList.size()) {
				return userInfoList.get(position - 1);
			} else {
				return systemInfoList.get(position - userInfoList.size() - 2);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder viewHolder;
			// Header rows are created as new TextViews every time and never reuse convertView.
			if (position == 0) {
				TextView textView = new TextView(mContext);
				textView.setPadding(10, 10, 10, 10);
				textView.setText("用户程序：" + userInfoList.size() + "个");
				textView.setBackgroundColor(0xffeeeeee);
				textView.setTextColor(Color.GRAY);
				view = textView;
				MyLog.e("SofeManagerActivity_position == 0", "position == 0");
			} else if (position == userInfoList.size() + 1) {
				TextView textView2 = new TextView(mContext);
				textView2.setPadding(10, 10, 10, 10);
				textView2.setText("系统程序：" + systemInfoList.size() + "个");
				textView2.setBackgroundColor(0xffeeeeee);
				textView2.setTextColor(Color.GRAY);
				view = textView2;
				MyLog.e("SofeManagerActivity_userInfoList.size() + 1", (userInfoList.size() + 1) + "");
			} else {
				// A recycled view may be a header TextView, so a convertView is reused only if it
				// is a RelativeLayout, like the inflated app rows this branch produces.
				if (convertView == null || !(convertView instanceof RelativeLayout)) {
					// 没有缓存
					viewHolder = new ViewHolder();
					view = View.inflate(mContext, R.layout.item_sofemannager, null);
					viewHolder.iv_item_sofe_icon = (ImageView) view.findViewById(R.id.iv_item_sofe_icon);
					viewHolder.iv_item_sofe_lock = (ImageView) view.findViewById(R.id.iv_item_sofe_lock);
					viewHolder.tv_item_sofe_name = (TextView) view.findViewById(R.id.tv_item_sofe_name);
					viewHolder.tv_item_sofe_sd = (TextView) view.findViewById(R.id.tv_item_sofe_sd);
					viewHolder.tv_item_sofe_version = (TextView) view.findViewById(R.id.tv_item_sofe_version);
					view.setTag(viewHolder);
				} else {
					// 有了缓存，复用convertView。
					view = convertView;
					viewHolder = (ViewHolder) view.getTag();
				}
				// 给每一个条目的view绑定数据
				AppInfo myAppinfo = null;
				if (position <= userInfoList.size()) {
					// 在用户程序条目
					myAppinfo = userInfoList.get(position - 1);
				} else {
					// 在系统程序条目，减去用户程序条目数和两个标题条目
					myAppinfo = systemInfoList.get(position - userInfoList.size() - 2);
				}
				MyLog.e("SofeManagerActivity_viewHolder.viewHolder_position", position + "");
				MyLog.e("SofeManagerActivity_viewHolder.viewHolder", viewHolder.tv_item_sofe_name.getText().toString());
				viewHolder.tv_item_sofe_name.setText(myAppinfo.getName());
				viewHolder.iv_item_sofe_icon.setImageDrawable(myAppinfo.getIcon());
				if (!myAppinfo.isSD()) {
					viewHolder.tv_item_sofe_sd.setText("手机内存");
				} else {
					viewHolder.tv_item_sofe_sd.setText("SD卡内存");
				}
				// The lock state is read from the DAO on every bind, so a toggle made by a long
				// press survives view recycling.
				boolean lock = watchDogDao.queryPackage(myAppinfo.getPackgeName());
				if (lock) {
					viewHolder.iv_item_sofe_lock.setImageResource(R.drawable.lock1);
				} else {
					viewHolder.iv_item_sofe_lock.setImageResource(R.drawable.lock);
				}
				viewHolder.tv_item_sofe_version.setText(myAppinfo.getVersionName());
			}

			return view;
		}

	}

	/**
	 * Holds an app row's child views, stored as the row's tag so a reused row skips findViewById.
	 */
	static class ViewHolder {
		TextView tv_item_sofe_name;
		TextView tv_item_sofe_sd;
		TextView tv_item_sofe_version;
		ImageView iv_item_sofe_lock;
		ImageView iv_item_sofe_icon;
	}
}
