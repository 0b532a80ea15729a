/*
 * Home screen widget provider that starts the widget refresh service on every update and stops it
 * once the last widget instance is removed.
 */
package com.yi.yingyisafe.receiver;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.yi.yingyisafe.service.WidgetService;

/**
 * 桌面小控件：有控件时开启刷新服务，最后一个移除时停止
 */
public class MyDeskWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Starting a service that is already running does not start a second copy, so repeated
		// updates only call its start command again.
		context.startService(new Intent(context, WidgetService.class));
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		// The system calls onDisabled only after the last instance of this widget is deleted.
		context.stopService(new Intent(context, WidgetService.class));
	}
}
