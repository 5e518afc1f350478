/*
 * Routes device requests over HTTP or over a local socket, which is held by the shared
 * SocketHelper with its current host tracked by Session. requestData uses the socket only when it
 * is connected to the device's own IP, and tries to connect first if nothing is connected.
 * Otherwise requestRemoteData posts JSON, first looking up the device's server address at
 * LibConstant.NEW_URL when none is known. Replies reach the ResponseCallBack either as onSuccess
 * with a command code and JSON, or as onFailed.
 */
package com.telbevan.helper;

import android.text.TextUtils;

import com.telbevan.bean.DeviceItemBean;
import com.telbevan.common.LibConstant;
import com.telbevan.listener.ApSocketListener;
import com.telbevan.listener.ILocalMessage;
import com.telbevan.listener.ResponseCallBack;
import com.telbevan.request.ParamsHelper;
import com.telbevan.request.http.HttpRequestHelper;
import com.telbevan.request.http.ResponseCallback;
import com.telbevan.request.netty.Session;
import com.telbevan.request.netty.SocketHelper;
import com.telbevan.request.netty.base.IMessage;
import com.telbevan.utils.Lg;
import com.telbevan.utils.MyJSONObject;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that sends device requests over the local socket when one is connected to the device,
 * otherwise over HTTP.
 */
public class RequestHelper {
    protected static final String TAG = RequestHelper.class.getSimpleName();
    private static volatile RequestHelper mRequestHelper;
    /**
     * Shared socket client used here for every connect, send and listener call.
     */
    private static volatile SocketHelper mSocketHelper = SocketHelper.getInstance();
    private boolean isSuccessed = true;
    private LinkedList<String> deviceIds;
    /**
     * Last server URL built from a lookup reply; it is written only when a callback is present.
     */
    private String path;
    private int localFailTime;
    private int unitFailTime;

    private RequestHelper() {
    }

    public boolean isLocalConnected() {
        return Session.getInstance().isLocal();
    }

    /**
     * socket连接，当socket存在时断开socket后重连
     *
     * @param ip 设备的ip
     */
    public void createSocket(String ip) {
        // An empty IP does nothing. A connection to the same host is kept, while a connection to
        // another host is released before the new connect.
        if (TextUtils.isEmpty(ip)) {
            return;
        }
        if (isLocalConnected()) {
            if (TextUtils.equals(ip, Session.getInstance().getHost())) {
                return;
            }
            releaseSocket();
        }
        // Clears any AP connect listener left by createAPSocket, so a plain connect reports to no
        // listener.
        Session.getInstance().setConnectListener(null);
        mSocketHelper.connect(ip, LibConstant.LOCAL_COMMUNICATION_PORT);
    }

    /**
     * AP SmartConfig的socket连接，当socket存在时断开socket后重连
     *
     * @param ip       AP IP地址
     * @param listener 连接返回监听
     */
    public void createAPSocket(String ip, ApSocketListener listener) {
        if (TextUtils.isEmpty(ip)) {
            return;
        }
        if (isLocalConnected()) {
            if (TextUtils.equals(ip, Session.getInstance().getHost())) {
                return;
            }
            releaseSocket();
        }
        // Same rules as createSocket, except the listener is set here rather than cleared before
        // connecting.
        Session.getInstance().setConnectListener(listener);
        mSocketHelper.connect(ip, LibConstant.LOCAL_COMMUNICATION_PORT);
    }

    /**
     * 断开socket
     */
    public void releaseSocket() {
        // 断开socket连接 网络监听
        mSocketHelper.releaseConnect();
        // 销毁连接监听
        Session.getInstance().setConnectListener(null);
    }

    /**
     * 重新连接socket
     */
    public void restartSocket() {

        // Reconnects to the host that Session last held, on LOCAL_COMMUNICATION_PORT; it does
        // nothing while connected.
        if (isLocalConnected()) {
            return;
        }
        mSocketHelper.connect(Session.getInstance().getHost(), LibConstant.LOCAL_COMMUNICATION_PORT);
    }


    /**
     * 注册socket监听
     *
     * @param iLocalMessage socket回调监听
     */
    public void registerListener(ILocalMessage iLocalMessage) {
        mSocketHelper.registerListener(iLocalMessage);
    }

    /**
     * 解除socket监听
     */
    public void unRegisterListener() {
        mSocketHelper.unregisterListener();
    }

    /**
     * 所有设备的请求
     *
     * @param bean 设备信息
     */
    public void requestData(DeviceItemBean bean, String data, ResponseCallBack responseCallBack, boolean supportScene) {
        // A null bean fails at once. The callback is optional throughout, and every failure path
        // checks it for null.
        if (bean == null) {

            if (responseCallBack != null) {
                responseCallBack.onFailed(new Exception("either ip or serverIp can not be null"));
            }
            return;
        }
        if (!isLocalConnected()) {
            // Tries to connect to the device's IP. If the check below does not find a connection
            // to that IP, the request goes over HTTP to the bean's server IP.
            createSocket(bean.getIp());
        }
        // The request goes over the socket only while it is connected to bean.getIp().
        if (isLocalConnected() && TextUtils.equals(bean.getIp(), Session.getInstance().getHost())) {
            requestLocalData(bean.getIp(), data, responseCallBack, supportScene);
        } else {
            requestRemoteData(bean.getDeviceId(), bean.getServerIp(), data, responseCallBack);
        }
    }

