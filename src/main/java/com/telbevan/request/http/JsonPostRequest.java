/*
 * Volley POST that sends params as the body. Content type and User-Agent come from LibConstant,
 * and responses are never cached, so each send reaches the server.
 */
package com.telbevan.request.http;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telbevan.common.LibConstant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @作用：POST 请求，请求体为 json 字符串，应答解析为 JSONObject
 */
public class JsonPostRequest extends JsonObjectRequest {

	public JsonPostRequest(String url, String params,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, params, listener, errorListener);
		// 超时 4 秒，不重试
		setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1f));
		setShouldCache(false);
	}

	@Override
	public String getBodyContentType() {
		return LibConstant.HTTP_CONTENTTYPE;
	}

	@Override
	public Map<String, String> getHeaders() {
		// A new map on each call, holding only these two headers.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", LibConstant.HTTP_USERAGENT);
		headers.put("Charset", "utf-8");
		return headers;
	}
}
