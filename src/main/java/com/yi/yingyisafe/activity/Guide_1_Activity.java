/*
 * First guide page. A swipe or the next button opens Guide_2_Activity, and going back does
 * nothing. myPre leaves the guide for HomeActivity or SecurityActivity, depending on the "mark"
 * preference.
 */
package com.yi.yingyisafe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.yi.yingyisafe.R;

public class Guide_1_Activity extends GuideBaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_1);
	}	


	
	//显示前一个界面
	public void myPre(View view)
	{
		// When "mark" is false or missing, HomeActivity opens. Otherwise SecurityActivity opens.
		boolean mark=config.getBoolean("mark", false);
		if(!mark)
		{
		Intent intent=new Intent(this,HomeActivity.class);
		startActivity(intent);
		}
		else
		{
			Intent intent=new Intent(this,SecurityActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void guide_next() {
		Intent intent=new Intent(this,Guide_2_Activity.class);
		startActivity(intent);
		finish();
	    // The transition is set after finish so it applies to the switch into Guide_2_Activity.
	    overridePendingTransition(R.anim.guide_next_1, R.anim.guide_next_0);
	}

	@Override
	public void guide_back() {
		
	}

}
