/*
 * Runs three steps in order: preTask on the calling thread, doinTask on a new thread, then
 * postTask on the main thread once doinTask returns.
 */
package com.yi.yingyisafe.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 简单异步任务：preTask 在调用线程(主线程)，doinTask 在子线程，postTask 回到主线程
 */
public abstract class MyAsyncTask {
	/**
	 * Bound to the main looper, so postTask runs on the main thread even if execute is called
	 * elsewhere.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public abstract void preTask();

	public abstract void doinTask();

	public abstract void postTask();

	public void execute() {
		preTask();
		// A new thread is created on every call, so calling execute twice runs doinTask twice at
		// once.
		new Thread() {
			public void run() {
				doinTask();
				handler.post(new Runnable() {
					@Override
					public void run() {
						postTask();
					}
				});
			}
		}.start();
	}
}
