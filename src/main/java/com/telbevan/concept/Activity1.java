/*
 * Hosts child activities inside one window, starting with FirstActivity, and owns the device
 * dialogs that other code reaches through the static group field. onCreate reads device details
 * from the launching intent and shows FirstActivity's decor view through replaceView. It then
 * builds the upgrade, two long-press, offline, code-error and progress dialogs once. The show
 * methods store a device's serial number, did, code, name, ip and server ip in shared fields that
 * the dialog buttons read later, so a show call must come before any button press. Back presses
 * and several dialog dismissals go through back(), which pops history and reloads FirstActivity,
 * or finishes when one view is left.
 */
package com.telbevan.concept;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevan.concept.lian.been.DeviceCodeErrorDialog;
import com.telbevan.concept.lian.been.DeviceOfflineDialog;
import com.telbevan.concept.lian.been.LongClickDialog;
import com.telbevan.concept.lian.been.LongClick_Dialog;
import com.telbevan.concept.lian.constant.Constant;
import com.telbevan.concept.lian.dao.DeviceManager;
import com.telbevan.concept.lian.utils.ToastUtils;
import com.telbevan.concept.lian.view.ProgersssDialog;
import com.telbevan.helper.RequestHelper;
import com.telbevan.listener.ResponseCallBack;
import com.telbevan.request.ParamsHelper;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class Activity1 extends ActivityGroup {
    private ProgersssDialog updateProgressDialog;
    /**
     * Set from the launching intent in onCreate, but longClickDialogShow overwrites it, so getIp
     * returns whichever value was stored last.
     */
    private String ip;
    private String name;
    private String code;
    private String serverip;
    private String serialNumber;
    private AlertDialog.Builder upgradeDialog;
    /**
     * Assigned in onCreate to the newest instance, so callers can reach this host's dialogs and
     * views without being passed a reference.
     */
    public static Activity1 group;
    /**
     * Views pushed by replaceView, in order. A size above one means a nested screen is showing; at
     * one, back() finishes the activity. OfflineDialogShow and DialogShow also only show their
     * dialogs when the size is above one.
     */
    ArrayList<View> history;
    private Dialog dialog, upgrade_Dialog;
    private Dialog dialog1;
    private String data;
    /**
     * Shared by the three show methods, which write it, and by the delete buttons and the update
     * request, which read it, so it always refers to the device of the last show call.
     */
    private String did;
    private Activity preActivity;
    private Activity currentActivity;
    private TextView title1,title2;
    private LongClickDialog longClickDialog;
    private LongClick_Dialog longClick_Dialog;
    /**
     * These four come only from the launching intent and are returned by the getters; unlike name,
     * did and code, no dialog method overwrites them.
     */
    private String deviceName = null;
    private String deviceDid = null;
    private String deviceCODE = null;
    private String deviceType = null;
    private ResponseCallBack responseCallBack = new ResponseCallBack() {

        @Override
        public void onSuccess(int i, JSONObject jsonObject) {

        }

        @Override
        public void onFailed(Exception e) {

        }

        @Override
        public void ServiceIpCallBack(String s) {

        }
    };

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        Log.e("Activity1", "Activity1--->onCreate");
        history = new ArrayList<View>();
        group = this;
        Intent intent = getIntent();
        deviceName = intent.getStringExtra("DeviceName");
        deviceDid = intent.getStringExtra("DeviceDid");
        deviceCODE = intent.getStringExtra("DeviceCode");
        data = intent.getStringExtra("DeviceData");
        ip = intent.getStringExtra("DeviceIP");
        deviceType = intent.getStringExtra("DeviceType");
        // A non-null bundle means the activity is being recreated; "ABC" holds the history size
        // saved in onSaveInstanceState, which is only logged and not used to rebuild history.
        if (arg0 != null) {
            Log.e("Activit 1", "ABC" + arg0.getInt("ABC"));

        } else {
            Log.e("Activit 1", "is null");
        }
        // start the first child activity
        Window window = getLocalActivityManager().startActivity(
                "FirstActivity",
                new Intent(Activity1.this, FirstActivity.class).addFlags(
                        Intent.FLAG_ACTIVITY_SINGLE_TOP));
        // The child's decor view becomes the first history entry, so history holds one view when
        // onCreate ends.
        View view = window.getDecorView();
        replaceView(view);
        // The builder is kept rather than a single dialog so upgradeDialogShow can set a
        // per-device message before each show.
        upgradeDialog = new AlertDialog.Builder(this);
        upgradeDialog.setTitle(R.string.VersionUpdate)
                .setPositiveButton(getString(R.string.sure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialogInterface, int i) {
                                // The request uses did and serverip, which upgradeDialogShow
                                // stored.
                                RequestHelper.getInstance().requestRemoteData(
                                        did, serverip,
                                        ParamsHelper.sendUpdateCommand(did),
                                        responseCallBack);
                                // Message 100 makes mHandler show updateProgressDialog once this
                                // click handler has returned.
                                mHandler.sendEmptyMessage(100);
                            }
                        })
                .setNegativeButton(getString(R.string.cancel), null).create();
        longClickDialog = new LongClickDialog(this, R.style.LongClickDialog);
        longClick_Dialog = new LongClick_Dialog(this, R.style.LongClickDialog);
        Window title_dialog = longClickDialog.getWindow();
        Window title_dialog1 = longClick_Dialog.getWindow();

        // Both long-press windows are sized to the full-screen dimensions held in Constant.
        WindowManager.LayoutParams attributes = title_dialog.getAttributes();
        WindowManager.LayoutParams attributes1 = title_dialog1.getAttributes();

        attributes.width = Constant.SCREEN_WIDTH;
        attributes.height = Constant.SCREEN_HEIGHT;
        attributes1.width = Constant.SCREEN_WIDTH;
        attributes1.height = Constant.SCREEN_HEIGHT;

        title_dialog.setAttributes(attributes);
        title_dialog1.setAttributes(attributes1);

        ImageButton dialog_delete = longClickDialog.findViewById(R.id.DeviceDelete);
        ImageButton dialog_edit = longClickDialog.findViewById(R.id.DeviceEdit);
        ImageButton dialog_delete1 = longClick_Dialog.findViewById(R.id.Device_Delete);
        title1=longClickDialog.findViewById(R.id.title1);
        title2= longClick_Dialog.findViewById(R.id.title2);
        LinearLayout title_miss=longClickDialog.findViewById(R.id.DialogMiss);
        LinearLayout title_miss1=longClick_Dialog.findViewById(R.id.Dialog_Miss);

        longClickDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Only the first back key-down is handled; repeats from a held key return false.
                // Calling onResume on the child found under "FirstActivity" lets that screen
                // refresh after the dialog closes; the cast expects that id to hold a
                // FirstActivity.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    longClickDialog.dismiss();
                    currentActivity = getLocalActivityManager().getActivity(
                            "FirstActivity");
                    ((FirstActivity) currentActivity).onResume();
                    return true;
                }
                return false;
            }
        });
        longClick_Dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    longClick_Dialog.dismiss();
                    currentActivity = getLocalActivityManager().getActivity(
                            "FirstActivity");
                    ((FirstActivity) currentActivity).onResume();
                    return true;
                }
                return false;

            }
        });
        title_miss.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                longClickDialog.dismiss();
                currentActivity = getLocalActivityManager().getActivity(
                        "FirstActivity");
                ((FirstActivity) currentActivity).onResume();
            }
        });
        title_miss1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                longClick_Dialog.dismiss();
                currentActivity = getLocalActivityManager().getActivity(
                        "FirstActivity");
                ((FirstActivity) currentActivity).onResume();
            }
        });
        // Deletes the device whose did the latest longClickDialogShow stored, then calls
        // FirstActivity.onResume so it can refresh without the removed device.
        dialog_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                longClickDialog.dismiss();
                DeviceManager.deleteDevice(Activity1.this, did);
                currentActivity = getLocalActivityManager().getActivity(
                        "FirstActivity");
                ((FirstActivity) currentActivity).onResume();

            }
        });
        // Forwards all six values stored by longClickDialogShow to DeviceEdit; unlike the other
        // buttons it does not call FirstActivity.onResume.
        dialog_edit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                longClickDialog.dismiss();
                Intent intent1 = new Intent(Activity1.this, DeviceEdit.class);
                intent1.putExtra("SerialNumber", serialNumber);
                intent1.putExtra("DeviceDid", did);
                intent1.putExtra("DeviceCode", code);
                intent1.putExtra("DeviceName", name);
                intent1.putExtra("DeviceIP", ip);
                intent1.putExtra("ServerIP", serverip);
                startActivity(intent1);

            }
        });
        // longClick_DialogShow stores only serial number, did, code and name, so ip and serverip
        // keep their earlier values while this dialog is open.
        dialog_delete1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                longClick_Dialog.dismiss();
                DeviceManager.deleteDevice(Activity1.this, did);
                currentActivity = getLocalActivityManager().getActivity("FirstActivity");
                ((FirstActivity) currentActivity).onResume();

            }
        });

        dialog1 = new DeviceOfflineDialog(this, R.style.MyDialog);
        dialog1.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    // Constant.pos is reset to -1 before leaving the nested screen.
                    Constant.pos = -1;
                    dialog1.dismiss();
                    back();
                    return true;
                }
                return false;
            }
        });
        dialog = new DeviceCodeErrorDialog(this,R.style.MyDialog);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    Constant.pos = -1;
                    dialog.dismiss();
                    back();
                    return true;
                }
                return false;
            }
        });
        updateProgressDialog = new ProgersssDialog(this);
        updateProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    // At the root screen this only closes the dialog, because back() would
                    // otherwise finish the host activity.
                    dialog.dismiss();
                    if(history.size()>1)
                        back();
                    return true;
                }
                return false;
            }
        });
    }

    public String getIp() {
        return this.ip;
    }

    public String getData() {
        return this.data;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public String getDeviceDid() {
        return this.deviceDid;
    }

    public String getDeviceCODE() {
        return this.deviceCODE;
    }

    public int getHistorySize() {
        return history.size();
    }

    /**
     * Pushes the view and shows it with the hold animation. The first push, from onCreate, gives
     * size 1 and leaves Constant.Is_DeviceActivity unchanged; the next push gives size 2 and sets
     * it to true.
     */
    public void replaceView(View v) {
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.hold));
        history.add(v);
        setContentView(v);
        Log.e("replaceView", history.size() + "");
        if (history.size() > 1)
            Constant.Is_DeviceActivity = true;
    }

    /**
     * With more than one entry, it drops the top entry, restarts the child under the
     * "FirstActivity" id with SINGLE_TOP, shows that child's decor view and clears
     * Is_DeviceActivity. The intent's context is the child registered under Constant.ClassName.
     * For example, size 2 becomes 1 and the next back() call finishes the activity.
     */
    public void back() {
        Log.e("back1", history.size() + "");
        if (history.size() > 1) {
            currentActivity = getLocalActivityManager().getActivity(
                    "FirstActivity");
            preActivity = getLocalActivityManager().getActivity(
                    Constant.ClassName);
            history.remove(history.size() - 1);
            Window subActivity = getLocalActivityManager().startActivity(
                    "FirstActivity",
                    new Intent(preActivity, FirstActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            View view = subActivity.getDecorView();
            view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.hold));
            setContentView(view);
            Constant.Is_DeviceActivity = false;
        } else {
            finish();
        }
        Log.e("back2", history.size() + "");
    }

    public void DialogMiss() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * The code-error dialog is closed first, so the offline dialog is shown only when a nested
     * screen is up and the error dialog is not visible; both checks also require dialog to have
     * been built.
     */
    public void OfflineDialogShow() {
        if (dialog1 != null) {
            DialogMiss();
            if (dialog != null && !dialog.isShowing() && history.size() > 1)
                dialog1.show();
        }
    }

    public void longClickDialogShow(String serialNumber, String did, String Code, String name, String ip,String serverip) {
        // The isShowing guard keeps a second long-press from overwriting the stored device while
        // the dialog is open.
        if (longClickDialog != null && !longClickDialog.isShowing()) {
            this.serialNumber = serialNumber;
            this.did = did;
            this.code = Code;
            this.name = name;
            this.ip = ip;
            this.serverip = serverip;
            longClickDialog.show();
            title1.setText(name);
        }
    }

    public void longClick_DialogShow(String serialNumber, String did, String code, String name) {
        if (longClick_Dialog != null && !longClick_Dialog.isShowing()) {
            this.serialNumber = serialNumber;
            this.did = did;
            this.code = code;
            this.name = name;
            longClick_Dialog.show();
            title2.setText(name);
        }
    }

    /**
     * Each call creates and shows a new dialog from the builder with the message TipHead + name +
     * TipTail. upgrade_Dialog keeps only the newest one, which is the only one the Is and Miss
     * methods check.
     */
    public void upgradeDialogShow(String did, String serverip, String name) {
        if (upgradeDialog != null) {
            this.did = did;
            this.serverip = serverip;
            upgradeDialog.setMessage(getResources().getString(R.string.TipHead) + name + getResources().getString(R.string.TipTail));
            upgrade_Dialog = upgradeDialog.show();
        }
    }

    public boolean IsUpgradeDialogShow() {
        return upgrade_Dialog != null && upgrade_Dialog.isShowing();
    }

    public void UpgradeDialogMiss() {
        if (upgrade_Dialog != null && upgrade_Dialog.isShowing())
            upgrade_Dialog.dismiss();
    }
    public boolean IsUpdateProgressDialogShow() {
        return updateProgressDialog != null && updateProgressDialog.isShowing();
    }
    public void UpdateProgressDialogMiss() {
        if (updateProgressDialog != null && updateProgressDialog.isShowing())
            updateProgressDialog.dismiss();
    }
    /**
     * Mirrors OfflineDialogShow: the offline dialog is closed first, and the code-error dialog
     * appears only on a nested screen.
     */
    public void DialogShow() {
        OfflineDialogMiss();
        if (dialog != null && !dialog.isShowing() && history.size() > 1){
            Log.i("DeviceActivity", "密码被改显示密码已修改");
            dialog.show();
        }

    }

    public void OfflineDialogMiss() {
        if (dialog1 != null && dialog1.isShowing())
            dialog1.dismiss();
    }

    /**
     * Starts or reuses the child under the given id and shows its view, but it neither animates
     * nor pushes to history, so back() and getHistorySize do not count this view.
     */
    public void replaceContentView(String id, Intent intent) {
        Window subActivity = getLocalActivityManager().startActivity(id,
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        View view = subActivity.getDecorView();
        setContentView(view);
    }

    /**
     * Every key-down is consumed by returning true; only back triggers any action.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }
    /**
     * Handler() binds to the thread that creates the activity, so these dialogs and toasts are
     * shown on that thread. Codes 100, 200 and 300 show the progress dialog, the offline dialog
     * and a short toast; any other code is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    updateProgressDialog.show();
                    break;
                case 200:
                    dialog1.show();
                    break;
                case 300:
                    ToastUtils.showToastShortOnce(Activity1.this, "It's Failure!");
            }
        }
    };
    @Override
    protected void onResume() {
        Log.e("Activity1", "Activity1--->onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.e("Activity1", "Activity1--->onPause");
        super.onPause();
    }

    static File tmpFile;
    static Uri imageUri;

    /**
     * Only the history size is saved, under "ABC", and onCreate only logs it.
     */
    @Override
    protected void onSaveInstanceState(Bundle arg0) {
        arg0.putInt("ABC", history.size());
        Log.e("Activit 1 ", "onSaveInstanceState");
        super.onSaveInstanceState(arg0);
    }

    @Override
    protected void onRestoreInstanceState(Bundle arg0) {
        Log.e("Activit 1 ", "onRestoreInstanceState");
        super.onRestoreInstanceState(arg0);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e("Activit 1 ", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

    }
}