    /**
     * 通过httpUrl进行请求
     *
     * @param uid              设备UID
     * @param httpUrl          服务器路径
     * @param requestData              请求参数的json字符串
     * @param responseCallBack 请求回调
     */
    public void requestRemoteData(String uid, String httpUrl, String requestData, final ResponseCallBack responseCallBack) {

        // With no server URL, the device's server IP is first looked up at NEW_URL and the request
        // is sent from the lookup's reply. deviceIds is a reused field, cleared on every call.
        if (TextUtils.isEmpty(httpUrl)) {
            if (deviceIds == null) {
                deviceIds = new LinkedList<>();
            } else {
                deviceIds.clear();
            }
            // Looks up a single device: deviceIds holds only uid when the request body is built.
            deviceIds.add(uid);
            String data = new MyJSONObject(ParamsHelper.getRemoteServerIp(deviceIds)).toString();
            HttpRequestHelper.sendHttpRequest(LibConstant.NEW_URL, data, new ResponseCallback() {
                @Override
                public void receiveSuccess(JSONObject response) {
                    try {
                        JSONArray serverip = response.getJSONArray("serverip");
                        // A missing "serverip" key throws JSONException, which reaches onFailed.
                        // An empty array reaches onFailed too.
                        if (serverip == null) {
                            return;
                        }
                        if (serverip.length() == 0) {
                            if (responseCallBack != null) {
                                responseCallBack.onFailed(new Exception("Url is empty"));
                            }
                            return;
                        }
                        if (responseCallBack != null) {
                            path = getHttpUrl(serverip.getString(0));
                            responseCallBack.ServiceIpCallBack(path);
                            Lg.v("Http", "-------serverip------>" + path);
                        }
                        // The retry gets a non-empty URL, because getHttpUrl always adds the
                        // scheme. It therefore takes the direct HTTP branch, so the recursion goes
                        // at most one level deep.
                        requestRemoteData(uid, getHttpUrl(serverip.getString(0)), requestData, responseCallBack);
                    } catch (JSONException e) {
                        if (responseCallBack != null) {
                            responseCallBack.onFailed(e);
                        }
                    }
                }

                @Override
                public void receiveFailed(String msg) {
                    if (responseCallBack != null) {
                        responseCallBack.onFailed(new Exception("Url is empty"));
                    }
                }
            });
            return;
        }
        HttpRequestHelper.sendHttpRequest(httpUrl, requestData, new ResponseCallback() {
            @Override
            public void receiveSuccess(JSONObject response) {
                // A null reply body counts as a failure.
                if (response == null) {
                    if (responseCallBack != null) {
                        responseCallBack.onFailed(new Exception("response is null"));
                    }
                    return;
                }
                try {
                    // A successful reply must carry an integer wifi_cmd. Without it, onFailed
                    // receives the JSONException and onSuccess is not called.
                    int wifi_cmd = response.getInt("wifi_cmd");
                    if (responseCallBack != null) {
                        responseCallBack.onSuccess(wifi_cmd, response);
                    }
                } catch (JSONException e) {
                    if (responseCallBack != null) {
                        responseCallBack.onFailed(e);
                    }
                }
            }

            @Override
            public void receiveFailed(String msg) {
                if (responseCallBack != null) {
                    responseCallBack.onFailed(new Exception(msg));
                }
            }
        });
    }

    /**
     * 通过socket请求
     *
     * @param ip       设备IP地址
     * @param data     请求参数
     * @param callBack 请求回调
     */
    public void requestLocalData(String ip, final String data, final ResponseCallBack callBack, final boolean supportScene) {
        // Fails at once when no socket is connected; this check does not test whether the
        // connection is to ip.
        if (!isLocalConnected()) {
            if (callBack != null) {
                callBack.onFailed(new Exception("please make sure socket is created"));
            }
            return;
        }
            // Each request starts its own thread to call sendMsg, so requestLocalData returns
            // without waiting for the send.
            new Thread() {
                @Override
                public void run() {
                    mSocketHelper.sendMsg(data, new IMessage() {
                        @Override
                        public void receiveMsg(int code, String msg) {
                            if (callBack != null) {
                                try {
                                    // The socket reply text is parsed as a JSON object; text that
                                    // does not parse goes to onFailed.
                                    callBack.onSuccess(code, new JSONObject(msg));
                                } catch (JSONException e) {
                                    callBack.onFailed(e);
                                }
                            }
                        }

                        @Override
                        public void onFailed(Exception e) {
                            if (callBack != null) {
                                callBack.onFailed(e);
                            }
                        }
                    });
                }
            }.start();

    }


    /**
     * 单例模式
     *
     * @return instance
     */
    public static RequestHelper getInstance() {
        // Double-checked locking on the class; the volatile field makes the constructed instance
        // visible across threads.
        if (mRequestHelper == null) {
            synchronized (RequestHelper.class) {
                if (mRequestHelper == null) {
                    mRequestHelper = new RequestHelper();
                }
            }
        }
        return mRequestHelper;
    }

    private String getHttpUrl(String devIp) {
        return "http://" + devIp + ":" + LibConstant.REMOTE_COMMUNICATION_PORT;
    }

}
