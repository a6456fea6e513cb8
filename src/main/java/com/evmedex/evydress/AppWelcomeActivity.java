/*
 * Shows the welcome layout and runs the myInit setup inherited from BaseActivity.
 */
package com.evmedex.evydress;

import android.os.Bundle;

public class AppWelcomeActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_appwelcome);
		myInit();
	}

}
