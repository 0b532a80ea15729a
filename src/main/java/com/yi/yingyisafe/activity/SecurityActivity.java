/*
 * Serves as the anti-theft screen. On create it reads the private "config" preferences and, while
 * the "mark" flag is unset, hands off to the first setup-guide screen. Otherwise it shows a
 * protection status line and a four-cell grid of remote commands. Tapping a cell opens a dialog
 * where the user types a phone number; confirming sends one fixed command text by SMS to that
 * number, picked by the cell's position. The order of the adapter's arrays must therefore match
 * the positions handled in the click switch.
 */
package com.yi.yingyisafe.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yi.yingyisafe.R;
import com.yi.yingyisafe.utils.MyToast;

public class SecurityActivity extends Activity
{

	
	//上下文环境
	private Context mContext=this;
	
	//主要是功能列表
	private GridView gv_menu;
	
	/**
	 * Either redirects or builds the main layout. On the redirect path no content view is ever
	 * set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Both flags read below come from this file; a missing key reads as false, so a fresh
		// install always lands on the guide.
		SharedPreferences config = getSharedPreferences("config", MODE_PRIVATE);
		//根据本地保存数据进行判定显示哪个界面
		boolean mark = config.getBoolean("mark",false);
		
		
		if(!mark)
		{
			//进入设置向导电话界面
			Intent intent = new Intent(this,Guide_1_Activity.class);
			startActivity(intent);
			// Finishing after the redirect keeps this empty screen off the back stack, so pressing
			// back from the guide does not return to it.
			finish();
		}
		else
		{
			//设置布局文件
			setContentView(R.layout.activity_security);
			
			//初始化组件
			gv_menu = (GridView) findViewById(R.id.gv_menu);
			TextView tv_security_tishi = (TextView)findViewById(R.id.tv_security_tishi);
			TextView tv_start_state = (TextView)findViewById(R.id.tv_start_state);
			//前往设置向导按钮
			Button fangdao_go_guide = (Button)findViewById(R.id.fangdao_go_guide);
			
			
			// Only chooses the status texts; when false, the guide button keeps whatever label the
			// layout gives it.
			boolean launch_state = config.getBoolean("launch_state", false);
			
			if(launch_state)
			{
				tv_start_state.setText("保护中");
				tv_security_tishi.setText("别担心，小异正在保护您的大哥大");
				fangdao_go_guide.setText("重新设置");
			}else
			{
				tv_start_state.setText("未开启");
				tv_security_tishi.setText("开启后可远程定位、清空数据");
			}
			
			
			//显示列表
			gv_menu.setAdapter(new Mydapter());
			
			//list点击事件
			menuClick();
		}
		
		
	}

	private void menuClick() {
		
		
		// One listener serves all cells. Each tap inflates a fresh dialog view, so a number typed
		// earlier is not carried over to the next dialog.
		gv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
				//提示用户重新开始给输入的电话发送短信，将想功能显示在提示上
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				final View dialogView = View.inflate(mContext, R.layout.dialog_securty, null);
				
				TextView tv_security_title = (TextView)dialogView.findViewById(R.id.tv_security_title);
				TextView tv_dialog_security_des = (TextView)dialogView.findViewById(R.id.tv_dialog_security_des);
				
				final EditText et_input_security = (EditText)dialogView.findViewById(R.id.et_input_security);
				
				Button bt_dialog_cencel = (Button)dialogView.findViewById(R.id.bt_dialog_cencel);
				Button bt_dialog_enter= (Button)dialogView.findViewById(R.id.bt_dialog_enter);
				
				builder.setView(dialogView);
				// The dialog is created before the button listeners are attached so they can
				// capture it as a final local and dismiss it.
				final AlertDialog dialog = builder.create();
				
				
				// Positions 0 to 3 follow the adapter's name and icon order; any other position
				// would build the dialog but never show it.
				switch (position) 
				{
				case 0:
					
					
					tv_security_title.setText("手机定位");
					
					tv_dialog_security_des.setText("注意：请确保要定位的手机安装了颖异卫士，绑定了此手机号，并且开启了手机安全！确定后会以短信的形式给你坐标，然后请自己百度位置吧！");
					
					bt_dialog_cencel.setOnClickListener(new View.OnClickListener() 
					{
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					
					bt_dialog_enter.setOnClickListener(new View.OnClickListener() 
					{
						
						@Override
						public void onClick(View v) {
							
							
							// The number is read when confirm is pressed. An empty field only
							// shows a toast and leaves the dialog open for another try.
							String num = et_input_security.getText().toString();
							
							if(TextUtils.isEmpty(num))
							{
								MyToast.myShow(mContext, "请输入号码！！");
							}else
							{
								SmsManager smsManager = SmsManager.getDefault();
								
								//目标号码
								//短信中心号码
								//要发送的内容
								//发送信息后的动作
								//送达后的动作
								smsManager.sendTextMessage(num,null,"#*location*#",null, null);
								
								MyToast.myShow(mContext, "已经开始定位，请稍等！");
								dialog.dismiss();
							}
							
							
						}
						
					});
					dialog.show();
					break;

				case 1:
					
					
					tv_security_title.setText("响铃报警");
					
					tv_dialog_security_des.setText("注意：请确保要定位的手机安装了颖异卫士，绑定了此手机号，并且开启了手机安全！如果对方已经开机那么确定后会对方手机将播放月亮之上");
					
					bt_dialog_cencel.setOnClickListener(new View.OnClickListener() 
					{
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					
					bt_dialog_enter.setOnClickListener(new View.OnClickListener() 
					{
						
						@Override
						public void onClick(View v) {
							
							
							String num = et_input_security.getText().toString();
							
							if(TextUtils.isEmpty(num))
							{
								MyToast.myShow(mContext, "请输入号码！！");
							}else
							{
								SmsManager smsManager = SmsManager.getDefault();
								
								// Same flow as the locate command; only the command text and the
								// toast differ.
								smsManager.sendTextMessage(num,null,"#*alarm*#",null, null);
								
								MyToast.myShow(mContext, "已经开起，请聆听！");
								dialog.dismiss();
							}
							
							
						}
						
					});
					dialog.show();
					break;
				case 2:
					
					
					tv_security_title.setText("清空数据");
					
					tv_dialog_security_des.setText("注意：请确保要定位的手机安装了颖异卫士，绑定了此手机号，并且开启了手机安全！如果对方已经开机那么确定后会清空输入的手机号的全部信息！");
					
					bt_dialog_cencel.setOnClickListener(new View.OnClickListener() 
					{
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					
					bt_dialog_enter.setOnClickListener(new View.OnClickListener() 
					{
						
						@Override
						public void onClick(View v) {
							
							
							String num = et_input_security.getText().toString();
							
							if(TextUtils.isEmpty(num))
							{
								MyToast.myShow(mContext, "请输入号码！！");
							}else
							{
								SmsManager smsManager = SmsManager.getDefault();
								
								// The wipe command is sent as soon as a number is present; this
								// dialog asks for no further confirmation.
								smsManager.sendTextMessage(num,null,"#*wipedata*#",null, null);
								MyToast.myShow(mContext, "已经发送指令！");
								dialog.dismiss();
							}
							
							
						}
						
					});
					dialog.show();
					break;

				case 3:
					
					tv_security_title.setText("手机锁定");
					tv_dialog_security_des.setText("注意：请确保要定位的手机安装了颖异卫士，绑定了此手机号，并且开启了手机安全！如果对方已经开机那么确定后将把对方锁屏");
					bt_dialog_cencel.setOnClickListener(new View.OnClickListener() 
					{
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					
					bt_dialog_enter.setOnClickListener(new View.OnClickListener() 
					{
						
						@Override
						public void onClick(View v) {
							
							
							String num = et_input_security.getText().toString();
							
							if(TextUtils.isEmpty(num))
							{
								MyToast.myShow(mContext, "请输入号码！！");
							}else
							{
								SmsManager smsManager = SmsManager.getDefault();
								
								// The lock command follows the same send-then-dismiss order as the
								// other three cases.
								smsManager.sendTextMessage(num,null,"#*lockscreen*#",null, null);
								MyToast.myShow(mContext, "已经发送指令！");
								dialog.dismiss();
							}
							
							
						}
						
					});
					dialog.show();
					break;
					
				}
				
			}
			
		});
		
	}
	
	
	/**
	 * Goes back to the home screen and finishes this one so it is not left underneath.
	 */
	public void myPre(View view)
	{
		//返回主页
		Intent intent = new Intent(this,HomeActivity.class);
		startActivity(intent);
		
		finish();
		
	}
	
