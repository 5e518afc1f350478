/*
 * Runs AP-mode provisioning of a device: the start button sends the shown network's password to
 * the device through APConfigHelper, and configSuccess stores the device ID, key and serial number
 * the device returns. The phone then rejoins that network, and probing for the device starts when
 * NetworkConnectChangedReceiver sees a qualifying connection, or 10 s later through START_PROBE.
 * probCallback posts SUCCESS once the matching device reports online, and the handler saves the
 * password under the SSID and opens MainActivity with the device's details. Every step meets in
 * mHandler, which also holds the 90 s TIME_OUT that sends the user to ApConfigureTip.
 */
package com.telbevan.concept.apconfig;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevan.bean.DeviceItemBean;
import com.telbevan.common.LibConstant;
import com.telbevan.concept.Log;
import com.telbevan.concept.MainActivity;
import com.telbevan.concept.R;
import com.telbevan.concept.lian.constant.Constant;
import com.telbevan.concept.lian.utils.WifiUtils;
import com.telbevan.concept.lian.view.ProgersssApConfigDialog;
import com.telbevan.helper.DeviceProbeHelper;
import com.telbevan.helper.RequestHelper;
import com.telbevan.listener.IProbeCallBack;
import com.telbevan.newapconfig.APConfigHelper;
import com.telbevan.newapconfig.ConfigResultCallback;

import java.util.LinkedList;
import java.util.List;

/**
 * ap配网页面
 */
@SuppressLint("HandlerLeak")
public class ApConfigure extends Activity {
    /**
     * Message codes for mHandler. TIME_OUT is posted 90 s after the start click and is cancelled
     * by an accepted SUCCESS, FAILED and TIME_OUT itself.
     */
    private static final int SUCCESS = 1;
    private static final int FAILED = 2;
    private static final int START_PROBE = 3;
    private static final int TIME_OUT = 4;
    private ImageView img;
    Animation anim;
    /*
     * 前一个页面传过来的参数，ssid，bssid
     */
    private String ssid;
    private String bSsid;
    /*
     * 连接wifi成功之sp存储的密码
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /*
     * wifi密码的显示与隐藏
     */
    private boolean isCodeHidden;
    private ImageView codeVisibleImg;

    /**
     * True from the start click until stopConfig runs; while it is set, go_back and the hardware
     * back key do nothing, so the screen cannot be left mid-configuration.
     */
    private boolean IsConfig = false;

    private TextView editText1;
    private EditText editText2;
    /**
     * Read from the password field at the start click; the same value is sent to the device, saved
     * under the SSID and used to rejoin the network.
     */
    private String psw;

