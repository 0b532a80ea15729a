/*
 * Tools menu screen: onCreate finds the address row, goAddress makes a click on it open
 * AddressActivity on top of this screen, and myPre goes back by starting HomeActivity and
 * finishing this one.
 */
package com.yi.yingyisafe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.yi.yingyisafe.R;

public class ToolActivity extends Activity {

	private RelativeLayout rl_tools_address_go;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tools);

		rl_tools_address_go = (RelativeLayout) findViewById(R.id.rl_tools_address_go);
		// The click is wired only after findViewById, because goAddress uses the field set on the
		// previous line.
		goAddress();
	}

	/*
	 * 跳转至号码归属地查询的实现
	 */
	private void goAddress() {
		rl_tools_address_go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ToolActivity.this,
						AddressActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/*
	 * 回退的实现
	 */
	public void myPre(View v){
		Intent intent = new Intent(this,HomeActivity.class);
		startActivity(intent);
		finish();
	}
}
