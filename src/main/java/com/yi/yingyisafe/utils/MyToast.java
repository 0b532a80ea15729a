/*
 * Shows a short toast with the given text, for callers that need nothing more.
 */
package com.yi.yingyisafe.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 短吐司
 */
public class MyToast {
	public static void myShow(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