    private Button start_config;
    private WifiUtils localWifiUtils;
    private ProgersssApConfigDialog updateProgressDialog;
    private NetworkConnectChangedReceiver networkConnectChangedReceiver;
    /**
     * Rebuilt by each startProbe call and always holds the one device being looked for.
     */
    private LinkedList<DeviceItemBean> probList;
    private String TAG = "ApConfigure";
    private String receiveName;//apconfig配网获取的deviceName
    private String receiveCode;//apconfig配网获取的密码
    private String receiveDid;//apconfig配网获取的did
    private String receiveIP;
    private String receiveCurrver;
    private String receiveData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apconfigure);
        RelativeLayout titleConfigure = (RelativeLayout) findViewById(R.id.TitleConfig);
        codeVisibleImg = (ImageView) findViewById(R.id.CodeVisibleImg);
        editText1 = (TextView) findViewById(R.id.name);
        editText2 = (EditText) findViewById(R.id.code);
        editText2.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The field starts masked, so the first tap on the eye reveals the text.
        isCodeHidden = true;

        start_config = (Button) findViewById(R.id.start_config);
        start_config.setOnClickListener(new sendBroadcast());

        localWifiUtils = new WifiUtils(this);

        //wifi密码可视化
        LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.Code_Visible);
        linearLayout2.setOnClickListener(ButtonClickListener);

        Intent intent = getIntent();
        ssid = intent.getStringExtra("ssid");
        bSsid = intent.getStringExtra("bssid");
        Log.i(Constant.TAG, "ssid------->>" + ssid + "---bSsid----->>" + bSsid);

        editText1.setText(ssid);
        editText1.setFocusable(false);
        // Passwords are kept in the private "ssid_file" preferences, keyed by SSID; the default
        // "-1" marks an SSID with nothing saved, and the field is then left empty.
        sp = getSharedPreferences("ssid_file", ApConfigure.MODE_PRIVATE);
        editor = sp.edit();
        String ssid_psw = sp.getString(ssid, "-1");
        Log.i(Constant.TAG, "ssid_psw配置成功的密码------------------->>" + (ssid_psw.equals("-1") ? "-1" : "***"));
        if (ssid_psw.equals("-1")) {
            editText2.setText("");
        } else {
            editText2.setText(ssid_psw);
        }

        img = (ImageView) findViewById(R.id.progress_dialog_img);
        anim = AnimationUtils.loadAnimation(this, R.anim.loading_dialog_progressbar);
        // The spinner is attached but hidden; the start click makes it visible and starts it.
        img.setAnimation(anim);

        img.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver listens only while the screen is
        // in the foreground; each resume registers a new instance.
        registerNetworkConnectChangeReceiver();
    }

    /**
     *标题后退按钮
     * @param view
     */
    public void go_back(View view) {
        Log.i(TAG, "点击了后退键！");
        if (IsConfig) {

        } else {
            IsConfig = false;
            Constant.Is_Config = false;
            finish();
        }
    }

    /**
     * 实体键盘
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back is consumed here; other keys, such as volume, go on to the system. Back
        // only closes it when no configuration is running.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Log.i(TAG, "Configure点击了下面后退键！");
            if (IsConfig) {

            } else {
                IsConfig = false;
                Constant.Is_Config = false;
                finish();
            }
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * 注册网络连接变化监听广播
     */
    private void registerNetworkConnectChangeReceiver(){
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        wifiFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        wifiFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

        networkConnectChangedReceiver = new NetworkConnectChangedReceiver();
        registerReceiver(networkConnectChangedReceiver , wifiFilter);
    }

    /**
     * handler
     */
    private Handler mHandler = new Handler() {
        // Each step posts a message here instead of acting directly, so UI changes and the next
        // step run on the main thread, where this Handler was created.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    Log.i(TAG,"into handleMessage success");
                    // Probing is stopped before the checks below. The timeout is cancelled only for
                    // an accepted result, so a rejected one still ends in the timeout.
                    DeviceProbeHelper.getInstance().stopProbe();
                    // The device ID must contain LibConstant.FILTER_TAG, and the name and key must
                    // be present. Otherwise nothing further happens until the timeout.
                    if (receiveDid != null && receiveName != null
                            && receiveDid.contains(LibConstant.FILTER_TAG) && receiveCode != null ) {
                        removeMessages(TIME_OUT);
                        Log.i(TAG,"配置成功跳转至主界面！");
                        stopConfig();
                        // Saving here is what lets onCreate prefill the password the next time the
                        // same SSID is configured.
                        editor.putString(ssid,psw);
                        editor.commit();
                        localWifiUtils.connectWifi(ssid,psw);//连接wifi
                        Intent intent = new Intent();
                        //deviceName不一致的异常处理
                        if (receiveName.contains("5C05")) {
                            intent.putExtra("NAME", "10032061");
                        }else {
                            intent.putExtra("NAME", receiveName);
                        }
                        intent.putExtra("DID", receiveDid);
                        intent.putExtra("CODE", receiveCode);
                        intent.putExtra("TYPE",receiveName);
                        // With CLEAR_TOP, an existing MainActivity in the task is brought forward
                        // and the activities above it are closed.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(ApConfigure.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                        IsConfig = false;
                    }
                    break;
                case FAILED:
                    // Unlike TIME_OUT, this does not call stopConfig, so the spinner stays visible
                    // and the start button stays disabled.
                    DeviceProbeHelper.getInstance().stopProbe();
                    removeMessages(TIME_OUT);
                    break;
                case START_PROBE:
                    startProbe();//配网后发现设备ID
                    break;
                case TIME_OUT:
                    // Opens the tip screen on top of this one. This screen is not finished;
                    // stopConfig restores it, so the user can start again on return.
                    stopConfig();
                    DeviceProbeHelper.getInstance().stopProbe();
                    removeMessages(TIME_OUT);
                    Toast.makeText(ApConfigure.this, getString(R.string.config_fail), Toast.LENGTH_LONG).show();
                    Intent failedintent = new Intent(ApConfigure.this, ApConfigureTip.class);
                    startActivity(failedintent);
                    break;
                default:
                    break;
            }
        }
    };

    private ConfigResultCallback configResultCallback = new ConfigResultCallback() {
        @Override
        public void configSuccess(String deviceId, String password, String serialNumber) {
            Log.i(TAG, "配置成功--deviceId==" + deviceId);
            Log.i(TAG, "配置成功--password==***");
            Log.i(TAG, "配置成功--serialNumber==" + serialNumber);
            receiveName = serialNumber;
            receiveDid = deviceId;
            receiveCode = password;
            localWifiUtils.connectWifi(ssid,psw);
            mHandler.sendEmptyMessageDelayed(START_PROBE, 10000);
        }

        @Override
        public void configFail(Exception e) {

        }
    };

    /*
     * 开始配置
     */
    public class sendBroadcast implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Locks the password field; stopConfig makes it editable again.
            editText2.setFocusable(false);
            // editText1 is not focusable, so ssid stays the value passed in by the previous
            // screen.
            ssid = String.valueOf(editText1.getText());
            psw = String.valueOf(editText2.getText());
            // The device is addressed by bSsid, the BSSID from the previous screen, while psw is
            // the password for the network named ssid.
            APConfigHelper.getInstance().startApConfig(ApConfigure.this, bSsid, psw, configResultCallback);
            // Starts the 90 s countdown. Example: a click at 0 s fires TIME_OUT at 90 s unless an
            // accepted SUCCESS or onDestroy removes it first.
            mHandler.sendEmptyMessageDelayed(TIME_OUT, 90000);
            IsConfig = true;
            img.setAnimation(anim);
            anim.start();
            img.setVisibility(View.VISIBLE);
            // Keeps a second click from starting another configuration and queuing a second
            // TIME_OUT.
            start_config.setClickable(false);
        }
    }

    /*
     * codevisible的点击事件
     * 设置wifi密码的可看与不可看
     */
    private View.OnClickListener ButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isCodeHidden mirrors the current transformation, so each tap flips both the masking
            // and the eye icon.
            if (isCodeHidden) {
                editText2.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                isCodeHidden = false;
                codeVisibleImg.setBackgroundResource(R.drawable.visible_blue);
            } else {
                editText2.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                isCodeHidden = true;
                codeVisibleImg.setBackgroundResource(R.drawable.visible);
            }
        }
    };

    /**
     * 设备探测相关代码
     *
     */
    private IProbeCallBack probCallback = new IProbeCallBack() {
        @Override
        public void onCallBack(List<DeviceItemBean> deviceItemBeans) {
            // Only the entry whose ID equals receiveDid counts; receiveDid is non-null here
            // because startProbe returns without probing when it is missing. The loop stops at the
            // first online match, so a callback posts SUCCESS at most once.
            for(DeviceItemBean bean : deviceItemBeans){
                Log.e("lspeng", "onCallBack: " + bean.toString());
                if(!receiveDid.equals(bean.getDeviceId()))continue;
                if (bean.isOnline()){
                    Log.i(TAG,"probe success online");
                    mHandler.sendEmptyMessageDelayed(SUCCESS, 10);
                    break;
                }else {
                    Log.i(TAG,"probe success but not online receiverId : " + receiveDid + " getId : " + bean.getDeviceId());
                    Log.i(TAG,"online : " + bean.isOnline());
                }
            }
        }
    };

    private void startProbe(){
        // This covers network broadcasts that arrive before configSuccess has set the device ID;
        // in that case nothing starts.
        if(receiveDid == null) return;
        Log.i(TAG,"startProbe()");
        probList = new LinkedList<DeviceItemBean>();
        // The device is described only by the three values returned in configSuccess.
        DeviceItemBean bean = new DeviceItemBean.DeviceItemBuilder().name(receiveName).deviceId(receiveDid).key(receiveCode).build();
        probList.add(bean);
        DeviceProbeHelper.getInstance().startProbe(ApConfigure.this, probList, probCallback);
    }

    /**
     * 结束配置的时候
     * 设置控件状态
     */
    public void stopConfig() {
        // Restores the idle UI. The handler calls this on accepted success and on the timeout.
        anim.cancel();
        img.clearAnimation();
        img.setVisibility(View.GONE);
        IsConfig = false;
        Constant.Is_Config = false;
        // Both calls are needed: setFocusable(false) at the start click also turned off focus in
        // touch mode.
        editText2.setFocusable(true);// 密码框可以输入
        editText2.setFocusableInTouchMode(true);
        start_config.setClickable(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The socket is released on every destroy, whether or not a configuration ran.
        RequestHelper.getInstance().releaseSocket();
        // A configuration still running ends with this screen: its probe and pending messages go.
        if (IsConfig) {
            DeviceProbeHelper.getInstance().stopProbe();
        }
        // A null token removes every pending message, so a queued TIME_OUT, START_PROBE or SUCCESS
        // cannot run after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must match the register in onResume; each pause unregisters the instance made by the
        // last resume.
        unregisterReceiver(networkConnectChangedReceiver);
    }

    class NetworkConnectChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            // Of the registered actions, only WIFI_STATE_CHANGED (logged) and
            // NETWORK_STATE_CHANGED (may start probing) are handled; the others fall through.
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                Log.e(TAG, "wifiState:" + wifiState);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLING:
                        Log.e(TAG, "wifiState:WIFI_STATE_DISABLING");
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        Log.e(TAG , "wifiState:WIFI_STATE_DISABLED");
                        break;
                    case WifiManager.WIFI_STATE_ENABLING:
                        Log.e(TAG, "wifiState:WIFI_STATE_ENABLING");
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        Log.e(TAG, "wifiState:WIFI_STATE_ENABLED");
                        break;
                    case WifiManager.WIFI_STATE_UNKNOWN:
                        Log.e(TAG, "wifiState:WIFI_STATE_UNKNOWN");
                        break;
                    default:
                        break;
                }
            }
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                Parcelable parcelableExtra = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                WifiInfo mWifiinfo = (WifiInfo) intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                if (parcelableExtra != null) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    State state = networkInfo.getState();
                    boolean isConnected = state == State.CONNECTED;
                    // Only a connection to a network whose SSID neither contains "Lian" nor reads
                    // "<unknown ssid>" counts. Probing then starts at once, and the pending
                    // START_PROBE is removed so the delayed message does not start it again; each
                    // further qualifying broadcast calls startProbe again.
                    if (isConnected) {
                        if (mWifiinfo != null && mWifiinfo.getSSID() != null && !mWifiinfo.getSSID().contains("Lian") && !"<unknown ssid>".equals(mWifiinfo.getSSID())) {
                            Log.d(TAG, "CONNECTED ："+mWifiinfo.getSSID());
                            startProbe();
                            mHandler.removeMessages(START_PROBE);
                        }
                    }
                }
            }
        }
    }
}
