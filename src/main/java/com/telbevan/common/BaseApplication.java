/*
 * Keeps the running Application in a static field and starts TelbeVan in onCreate, so getInstance
 * returns null until onCreate has run. Every request added here shares one lazily built Volley
 * queue and carries a tag, which cancelPendingRequests uses to drop them.
 */
package com.telbevan.common;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.telbevan.request.netty.TelbeVan;

/**
 * @作用：Application，持有 Volley 请求队列
 */
public class BaseApplication extends Application {
	public static final String TAG = "BaseApplication";
	private static BaseApplication mInstance;
	private RequestQueue mRequestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		// 在主线程创建 SDK 单例 (SocketHandler 的 Handler 需要 Looper)
		TelbeVan.init();
	}

	public static synchronized BaseApplication getInstance() {
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		// Built on the first call rather than in onCreate; later calls get the same queue.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	/**
	 * 加入请求队列，tag 为空时使用默认 TAG
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	/**
	 * 取消该 tag 的请求
	 */
	public void cancelPendingRequests(Object tag) {
		// With no queue yet nothing was ever added, and none is created just to cancel.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}
}
