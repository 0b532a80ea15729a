/*
 * Shows a paged list of blocked numbers from BlackNumDao, loading maxNum rows per page in an
 * asynchronous task and appending each page when the list comes to rest at its end. New numbers
 * are added through a shared dialog. Tapping a row opens CustomUpdateActivity, whose result code
 * either deletes that row (DELETE) or reopens the same dialog in update mode (UPDATE). startIndex
 * is shifted by adds and deletes so the next page's offset matches the rows already held in the
 * list. list, myadapter and numDao are first set by the load task, so the row, dialog and result
 * handlers depend on that first load having finished.
 */
package com.yi.yingyisafe.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.yi.yingyisafe.R;
import com.yi.yingyisafe.bean.BlackNumInfo;
import com.yi.yingyisafe.db.dao.BlackNumDao;
import com.yi.yingyisafe.utils.MyAsyncTask;
import com.yi.yingyisafe.utils.MyLog;

import java.util.List;

public class CommunicateActivity extends Activity {
	/**
	 * Null until the first page arrives in postTask. Later pages are appended to this same list,
	 * and the adapter reads it directly.
	 */
	private List<BlackNumInfo> list;
	private AlertDialog dialog;
	private Context mContext=this;;
	private ListView lv_communicate;
	private Button bt_communicate_add;
	/**
	 * Set true only by result code 2, and cleared after a confirmed save and by the add button. It
	 * decides which mode the shared dialog opens in.
	 */
	private boolean isUpdate = false;// 是否是修改操作
	/**
	 * Row index returned by CustomUpdateActivity. The dialog's save handler replaces the row at
	 * this index.
	 */
	private int updatePosition;// 修改那 条的位置
	private String updataNum;// 要修改的号码
	private Toast toast;
	/**
	 * These are compared with resultCode in onActivityResult, not with the request code.
	 */
	private static final int DELETE = 1;
	private static final int UPDATE = 2;
	private ImageView iv_communicate_donghua;
	private Myadapter myadapter;
	private TextView tv_costom_toast;
	private BlackNumDao numDao;
	/**
	 * Offset of the next page passed to limitQueryAll. It grows by maxNum per page, by one per
	 * add, and shrinks by one per delete.
	 */
	private int startIndex = 0;
	private int maxNum = 20;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_communicate);
		lv_communicate = (ListView) findViewById(R.id.lv_communicate);
		iv_communicate_donghua = (ImageView) findViewById(R.id.iv_communicate_donghua);
		bt_communicate_add = (Button) findViewById(R.id.bt_communicate_add);
		startLoad();
		addItemListener();
		addButtonListener();
		addItemScroll();
		// One Toast with a custom view is reused. tv_costom_toast gets its text set just before
		// each show.
		toast = new Toast(mContext);
		View view = View.inflate(mContext, R.layout.custom_toast_show, null);
		tv_costom_toast = (TextView) view.findViewById(R.id.tv_costom_toast);
		toast.setView(view);
	}

	private void addItemScroll() {
		lv_communicate.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when the list has come to rest with its last loaded row
				// visible. For example, with 20 rows loaded and row 19 showing, startIndex becomes 20.
				if (lv_communicate.getLastVisiblePosition() == list.size() - 1
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 满足加载下一页的条件
					startIndex += maxNum;
					startLoad();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

			}
		});
	}

	// 显示自定义的Dialog
	private void showMyDialog() {
		// Each call builds a new dialog and stores it in the dialog field, which both button
		// handlers dismiss.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View view = View.inflate(mContext, R.layout.dialog_add_blacknum, null);
		builder.setView(view);
		Button bt_dialog_blacknum_cencel = (Button) view
				.findViewById(R.id.bt_dialog_blacknum_cencel);
		Button bt_dialog_blacknum_enter = (Button) view
				.findViewById(R.id.bt_dialog_blacknum_enter);
		TextView tv_custom_update_num=(TextView) view.findViewById(R.id.tv_custom_update_num);
		final EditText et_input_custom_add_black = (EditText) view
				.findViewById(R.id.et_input_custom_add_black);
		final RadioGroup rg_dialog_add_blacknum = (RadioGroup) view
				.findViewById(R.id.rg_dialog_add_blacknum);
		// In update mode the number is prefilled and made non-focusable, so only the mode can be
		// changed. numDao.updateNum then uses that same number.
		if (isUpdate) {
			tv_custom_update_num.setText("选择要修改的内容");
			et_input_custom_add_black.setText(updataNum);
			bt_dialog_blacknum_enter.setText("修改");
			et_input_custom_add_black.setFocusable(false);
		} else {
			tv_custom_update_num.setText("添加此逗逼到黑名单");
			et_input_custom_add_black.setText("");
			bt_dialog_blacknum_enter.setText("添加");
			et_input_custom_add_black.setFocusable(true);
		}
		bt_dialog_blacknum_cencel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		bt_dialog_blacknum_enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String addNum = et_input_custom_add_black.getText().toString();
				// 判断号码是否为空
				if (TextUtils.isEmpty(addNum)) {
					tv_costom_toast.setText("2B!不输入号码怎么添加？");
					toast.show();
					return;
				} else {
					// 判断模式
					int buttonId = rg_dialog_add_blacknum
							.getCheckedRadioButtonId();
					// Stays -1 if no radio button is checked. The modes must match the labels in
					// getView.
					int mode = -1;
					switch (buttonId) {
						case R.id.rb_mode_all:
							mode = BlackNumDao.ALL;
							break;
						case R.id.rb_mode_call:
							mode = BlackNumDao.CALL;
							break;
						case R.id.rb_mode_sms:
							mode = BlackNumDao.SMS;
							break;
					}
					if (isUpdate) {
						// 更新
						numDao.updateNum(addNum, mode);
						// Removing and re-inserting at the same index keeps the row in place with
						// its new mode.
						list.remove(updatePosition);
						list.add(updatePosition, new BlackNumInfo(mode, addNum));
						myadapter.notifyDataSetChanged();
						tv_costom_toast.setText("已经修改！！！");
						toast.show();
						dialog.dismiss();
					} else {
						// 添加
						numDao.addNum(addNum, mode);
						// New numbers go to the top of the list, so the next page starts one row
						// later.
						list.add(0, new BlackNumInfo(mode, addNum));
						startIndex++;
						myadapter.notifyDataSetChanged();
						tv_costom_toast.setText("搞定！！！");
						toast.show();
						dialog.dismiss();
					}
					// Runs after both branches, so the next dialog opens in add mode unless UPDATE
					// sets the flag again.
					isUpdate = false;
				}
			}
		});

		dialog = builder.create();
		dialog.show();
	}

	// 处理添加按钮的点击事件
	private void addButtonListener() {
		bt_communicate_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 添加按钮总是添加, 即使上次的修改对话框被取消
				isUpdate = false;
				showMyDialog();
			}
		});
	}

	// 给每个Item添加点击事件
	private void addItemListener() {
		lv_communicate.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The number and position go to the child and come back in the result Intent.
				// onActivityResult does not check request code 0.
				Intent intent = new Intent(mContext, CustomUpdateActivity.class);
				intent.putExtra("num", list.get(position).getBlackNum());
				intent.putExtra("position", position);
				startActivityForResult(intent, 0);
			}
		});
	}

	// 启动异步，开启动画。加载数据库数据，在listview中显示出来
	private void startLoad() {
		// preTask starts the animation, doinTask fills page and numDao, and postTask merges page
		// into list and refreshes the adapter.
		new MyAsyncTask() {
			// 子线程查出的这一页, 回到主线程再放进list
			private List<BlackNumInfo> page;

			@Override
			public void preTask() {
				AnimationDrawable animationDrawable = (AnimationDrawable) iv_communicate_donghua
						.getBackground();
				animationDrawable.start();

			}

			@Override
			public void postTask() {
				iv_communicate_donghua.setVisibility(View.INVISIBLE);
				// The first page becomes the list itself. Later pages are appended, which keeps
				// the adapter's reference valid.
				if (list == null) {
					list = page;
				} else {
					list.addAll(page);
				}
				// The adapter is created and attached once. Later loads only notify it.
				if (myadapter == null) {
					myadapter = new Myadapter();
					lv_communicate.setAdapter(myadapter);
				} else {
					myadapter.notifyDataSetChanged();
				}

			}

			@Override
			public void doinTask() {
				// A new BlackNumDao is made on every load and replaces the one the dialog and
				// delete handler use.
				numDao = new BlackNumDao(mContext);
				// Asks for the page at startIndex of size maxNum. With startIndex 40 and maxNum
				// 20, this is the third page, unless adds or deletes have shifted it.
				page = numDao.limitQueryAll(startIndex, maxNum);
				MyLog.e("CommunicateActivity_list_size", page.size() + "");

			}
		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes other than DELETE and UPDATE, including a cancelled child, change nothing.
		switch (resultCode) {
			// 当删除一个号码时的回调码
			case DELETE:
				// 删除
				int position = data.getIntExtra("position", -1);
				String num = data.getStringExtra("num");
				numDao.deleteNum(num);
				list.remove(position);
				// The next page starts one row earlier.
				startIndex--;
				myadapter.notifyDataSetChanged();
				tv_costom_toast.setText("已经删了哈");
				toast.show();
				MyLog.e("CommunicateActivity", "delete");
				break;
			// 当从子Activity中获得返回码为更新时的回调码
			case UPDATE:
				// 修改
				isUpdate = true;
				// Kept in fields because showMyDialog's save handler reads them later.
				updatePosition = data.getIntExtra("position", -1);
				updataNum = data.getStringExtra("num");
				showMyDialog();
				break;
		}

	}

	/**
	 * Reads list directly, so every change to list must be followed by notifyDataSetChanged.
	 */
	class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just its position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row view and ViewHolder are inflated only when there is no recycled view.
			// Otherwise the holder stored in the tag is reused.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.item_blacknum,
						null);
				viewHolder.tv_communicate_blacknum = (TextView) convertView
						.findViewById(R.id.tv_communicate_blacknum);
				viewHolder.tv_communicate_mode = (TextView) convertView
						.findViewById(R.id.tv_communicate_mode);
				viewHolder.iv_communicate_update = (ImageView) convertView
						.findViewById(R.id.iv_communicate_update);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			BlackNumInfo blackNumInfo = list.get(position);
			viewHolder.tv_communicate_blacknum.setText(blackNumInfo
					.getBlackNum());
			// The label must match the modes set by the radio buttons in showMyDialog.
			switch (blackNumInfo.getMode()) {
				case BlackNumDao.CALL:
					viewHolder.tv_communicate_mode.setText("拦截SB电话");
					break;
				case BlackNumDao.SMS:
					viewHolder.tv_communicate_mode.setText("拦截SB短信");
					break;
				case BlackNumDao.ALL:
					viewHolder.tv_communicate_mode.setText("拦截短信与电话");
					break;
			}
			return convertView;
		}

		class ViewHolder {
			// 电话号码
			TextView tv_communicate_blacknum;
			// 拦截模式
			TextView tv_communicate_mode;
			// 更新图片
			ImageView iv_communicate_update;
		}

	}

	// 显示前一个界面
	public void myPre(View view) {
		// Returns to HomeActivity and finishes this screen so it does not stay on the back stack.
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();
	}

}
