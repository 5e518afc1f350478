/*
 * Polls a shared list of DeviceItem objects in a loop and records each device's remote online
 * state. On every tenth pass (each pass sleeps 300 ms), it posts a "101" request with all serial
 * numbers to a fixed query endpoint and stores the returned server IPs on the devices by position.
 * It then posts a "61" request to each device's own server and records data, online flag and tag
 * from the reply. The caller shares the list, and this thread writes to it; stopRunnable sets a
 * volatile flag that is checked between phases, so a stop never cuts short a request already in
 * flight.
 */
package com.telbevan.concept.lian.net;

import android.text.TextUtils;

import com.telbevan.concept.Log;
import com.telbevan.concept.lian.been.DeviceItem;
import com.telbevan.concept.lian.constant.Constant;
import com.telbevan.concept.lian.utils.HttpUtils;
import com.telbevan.concept.lian.utils.MyJSONObject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程探测情况下的轮询机制。
 * 通过Cmd=101指令从服务器获取各设备的ServerIP，并把ServerIP保存到设备中。
 * 再由设备ServerIP来执行Cmd=61探测设备具体状态。
 * 返回结果：
 * 没有在线的则标志为离线，如果在线标记在线。
 */
public class RemoteProbeRunnable implements Runnable {
    private static final String TAG = "RemoteProbeRunnable";
    /**
     * Held by reference, not copied. The serverip array in the "101" reply is matched to this list
     * purely by index, so the order must stay the same during a poll.
     */
    private List<DeviceItem> list = null;
    /**
     * Counts loop passes. Probing runs when the count is 0, 10, 20 and so on, so the first pass
     * probes at once. The real period exceeds 3 s, because each HTTP call can block for seconds.
     */
    private long mTime = 0;
    /**
     * Volatile so that the write made by stopRunnable on another thread is seen by the loop and by
     * the checks between phases.
     */
    private volatile boolean isStop = false;

    public RemoteProbeRunnable(List<DeviceItem> list) {
        super();
        this.list = list;
    }

    /**
     * Only sets the flag and does not interrupt anything. The loop ends after its current step
     * finishes and the flag is next read.
     */
    public void stopRunnable() {
        this.isStop = true;
    }

