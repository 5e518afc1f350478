/*
 * Shows the step before AP configuration: the next button opens ApConfigure_GetWifiList only when
 * the connected SSID, with its quotes removed, contains "Lian". On Android 8.1 (API 27) and later
 * it first asks for coarse location. A refusal ends in a toast and closing the screen, or in a
 * prompt that offers the app's settings page or an exit. onResume colours the next label orange
 * when the same SSID check already passes.
 */
package com.telbevan.concept.apconfig;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevan.concept.Log;
import com.telbevan.concept.R;
import com.telbevan.concept.lian.constant.Constant;
import com.telbevan.concept.lian.utils.WifiUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * ap配网页面
 */
public class ApConfigureTip extends Activity {

    private WifiUtils localWifiUtils;
    /**
     * Keeps its last value when WifiUtils reports no SSID, so a null reading leaves the previous
     * check result in place.
     */
    private String currentssid;
    private LinearLayout next_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apconfig_tip);
        localWifiUtils = new WifiUtils(this);
        localWifiUtils.getConnectedInfo();
        localWifiUtils.getDhcpInfo();
        Log.i(Constant.TAG, "localWifiUtils.getConnectedSSID()--------->>" + localWifiUtils.getConnectedSSID());
        next_tv = (LinearLayout) findViewById(R.id.aptip_next);
        next_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localWifiUtils.getConnectedInfo();
                localWifiUtils.getDhcpInfo();
                if (localWifiUtils.getConnectedSSID() != null) {
                    // Quotes are stripped, so a reported "\"Home\"" becomes Home before the "Lian"
                    // test.
                    currentssid = localWifiUtils.getConnectedSSID().replace("\"", "");
                }
                if (currentssid != null && currentssid.contains("Lian")) {
                    startActivity(new Intent(ApConfigureTip.this, ApConfigure_GetWifiList.class));
                    // Finishing here means going back from the network list does not return to
                    // this screen.
                    finish();
                }
            }
        });
        RelativeLayout titleConfigure = (RelativeLayout) findViewById(R.id.TitleConfig);

        initLocationPermission();
    }

    private void initLocationPermission() {
        // Below API 27 no request is made, and the screen relies on whatever WifiUtils already
        // read in onCreate.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            return;
        }
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEach(
                Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        // Three outcomes: granted refreshes the Wi-Fi info; denied with a
                        // rationale shows a toast and closes; denied without one (the system will
                        // not ask again) offers the settings page or exit.
                        if (permission.granted) {
                            localWifiUtils.getConnectedInfo();
                            localWifiUtils.getDhcpInfo();
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            Toast.makeText(ApConfigureTip.this, getResources().getString(R.string.location_permission_toast), Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            new AlertDialog.Builder(ApConfigureTip.this)
                                    .setTitle(getResources().getString(R.string.permission_request))
                                    .setMessage(getResources().getString(R.string.permission_request_info))
                                    .setPositiveButton(getResources().getString(R.string.permission_setting_skip), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            skipToAppDetailSetting(ApConfigureTip.this);
                                        }
                                    })
                                    .setNegativeButton(getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).show();
                        }
                    }
                });
    }

    /**
     * 跳转到应用权限
     */
    private void skipToAppDetailSetting(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 and later open this app's details page in Settings by package URI; API 8 and
        // earlier open the older settings component, passing the package as an extra.
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (localWifiUtils.getConnectedSSID() != null) {
            currentssid = localWifiUtils.getConnectedSSID().replace("\"", "");
        }
        // The colour is only ever set to orange; a later failing check does not change it back.
        if (currentssid != null && currentssid.contains("Lian")) {
            TextView nextTv = (TextView) findViewById(R.id.next_text);
            nextTv.setTextColor(getResources().getColor(R.color.orange_title));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     *标题后退按钮
     * @param view
     */
    public void go_back(View view) {
        finish();
    }
}
