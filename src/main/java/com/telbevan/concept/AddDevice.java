/*
 * Screen for adding a device, offering two setup paths. Configure opens the Configure screen,
 * AP_configure opens ApConfigureTip, and go_back closes this screen. Each takes a View, the
 * signature Android needs for click handlers named in a layout.
 */
package com.telbevan.concept;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbevan.concept.apconfig.ApConfigureTip;
import com.telbevan.concept.lian.config.Configure;

public class AddDevice extends Activity {
	RelativeLayout TitleConfig;
	TextView ApConfigTv;
	TextView  ConfigTv;
	TextView  lineTv1,lineTv2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device);
		// These views are looked up from add_device once the layout is set; the methods below do
		// not read them.
		TitleConfig = findViewById(R.id.TitleConfig);
		ApConfigTv = findViewById(R.id.ApConfigTv);
		ConfigTv = findViewById(R.id.ConfigTv);
		lineTv1 = findViewById(R.id.lineTv1);
		lineTv2 = findViewById(R.id.lineTv2);
	}

	public void Configure(View v){
		Intent intent = new Intent();
		intent.setClass(AddDevice.this, Configure.class);
		startActivity(intent);
	}
	public void AP_configure(View v) {
		Intent intent = new Intent();
		intent.setClass(AddDevice.this, ApConfigureTip.class);
		startActivity(intent);
	}
	public void go_back(View v){
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
