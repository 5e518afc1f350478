/*
 * Asks for a device code of at most six characters and checks it against the code passed in the
 * launching intent. Input_Password either stores the device through DeviceManager.addDevice, puts
 * its DID and data on Constant and closes the screen, or shows the password_state background. The
 * other click handlers just close the screen. Every touch-down outside the focused text field
 * hides the soft keyboard.
 */
package com.telbevan.concept;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.telbevan.concept.lian.constant.Constant;
import com.telbevan.concept.lian.dao.DeviceManager;

public class InputPassword extends Activity {
	private EditText codeText;
	/**
	 * Copied once from the launching intent's extras in onCreate and only read later, by
	 * Input_Password.
	 */
	private String deviceDid, deviceCode, deviceName, deviceType, data;
	private Typeface tf;
	private ImageView passwordState;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inputpassword);
		tf = Typeface.createFromAsset(this.getAssets(),"fonts/Roboto-Regular.ttf");
		passwordState = (ImageView)findViewById(R.id.PasswordState);
		Intent intent = getIntent();
		deviceDid = intent.getStringExtra("DeviceDid");
		deviceCode = intent.getStringExtra("DeviceCode");
		deviceName = intent.getStringExtra("DeviceName");
		deviceType = intent.getStringExtra("DeviceType");
		data = intent.getStringExtra("DeviceData");
		codeText = (EditText) findViewById(R.id.Device_Code);
		// With at most six characters typed and the first character of deviceCode skipped, only a
		// deviceCode of two to seven characters can ever match; for example "X123456" is matched
		// by typing "123456".
		codeText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
	}

	public void Input_Password(View view) {
		if (null != codeText && codeText.getText().toString().length() > 0) {
			// the entered code is compared with the device code without its first character
			if (codeText.getText().toString().equals(deviceCode.substring(1))) {
				Log.i("onResume", "跳到FirstActivity前--->onResume" + deviceDid);
				Log.i("onResume", "跳到FirstActivity前--->onResume" + deviceName);

				// The typed code and "0" are stored with the device before Constant.DeviceDid and
				// Constant.DeviceData are set and finish() runs.
				DeviceManager.addDevice(this, deviceDid, deviceType, deviceName,
						"0",codeText.getText().toString());
	              Constant.DeviceDid =  deviceDid;
	              Constant.DeviceData = data;
                  finish();
			} else {
				passwordState.setBackgroundResource(R.drawable.password_state);
			}
		}else{
			passwordState.setBackgroundResource(R.drawable.password_state);
		}

	}

	public void Cancel(View view) {
		this.finish();
	}
	public void Layout1(View view) {
		this.finish();
	}
	public void Layout2(View view) {
		this.finish();
	}
	public void go_back(View view){
         finish();
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideKeyboard(v, ev)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only for a focused EditText touched strictly outside its window bounds: with
	 * left 100 and width 200, x = 150 keeps the keyboard, while x = 100 or x = 300 hides it. A
	 * null or non-EditText focus returns false, so hideKeyboard never reads the token of a null
	 * view.
	 */
	private boolean isShouldHideKeyboard(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void hideKeyboard(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
