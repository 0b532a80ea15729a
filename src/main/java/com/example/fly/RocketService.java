/*
 * Keeps a draggable rocket in a system-level overlay window. Each drag moves the window through
 * the shared params, and each move and release tests whether params has entered a launch zone near
 * the bottom centre. A release inside the zone launches the rocket. It stores the "cloud" flag,
 * starts CloudActivity, stretches the window full screen, flies the rocket upward, plays a sound
 * and kills other background processes on a worker thread. After launch the touch listener goes
 * inert. Three seconds later reInit, posted through handler, rebuilds the view and listener unless
 * onDestroy has nulled windowManager.
 */
package com.example.fly;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Debug.MemoryInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.yi.yingyisafe.R;
import com.yi.yingyisafe.utils.DensityUtil;
import com.yi.yingyisafe.utils.MyLog;
import com.yi.yingyisafe.utils.MyToast;

import java.util.List;

/**
 * 悬浮火箭：拖到屏幕下方发射区松手后发射火箭并清理后台进程
 */
public class RocketService extends Service{
	private WindowManager windowManager;
	private WindowManager.LayoutParams params;
	private View view;
	/**
	 * Screen size in pixels from the default display, read once in onCreate.
	 */
	private int height;
	private int width;
	/**
	 * Horizontal start of the fly animation, measured left of screen centre.
	 */
	private int deleteW;
	/**
	 * Half-width of the launch zone around width/2. If width is 1080 and this is 420 px, params.x
	 * must lie strictly between 120 and 960.
	 */
	private int deleteZ;
	/**
	 * The launch zone starts this far above the bottom edge, so params.y must exceed height -
	 * deleteH.
	 */
	private int deleteH;
	/**
	 * The fly animation starts this far above the bottom edge.
	 */
	private int deleteHf;
	private Vibrator vibrator;
	private TranslateAnimation animation;
	private ImageView iv_rocket;
	private ImageView iv_report;
	private MediaPlayer player;
	/**
	 * Assigned on each ACTION_DOWN; reInit stops it.
	 */
	private AnimationDrawable ad;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		//布加进服务里面
		view = View.inflate(getApplicationContext(), R.layout.rocket, null);
		//依次找到火箭控件和废纸篓控件
		iv_rocket = (ImageView) view.findViewById(R.id.iv_rocket);
		iv_report = (ImageView) view.findViewById(R.id.iv_report);
		//获取窗体管理者  系统服务
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		//获取屏幕的高宽
		Display defaultDisplay = windowManager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		defaultDisplay.getMetrics(metrics);
		height = metrics.heightPixels;
		width = metrics.widthPixels;
		//初始化删除小范围   初始化删除范围  换算px 
		deleteW = DensityUtil.dip2px(getApplicationContext(), 40);//左右矫正
		deleteZ = DensityUtil.dip2px(getApplicationContext(), 140);
		deleteH = DensityUtil.dip2px(getApplicationContext(), 270);//上下矫正
		deleteHf = DensityUtil.dip2px(getApplicationContext(), 190);//飞入
		//浮窗的布局参数
		params = new WindowManager.LayoutParams();  //当前对象
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;   //设置当前浮窗的高
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;//设置浮窗的宽
		params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE; //系统级别的窗口。在所有应用程序之上。
		//不能抢占焦点，保持屏幕常亮
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		params.format = PixelFormat.TRANSLUCENT;//浮窗常驻透明
		params.gravity = Gravity.LEFT+Gravity.TOP;//设置选中开始坐标X轴  Y轴  Gravity 集合
        // With LEFT and TOP gravity, x and y are offsets from the top-left. x = width puts the
        // window's left edge at the right screen edge until the first move clamps it back.
        params.x = width;                                 //选中开始坐标X轴
        params.y = height/3;                                  //选中开始坐标Y轴
        view.setOnTouchListener(new MyTouch());            //设置监听方法        
        windowManager.addView(view, params);
	}
	
	/**
	 * Resets the overlay after a launch. The launch widened params to MATCH_PARENT, and the old
	 * listener's flag stays false. The method therefore inflates a fresh view with a new MyTouch
	 * and restores the wrap size and the start position.
	 */
	private void reInit() {
        //停止动画
		ad.stop();
		//隐藏火箭
       iv_rocket.setVisibility(View.INVISIBLE);
       //显示报废册控件
		iv_report.setVisibility(View.VISIBLE);
        //关闭浮窗
        if (windowManager != null) {
            // The old view is removed before the new one is added, so only one overlay exists.
            windowManager.removeView(view);
        }
        //重新加载布局
     view = View.inflate(getApplicationContext(), R.layout.rocket, null);
     //获得火箭控件
     iv_rocket = (ImageView) view.findViewById(R.id.iv_rocket);
     //废纸篓控件
     iv_report = (ImageView) view.findViewById(R.id.iv_report);
     //设置大小
     params.height = WindowManager.LayoutParams.WRAP_CONTENT;
     params.width = WindowManager.LayoutParams.WRAP_CONTENT;
     //浮窗出现的类型
     params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
     //布局
     params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
     //常驻透明
     params.format = PixelFormat.TRANSLUCENT;
     //设置停靠位置
     params.gravity = Gravity.LEFT+Gravity.TOP;
     //设置X   Y轴的从哪开始
     params.x = width;
     params.y = height/3;
     view.setOnTouchListener(new MyTouch());
     windowManager.addView(view, params);
	}

	/**
	 * Null until the first ACTION_DOWN of a drag cycle and cleared again at launch, so
	 * BackGroundActivity is started once per launch cycle, not on every touch.
	 */
	private Intent CloudIntent = null;
	/**
	 * Created with the service on the main thread, so worker threads post view and toast work
	 * through it.
	 */
	Handler handler = new Handler();
	
	/*
	 * 浮窗在屏幕上的拖动：处理 down、move、up 事件
	 */
	private class MyTouch implements View.OnTouchListener{
		/*
		 *  一开始分别记录x y的落点坐标
		 */
		private int startX;
		/**
		 * The last raw screen position, updated on every move so each move applies only the step
		 * since the previous event.
		 */
		private int startY;
		/**
		 * Set false at launch and never reset on this instance; reInit installs a new listener
		 * instead.
		 */
		boolean flag = true;
		@Override
		public boolean onTouch(View v, MotionEvent event) {  //当前view 和 event事件
			if(flag ){       //火箭发射后不再响应触摸
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:// 按下事件
					//隐藏废纸篓
					iv_report.setVisibility(View.INVISIBLE);
					//显示火箭
					iv_rocket.setVisibility(View.VISIBLE);
					//设置动画
					iv_rocket.setBackgroundResource(R.drawable.fires);
					//animationDrawable  滑动后面的背动画
					ad = (AnimationDrawable) iv_rocket.getBackground();
					//播放动画
					ad.start();

					if(CloudIntent == null){
						CloudIntent = new Intent(RocketService.this,BackGroundActivity.class);
						CloudIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(CloudIntent);
					}
					
					// Raw coordinates are screen-relative, so they are not affected by the window
					// moving under the finger.
					startX = (int) event.getRawX(); //当前浮窗落点的x 轴
					startY = (int) event.getRawY();
					break;
					/**
					 * 抬起时如果位于发射区内，发射火箭并清理进程
					 */
				case MotionEvent.ACTION_UP:
				// Stops any vibration started when the drag entered the zone.
				if(vibrator !=null){
					vibrator.cancel();
					}
				//当前浮窗落点位于z轴内部
				if(	params.x >(width/2-deleteZ)&& params.x <(width/2+deleteZ)&&params.y >height-deleteH){
					// Reached when the window's top-left corner, not its centre, lies inside the
					// zone on release.
					Intent intent = new Intent(RocketService.this,CloudActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
					Editor edit = sp.edit();
					edit.putBoolean("cloud",true);
					// commit writes synchronously, so CloudActivity reads true when it starts.
					edit.commit();
					startActivity(intent);
					//横向不变，纵向向上
					params.height = WindowManager.LayoutParams.MATCH_PARENT;
					 params.width = WindowManager.LayoutParams.MATCH_PARENT;
					windowManager.updateViewLayout(view, params);//更新窗口
					// Screen coordinates work here because the window now fills the screen. If
					// height is 1920 and deleteHf is 570 px, the rocket rises from y 1350 to -600
					// in 1200 ms.
					animation = new TranslateAnimation(width/2-deleteW, width/2-deleteW, height-deleteHf, -600);
		             //设置动画时间
					animation.setDuration(1200);
		             //停留在结束位置
					animation.setFillAfter(true);
		             //动画开始
					iv_rocket.startAnimation(animation);
					// 先释放上一次发射的播放器
					if (player != null) {
						// Releases the player from the previous launch before a new one is
						// created.
						player.release();
					}
					player = MediaPlayer.create(getApplicationContext(), R.raw.a);
					//播放
					player.start();
					//开启线程清理后台进程
					clearProcess();
					flag = false;
					CloudIntent = null;
					new Thread(){
						public void run() {
							// The 3000 ms wait outlasts the 1200 ms flight. The post moves reInit
							// onto the main thread, where views must be changed.
							SystemClock.sleep(3000);
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									// 服务已停止(onDestroy 置空了 windowManager)时不再重建浮窗
									if (windowManager != null) {
										reInit();
									}
								}});
							};
					}.start();
					return false;
				}
				break;
				//滑动时候 判断 
			case MotionEvent.ACTION_MOVE:
				//求坐标偏移量
				int endX = (int) event.getRawX();  // 现在的x 的坐标
				int endY = (int) event.getRawY();
				// For example, startX 500 and endX 530 gives X = 30, moving the window 30 px
				// right.
				int X = endX - startX; //移动后减去上次的坐标
				int Y = endY - startY;
				params.x =params.x +X;
				params.y =params.y +Y;
				//边界处理
				if(params.x<0){
					params.x = 0;
				}
				if(params.y<0){
					params.y = 0;
				}
				// view.getWidth() keeps the whole rocket on screen. The bottom limit below also
				// keeps a 25 px margin, so with height 1920 and a 200 px view, y stops at 1695.
				if(params.x> width-view.getWidth()){
					params.x = width-view.getWidth();
				}
				if(params.y> height-view.getHeight()-25){
					params.y = height-view.getHeight()-25;
				}
				
				windowManager.updateViewLayout(view, params);//更新窗口
				//手指移动后重新记录手指坐标
				startX = endX;
				startY = endY;
				//特殊处理 在此判断是否位于z轴内部
				if(params.x >(width/2-deleteZ)&& params.x <(width/2+deleteZ)&&params.y >height-deleteH){
					//手机震动
					vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					//震动模式，第二个参数为重复开始的下标  -1 不重复
					vibrator.vibrate(new long[]{1,100,1,100},2);
				}else{
					// vibrator is non-null only once the drag has entered the zone; leaving it
					// stops the repeating pattern.
					if (vibrator != null) {
			            vibrator.cancel();
			        }
				}
				break;
		}
			}
			return true;
	}
		}
	
		/**
		 * Runs on a worker thread, so the process queries and kills stay off the UI thread. The
		 * toast is posted back through handler when the work is done.
		 */
		private void clearProcess() {//开启一个子线程 去清理内存
			//创建线程来进行清理操作
		new Thread(){
			public void run() {
		    		//获取进程管理组件的对象
			 	ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			 	 //获取正在运行的进程列表
			 	List<RunningAppProcessInfo> runningAppProcesses = mActivityManager.getRunningAppProcesses();
		      	//记录释放的内存的总量
		        long totalMemSize = 0;
		      	for(RunningAppProcessInfo o:runningAppProcesses){
		      	  String packname = o.processName; //进程名
		      	  // Only an exact match with the package name is skipped.
		      	  if(packname.equals(getPackageName())){
		      		  continue;  //跳过自己的进程
		      	  }
		      	  MyLog.e("RocketService_clearProcess", packname);
		      	  //拿到当前进程的id值
		      	  int pids[]= {o.pid};
		      	  //获取进程的内存信息
		      	  MemoryInfo pss [] = mActivityManager.getProcessMemoryInfo(pids); 
		      	         // Memory is read before the kill because the process is gone afterwards.
		      	         // A total PSS of 20480 KB adds 20,971,520 bytes.
		      	         long totalPss = pss[0].getTotalPss()*1024  ;;// 进程占用的内存 kb 转 byte
		      	        totalMemSize +=totalPss;
		      	// 先量内存再杀，杀掉后就量不到了
		      	mActivityManager.killBackgroundProcesses(packname);//根据进程名杀死后台进程
		      	}
	      	
	      	// With no other processes the total stays 0 and the toast still shows.
	      	final String size = Formatter.formatFileSize(getApplicationContext(), totalMemSize);  //转化为带计量单位的字符串  自动化 
		      	//回到主线程弹出提示
		      	handler.post(new Runnable() {
				
					@Override
					public void run() {
						MyToast.myShow(getApplicationContext(), "小异为您清理了"+size);
						
					}
				});
			}
	 	}.start();
		
	}
		@Override
		public void onDestroy() {
			super.onDestroy();
			//移除浮窗
			if (windowManager != null) {
	            // Nulling windowManager tells a pending reInit callback not to rebuild the
	            // overlay.
	            windowManager.removeView(view);
	            windowManager = null;
	        }
	        //stop vibrating
	        if (vibrator != null) {
	            vibrator.cancel();
	            vibrator = null;
	        }
	        //停止播放
	        if (player != null) {
	            // The player is stopped before it is released, in case it is still playing.
	            player.stop();
	            player.release();
	            player = null;
	        }
		}
		
	
	}
