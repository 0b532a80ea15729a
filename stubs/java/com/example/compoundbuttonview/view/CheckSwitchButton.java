// Stand-in for the outside switch widget library's CheckSwitchButton: a plain CheckBox that
// the settings rows use as their on/off switch.
package com.example.compoundbuttonview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class CheckSwitchButton extends CheckBox {

	public CheckSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
