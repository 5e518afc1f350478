/*
 * Screen that sends the phone's current Wi-Fi name and a typed password to the configuration
 * helper, then waits up to 161 seconds for a device to report back. onCreate fills the name,
 * gateway and any saved password. onResume starts a 2-second timer that watches connectivity and
 * shows or hides the offline dialog. The start button switches between starting a run (helper
 * call, countdown, ring animation) and stopConfig. The listener's success goes through mHandler to
 * the main thread, which checks the device id, saves the password under the Wi-Fi name and opens
 * MainActivity with the device details.
 */
package com.telbevan.concept.lian.config;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbevan.bean.DeviceItemBean;
import com.telbevan.common.LibConstant;
import com.telbevan.concept.Log;
import com.telbevan.concept.MainActivity;
import com.telbevan.concept.R;
import com.telbevan.concept.lian.been.ConfigureOfflineDialog;
import com.telbevan.concept.lian.constant.Constant;
import com.telbevan.concept.lian.utils.HttpUtils;
import com.telbevan.concept.lian.utils.WifiUtils;
import com.telbevan.concept.lian.view.DrawRingView;
import com.telbevan.concept.lian.view.RoundProgressBarConfigure;
import com.telbevan.expetion.ConfigureException;
import com.telbevan.helper.ConfigureHelper;
import com.telbevan.listener.ConfigureListener;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class Configure extends Activity {

    /**
     * Preferences file "ssid_file" maps each Wi-Fi name to the password that last configured a
     * device on it. The default "-1" is read as "nothing saved".
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * True from a start click until stopConfig, and decides whether the next button click starts
     * or stops a run.
     */
    private boolean IsConfig = false;
    /**
     * Message codes that the listener posts to mHandler.
     */
    private static final int FAILED = 2;
    private static final int SUCCESS = 1;

    /**
     * Filled by onSuccess and read by mHandler. They are cleared on a stop click so a late SUCCESS
     * message fails the null check and is ignored.
     */
    private String receiveIP;
    private String receiveName;
    private String receiveDid;
    private String receiveCode;
    private String receiveCurrver; //设备版本号
    private String receiveData;
    private String Tag = "Configure";
    private ConfigureOfflineDialog dialog;
    private RelativeLayout addDevice;
    private RoundProgressBarConfigure mypro;
    private TextView editText1;
    private EditText editText2;
    private Button startConfig;
    private String ssid;
    private String psw;
    private String gatewayIp;
    private Timer mTimer;
    private WifiUtils localWifiUtils;
    /**
     * Keeps the polling timer from posting dialog.show again while the dialog is already up.
     */
    private boolean isDialogShow = false;
    /**
     * Set only when the dialog went up because Wi-Fi dropped, so only that case is auto-dismissed
     * on reconnect. The timeout dialog from onFinish leaves this false and stays open.
     */
    private boolean isWifiLost = false;
    private Typeface tf;
    private DrawRingView waterCircleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configure);
        Log.i(Tag, "Configure------onCreate---");
        sp = this.getSharedPreferences("ssid_file", Context.MODE_PRIVATE);
        editor = sp.edit();
        tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        mypro = (RoundProgressBarConfigure) findViewById(R.id.progressBar1);
        editText1 = (TextView) findViewById(R.id.name);
        editText2 = (EditText) findViewById(R.id.code);
        waterCircleView = (DrawRingView) findViewById(R.id.watercircle);
        startConfig = (Button) findViewById(R.id.btn_start);
        editText1.setTypeface(tf);
        editText2.setTypeface(tf);
        dialog = new ConfigureOfflineDialog(this, R.style.MyDialog);
        addDevice = (RelativeLayout) findViewById(R.id.add_device);

        //一键配置
        startConfig.setOnClickListener(new sendBroadcast());

        // The bar stays hidden until a run starts, and stopConfig hides it again.
        mypro.setVisibility(View.INVISIBLE);
        mypro.setProgress(160);
        localWifiUtils = new WifiUtils(this);
        localWifiUtils.getConnectedInfo();
        localWifiUtils.getDhcpInfo();
        Log.i(Constant.TAG, "localWifiUtils.getConnectedSSID()--------->>" + localWifiUtils.getConnectedSSID());
        // 去掉WIFI名称前后的双引号
        if (localWifiUtils.getConnectedSSID() != null) {
            // The platform reports the name in quotes, so "\"Home\"" becomes Home. If no name is
            // reported, ssid stays null.
            ssid = localWifiUtils.getConnectedSSID().replace("\"", "");
        }
        Log.i(Constant.TAG, "ssid---------------------->>" + ssid);
        editText1.setText(ssid);
        editText1.setFocusable(false);
        // The gateway comes as an int and HttpUtils.intToIp turns it into dotted text.
        gatewayIp = HttpUtils.intToIp(localWifiUtils.getConnectedGateWay());
        System.out.println("本地网关是" + gatewayIp);
        // Prefills the password field only when one was saved for this Wi-Fi name. The log masks
        // the value.
        String savepsw = sp.getString(ssid, "-1");
        Log.i(Constant.TAG, "ssid_psw配置成功的密码------------------->>" + (savepsw.equals("-1") ? "-1" : "******"));
        if (!savepsw.equals("-1")) {
            editText2.setText(savepsw);
        }
        // Back while the offline dialog is up closes the whole screen, not just the dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // The repeat count of 0 ignores auto-repeats from a held key, so finish runs once.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dialog.dismiss();
                    isDialogShow = false;
                    finish();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(Tag, "Configure------onResume---");
        // Created here on the main thread, so Runnables posted to it run on the UI thread while
        // the TimerTask runs on the Timer's own thread.
        final Handler mWifiCloseDialogHandler = new Handler();
        mTimer = new Timer();
        // Delay 0 and period 2000 mean one check right away, then one every 2 s. Each resume makes
        // a new Timer, and onPause cancels it.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.i(Tag, "Configure------每过2秒检查WIFI网络状况---");
                localWifiUtils.getConnectedInfo();
                localWifiUtils.getDhcpInfo();
                if (!localWifiUtils.isNetworkConnected(Configure.this)) {
                    Log.i(Tag, "Configure------WIFI网络关闭---");
                    isWifiLost = true;
                    if (!isDialogShow) {
                        mWifiCloseDialogHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.show();
                                addDevice.setBackgroundResource(R.drawable.smart_config_fail);
                                startConfig.setBackgroundResource(R.drawable.sc_btn_fail);
                                isDialogShow = true;
                            }
                        });
                    }
                } else {
                    Log.i(Tag, "Configure------WIFI网络打开---");
                    // Recovery applies only after a loss that showed the dialog. It re-reads the
                    // name, restores the normal look and refills the saved password.
                    if (isDialogShow && isWifiLost) {
                        dialog.dismiss();
                        isDialogShow = false;
                        isWifiLost = false;
                        Log.i(Constant.TAG, "localWifiUtils.getConnectedSSID()--------->>" + localWifiUtils.getConnectedSSID());
                        // 去掉WIFI名称前后的双引号
                        if (localWifiUtils.getConnectedSSID() != null) {
                            ssid = localWifiUtils.getConnectedSSID().replace("\"", "");
                        }
                        Log.i(Constant.TAG, "ssid---------------------->>" + ssid);
                        Configure.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                editText1.setText(ssid);
                                editText1.setFocusable(false);
                                addDevice.setBackgroundResource(R.color.cream_bg);
                                startConfig.setBackgroundResource(R.drawable.smart_config_start);

                                // A gateway of 0 would turn into an all-zero address, so the
                                // previous gatewayIp is kept instead.
                                if (localWifiUtils.getConnectedGateWay() != 0) {
                                    gatewayIp = HttpUtils.intToIp(localWifiUtils.getConnectedGateWay());
                                    System.out.println("本地网关是" + gatewayIp);
                                }
                                // If nothing is saved for the new name, the field keeps whatever
                                // text it already had.
                                String savepsw = sp.getString(ssid, "-1");
                                Log.i(Constant.TAG, "ssid_psw配置成功的密码------------------->>" + (savepsw.equals("-1") ? "-1" : "******"));
                                if (!savepsw.equals("-1")) {
                                    editText2.setText(savepsw);
                                }
                            }
                        });
                    }
                }
            }
        }, 0, 2000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(Tag, "Configure------onPause---");
        // This stops the background polling while paused. The countdown is not touched here; it
        // ends in stopConfig or onDestroy.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
    }

    // 点击返回事件
    public void go_back(View v) {
        Log.i(Tag, "点击了后退键！");
        // This resets both the local flag and the shared Constant flag before stopping and
        // closing, the same steps as onKeyDown.
        IsConfig = false;
        Constant.Is_Config = false;
        stopConfig();
        finish();
    }

    /**
     * Runs 161 s with a tick each second, while the bar starts at 161 (set on click and in
     * stopConfig), so the ring counts down about once per second. For example, 120500 ms left
     * gives 120 - 1 = 119; the last tick, under 1 s left, shows 0. onFinish treats running out as
     * a failed configuration.
     */
    CountDownTimer time = new CountDownTimer(161000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            Log.i(Tag, "millisUntilFinished------------>>" + millisUntilFinished / 1000);
            mypro.setProgress(Math.max((int) (millisUntilFinished / 1000) - 1, 0));
            // Each tick also checks Wi-Fi, so a drop ends the run at once instead of waiting for
            // the 161 s timeout.
            localWifiUtils.getConnectedInfo();
            localWifiUtils.getDhcpInfo();
            if (!localWifiUtils.isNetworkConnected(Configure.this)) {
                Log.i(Tag, "Configure------WIFI网络关闭---");
                mypro.setProgress(0);
                // stopConfig resets the bar to 161 and hides it, right after it was set to 0.
                stopConfig();
                dialog.show();
                isDialogShow = true;
                isWifiLost = true;
                addDevice.setBackgroundResource(R.drawable.smart_config_fail);
                startConfig.setBackgroundResource(R.drawable.sc_btn_fail);
            }
        }

        @Override
        public void onFinish() {
            Log.i(Tag, "CountDownTimer------------>>finish");
            // Timeout shows the same failure look as a Wi-Fi drop. isWifiLost is not set, so the
            // polling timer leaves this dialog up.
            dialog.show();
            addDevice.setBackgroundResource(R.drawable.smart_config_fail);
            startConfig.setBackgroundResource(R.drawable.sc_btn_fail);
            isDialogShow = true;
            mypro.setProgress(0);
            stopConfig();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first press of Back stops the run and closes the screen. The method returns
        // false in every case.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

            Log.i(Tag, "点击了后退键！");
            IsConfig = false;
            Constant.Is_Config = false;
            stopConfig();
            finish();
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(Tag, "Configure------onDestroy---");
        // Cancelling the countdown keeps onTick and onFinish from touching views after the screen
        // is gone.
        time.cancel();
    }

    @Override
    protected void onStop(){
        super.onStop();
        Log.i(Tag, "点击了后退键执行onstop！");
    }

    public class sendBroadcast implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!IsConfig) {
                // The password field is locked during a run, and stopConfig makes it focusable
                // again.
                editText2.setFocusable(false);
                // These values are passed to the helper and, on an accepted success, saved as a
                // name-to-password pair.
                ssid = String.valueOf(editText1.getText());
                psw = String.valueOf(editText2.getText());
                mypro.setVisibility(View.VISIBLE);

                startConfig.setBackgroundResource(R.drawable.smart_config_stop);
                Log.i(Tag, "开始一键配置进入打包数据！");

                //一键配置SDK配网，结果通过onSuccess和onFailed回调
                ConfigureHelper.getInstance().startConfigure(Configure.this, ssid, psw, mConfigureListener);
                IsConfig = true;
                // 161 matches the countdown's 161 seconds, so the bar starts full and ticks down.
                mypro.setProgress(161);
                time.start();
                //在wifi连接过程显示
                waterCircleView.setRingColor(getResources().getColor(R.color.main_color));
                waterCircleView.startAnim();
            } else {
                Log.i(Tag, "点击了停止一键配置！");
                // A stop click clears earlier results before stopping, so a pending SUCCESS cannot
                // act on them.
                receiveIP = null;
                receiveName = null;
                receiveDid = null;
                receiveCode = null;
                receiveCurrver = null;
                receiveData = null;

                stopConfig();
            }
        }
    }

    //配网回调接口
    private ConfigureListener mConfigureListener = new ConfigureListener() {
        @Override
        public void onSuccess(DeviceItemBean bean) {
            // Results are stored in fields and the UI work is handed to mHandler on the main
            // thread via SUCCESS.
            receiveIP = bean.getIp();
            receiveName = bean.getMcutypeName();
            receiveDid = bean.getDeviceId();
            receiveCode = bean.getKey();
            receiveCurrver = bean.getVersion();
            receiveData = bean.getData();

            Log.i(Tag, "配置成功--receiveIP==" + receiveIP);
            Log.i(Tag, "配置成功--receiveName==" + receiveName);
            Log.i(Tag, "配置成功--receiveDid==" + receiveDid);
            Log.i(Tag, "配置成功--receiveCode==" + (receiveCode != null ? "******" : null));
            Log.i(Tag, "配置成功--receiveCurrver==" + receiveCurrver);
            Log.i(Tag, "配置成功--receiveData==" + receiveData);
            mHandler.sendEmptyMessage(SUCCESS);
        }

        /**
         * 配置失败
         */
        @Override
        public void onFailed(Exception e) {
            // Only a ConfigureException posts FAILED, and mHandler does nothing with it, so a
            // failure report leaves the countdown running until timeout or a later success.
            if (e instanceof ConfigureException) {
                mHandler.sendEmptyMessage(FAILED);
            }
        }
    };

    /**
     * Built while the activity is constructed, so it uses the main thread's looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    // A result is accepted only when did, IP and name are present, the did
                    // contains the filter tag, and a key came back. Anything else is ignored and the
                    // countdown continues.
                    if (receiveDid != null && receiveIP != null && receiveName != null) {
                        if (receiveDid.contains(LibConstant.FILTER_TAG) && receiveCode != null) {
                            Log.i(Tag, "配置成功跳转至主界面！");
                            // stopConfig runs before the screen switch, so the helper, countdown
                            // and animation end first.
                            stopConfig();
                            // The password is saved only here, after an accepted result. The next
                            // onCreate or reconnect then prefills it for this name.
                            editor.putString(ssid, psw);
                            editor.commit();
                            // The third dash-separated part of the did becomes the device's
                            // display name. For example, "a-b-c" gives the name suffix "c".
                            String things[] = receiveDid.split("-");

                            Intent intent = new Intent();
                            intent.putExtra("NAME", getString(R.string.Devices) + " " + things[2]);
                            intent.putExtra("DID", receiveDid);
                            intent.putExtra("CODE", receiveCode);
                            intent.putExtra("TYPE", receiveName);
                            intent.putExtra("CurrVersion", receiveCurrver);
                            // The version is also kept in the shared Constant.softversion field
                            // for other screens.
                            Constant.softversion = receiveCurrver;
                            intent.putExtra("DATA", receiveData);
                            intent.putExtra("DeviceIP", receiveIP);
                            // With CLEAR_TOP, an existing MainActivity in the task is brought back
                            // and the activities above it are removed.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClass(Configure.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                    break;
                case FAILED:
                    break;
            }
        }
    };

    //配置停止
    public void stopConfig() {
        // Cancelling the countdown first stops further ticks. This method is the common exit for
        // back, a stop click, a Wi-Fi drop, the timeout and success.
        time.cancel();
        // The bar is reset to full so the next run starts from 161.
        mypro.setProgress(161);
        IsConfig = false;
        Constant.Is_Config = false;
        ConfigureHelper.getInstance().stopConfigure();
        editText2.setFocusable(true);
        editText2.setFocusableInTouchMode(true);
        mypro.setVisibility(View.INVISIBLE);
        startConfig.setBackgroundResource(R.drawable.smart_config_start);
        waterCircleView.stopAnim();
    }

    /**
     * 触摸屏幕收起键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a touch-down is checked, and every event is still passed on to super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {

                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true when the focused view is an EditText and the touch falls outside its box in
     * window coordinates. For example, with left 40 and width 600, a touch at x 700 is outside.
     * The comparisons are strict, so a touch exactly on an edge also counts as outside.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    /**
     * 获取InputMethodManager，隐藏软键盘
     */
    private void hideKeyboard(IBinder token) {
        // A view with no window token cannot have a keyboard to hide, so nothing is done.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