	/**
	 * Supplies the four fixed grid cells, each an icon above a label.
	 */
	class Mydapter extends BaseAdapter
	{

		/**
		 * Parallel arrays indexed by grid position; both must hold at least getCount() entries.
		 */
		String[] functionNames = {"手机定位","响铃报警","清空数据","手机锁定 "};
		int[] functionImag = {R.drawable.fangdao_dingwei,R.drawable.fangdao_lingdang,R.drawable.fangdao_delete,R.drawable.fangdao_suo};
		private ImageView iv_item;
		private TextView tv_function;
		
		@Override
		public int getCount() {
			// The count is fixed at 4 rather than taken from the arrays, so adding a command means
			// changing this value, both arrays and the click switch together.
			return 4;
		}

		@Override
		public Object getItem(int position) {
			// No item object is offered; the click listener works from the position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			//将布局转成view
			View view = View.inflate(SecurityActivity.this, R.layout.item_fangdao, null);
			
			//获取组件
			iv_item = (ImageView)view.findViewById(R.id.iv_item);
			tv_function = (TextView)view.findViewById(R.id.tv_function);
			
			iv_item.setImageResource(functionImag[position]);
			tv_function.setText(functionNames[position]);
			
			return view;
		}
		
	}
	
	/**
	 * Restarts the setup wizard from its first screen and closes this one, as the unset-mark path
	 * in onCreate does.
	 */
	public void go_guide(View view)
	{
		//前往设置向导电话界面
		Intent intent = new Intent(this,Guide_1_Activity.class);
		startActivity(intent);
		finish();
	}
}
