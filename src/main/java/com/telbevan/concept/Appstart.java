/*
 * Splash screen. It goes full screen and copies build values into library and app constants. It
 * then starts the TelbeVan library with the app's ports and filter tag and applies the saved
 * language. Screen size is stored for MyVideoView, and after one second it opens MainActivity and
 * closes itself.
 */
package com.telbevan.concept;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.telbevan.bean.EntryBean;
import com.telbevan.common.LibConstant;
import com.telbevan.concept.lian.been.MyVideoView;
import com.telbevan.concept.lian.constant.Constant;
import com.telbevan.concept.lian.utils.SharePreferenceUtils;
import com.telbevan.helper.TelbeVan;

public class Appstart extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.appstart);
		// This must run before TelbeVan.init, so that LibConstant.FILTER_TAG already holds the
		// build's filter flag when the builder reads it.
		init();
		TelbeVan.init(new EntryBean.EntryBeanBuilder()
				.smartConfigPort(Constant.SMART_CONFIG_PORT)
				.probePort(Constant.DEVICE_PROBE_PORT)
				.localCommunicationPort(Constant.COMMUNICATION_PORT)
				.remoteCommunicationPort(Constant.ServerIp_PORT)
				.filterTag(LibConstant.FILTER_TAG)
				.build());
		// Reads key "language" from preference file "LANGUAGe", falling back to "de" when nothing
		// has been saved.
		String localLang = SharePreferenceUtils.getStringValue(this,
                "LANGUAGe", "language", "de");
		SwitchLang.switchLanguage(this, localLang, true);
				DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The full display size in pixels goes into MyVideoView's static fields before any other
		// screen opens.
		MyVideoView.WIDTH = dm.widthPixels;
		MyVideoView.HEIGHT = dm.heightPixels;

		System.out.println("播放路径getPackageName()---》" + getPackageName());
		// The Handler runs on the main thread after 1000 ms; finish() takes the splash off the
		// back stack, so back from MainActivity does not return here.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// 执行界面跳转
				System.out.println("播放完成");
				Intent intent = new Intent(Appstart.this, MainActivity.class);
				startActivity(intent);
				finish();

			}
		}, 1000);

	}

	/**
	 * Build values are copied into writable statics so library and app code read them from
	 * LibConstant and Constant.
	 */
	private void init() {
		LibConstant.FILTER_TAG = BuildConfig.FILTER_FLAG;
		Constant.DEFAULT_LANGUAGE = BuildConfig.DEFAULT_LANGUAGE;
	}

}