    @Override
    public void run() {
        while (!isStop) {
            // 每10次循环（约3秒）探测一次
            if (mTime % 10 == 0) {
                Log.i(Constant.TAG,"此时设备Did的list长度："+this.list.size());
                JSONArray didarray = new JSONArray();
                if (this.list.size() > 0) {
                    for (int i = 0; i < this.list.size(); i++) {
                        Log.i(Constant.TAG,"此设备的DID是--"+this.list.get(i).getSerialNumber());
                        Log.i(Constant.TAG,"此设备的code是--******");
                        didarray.put(this.list.get(i).getSerialNumber());
                    }
                } else {
                    // With no devices, the "101" request is still sent, but it carries null
                    // instead of an empty array, and both later phases are skipped because the
                    // size is 0.
                    didarray = null;
                }

                MyJSONObject obj101 = new MyJSONObject();
                try {
                    obj101.put("app_cmd", "101");
                    obj101.put("list", didarray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Http_send returns null on any network, HTTP-status or parse failure, and that
                // null sends the code to the else branch below.
                JSONObject addresult = HttpUtils.Http_send(obj101);
                //获得地址数据
                Log.i(Constant.TAG,"远程探测服务器回复的信息----addresult=="+addresult);
                try {
                    if (!isStop) {
                        if (this.list.size() > 0) {
                            if (addresult != null) {
                                // A missing "wifi_cmd" or "serverip" key throws JSONException,
                                // which skips the rest of the IP update. The probe phase still
                                // runs, using the server IPs from the previous poll.
                                String wifi_cmd2 = addresult.getString("wifi_cmd");
                                Log.i(Constant.TAG,"wifi_cmd------>"+wifi_cmd2);
                                JSONArray jsonarray2 = addresult.getJSONArray("serverip");
                                for (int i = 0; i < jsonarray2.length(); i++) {//注意针对没DID的情况要判断
                                    // A reply longer than the list is ignored past its end. A
                                    // shorter reply leaves the trailing devices with their earlier
                                    // server IPs.
                                    if (i < this.list.size()) {
                                        Log.i(Constant.TAG,"jsonArray.get(i)------>"+jsonarray2.get(i));
                                        this.list.get(i).setServerip(jsonarray2.get(i).toString());
                                        // An empty IP is still stored but marks the device
                                        // offline. If its code has 6 characters, the device is
                                        // still probed below.
                                        if (TextUtils.isEmpty(jsonarray2.get(i).toString())) {
                                            this.list.get(i).setRemoteOnline(false);
                                        }
                                    }
                                }
                            } else {
                                Log.i("ProbeMonitor","远程发送失败！");
                                // A failed "101" marks every device offline but keeps their old
                                // server IPs, so the per-device probe below still goes ahead.
                                for (int i = 0; i < this.list.size(); i++) {
                                    this.list.get(i).setRemoteOnline(false);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (!isStop) {
                    if (this.list.size() > 0) {
                        //在此处向服务器探测
                        for (int i = 0; i < this.list.size(); i++) {
                            Log.i("ProbeMonitor","进入远程探测位置" + i+"的设备DID是"+this.list.get(i).getSerialNumber());
                            Log.i("ProbeMonitor","进入远程探测位置" + i+"的设备密码是******");
                            // Only devices whose code is exactly 6 characters are probed. Others
                            // keep whatever state they had.
                            if (this.list.get(i).getcode().length() == 6) {
                                MyJSONObject cmdobj = new MyJSONObject();
                                try {
                                    cmdobj.put("app_cmd", "61");
                                    cmdobj.put("imei", this.list.get(i).getSerialNumber());
                                    cmdobj.put("DevKey", this.list.get(i).getcode());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The requests go one device at a time, each to a URL built from
                                // that device's stored server IP, so a slow or dead server delays
                                // the devices after it.
                                JSONObject result1 = HttpUtils.Http_Remotesend(cmdobj,
                                        HttpUtils.ipToPATH(this.list.get(i).getServerip()));
                                Log.i(Constant.TAG,"远程探测回复包的信息--------------------------------》");
                                try {
                                    if (result1 != null) {
                                        Log.d(Constant.TAG, "远程result------>" + result1.toString());
                                        String wifi_cmd1 = result1.getString("wifi_cmd");
                                        String suc = result1.getString("suc");
                                        Log.i("ProbeMonitor","远程suc------>"+suc);
                                        Log.i("ProbeMonitor","远程探测回复位置i是------>"+i);
                                        if (wifi_cmd1.equals("61") && i < this.list.size()) {//此步通过wifi_cmd判断回复是否对应61指令
                                            // "00" stores data1 and sets online with tag 1; "01"
                                            // sets offline with tag 2; "02" sets offline with tag
                                            // 3. Any other suc value leaves the device untouched.
                                            if ("00".equals(suc)) {
                                                String data1 = result1.getString("data1");
                                                Log.i(Constant.TAG,"远程data------>"+data1);
                                                this.list.get(i).setData(data1);
                                                this.list.get(i).setRemoteOnline(true);
                                                this.list.get(i).setTag(1);
                                                Log.i("ProbeMonitor","远程探测结果在线！");
                                            } else if ("01".equals(suc)) {
                                                this.list.get(i).setRemoteOnline(false);
                                                Log.i("ProbeMonitor","远程探测结果不在线！");
                                                this.list.get(i).setTag(2);
                                            } else if ("02".equals(suc)) {
                                                this.list.get(i).setRemoteOnline(false);
                                                this.list.get(i).setTag(3);
                                                Log.i("ProbeMonitor","远程探测结果密码错误！");
                                            }
                                        }
                                    } else {
                                        // A failed probe only clears the online flag. The tag and
                                        // data keep their earlier values.
                                        Log.i("ProbeMonitor","远程探测发送失败！");
                                        if (i < this.list.size()) {
                                            this.list.get(i).setRemoteOnline(false);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

            }
            try {
                Thread.sleep(300);
            } catch (InterruptedException e1) {
                // An interrupt is logged and ignored, so only isStop ends the loop.
                e1.printStackTrace();
            }
            mTime++;
        }
    }

}
