/*
 * Shows BuildConfig.VERSION_NAME in tv_version. The first press of back or home, at repeat count
 * 0, kills the app's whole process instead of finishing this screen; held-key repeats and other
 * keys just return false.
 */
package com.telbevan.concept;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * "关于" 页，显示版本号
 */
public class ThirdActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_third);
		TextView tv_version = (TextView) findViewById(R.id.tv_version);
		tv_version.setText(BuildConfig.VERSION_NAME);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//返回键:4&&Home:3
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
				&& event.getRepeatCount() == 0) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		return false;
	}
}
