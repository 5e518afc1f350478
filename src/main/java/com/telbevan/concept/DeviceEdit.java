/*
 * Activity for editing a device's name and its six-digit password. onCreate fills both fields from
 * the launching Intent's extras. UpdateDevice validates the input, then sends command "19" on a
 * background thread, over the LAN when a device IP was passed and otherwise through the remote
 * server. A reply whose result is "0" posts Success to mHandler, which saves the edits through
 * DeviceManager on the main thread and closes with RESULT_OK. Separately, touches outside the
 * focused text field hide the soft keyboard.
 */
package com.telbevan.concept;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbevan.concept.lian.dao.DeviceManager;
import com.telbevan.concept.lian.net.LanConnection;
import com.telbevan.concept.lian.utils.MyJSONObject;
import com.telbevan.helper.RequestHelper;
import com.telbevan.listener.ResponseCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改设备名称和密码
 * 
 */
public class DeviceEdit extends Activity
{
	private EditText editText1;
	private EditText editText2;
	private String deviceName;
	private String deviceCode;
	private String deviceDid;
	private String ip;
	private EditText code;
	private String serverip;
	
	private ImageView passwordState;
	private ImageView devicenameState;
	private Typeface tf;
	
	/**
	 * Message codes for mHandler. Only Success leads to any action; Failed falls through to the
	 * default branch.
	 */
	private static final int Success=1;
	private static final int Failed=2;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_update);

		// 加载字体
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		TextView t=(TextView) findViewById(R.id.Ensure_Tv);
		passwordState = (ImageView) findViewById(R.id.PasswordState);
		devicenameState = (ImageView) findViewById(R.id.DeviceNameState);
		Intent intent=getIntent();
		deviceDid=intent.getStringExtra("DeviceDid");
		deviceCode=intent.getStringExtra("DeviceCode");
		deviceName=intent.getStringExtra("DeviceName");
		ip=intent.getStringExtra("DeviceIP");
		serverip=intent.getStringExtra("ServerIP");
		editText1=(EditText) findViewById(R.id.DeviceName);
		editText1.setText(deviceName);
		// Caps the name at 15 characters.
		editText1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
		editText2=(EditText) findViewById(R.id.DeviceCode);
		editText2.setText(deviceCode);
		// Caps the password at 6 characters, matching the exact-length check in UpdateDevice.
		editText2.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		// editText设置字体
		editText1.setTypeface(tf);
		editText2.setTypeface(tf);
		t.setTypeface(tf);
	}
	Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case Success:
				// A name that starts with the Devices string plus a space is stored with flag "0";
				// any other name is stored with "1".
				if(editText1.getText().toString().startsWith(getString(R.string.Devices)+" "))
				{
					DeviceManager.updateDevice(DeviceEdit.this, deviceDid, editText1.getText().toString(), "0",editText2.getText().toString());
				}else
				{
					DeviceManager.updateDevice(DeviceEdit.this, deviceDid, editText1.getText().toString(), "1",editText2.getText().toString());
				}
				
				setResult(RESULT_OK);
				finish();
				break;

			default:
				break;
			}
		};
	};

	public void UpdateDevice(View v)
	{

		// Proceeds only when the name is non-empty and the password is exactly 6 characters long.
		if (!TextUtils.isEmpty(editText1.getText().toString()) && editText2.getText().toString().length() > 0 && editText2.getText().toString().length() == 6)
		{
			new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					JSONObject json = null;
					MyJSONObject requestJsonObject=new MyJSONObject();
					try
					{

						requestJsonObject.put("app_cmd", "19");
						requestJsonObject.put("imei", deviceDid);
						// first_passwd carries the password received in the Intent, while passwd
						// carries the new one.
						requestJsonObject.put("first_passwd", deviceCode);
						// 修改的密码
						requestJsonObject.put("passwd", editText2.getText().toString());
						Log.i("DeviceUpdate","传递过来的----deviceDid=="+deviceDid);
						Log.i("DeviceUpdate","传递过来的----serverip=="+serverip);
						// A non-null device IP selects the local path. Without it, the command
						// goes remote only if serverip is non-empty; if both are missing, nothing
						// is sent.
						if (ip != null)
						{
							// 局域网发送命令
							json = LanConnection.getManager(ip,requestJsonObject);
							Log.i("DeviceUpdate","发送了本地修改密码命令");
							if (json != null)
							{
								String result = json.getString("result");
								Log.i("DeviceUpdate","发送了修改密码命令回复的result"+result);
								// Any result other than "0" sends no message, so the screen stays
								// open.
								if ("0".equals(result))
								{
									mHandler.sendEmptyMessage(Success);
								}
							}else
							{
								Log.i("DeviceUpdate","发送了修改密码命令失败");
								mHandler.sendEmptyMessage(Failed);
							}
						}else
						{
							if (!TextUtils.isEmpty(serverip))
							{
								Log.i("DeviceUpdate","发送了远程修改密码命令");
								// 远程发送命令
								RequestHelper.getInstance().requestRemoteData(deviceDid, serverip, requestJsonObject.toString(),new ResponseCallBack(){

									@Override
									public void onSuccess(int success_code, JSONObject json_params)
									{
										// If reading "result" throws, result stays null, the "0"
										// check fails and no message is sent.
										String result=null;
										try
										{
											result = json_params.getString("result");
										} catch (JSONException e)
										{
											e.printStackTrace();
										}
										Log.i("DeviceUpdate","发送了修改密码命令回复的result"+result);
										if ("0".equals(result))
										{
											mHandler.sendEmptyMessage(Success);
										}
										
									}

									@Override
									public void onFailed(Exception ex)
									{
										
									}

									@Override
									public void ServiceIpCallBack(String serviceIP)
									{
										
									}});
								
							}
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
						mHandler.sendEmptyMessage(Failed);
					}

				}
			}).start();

		} else
		{
			// Only one marker is set: an empty name flags the name icon, otherwise the password
			// icon is flagged.
			if (TextUtils.isEmpty(editText1.getText().toString()))
			{
				devicenameState.setBackgroundResource(R.drawable.password_state);
			} else
			{
				passwordState.setBackgroundResource(R.drawable.password_state);
			}
		}
	}

	// 返回键单击
	public void go_back(View v)
	{
		finish();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Checks only on ACTION_DOWN, and the event is always passed on to the default dispatch
		// afterwards.
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			View v = getCurrentFocus();
			if (isShouldHideKeyboard(v, ev))
			{
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isShouldHideKeyboard(View v, MotionEvent event)
	{
		if (v != null && (v instanceof EditText))
		{
			int[] l ={ 0, 0 };
			// Gets the field's bounds in window coordinates so they can be compared with the touch
			// position.
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			// The comparisons are strict, so a touch exactly on an edge counts as outside. For
			// example, a field at left 40 with width 200 treats x = 240 as outside and hides the
			// keyboard.
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom)
			{
				// 事件发生在EditText上
				return false;
			} else
			{
				return true;
			}
		}
		// A null focus or a focused view that is not an EditText leaves the keyboard alone.
		return false;
	}

	private void hideKeyboard(IBinder token)
	{
		// A null token means there is no window to hide the keyboard from, so nothing is done.
		if (token != null)
		{
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
