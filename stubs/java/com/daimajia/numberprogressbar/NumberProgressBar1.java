// Stand-in: the app's renamed copy of the served NumberProgressBar; it hands on to
// com.daimajia.numberprogressbar:library:1.4.
package com.daimajia.numberprogressbar;

import android.content.Context;
import android.util.AttributeSet;

public class NumberProgressBar1 extends NumberProgressBar {

	public NumberProgressBar1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
